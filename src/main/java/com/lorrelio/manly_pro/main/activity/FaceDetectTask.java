/*
 * Runs on the UI thread once a frame bitmap and its slot are ready, and turns the activity's face
 * detections into color lens events. With no detections it either shows the overlay or starts
 * detection behind a loading view, then stops. Otherwise it takes face points from the views
 * already on screen or from the first detection, and then either updates the existing left and
 * right ColorLensEvents in place or builds a new pair. A new pair with several faces gets one
 * BeardFrameView per face, and a single face gets the color lens view. Most state lives in
 * activity fields, which this task reads and writes throughout.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.event.ColorLensEvent;

import com.lorrelio.manly_pro.entity.FaceDetEntity;
import com.lorrelio.manly_pro.widget.BeardFrameView;
import com.lorrelio.manly_pro.widget.focus.StickerFocusHelper;

import java.util.ArrayList;

class FaceDetectTask implements Runnable {
    final BitmapLoadTask bitmapLoadTask;
    final Bitmap bitmap;
    /**
     * Slot index returned by bitmapProvider.saveFrame, handed to replace() on existing lenses or
     * to the engine when new lenses are created.
     */
    final int slot;

    FaceDetectTask(BitmapLoadTask bitmapLoadTask, Bitmap bitmap, int slot) {
        this.bitmapLoadTask = bitmapLoadTask;
        this.bitmap = bitmap;
        this.slot = slot;
    }

    @Override
    public void run() {
        FaceDetEntity faceDetEntity = null;
        // Nothing further runs without detections, so this task never builds lenses from an empty
        // list.
        if (bitmapLoadTask.activity.faceDetList == null || bitmapLoadTask.activity.faceDetList.isEmpty()) {
            // Detection has already happened and found nothing usable, so only the overlay is
            // shown.
            if (bitmapLoadTask.activity.hasDetectedFaces) {
                bitmapLoadTask.activity.showOverlay();
                return;
            } else {
                // Detection is started here and the loading view shown; this task then ends
                // without touching the lenses.
                bitmapLoadTask.activity.loadFaceDetections();
                bitmapLoadTask.activity.showLoading();
                return;
            }
        }
        MainActivity mainActivity = bitmapLoadTask.activity;
        // activeSlot and pendingRequest take the bitmap's width and height, and every later lens
        // call passes them right after slot.
        mainActivity.activeSlot = bitmap.getWidth();
        bitmapLoadTask.activity.pendingRequest = bitmap.getHeight();
        if (!(bitmapLoadTask.activity.faceDetList == null || bitmapLoadTask.activity.faceDetList.isEmpty())) {
            // When a ColorLensEvent is current, a frame or color lens view exists and hasChanges
            // is set, the points those views already hold are reused instead of being derived
            // again from the first detection.
            if (((bitmapLoadTask.activity.stickerController.getCurrentEvent() instanceof ColorLensEvent) && (bitmapLoadTask.activity.beardFrameView != null || bitmapLoadTask.activity.colorlensView != null)) && bitmapLoadTask.activity.hasChanges) {
                float[] floats;
                ArrayList<PointF> facePoints;
                // The color lens view wins over the beard frame view when both exist.
                if (bitmapLoadTask.activity.colorlensView != null) {
                    floats = bitmapLoadTask.activity.colorlensView.getFaceFloats();
                    facePoints = bitmapLoadTask.activity.colorlensView.getFaceDetParentList();
                } else {
                    floats = bitmapLoadTask.activity.beardFrameView.getFaceFloats();
                    facePoints = bitmapLoadTask.activity.beardFrameView.getFaceDetParentList();
                }
                faceDetEntity = new FaceDetEntity(null, floats, null, facePoints);
            } else {
                // First pass: hasChanges is set so the next run takes the reuse branch above, and
                // the first detection's transformed points are pushed into whichever views exist.
                bitmapLoadTask.activity.hasChanges = true;
                faceDetEntity = bitmapLoadTask.activity.transformFaceDetEntity(bitmapLoadTask.activity.faceDetList.get(0));
                if (bitmapLoadTask.activity.beardFrameView != null) {
                    bitmapLoadTask.activity.beardFrameView.setFaceFloats(faceDetEntity.getFloats());
                    bitmapLoadTask.activity.beardFrameView.setFaceDetParentList(faceDetEntity.getFaceDetParentList());
                }
                if (bitmapLoadTask.activity.colorlensView != null) {
                    bitmapLoadTask.activity.colorlensView.setFaceFloats(faceDetEntity.getFloats());
                    bitmapLoadTask.activity.colorlensView.setFaceDetParentList(faceDetEntity.getFaceDetParentList());
                }
            }
        } else {
            // No detected face: use default eye positions
            bitmapLoadTask.activity.hasChanges = false;
            float newScale = (float) (0.1366279125213623d * bitmapLoadTask.activity.ratioLayout.getRatio());
            float[] newPoints = {0.25f, 0.5f - newScale, 0.25f, 0.5f + newScale, 0.75f, 0.5f - newScale, 0.75f, 0.5f + newScale};
            newPoints = bitmapLoadTask.activity.stickerController.getEngine().getCoordinateMapper().map(newPoints);
            faceDetEntity = new FaceDetEntity(null, newPoints, null, null);
            bitmapLoadTask.activity.pointsA = new float[]{0.1F, 0.3F, 0.2F, 0.25F, 0.3F, 0.25F, 0.4F, 0.3F, 0.3F, 0.35F, 0.2F, 0.35F, 0.6F, 0.3F, 0.7F, 0.25F, 0.8F, 0.25F, 0.9F, 0.3F, 0.8F, 0.35F, 0.7F, 0.35F};
            bitmapLoadTask.activity.pointsB = new float[]{0.25F, 0.3f};
            bitmapLoadTask.activity.pointsC = new float[]{0.75F, 0.3f};
        }

        // Landmarks are stored only when the face carries at least 68 points, so an entity built
        // from view data without a parent list is skipped.
        if (!(bitmapLoadTask.activity.faceDetList == null || bitmapLoadTask.activity.faceDetList.isEmpty() || faceDetEntity.getFaceDetParentList() == null || faceDetEntity.getFaceDetParentList().size() < 68)) {
            ArrayList<PointF> facePoints = faceDetEntity.getFaceDetParentList();
            bitmapLoadTask.activity.storeFaceLandmarks(facePoints);
        }
        // A current ColorLensEvent with both lenses present means the pair is updated in place
        // from the new slot and size, rather than a new pair being created.
        if (bitmapLoadTask.activity.stickerController.getCurrentEvent() instanceof ColorLensEvent && bitmapLoadTask.activity.leftColorLens != null && bitmapLoadTask.activity.rightColorLens != null) {
            bitmapLoadTask.activity.leftColorLens.replace(slot, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest);
            bitmapLoadTask.activity.rightColorLens.replace(slot, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest);
            // Each BeardFrameView child rebuilds an entity from its own points and applies it to
            // the shared left and right lenses, then rescales its points using the left lens's
            // LTRB array and the layout's current size.
            for (int i = 0; i < bitmapLoadTask.activity.ratioLayout.getChildCount(); i++) {
                float[] floats;
                ArrayList<PointF> facePoints;
                if (bitmapLoadTask.activity.ratioLayout.getChildAt(i) instanceof BeardFrameView) {
                    floats = ((BeardFrameView) bitmapLoadTask.activity.ratioLayout.getChildAt(i)).getFaceFloats();
                    facePoints = ((BeardFrameView) bitmapLoadTask.activity.ratioLayout.getChildAt(i)).getFaceDetParentList();
                    FaceDetEntity childEntity = new FaceDetEntity(null, floats, null, facePoints);
                    bitmapLoadTask.activity.updateColorLensEvents(bitmapLoadTask.activity.leftColorLens, bitmapLoadTask.activity.rightColorLens, childEntity, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest);
                    ((BeardFrameView) bitmapLoadTask.activity.ratioLayout.getChildAt(i)).setScaledPoints(bitmapLoadTask.activity.ratioLayout.getWidth(), bitmapLoadTask.activity.ratioLayout.getHeight(), bitmapLoadTask.activity.leftColorLens.getLTRBArray());
                }
            }

            // The main entity is applied last, after every child frame.
            bitmapLoadTask.activity.updateColorLensEvents(bitmapLoadTask.activity.leftColorLens, bitmapLoadTask.activity.rightColorLens, faceDetEntity, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest);
            bitmapLoadTask.activity.stickerController.requestRender();
            // The frame container is hidden once the render has been requested.
            bitmapLoadTask.activity.frameContainer.setVisibility(View.GONE);
            // Only one view is told to refresh: the color lens view if present, otherwise the
            // focused beard frame.
            if (bitmapLoadTask.activity.colorlensView != null) {
                bitmapLoadTask.activity.colorlensView.notifyEyes();
            } else if (StickerFocusHelper.focusedView instanceof BeardFrameView) {
                ((BeardFrameView) StickerFocusHelper.focusedView).notifyChanged();
            }
        } else {
            // Landmarks are stored before the new lenses are built below from
            // collectEyeLandmarks().
            bitmapLoadTask.activity.storeFaceLandmarks(faceDetEntity.getFaceDetParentList());

            // Both lenses receive the same landmarks, slot, size and Y-flipped face floats; only
            // the engine method differs.
            ColorLensEvent left = bitmapLoadTask.activity.stickerController.getEngine().createLeftColorLens(bitmapLoadTask.activity.collectEyeLandmarks(), slot, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest, MyGl.flipTexCoordsYStrict(faceDetEntity.getFloats()));
            ColorLensEvent right = bitmapLoadTask.activity.stickerController.getEngine().createRightColorLens(bitmapLoadTask.activity.collectEyeLandmarks(), slot, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest, MyGl.flipTexCoordsYStrict(faceDetEntity.getFloats()));
            // The new pair replaces the activity's fields, so the next run of this task updates
            // them in place.
            bitmapLoadTask.activity.leftColorLens = left;
            bitmapLoadTask.activity.rightColorLens = right;
            // The left and right lenses get different listeners; the right one's listener drives
            // the undo and redo buttons.
            if (left.getRedoUndoAnnouncer() != null) {
                left.getRedoUndoAnnouncer().setListener(new RedoUndoStateListener(this));
            }
            if (right.getRedoUndoAnnouncer() != null) {
                right.getRedoUndoAnnouncer().setListener(new UndoRedoStateListener(this));
            }

            // Several faces: one full-size BeardFrameView per detection, each applying its own
            // points to the same left and right lenses.
            if (bitmapLoadTask.activity.faceDetList != null && bitmapLoadTask.activity.faceDetList.size() > 1) {
                for (int i = 0; i < bitmapLoadTask.activity.faceDetList.size(); i++) {
                    FaceDetEntity faceDetEntity2 = bitmapLoadTask.activity.transformFaceDetEntity(bitmapLoadTask.activity.faceDetList.get(i));
                    bitmapLoadTask.activity.updateColorLensEvents(left, right, faceDetEntity2, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                    BeardFrameView beardFrameView = new BeardFrameView(bitmapLoadTask.activity);
                    beardFrameView.setOnBeardClickListener(new SelectedFrameListener(this, beardFrameView));
                    beardFrameView.setColorlensCallback(new FrameColorCallback(this, beardFrameView, left, right));
                    // setNeedAct(false) is applied to every frame built here.
                    beardFrameView.setNeedAct(false);
                    // Landmarks are stored again for each face in turn as the frames are built.
                    bitmapLoadTask.activity.storeFaceLandmarks(faceDetEntity2.getFaceDetParentList());

                    beardFrameView.setEyesData(bitmapLoadTask.activity.pointsA, bitmapLoadTask.activity.pointsB, bitmapLoadTask.activity.pointsC);
                    // Points are scaled to the layout's size at this moment, using the left lens's
                    // LTRB array.
                    beardFrameView.setScaledPoints(bitmapLoadTask.activity.ratioLayout.getWidth(), bitmapLoadTask.activity.ratioLayout.getHeight(), left.getLTRBArray());

                    beardFrameView.setFaceFloats(faceDetEntity2.getFloats());
                    beardFrameView.setFaceDetList(faceDetEntity2.getFaceDetList());
                    beardFrameView.setFaceDetParentList(faceDetEntity2.getFaceDetParentList());
                    // Only the first face's frame takes focus and becomes the activity's current
                    // beardFrameView, so FrameColorCallback lets only that frame sketch until
                    // another is selected.
                    if (i == 0) {
                        beardFrameView.getFaceViewFocusHelper().requestFocus();
                        bitmapLoadTask.activity.beardFrameView = beardFrameView;
                    }
                    bitmapLoadTask.activity.ratioLayout.addView(beardFrameView, layoutParams);
                }
            } else {
                bitmapLoadTask.activity.updateColorLensEvents(left, right, faceDetEntity, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest);
                new RelativeLayout.LayoutParams(-1, -1);

                // One face: the color lens view is shown with this face's floats and parent list.
                bitmapLoadTask.activity.showColorLens(faceDetEntity.getFloats(), faceDetEntity.getFaceDetParentList());
                float[] mainLeftEye = null;
                float[] mainRightEye = null;
                if (bitmapLoadTask.activity.colorlensView != null) {
                    float[] eyes = bitmapLoadTask.activity.colorlensView.getEyesFloats();
                    // The main eye points are the first and tenth x,y pairs of the eye floats,
                    // indices 0 and 1 and indices 18 and 19.
                    mainLeftEye = new float[]{eyes[0], eyes[1]};
                    mainRightEye = new float[]{eyes[18], eyes[19]};
                }
                // Draw areas are set up only when a color lens view exists to supply the eye
                // points.
                if (mainLeftEye != null) {
                    bitmapLoadTask.activity.initDrawAreas(mainLeftEye, mainRightEye);
                }
            }
            // The adapter follows the type of the material the file was loaded for.
            bitmapLoadTask.activity.setAdapterByType(bitmapLoadTask.materialsInfo.type);
            bitmapLoadTask.activity.updateColorLensEvents(left, right, faceDetEntity, bitmapLoadTask.activity.activeSlot, bitmapLoadTask.activity.pendingRequest);
            // Only the left event is added to the sticker controller, after the main entity has
            // been applied once more.
            bitmapLoadTask.activity.stickerController.addEvent(left);
            bitmapLoadTask.activity.stickerController.requestRender();
            bitmapLoadTask.activity.frameContainer.setVisibility(View.GONE);
        }
    }
}
