/*
 * Handles a click on a BeardFrameView: the clicked view becomes the activity's current
 * beardFrameView, and when points come with the click, its BeardEvent is rebuilt for its face.
 */
package com.lorrelio.manly_pro.main.activity;

import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;

import com.lorrelio.manly_pro.entity.FaceDetEntity;
import com.lorrelio.manly_pro.widget.BeardFrameView;

class FaceViewCallback implements BeardFrameView.OnBeardClickListener {
    final ImageReadyTask imageReadyTask;
    final BeardFrameView view;
    final BeardEvent event;
    final FaceDetEntity entity;

    FaceViewCallback(ImageReadyTask imageReadyTask, BeardFrameView beardFrameView, BeardEvent beardEvent, FaceDetEntity faceDetEntity) {
        this.imageReadyTask = imageReadyTask;
        this.view = beardFrameView;
        this.event = beardEvent;
        this.entity = faceDetEntity;
    }

    @Override
    public void onBeardClick(float[] points) {
        imageReadyTask.imageDecodeTask.mainActivity.beardFrameView = view;
        // A null points array only changes the selection; otherwise the event is rebuilt from the
        // last slider value and progress and a render is requested.
        if (points != null) {
            imageReadyTask.imageDecodeTask.mainActivity.updateBeardEvent(event,entity,imageReadyTask.imageDecodeTask.mainActivity.lastSliderValue,imageReadyTask.imageDecodeTask.mainActivity.lastProgress);
            imageReadyTask.imageDecodeTask.mainActivity.stickerController.requestRender();
        }
    }
}
