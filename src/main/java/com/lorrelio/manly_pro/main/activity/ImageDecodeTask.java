/*
 * Decodes a material image file into a texture and a bitmap through MainActivity's bitmapProvider,
 * then posts both to the UI thread as an ImageReadyTask; nothing is posted when no bitmap comes
 * back.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

class ImageDecodeTask implements Runnable {

    final MainActivity mainActivity;
    final File file;

    final MaterialsInfoEntity materialInfo;

    ImageDecodeTask(MainActivity activity, File file, MaterialsInfoEntity materialInfo) {
        mainActivity = activity;
        this.file = file;
        this.materialInfo = materialInfo;
    }

    @Override
    public void run() {
        final int textureId = mainActivity.bitmapProvider.saveFrame(file, 1000, 1000);
        final Bitmap bitmap = mainActivity.bitmapProvider.loadFrame(textureId);
        if (null == bitmap) {
            return;
        }

        mainActivity.runOnUiThread(new ImageReadyTask(this, bitmap, textureId));

    }
}
