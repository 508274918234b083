/*
 * Second half of BitmapDecodeTask: when the activity runs it through postTask, it applies the
 * decoded bitmap with the task's filtering event.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;

class BitmapPostTask implements Runnable {
    final BitmapDecodeTask task;
    final Bitmap bitmap;

    BitmapPostTask(BitmapDecodeTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.activity.applyFilterBitmap(bitmap, task.filter);
    }
}
