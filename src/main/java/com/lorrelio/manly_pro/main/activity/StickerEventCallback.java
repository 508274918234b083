/*
 * Connects a full-screen sticker view to its renderer sticker event: point array changes from the
 * view update the event, and getGlEvent exposes that event to the view.
 */
package com.lorrelio.manly_pro.main.activity;

import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;

import com.lorrelio.manly_pro.weight.FullScreenStickerView;

import java.util.Arrays;

class StickerEventCallback implements FullScreenStickerView.StickerCallback {
    final StickerEvent event;
    final FullScreenStickerView view;

    StickerEventCallback(StickerAddOnUi adder, StickerEvent event, FullScreenStickerView view) {
        this.event = event;
        this.view = view;
    }

    @Override
    public void onPointArrayChanged(float[] pointArray) {
        MainActivity.stickerNameFormat.log("call" + Arrays.toString(pointArray));
        // The new points are passed to the event together with the view's current content frame
        // width and height. The frame is read at the moment of each change, not when the callback
        // was created.
        event.update(pointArray, view.getContentFrame().width(), view.getContentFrame().height());
    }

    @Override
    public GlQueneEvent getGlEvent() {
        return event;
    }
}
