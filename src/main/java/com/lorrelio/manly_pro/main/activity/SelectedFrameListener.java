/*
 * Makes the clicked BeardFrameView the activity's current beardFrameView; the clicked points are
 * not used.
 */
package com.lorrelio.manly_pro.main.activity;

import com.lorrelio.manly_pro.widget.BeardFrameView;

class SelectedFrameListener implements BeardFrameView.OnBeardClickListener {
    final FaceDetectTask faceDetectTask;
    final BeardFrameView view;

    SelectedFrameListener(FaceDetectTask faceDetectTask, BeardFrameView beardFrameView) {
        this.faceDetectTask = faceDetectTask;
        this.view = beardFrameView;
    }

    @Override
    public void onBeardClick(float[] leftEyeXY) {
        // Selection alone: no event update or render is requested here.
        faceDetectTask.bitmapLoadTask.activity.beardFrameView = view;
    }
}
