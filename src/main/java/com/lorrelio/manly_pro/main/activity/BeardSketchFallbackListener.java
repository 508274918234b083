/*
 * Forwards every point change from a BeardFrameView to one BeardEvent, passing the points through
 * the activity's flipYCoords before they are sketched.
 */
package com.lorrelio.manly_pro.main.activity;

import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;

import com.lorrelio.manly_pro.widget.BeardFrameView;

class BeardSketchFallbackListener implements BeardFrameView.BeardCallback {
    final ImageReadyTask imageReadyTask;
    final BeardEvent eventFallback;

    BeardSketchFallbackListener(ImageReadyTask imageReadyTask, BeardEvent beardEvent) {
        this.imageReadyTask = imageReadyTask;
        this.eventFallback = beardEvent;
    }

    @Override
    public void onPointsChanged(float[] points) {
        // The activity is reached through imageReadyTask.imageDecodeTask, so that chain must be
        // non-null whenever points change.
        this.eventFallback.sketch(imageReadyTask.imageDecodeTask.mainActivity.flipYCoords(points));
    }
}
