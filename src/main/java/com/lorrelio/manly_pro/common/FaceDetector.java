/*
 * Finds faces in an image file with a shared FaceDet and turns each face's landmarks into
 * normalized points and corner quads. detectFaces refuses the main thread and calls
 * detectFacesScaled with a 1000 by 1000 reference frame. For each face, detectFacesScaled builds a
 * transform from two landmark pairs and maps the frame's corners and the landmarks through it.
 * getFaceContour separately picks a fixed subset of a 68-point landmark list.
 */
package com.lorrelio.manly_pro.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrelio.manly_pro.entity.FaceDetEntity;
import com.caldalix.dlib.FaceDet;
import com.caldalix.dlib.VisionDetRet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.beltevo.slamtexture.render.BitmapFileHelper;
import cn.beltevo.slamtexture.render.DerImageIo;

public class FaceDetector {
    /**
     * Created by the first detectFacesScaled call from the FileUtils model path, then reused by
     * every later call.
     */
    public static FaceDet detector;


    /**
     * Selects the nose, mouth and jaw landmarks of a 68-point face.
     */
    public static List<PointF> getFaceContour(List<PointF> srcLandmarks) {
        // Null or fewer than 68 points returns null. Otherwise the result is 30 points in the
        // order added, and they are the caller's PointF objects, not copies.
        if (srcLandmarks == null || srcLandmarks.size() < 68) {

            return null;
        }
        List<PointF> ret = new ArrayList<PointF>();
        ret.add(srcLandmarks.get(31));
        ret.add(srcLandmarks.get(32));
        ret.add(srcLandmarks.get(33));
        ret.add(srcLandmarks.get(34));
        ret.add(srcLandmarks.get(35));
        ret.add(srcLandmarks.get(2));
        ret.add(srcLandmarks.get(14));
        ret.add(srcLandmarks.get(3));

        ret.add(srcLandmarks.get(48));
        ret.add(srcLandmarks.get(49));
        ret.add(srcLandmarks.get(50));
        ret.add(srcLandmarks.get(51));
        ret.add(srcLandmarks.get(52));
        ret.add(srcLandmarks.get(53));
        ret.add(srcLandmarks.get(54));
        ret.add(srcLandmarks.get(13));
        ret.add(srcLandmarks.get(4));

        ret.add(srcLandmarks.get(59));
        ret.add(srcLandmarks.get(58));
        ret.add(srcLandmarks.get(57));
        ret.add(srcLandmarks.get(56));
        ret.add(srcLandmarks.get(55));
        ret.add(srcLandmarks.get(12));
        ret.add(srcLandmarks.get(5));
        ret.add(srcLandmarks.get(6));
        ret.add(srcLandmarks.get(7));
        ret.add(srcLandmarks.get(8));
        ret.add(srcLandmarks.get(9));
        ret.add(srcLandmarks.get(10));
        ret.add(srcLandmarks.get(11));

        return ret;
    }


    public static List<FaceDetEntity> detectFaces(String photoUri) {
        // Calling on the main thread throws instead of running detection.
        if(Looper.getMainLooper().getThread()==Thread.currentThread()){
            throw new IllegalStateException("Method call should not happen from the main thread.");
        }
        return detectFacesScaled(photoUri, 1000.0f, 1000.0f);
    }


