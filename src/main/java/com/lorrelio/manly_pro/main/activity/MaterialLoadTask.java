/*
 * Saves a material image file into the bitmap provider at 1000 by 1000, reads back the frame for
 * the returned slot, and posts MaterialApplyTask to the UI thread with both.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

class MaterialLoadTask implements Runnable {
    final MainActivity activity;
    final File file;
    final MaterialsInfoEntity entity;
    final boolean animate;

    MaterialLoadTask(MainActivity activity, File file, MaterialsInfoEntity entity, boolean animate) {
        this.activity = activity;
        this.file = file;
        this.entity = entity;
        this.animate = animate;
    }

    @Override
    public void run() {
        int slot = activity.bitmapProvider.saveFrame(file, 1000, 1000);
        Bitmap bitmap = activity.bitmapProvider.loadFrame(slot);
        // If the frame cannot be loaded, nothing is posted, so the UI is left unchanged.
        if (bitmap != null) {
            activity.runOnUiThread(new MaterialApplyTask(this, slot, bitmap));
        }
    }
}
