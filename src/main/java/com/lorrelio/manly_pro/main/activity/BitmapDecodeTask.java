/*
 * Decodes a DER image file into a bitmap and hands it to the activity's postTask wrapped in a
 * BitmapPostTask, which applies it with this task's filtering event.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

import cn.beltevo.slamtexture.render.DerImageIo;
import cn.beltevo.slamtexture.waaaaahhh.event.FilteringEvent;

import java.io.File;

class BitmapDecodeTask implements Runnable {
    final MainActivity activity;
    final File file;
    final FilteringEvent filter;

    BitmapDecodeTask(MainActivity activity, File file, FilteringEvent filter) {
        this.activity = activity;
        this.file = file;
        this.filter = filter;
    }

    @Override
    public void run() {
        // Whatever loadDerBitmap returns, null included, is passed on unchanged to
        // applyFilterBitmap.
        Bitmap bitmap = DerImageIo.loadDerBitmap(file);
        activity.postTask(new BitmapPostTask(this, bitmap));
    }
}
