/*
 * Runs on the UI thread once Bitmap222Loader has a non-null frame from slot 222, and applies that
 * bitmap as a sticker using the loader's points.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

class Bitmap222Display implements Runnable {
    final Bitmap222Loader loader;
    final Bitmap bitmap;

    Bitmap222Display(Bitmap222Loader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.activity.applySticker(222, bitmap, 3, loader.points);
    }
}
