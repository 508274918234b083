/*
 * Saves the chosen file into a frame slot of the activity's bitmapProvider at 1000 by 1000, reads
 * that slot back as a bitmap, and hands the bitmap and slot to a FaceDetectTask run on the UI
 * thread.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

class BitmapLoadTask implements Runnable {
    final MainActivity activity;
    final File file;
    final MaterialsInfoEntity materialsInfo;

    BitmapLoadTask(MainActivity activity, File file, MaterialsInfoEntity materialsInfo) {
        this.activity = activity;
        this.file = file;
        this.materialsInfo = materialsInfo;
    }

    @Override
    public void run() {
        int slot = activity.bitmapProvider.saveFrame(file, 1000, 1000);
        Bitmap bitmap = activity.bitmapProvider.loadFrame(slot);
        // A failed load ends the chain silently, and no face detection or lens setup follows.
        if(bitmap == null){
            return;
        }
        activity.runOnUiThread(new FaceDetectTask(this, bitmap, slot));
    }
}
