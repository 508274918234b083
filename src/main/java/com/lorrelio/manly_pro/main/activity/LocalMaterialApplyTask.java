/*
 * Finishes loading a local material on the UI thread. It resets or hides the intensity bar,
 * applies the bitmap as a new sticker if no event is active, and points the active sticker event
 * at the new slot. If the sticker view is still in preview mode, it ends that mode with a scale
 * animation.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;
import android.view.View;

import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;

import com.lorrelio.manly_pro.weight.FullScreenStickerView;
import com.lorrelio.manly_pro.weight.StickerView;

class LocalMaterialApplyTask implements Runnable {
    final LocalMaterialLoadTask task;
    final int slot;
    final Bitmap bitmap;

    LocalMaterialApplyTask(LocalMaterialLoadTask task, int slot, Bitmap bitmap) {
        this.task = task;
        this.slot = slot;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MainActivity activity = task.activity;

        // A null entity means LocalMaterialLoadTask used slot -1 and a 5x5 placeholder bitmap, so
        // the intensity control is hidden instead of being reset to full.
        if (task.entity != null) {
            activity.intensitySeekBar.setRange(0, 100);
            activity.intensitySeekBar.setTrackStartF(0);
            activity.intensitySeekBar.setVisibility(View.VISIBLE);
            activity.intensitySeekBar.setProgress(100);
        } else {
            activity.intensitySeekBar.setVisibility(View.INVISIBLE);
        }

        // A sticker is created only when no event exists yet. The contour category picks the
        // preset points: "chest" gives DEFAULT_PRESET_B, "abs" gives DEFAULT_PRESET_A, and any
        // other category or a null fragment passes null.
        if (activity.stickerController.getCurrentEvent() == null) {
            float[] presets = null;
            if (activity.contourFragment != null && "chest".equals(activity.contourFragment.getCategory())) {
                presets = FullScreenStickerView.DEFAULT_PRESET_B;
            } else if (activity.contourFragment != null && "abs".equals(activity.contourFragment.getCategory())) {
                presets = FullScreenStickerView.DEFAULT_PRESET_A;
            }
            // If applySticker reports failure, the slot replacement and the preview-mode exit
            // below are both skipped.
            if (!activity.applySticker(slot, bitmap, 3, presets)) {
                return;
            }
        }

        // This also runs when an event already existed, so an existing sticker switches to the new
        // slot's bitmap instead of a second sticker being added.
        if (activity.stickerController.getCurrentEvent() != null &&
                activity.stickerController.getCurrentEvent() instanceof StickerEvent) {
            ((StickerEvent) activity.stickerController.getCurrentEvent()).setGuide(false);
            ((StickerEvent) activity.stickerController.getCurrentEvent()).replace(slot);
        }

        // StickerView.mode is static and shared. StickerAddOnUi sets it to PREVIEW, and it is
        // reset here only after a material is applied.
        if (activity.stickerView != null && StickerView.mode == StickerView.Mode.PREVIEW) {
            StickerView.mode = StickerView.Mode.NONE;
            activity.stickerView.startScaleAnimation();
            activity.stickerView.invalidate();
        }
    }
}
