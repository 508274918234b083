/*
 * Runs on the UI thread after a beard image is decoded, and places that image on the face. It
 * reads and writes shared MainActivity state: the detection list, the hasChanges and
 * hasDetectedFaces flags, the two last size fields and the focused BeardFrameView. It picks an
 * anchor face first. It then either retextures the current BeardEvent and rescales the frames
 * already in ratioLayout, or creates a new BeardEvent with a BeardFrameView per face and adds it
 * to the sticker controller.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;

import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.entity.FaceDetEntity;
import com.lorrelio.manly_pro.widget.BeardFrameView;

import java.util.ArrayList;

class ImageReadyTask implements Runnable {
    final ImageDecodeTask imageDecodeTask;
    final Bitmap bitmap;
    final int textureId;

    ImageReadyTask(ImageDecodeTask task, Bitmap bitmap, int textureId) {
        imageDecodeTask = task;
        this.bitmap = bitmap;
        this.textureId = textureId;
    }

    @Override
    public void run() {
        // With no detections and no load in progress the overlay is shown; detection is requested
        // whenever faces were never detected or the list is still empty.
        if ((imageDecodeTask.mainActivity.faceDetList == null ||
                imageDecodeTask.mainActivity.faceDetList.isEmpty())
                && !imageDecodeTask.mainActivity.isLoading) {
            imageDecodeTask.mainActivity.showOverlay();
        }

        if (!imageDecodeTask.mainActivity.hasDetectedFaces ||
                imageDecodeTask.mainActivity.faceDetList == null || imageDecodeTask.mainActivity.faceDetList.isEmpty()) {
            imageDecodeTask.mainActivity.loadFaceDetections();
        }

        // The bitmap's width and height are kept in these two fields and passed as integers to
        // every later event call.
        imageDecodeTask.mainActivity.lastSliderValue = bitmap.getWidth();
        imageDecodeTask.mainActivity.lastProgress = bitmap.getHeight();

        FaceDetEntity firstFaceDet = null;
        if (imageDecodeTask.mainActivity.faceDetList != null && !imageDecodeTask.mainActivity.faceDetList.isEmpty()) {
            /**
             * Check if the current sticker is a beard event
             */
            if (imageDecodeTask.mainActivity.stickerController.getCurrentEvent() instanceof BeardEvent &&
                    imageDecodeTask.mainActivity.beardFrameView != null && imageDecodeTask.mainActivity.hasChanges) {
                // When a beard event and a frame view exist and hasChanges is set, the frame's
                // current floats and points are reused, so a position the user adjusted survives a
                // texture swap.
                float[] firsFloats = imageDecodeTask.mainActivity.beardFrameView.getFaceFloats();
                ArrayList<PointF> points = imageDecodeTask.mainActivity.beardFrameView.getFaceDetParentList();
                firstFaceDet = new FaceDetEntity(null, firsFloats, null, points);
            } else {
                /**
                 * Continue with the first detected face
                 */
                imageDecodeTask.mainActivity.hasChanges = true;
                firstFaceDet = imageDecodeTask.mainActivity.faceDetList.get(0);
                if (imageDecodeTask.mainActivity.beardFrameView != null) {
                    imageDecodeTask.mainActivity.beardFrameView.setFaceFloats(firstFaceDet.getFloats());
                    imageDecodeTask.mainActivity.beardFrameView.setFaceDetParentList(firstFaceDet.getFaceDetParentList());
                }
            }

        } else {
            // No faces: a default quad is built in normalised x,y pairs at x 0.25 and 0.75 and y
            // 0.5 minus and plus r. Example: ratio 1 gives r about 0.1366, so y spans about 0.363
            // to 0.637.
            imageDecodeTask.mainActivity.hasChanges = false;
            /**
             * Replace with default value
             */
            float r = (float) (imageDecodeTask.mainActivity.ratioLayout.getRatio() * 0.1366279125213623);
            float[] defFloats = new float[]{
                    0.25f, 0.5f - r, 0.25f, 0.5f + r, 0.75f, 0.5f - r, 0.75f, 0.5f + r
            };
            // The default quad goes through the renderer's coordinate mapper and becomes an anchor
            // that carries floats only.
            float[] floatArray = imageDecodeTask.mainActivity.stickerController.getRenderer().getCoordinateMapper().mapPoints(defFloats);
            firstFaceDet = new FaceDetEntity(null, floatArray, null, null);
        }

        if (imageDecodeTask.mainActivity.stickerController.getCurrentEvent() instanceof BeardEvent) {
            final BeardEvent event = (BeardEvent) imageDecodeTask.mainActivity.stickerController.getCurrentEvent();
            // Existing beard: only its texture and size are replaced, and the same event object
            // stays in the controller.
            event.replace(textureId, (int) imageDecodeTask.mainActivity.lastSliderValue, (int) imageDecodeTask.mainActivity.lastProgress);

            int i = 0;

            // Each BeardFrameView already in ratioLayout moves the event to its own face and then
            // rescales itself from event.getLTRBArray(), so each frame is scaled from the event
            // state set just before it.
            while (i < imageDecodeTask.mainActivity.ratioLayout.getChildCount()) {
                if (imageDecodeTask.mainActivity.ratioLayout.getChildAt(i) instanceof BeardFrameView) {
                    float[] floats = ((BeardFrameView) imageDecodeTask.mainActivity.ratioLayout.getChildAt(i)).getFaceFloats();
                    ArrayList<PointF> points = ((BeardFrameView) imageDecodeTask.mainActivity.ratioLayout.getChildAt(i)).getFaceDetParentList();
                    FaceDetEntity faceDetEntity = new FaceDetEntity(null, floats, null, points);
                    imageDecodeTask.mainActivity.updateBeardEvent(event, faceDetEntity, imageDecodeTask.mainActivity.lastSliderValue, imageDecodeTask.mainActivity.lastProgress);
                    ((BeardFrameView) imageDecodeTask.mainActivity.ratioLayout.getChildAt(i)).setScaledPoints(imageDecodeTask.mainActivity.ratioLayout.getWidth(),
                            imageDecodeTask.mainActivity.ratioLayout.getHeight(), event.getLTRBArray());
                }

                i++;
            }

            // This last update puts the event back on the anchor face, so the frame the loop
            // handled last does not decide where the beard is drawn.
            imageDecodeTask.mainActivity.updateBeardEvent(event, firstFaceDet, imageDecodeTask.mainActivity.lastSliderValue, imageDecodeTask.mainActivity.lastProgress);
            imageDecodeTask.mainActivity.stickerController.refresh();
            imageDecodeTask.mainActivity.frameContainer.setVisibility(View.GONE);
        } else {

            // New beard: the anchor floats are flipped in Y before the event is created from the
            // new texture and size.
            final BeardEvent event = imageDecodeTask.mainActivity.stickerController.getRenderer().createBeardEvent(MyGl.flipTexCoordsYStrict(firstFaceDet.getFloats()),
                    textureId, (int) imageDecodeTask.mainActivity.lastSliderValue, (int) imageDecodeTask.mainActivity.lastProgress);
            // More than one detection gets one frame per face; a single face or the default quad
            // goes to the else branch.
            if (imageDecodeTask.mainActivity.faceDetList != null && imageDecodeTask.mainActivity.faceDetList.size() > 1) {

                for (int i = 0; i < imageDecodeTask.mainActivity.faceDetList.size(); i++) {
                    final FaceDetEntity faceDetEntity = imageDecodeTask.mainActivity.faceDetList.get(i);
                    imageDecodeTask.mainActivity.updateBeardEvent(event, faceDetEntity, imageDecodeTask.mainActivity.lastSliderValue, imageDecodeTask.mainActivity.lastProgress);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                    BeardFrameView beardFrameView = new BeardFrameView(imageDecodeTask.mainActivity);
                    beardFrameView.setNeedAct(false);
                    beardFrameView.setScaledPoints(imageDecodeTask.mainActivity.ratioLayout.getWidth(),
                            imageDecodeTask.mainActivity.ratioLayout.getHeight(), event.getLTRBArray());
                    beardFrameView.setFaceFloats(faceDetEntity.getFloats());
                    beardFrameView.setFaceDetList(faceDetEntity.getFaceDetList());
                    // Parent points are flipped in Y, mapped through the coordinate mapper and
                    // flipped back, while the single-face branch passes them on unchanged.
                    beardFrameView.setFaceDetParentList(GeometryUtils.toPointList(MyGl.flipTexCoordsY(imageDecodeTask.mainActivity.stickerController.getRenderer().getCoordinateMapper().mapPoints(MyGl.flipTexCoordsY(GeometryUtils.toFloatArray(faceDetEntity.getFaceDetParentList()))))));
                    beardFrameView.setOnBeardClickListener(new FaceViewCallback(this, beardFrameView, event, faceDetEntity));
                    beardFrameView.setBeardCallback(new BeardSketchListener(this, event));
                    saveOnRelease(beardFrameView, event);
                    // Only the first face is focused and stored as MainActivity.beardFrameView,
                    // which the anchor choice above reads on later images.
                    if (i == 0) {
                        beardFrameView.getFaceViewFocusHelper().focus();
                        imageDecodeTask.mainActivity.beardFrameView = beardFrameView;
                    }
                    imageDecodeTask.mainActivity.ratioLayout.addView(beardFrameView, params);

                }
            } else {
                imageDecodeTask.mainActivity.updateBeardEvent(event, firstFaceDet,
                        imageDecodeTask.mainActivity.lastSliderValue, imageDecodeTask.mainActivity.lastProgress);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                BeardFrameView beardFrameView = new BeardFrameView(imageDecodeTask.mainActivity);
                // The single frame uses needAct true, draws no lines and gets the fallback sketch
                // listener, unlike multi-face frames.
                beardFrameView.setNeedAct(true);
                beardFrameView.setScaledPoints(imageDecodeTask.mainActivity.ratioLayout.getWidth(),
                        imageDecodeTask.mainActivity.ratioLayout.getHeight(), event.getLTRBArray());
                beardFrameView.setFaceFloats(firstFaceDet.getFloats());
                beardFrameView.setFaceDetList(firstFaceDet.getFaceDetList());
                beardFrameView.setFaceDetParentList(firstFaceDet.getFaceDetParentList());
                beardFrameView.setCanDrawLine(false);
                beardFrameView.getFaceViewFocusHelper().focus();
                beardFrameView.setBeardCallback(new BeardSketchFallbackListener(this, event));
                saveOnRelease(beardFrameView, event);

                imageDecodeTask.mainActivity.beardFrameView = beardFrameView;
                imageDecodeTask.mainActivity.ratioLayout.addView(beardFrameView, params);

            }

            // Once the frames exist, the adapter switches to the material's type and the event
            // returns to the anchor face, since the loop leaves it at the last face; only then
            // does the controller add and redraw it.
            imageDecodeTask.mainActivity.setAdapterByType(imageDecodeTask.materialInfo.type);
            imageDecodeTask.mainActivity.updateBeardEvent(event, firstFaceDet,
                    imageDecodeTask.mainActivity.lastSliderValue, imageDecodeTask.mainActivity.lastProgress);
            imageDecodeTask.mainActivity.stickerController.addEvent(event);
            imageDecodeTask.mainActivity.stickerController.refresh();
            imageDecodeTask.mainActivity.frameContainer.setVisibility(View.GONE);
        }
    }

    /** A drag of the frame ends in one undo step of the beard. */
    private void saveOnRelease(BeardFrameView view, final BeardEvent event) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motion) {
                if (motion.getActionMasked() == MotionEvent.ACTION_UP) {
                    event.save();
                    imageDecodeTask.mainActivity.undoButton.setSelected(true);
                    imageDecodeTask.mainActivity.redoButton.setSelected(false);
                }
                // Returning false leaves the touch unconsumed, so the frame view's own drag
                // handling still receives every event.
                return false;
            }
        });
    }
}
