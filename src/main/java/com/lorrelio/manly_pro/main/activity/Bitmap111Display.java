/*
 * Runs on the UI thread once Bitmap111Loader has a non-null frame from slot 111, and applies that
 * bitmap as a sticker using the loader's points.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

class Bitmap111Display implements Runnable {
    final Bitmap111Loader loader;
    final Bitmap bitmap;

    Bitmap111Display(Bitmap111Loader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.activity.applySticker(111, bitmap, 3, loader.points);
    }
}
