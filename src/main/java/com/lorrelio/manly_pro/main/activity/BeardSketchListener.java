/*
 * Relays each point change from a BeardFrameView into its BeardEvent as a sketch, with the Y
 * coordinates flipped by the activity first.
 */
package com.lorrelio.manly_pro.main.activity;

import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;

import com.lorrelio.manly_pro.widget.BeardFrameView;

class BeardSketchListener implements BeardFrameView.BeardCallback {
    final ImageReadyTask imageReadyTask;
    final BeardEvent beardEvent;

    BeardSketchListener(ImageReadyTask imageReadyTask, BeardEvent beardEvent) {
        this.imageReadyTask = imageReadyTask;
        this.beardEvent = beardEvent;
    }

    @Override
    public void onPointsChanged(float[] points) {
        // The flip happens on every call, so the event always receives points in the activity's
        // flipped coordinates.
        this.beardEvent.sketch(imageReadyTask.imageDecodeTask.mainActivity.flipYCoords(points));
    }
}
