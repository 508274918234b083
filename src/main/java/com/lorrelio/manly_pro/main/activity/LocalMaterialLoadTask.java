/*
 * Resolves a local material to a bitmap provider slot and loads its frame, then posts
 * LocalMaterialApplyTask to the UI thread. The apply step always runs, even when the entity is
 * null or loading fails.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;

class LocalMaterialLoadTask implements Runnable {
    final MainActivity activity;
    final LocalMaterialInfoEntity entity;
    final String path;

    LocalMaterialLoadTask(MainActivity activity, LocalMaterialInfoEntity entity, String path) {
        this.activity = activity;
        this.entity = entity;
        this.path = path;
    }

    @Override
    public void run() {
        Uri uri;
        int slot;
        if (entity != null) {
            // The URI comes from the material's path and originFile; addUri registers it and
            // returns the slot used for every later loadFrame and replace call.
            uri = Uri.parse(LocalMaterialInfoEntity.getPicassoPath(path, entity.originFile));
            slot = activity.bitmapProvider.addUri(uri);
        } else {
            slot = -1;
        }

        Bitmap bitmap = activity.bitmapProvider.loadFrame(slot);
        // A missing frame is replaced with a blank 5x5 ARGB_8888 bitmap, so the UI task never
        // receives null. This differs from MaterialLoadTask, which posts nothing in that case.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        }

        activity.runOnUiThread(new LocalMaterialApplyTask(this, slot, bitmap));
    }
}
