/*
 * Finishes loading a downloaded material on the UI thread. It updates the favourite button and,
 * when asked, the intensity bar. If no event is active, it creates one through applyMaterial with
 * a type chosen from the material's type string. It then switches the active sticker event to the
 * new slot, records the material type, and ends preview mode.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;
import android.view.View;

import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;

import com.lorrelio.manly_pro.weight.StickerView;

class MaterialApplyTask implements Runnable {
    final MaterialLoadTask task;
    final int slot;
    final Bitmap bitmap;

    MaterialApplyTask(MaterialLoadTask task, int slot, Bitmap bitmap) {
        this.task = task;
        this.slot = slot;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MainActivity activity = task.activity;
        activity.favouriteButton.setVisibility(View.VISIBLE);
        // The button is selected only when isFavourite is exactly 1; any other value shows it
        // unselected.
        activity.favouriteButton.setSelected(task.entity.isFavourite == 1);

        // The intensity bar is reset to full range and full strength only when the load was
        // started with animate true. Otherwise it keeps its current state.
        if (task.animate) {
            activity.intensitySeekBar.setRange(0, 100);
            activity.intensitySeekBar.setTrackStartF(0.0F);
            activity.intensitySeekBar.setVisibility(View.VISIBLE);
            activity.intensitySeekBar.setProgress(100);
        }

        if (activity.stickerController.getCurrentEvent() == null) {
            // The type string is compared case-sensitively with equals, so entity.type must not be
            // null. "Overlay" maps to 5, "hair" or "beard" to 6, and "chest" or "abs" to 3.
            // Anything else, including "overlay" in lowercase, stays 0.
            int type = 0;
            if (task.entity.type.equals("Overlay")) type = 5;
            if (task.entity.type.equals("hair") || task.entity.type.equals("beard")) type = 6;
            if (task.entity.type.equals("chest") || task.entity.type.equals("abs")) type = 3;
            // On failure, the replace, updateMaterialType and preview-mode steps below are all
            // skipped.
            if (!activity.applyMaterial(task.entity, slot, bitmap, type)) {
                return;
            }
        }

        // When an event already exists, this swaps its bitmap to the new slot instead of creating
        // a second sticker.
        if (activity.stickerController.getCurrentEvent() != null &&
                activity.stickerController.getCurrentEvent() instanceof StickerEvent) {
            ((StickerEvent) activity.stickerController.getCurrentEvent()).setGuide(false);
            ((StickerEvent) activity.stickerController.getCurrentEvent()).replace(slot);
        }

        activity.updateMaterialType(task.entity.type);

        if (activity.stickerView != null && StickerView.mode == StickerView.Mode.PREVIEW) {
            StickerView.mode = StickerView.Mode.NONE;
            activity.stickerView.startScaleAnimation();
            activity.stickerView.invalidate();
        }
    }
}