    public static List<FaceDetEntity> detectFacesScaled(String imageFilePath, float scaleWidth, float scaleHeight) {
        // A null or empty path returns null before the detector is created.
        if (TextUtils.isEmpty(imageFilePath)) {
            return null;
        }
        if (detector == null) {
            detector = new FaceDet(FileUtils.getFaceNodeFilePath());
        }

        List<VisionDetRet> faceList = null;
        float[] origSize = null;
        String filePath = "";

        // A .der file is decoded and detected as a bitmap, and origSize is that bitmap's own pixel
        // size.
        if (imageFilePath.endsWith(".der")) {
            Bitmap bitmap = DerImageIo.loadDerBitmap(new File(imageFilePath));
            if (bitmap == null) {

                return null;
            }
            origSize = new float[]{bitmap.getWidth(), bitmap.getHeight()};

            faceList = detector.detect(bitmap);

        } else {
            // Other files are detected on the copy returned by ImageUtils.saveScaledImage with
            // size arguments 1000, 1000. origSize is read from that copy, so both landmarks and
            // normalized points refer to the copy, not the source.
            filePath = ImageUtils.getInstance().saveScaledImage(imageFilePath, "face_det_temp", 1000, 1000).getPath();
            origSize = BitmapFileHelper.readImageSize(null, filePath);

            faceList = detector.detect(filePath);

        }


        // No faces gives null rather than an empty list; an empty list can still result when every
        // face lacks landmarks.
        if (faceList.size() == 0) {

            return null;
        }

        List<FaceDetEntity> result = new ArrayList<>();

        for (int j = 0; j < faceList.size(); j++) {
            Matrix faceMatrix = new Matrix(),baseMatrix = new Matrix();
            ArrayList<Point> pList = faceList.get(j).getFaceLandmarks();//get Face Landmarks
            if (pList == null || pList.size() == 0) {
                continue;
            }
            // Both arrays start as the frame corners (0,0), (0,h), (w,0), (w,h), and the two
            // matrices below overwrite them in place.
            float[] srcBoundsPoints = {0f, 0f, 0f, scaleHeight, scaleWidth, 0, scaleWidth, scaleHeight};
            float[] resultPoints = {0f, 0f, 0f, scaleHeight, scaleWidth, 0, scaleWidth, scaleHeight};
            // mPointArray is transformed later, while originlandmarks keeps the raw detector
            // coordinates; both are interleaved as x, y.
            float[] mPointArray = new float[pList.size() * 2];
            float[] originlandmarks = new float[pList.size() * 2];
            for (int i = 0; i < pList.size(); i++) {
                originlandmarks[i * 2] = mPointArray[i * 2] =
                        (pList.get(i).x);
                originlandmarks[i * 2 + 1] = mPointArray[i * 2 + 1] =
                        (pList.get(i).y);
            }


            //scale rotate translate
            float angleFaceToCircle = 0f;
            float angleFaceToCircleDegree = 0f;
            float dx1 = 0, dy1 = 0;
            float scaleMinWidth = 0;
            float scaleMinHeight =  0;
            float rotatePointX = 0, rotatePointY = 0;
            float translateX = 0, translateY = 0;
            PointF headCenter;
            {
                float leftEyeCenterX = pList.get(16).x;
                float leftEyeCenterY = pList.get(16).y;
                float rightEyeCenterX = pList.get(0).x;
                float rightEyeCenterY = pList.get(0).y;

                float leftChinPointX = pList.get(27).x;
                float leftChinPointY = pList.get(27).y;
                float rightChinPointX = pList.get(8).x;
                float rightChinPointY = pList.get(8).y;

                // This is the angle from point 0 to point 16, in radians for the sin and cos below
                // and in degrees for postRotate.
                angleFaceToCircle = (float) ((Math.atan2((leftEyeCenterY - rightEyeCenterY),
                        leftEyeCenterX - rightEyeCenterX)));

                angleFaceToCircleDegree = (float) ((Math.atan2((leftEyeCenterY - rightEyeCenterY),
                        leftEyeCenterX - rightEyeCenterX) * 180) / Math.PI);

                dx1 = leftEyeCenterX - rightEyeCenterX;
                dy1 = leftEyeCenterY - rightEyeCenterY;

                double dis = Math.pow((leftEyeCenterX - rightEyeCenterX), 2) + Math.pow((leftEyeCenterY - rightEyeCenterY), 2);
                double distance = Math.sqrt(dis);

                // Each scale is a landmark distance over the frame size. Points 0 (100,200) and 16
                // (400,200) are 300 apart, so with scaleWidth 1000 the width scale is 0.3.
                scaleMinWidth = (float) (distance / scaleWidth);

                double dis2 = Math.pow((leftChinPointX - rightChinPointX), 2) + Math.pow((leftChinPointY - rightChinPointY), 2);
                double distance2 = Math.sqrt(dis2);
                scaleMinHeight = (float) (distance2 / scaleHeight);


                // This pivot for scaling and rotation is the middle of the frame's top edge,
                // (scaleWidth/2, 0), for example (500, 0).
                headCenter = new PointF(srcBoundsPoints[0] + (srcBoundsPoints[6] - srcBoundsPoints[0]) / 2, 0f);

                PointF eyeCenter = new PointF(dx1 / 2 + rightEyeCenterX, dy1 / 2 + rightEyeCenterY);
                float distanceCenter = GeometryUtils.pointToLineDistance(leftChinPointX, leftChinPointY,
                        rightEyeCenterX, rightEyeCenterY,
                        leftEyeCenterX, leftEyeCenterY);
                // These are the x of the 0–16 line at point 27's y and its y at point 27's x. They
                // become infinite or NaN when dx1 or dy1 is 0, but only the last branch reads
                // them, where both are nonzero.
                float chinTestPx = rightEyeCenterX + (leftChinPointY - rightEyeCenterY) * dx1 / dy1;
                float chinTestPy = rightEyeCenterY + (leftChinPointX - rightEyeCenterX) * dy1 / dx1;
                // The target is offset from the midpoint of points 0 and 16 toward point 27's side
                // of their line. With the example points and point 27 at (250,500), dy1 is 0, so
                // the target is (250,500) and the translation from pivot (500,0) is (-250,500).
                if (dx1 == 0) {
                    rotatePointX = eyeCenter.x + (leftChinPointX - rightEyeCenterX);
                    rotatePointY = eyeCenter.y;
                } else if (dy1 ==0) {
                    rotatePointX = eyeCenter.x;
                    rotatePointY = eyeCenter.y+(leftChinPointY-rightEyeCenterY);
                }else {
                    // Here the offset has length distanceCenter, split into the |cos| and |sin| of
                    // the angle, with each sign set by which side of the line point 27 lies on.
                    if (leftChinPointY < chinTestPy) {
                        rotatePointY = (float) (eyeCenter.y - Math.abs(Math.cos(angleFaceToCircle) * distanceCenter));
                    } else {
                        rotatePointY = (float) (eyeCenter.y + Math.abs(Math.cos(angleFaceToCircle) * distanceCenter));
                    }
                    if (leftChinPointX < chinTestPx) {
                        rotatePointX = (float) (eyeCenter.x - Math.abs(Math.sin(angleFaceToCircle) * distanceCenter));
                    } else {
                        rotatePointX = (float) (eyeCenter.x + Math.abs(Math.sin(angleFaceToCircle) * distanceCenter));
                    }
                }

                PointF target = new PointF(rotatePointX, rotatePointY);


                translateX = target.x - headCenter.x;
                translateY = target.y - headCenter.y;
            }
            faceMatrix.reset();
            // This matrix scales about the pivot, rotates, then moves the pivot onto the target.
            // Its x scale carries the extra 1.5087719 factor, so in the example corner (0,0) maps
            // to about (23.68,500) here but to (100,500) under baseMatrix.
            faceMatrix.postScale(scaleMinWidth * 1.5087719f, scaleMinHeight * 1f, headCenter.x, headCenter.y);
            faceMatrix.postRotate(angleFaceToCircleDegree, headCenter.x, headCenter.y);
            faceMatrix.postTranslate(translateX, translateY);
            faceMatrix.mapPoints(srcBoundsPoints);


            baseMatrix.reset();
            baseMatrix.postScale(scaleMinWidth, scaleMinHeight, headCenter.x, headCenter.y);
            baseMatrix.postRotate(angleFaceToCircleDegree, headCenter.x, headCenter.y);
            baseMatrix.postTranslate(translateX,translateY);
            baseMatrix.mapPoints(resultPoints);

            Matrix targetMatrix = new Matrix();
            // The inverse takes the landmarks back into the upright frame, and dividing by
            // scaleWidth and scaleHeight makes them fractions of it.
            faceMatrix.invert(targetMatrix);
            targetMatrix.mapPoints(mPointArray);
            ArrayList<PointF> mPointList = new ArrayList<>();
            ArrayList<PointF> originalPointList = new ArrayList<>();
            for (int i = 0; i < mPointArray.length / 2; i++) {
                PointF e = new PointF();
                e.x = mPointArray[i * 2] / scaleWidth;
                e.y = mPointArray[i * 2 + 1] / scaleHeight;
                mPointList.add(e);

                PointF originalPoint = new PointF();
                // The raw landmarks are divided by origSize instead, giving fractions of the image
                // the detector saw.
                originalPoint.x = originlandmarks[i * 2] / origSize[0];
                originalPoint.y = originlandmarks[i * 2 + 1] / origSize[1];
                originalPointList.add(originalPoint);

            }

            float[] boundsPoints = new float[8];
            float[] destPoints = new float[8];
            for (int i = 0; i < srcBoundsPoints.length; i += 2) {
                // Corners from both matrices are divided by origSize too; destPoints come from
                // baseMatrix and boundsPoints from faceMatrix.
                boundsPoints[i] = srcBoundsPoints[i] / origSize[0];
                boundsPoints[i + 1] = srcBoundsPoints[i + 1] / origSize[1];
                destPoints[i] = resultPoints[i] / origSize[0];
                destPoints[i + 1] = resultPoints[i + 1] / origSize[1];
            }

            FaceDetEntity mFace = new FaceDetEntity(destPoints, boundsPoints, mPointList, originalPointList);

            result.add(mFace);
        }

        return result;
    }
}
