/*
 * Loads the frame in bitmap provider slot 222. Only when a bitmap comes back does it post
 * Bitmap222Display to the UI thread to apply it.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

class Bitmap222Loader implements Runnable {
    final MainActivity activity;
    final float[] points;

    Bitmap222Loader(MainActivity activity, float[] points) {
        this.activity = activity;
        this.points = points;
    }

    @Override
    public void run() {
        Bitmap bitmap = activity.bitmapProvider.loadFrame(222);
        // A null frame ends the chain silently: nothing is posted and no sticker is applied.
        if (bitmap != null) {
            activity.runOnUiThread(new Bitmap222Display(this, bitmap));
        }
    }
}
