/*
 * Keeps the pose of an image (pixel size, rotation, horizontal mirror and a normalized crop
 * rectangle) and turns it into four Android matrices, which updateMatrices rebuilds whenever a
 * setter changes any of them. toViewCoords chains the matrices to carry a point from unit image
 * coordinates into pixel space, through mirror, rotation and scale about the centre, into the unit
 * display rectangle and finally into the crop's unit square. toImageCoords runs the same chain
 * backwards. Both mapping methods share one scratch matrix and are synchronized on the instance.
 * Static helpers convert between arrays and points, map to normalized device coordinates and
 * compute letterbox bounds.
 */
package cn.beltevo.slamtexture.render;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class TransformHelper {
    /**
     * Image size in pixels before rotation; setAspectRatio may shrink one side in place.
     */
    private float width;
    private float height;
    /**
     * Rotation in degrees about the image centre; isSwapped uses it to decide whether display
     * width and height trade places.
     */
    private float rotation;
    /**
     * Crop as last set, kept in its raw order, so left > right here marks a mirrored crop.
     */
    private final RectF srcRect = new RectF(0f, 0f, 1f, 1f);
    /**
     * The same crop with left and right put in order; cropMatrix maps it onto the unit square.
     */
    private final RectF cropRect = new RectF(0f, 0f, 1f, 1f);
    private boolean mirrored = false;

    /**
     * The four matrices are rebuilt together by updateMatrices and used in a fixed chain:
     * imageToUnit (pixels to unit), transformMatrix (in pixel space), centerToUnit (display
     * rectangle to unit), cropMatrix (crop to unit).
     */
    private Matrix imageToUnit = new Matrix();
    private Matrix centerToUnit = new Matrix();
    private Matrix transformMatrix = new Matrix();
    private Matrix cropMatrix = new Matrix();

    /**
     * Scratch matrix shared by toViewCoords and toImageCoords, which is why both are synchronized.
     */
    private Matrix tempMatrix;

    public TransformHelper() {
        tempMatrix = new Matrix();
    }

    /**
     * Rounds rotation to the nearest quarter turn and reports whether that count is odd: 0 gives
     * floor(4.5)=4, not swapped; 90 gives floor(5.5)=5, swapped; 44 gives 4 and 45 gives 5, so the
     * switch happens at 45 degrees.
     */
    private boolean isSwapped() {
        int num = (int) Math.floor((rotation + 405f) / 90f);

        if (num % 2 == 1) {
            return true;
        }

        return false;
    }

    /**
     * Recomputes all four matrices from width, height, rotation, mirrored and cropRect; each
     * setter calls it after changing state so the matrices match the fields.
     */
    private void updateMatrices() {
        RectF imageRect = new RectF(0f, 0f, width, height);
        RectF unitRect = new RectF(0f, 0f, 1f, 1f);

        //图片左上角为坐标系原点
        imageToUnit.reset();
        // For a 400x300 image, pixel (200,150) maps to (0.5,0.5).
        imageToUnit.setRectToRect(imageRect, unitRect, Matrix.ScaleToFit.FILL);

        //图片中心为坐标系原点
        centerToUnit.reset();
        //展示的尺寸区域
        RectF displayRect = new RectF(width / 2f - getDisplayWidth() / 2f, height / 2f - getDisplayHeight() / 2f,
                width / 2f + getDisplayWidth() / 2f, height / 2f + getDisplayHeight() / 2f);
        // The display rectangle is centred on the image centre and has the display size, so a
        // 400x300 image at 90 degrees gives a rectangle from (50,-50) to (350,350).
        centerToUnit.setRectToRect(displayRect, unitRect, Matrix.ScaleToFit.FILL);

        transformMatrix.reset();
        //旋转矩阵
        transformMatrix.setRotate(-rotation, width / 2f, height / 2f);

        RectF rectF = new RectF();
        // Only the size of this bounding box is used, to pick the scale: a 100x100 image at 45
        // degrees has a box about 141.4 wide against a display width of 100, so the scale is about
        // 1.414 and the turned square just covers the display square; at 0 or 90 degrees the scale
        // is 1.
        transformMatrix.mapRect(rectF, imageRect);

        //取宽、高缩放比例中较大的一个
        final float rotatedRectScale = Math.max(rectF.width() / getDisplayWidth(),
                rectF.height() / getDisplayHeight());

        // Rebuilt as mirror, then rotate, then scale, all about the image centre; mirroring first
        // flips the image's own x axis before it turns.
        transformMatrix.reset();
        //缩放宽度  X轴镜像翻转
        transformMatrix.setScale(mirrored ? -1f : 1f, 1f, width / 2f, height / 2f);
        //旋转
        transformMatrix.postRotate(rotation, width / 2f, height / 2f);
        //基于较大的缩放比例作缩放
        transformMatrix.postScale(rotatedRectScale, rotatedRectScale, width / 2f, height / 2f);

        cropMatrix.reset();
        if (cropRect != null) {
            // Throws on a crop with left > right or top > bottom; the setters already order left
            // and right, while setRect passes top > bottom through, so that case surfaces here as
            // a RuntimeException.
            if (cropRect.left > cropRect.right) {
                throw new RuntimeException("error xyhelper");
            }
            if (cropRect.top > cropRect.bottom) {
                throw new RuntimeException("error xyhelper");
            }

            //裁剪区域映射到单位矩形
            cropMatrix.setRectToRect(cropRect, unitRect, Matrix.ScaleToFit.FILL);
        }
    }

    /**
     * Display width and height may trade places as a result of the new angle.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        updateMatrices();
    }
    /**
     * Shrinks one side of the pixel size so that width/height equals ratio: 400x300 with ratio 1
     * becomes 300x300, and with ratio 2 becomes 400x200. It does nothing for a non-positive ratio
     * or before a positive size is set.
     */
    public void setAspectRatio(float ratio) {
        if (ratio <= 0 || width <= 0 || height <= 0) {
            return;
        }

        if (width / height > ratio) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }

        updateMatrices();
    }

    public RectF getSrcRect() {
        return srcRect;
    }

    /**
     * imgSize[0] is the width and imgSize[1] the height; the matrices are rebuilt only if either
     * value differs.
     */
    public void setSize(float[] imgSize) {
        if (width != imgSize[0] || height != imgSize[1]) {
            width = imgSize[0];
            height = imgSize[1];
            updateMatrices();
        }
    }

    public float getWidth() {
        return width;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Display sizes are width and height traded when isSwapped, e.g. 400x300 at 90 degrees shows
     * as 300 wide and 400 high.
     */
    public float getDisplayHeight() {
        if (isSwapped()) {
            return width;
        } else {
            return height;
        }
    }

    public float getDisplayWidth() {
        if (isSwapped()) {
            return height;
        } else {
            return width;
        }
    }

    /**
     * Reads only the first two entries, as x and y.
     */
    public static PointF toPointF(float[] pf) {
        PointF result = new PointF();
        result.x = pf[0];
        result.y = pf[1];
        return result;
    }

    /**
     * Maps each (x,y) pair from unit coordinates to the -1..1 range as x' = 2x - 1, so 0.75
     * becomes 0.5; the input array is left unchanged, and the local matrix shadows the field.
     */
    public static float[] toNdc(float[] pf) {
        float[] newpf = pf.clone();

        Matrix tempMatrix = new Matrix();
        //把平面内的点转向归一化设备坐标系
        tempMatrix.postScale(2f, 2f, 0.5f, 0.5F);
        tempMatrix.postTranslate(-0.5f, -0.5f);
        tempMatrix.mapPoints(newpf);
        return newpf;
    }

    /**
     * floats is {left, top, right, bottom} in unit crop coordinates. It throws when top > bottom.
     * Null resets both rects to the unit square and leaves mirrored as it was. left > right sets
     * mirrored and swaps the pair in cropRect.
     */
    public void setRectFromArray(float[] floats) {
        if (floats != null && floats[1] > floats[3]) {
            throw new RuntimeException("error xyhelper");
        }

        if (floats == null) {
            cropRect.left = 0f;
            cropRect.right = 1f;
            cropRect.top = 0f;
            cropRect.bottom = 1f;
            srcRect.left = 0f;
            srcRect.right = 1f;
            srcRect.top = 0f;
            srcRect.bottom = 1f;
        } else {
            srcRect.left = floats[0];
            srcRect.right = floats[2];
            srcRect.top = floats[1];
            srcRect.bottom = floats[3];
            if (floats[0] > floats[2]) {
                mirrored = true;
                cropRect.left = floats[2];
                cropRect.right = floats[0];
            } else {
                mirrored = false;
                cropRect.left = floats[0];
                cropRect.right = floats[2];
            }
            cropRect.top = floats[1];
            cropRect.bottom = floats[3];
        }

        updateMatrices();
    }

    /**
     * Same as setRectFromArray for a RectF, but with no top/bottom check before updateMatrices.
     */
    public void setRect(RectF rectF) {
        if (rectF == null) {
            cropRect.left = 0f;
            cropRect.right = 1f;
            cropRect.top = 0f;
            cropRect.bottom = 1f;
            srcRect.left = 0f;
            srcRect.right = 1f;
            srcRect.top = 0f;
            srcRect.bottom = 1f;
        } else {
            srcRect.left = rectF.left;
            srcRect.right = rectF.right;
            srcRect.top = rectF.top;
            srcRect.bottom = rectF.bottom;

            if (rectF.left > rectF.right) {
                mirrored = true;
                cropRect.left = rectF.right;
                cropRect.right = rectF.left;
            } else {
                mirrored = false;
                cropRect.left = rectF.left;
                cropRect.right = rectF.right;
            }
            cropRect.top = rectF.top;
            cropRect.bottom = rectF.bottom;
        }

        updateMatrices();
    }

    /**
     * Crop width over height in unit terms, times the display aspect: a 400x300 display with a
     * crop 0.5 wide and 1 high gives 0.5 × 1.333 ≈ 0.667.
     */
    public float getCropAspectRatio() {
        if (cropRect == null) {
            return getAspectRatio();
        } else {
            return Math.abs(cropRect.width()) / Math.abs(cropRect.height()) * getAspectRatio();
        }
    }

    /**
     * Returns the same value as getHeight.
     */
    public float getHeightValue(){
        return height;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Forwards to setRectFromArray.
     */
    public void setClipRect(float[] floats) {
        setRectFromArray(floats);
    }

    /**
     * map and apply both forward to toImageCoords.
     */
    public float[] map(float[] pf) {
        return toImageCoords(pf);
    }

    public float[] apply(float[] pf) {
        return toImageCoords(pf);
    }

    //把图片的像素点转另一个点
    public synchronized float[] toViewCoords(float[] pf) {
        // Treats pf as (x,y) pairs in unit image coordinates and returns them in the crop's unit
        // square. For 400x300 with no rotation and a crop from x 0.5 to 1, (0.75,0.5) becomes
        // (0.5,0.5). With mirroring and a full crop, x 0.25 goes to pixel 100, flips to 300 and
        // ends as 0.75.
        float[] newpf = pf.clone();

        tempMatrix.reset();
        imageToUnit.invert(tempMatrix);
        tempMatrix.mapPoints(newpf);
        transformMatrix.mapPoints(newpf);
        centerToUnit.mapPoints(newpf);
        cropMatrix.mapPoints(newpf);

        return newpf;
    }

    public static float[] toFloatArray(PointF pf) {
        return new float[]{pf.x, pf.y};
    }

    /**
     * Display width over display height, so the result flips with rotation: 400x300 gives 1.333 at
     * 0 degrees and 0.75 at 90. A zero height returns 0.
     */
    public float getAspectRatio() {
        if (height == 0) {
            return 0f;
        }
        return getDisplayWidth() / getDisplayHeight();
    }

    /**
     * Reverse of toViewCoords: it undoes the crop, the display rectangle and the transform in that
     * order, then maps pixels back to unit image coordinates.
     */
    public synchronized float[] toImageCoords(float[] pf) {
        float[] newpf = pf.clone();

        //首先tempMatrix为单位矩阵 然后反转cropMatrix 做点变幻
        tempMatrix.reset();
        // Android's Matrix.invert returns false for a singular matrix, such as one built from a
        // zero size, and then leaves tempMatrix as it was, so that step reuses whatever tempMatrix
        // already held.
        cropMatrix.invert(tempMatrix);
        tempMatrix.mapPoints(newpf);
        //反转centerToUnit 做点变幻
        centerToUnit.invert(tempMatrix);
        tempMatrix.mapPoints(newpf);
        //反转transformMatrix 做点变幻
        transformMatrix.invert(tempMatrix);
        tempMatrix.mapPoints(newpf);
        //依照imageToUnit做点变幻
        imageToUnit.mapPoints(newpf);

        return newpf;
    }

    /**
     * Fits an image of aspect width/height inside a width x height area, centred, and returns
     * {left, top, right, bottom}: aspect 1 in 400x300 gives {50,0,350,300}; aspect 2 gives
     * fitWidth 600, so the else branch returns {0,50,400,250}.
     */
    public static float[] computeFitBounds(float imageAspect, float width, float height) {
        float fitWidth = height * imageAspect;
        float fitHeight;
        float[] retRect;
        if (width > fitWidth) {
            retRect = new float[4];
            retRect[0] = (float) (width - fitWidth) / 2f;
            retRect[1] = 0f;
            retRect[2] = retRect[0] + fitWidth;
            retRect[3] = height;
        } else {
            retRect = new float[4];
            retRect[0] = 0f;
            fitHeight = width / imageAspect;
            retRect[1] = (float) (height - fitHeight) / 2f;
            retRect[2] = width;
            retRect[3] = retRect[1] + fitHeight;
        }

        return retRect;
    }
}
