/*
 * Saves a material image file into the bitmap provider at 1000 by 1000 and then posts
 * StickerAddOnUi to the UI thread with the returned slot. The stickerType it carries is used for
 * every material except tattoos.
 */
package com.lorrelio.manly_pro.main.activity;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

class StickerAddTask implements Runnable {
    final MainActivity activity;
    final File file;
    final MaterialsInfoEntity entity;
    final int stickerType;

    StickerAddTask(MainActivity activity, File file, MaterialsInfoEntity entity, int stickerType) {
        this.activity = activity;
        this.file = file;
        this.entity = entity;
        this.stickerType = stickerType;
    }

    @Override
    public void run() {
        int slot = activity.bitmapProvider.saveFrame(file, 1000, 1000);
        // The returned bitmap is not kept here. StickerAddOnUi calls loadFrame again for the same
        // slot when sizing the view.
        activity.bitmapProvider.loadFrame(slot);
        activity.runOnUiThread(new StickerAddOnUi(this, slot));
    }
}
