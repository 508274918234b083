/*
 * Routes eye point changes from a BeardFrameView to the left or right ColorLensEvent, after the
 * activity's normalizeFacePoints. Several frames share the same pair of events, so a check on
 * StickerFocusHelper.focusedView keeps every frame but the focused one from sketching.
 */
package com.lorrelio.manly_pro.main.activity;

import cn.beltevo.slamtexture.waaaaahhh.event.ColorLensEvent;

import com.lorrelio.manly_pro.widget.BeardFrameView;
import com.lorrelio.manly_pro.widget.ColorlensView;
import com.lorrelio.manly_pro.widget.focus.StickerFocusHelper;

class FrameColorCallback implements ColorlensView.EyeCallback {
    final FaceDetectTask faceDetectTask;
    final BeardFrameView view;
    final ColorLensEvent leftEvent;
    final ColorLensEvent righEvent;

    FrameColorCallback(FaceDetectTask faceDetectTask, BeardFrameView beardFrameView, ColorLensEvent colorLensEvent, ColorLensEvent colorLensEvent2) {
        this.faceDetectTask = faceDetectTask;
        this.view = beardFrameView;
        this.leftEvent = colorLensEvent;
        this.righEvent = colorLensEvent2;
    }

    @Override
    public void onEyePointsChanged(boolean left, float[] eyePoints) {
        // Only the focused frame draws
        if (StickerFocusHelper.focusedView != this.view) {
            return;
        }
        // The left flag picks which of the two shared lens events receives the sketch.
        if (left) {
            this.leftEvent.sketch(faceDetectTask.bitmapLoadTask.activity.normalizeFacePoints(eyePoints));
        } else {
            this.righEvent.sketch(faceDetectTask.bitmapLoadTask.activity.normalizeFacePoints(eyePoints));
        }
    }
}
