/*
 * Builds and attaches a new full-screen sticker on the UI thread after StickerAddTask has saved
 * the image into a slot. It sets the shared StickerView mode, configures the view and sizes it
 * from the slot's bitmap, then adds it to the sticker container. It registers a renderer sticker
 * event for the view's points and links the two through StickerEventCallback, so that later point
 * changes update the event.
 */
package com.lorrelio.manly_pro.main.activity;

import android.view.View;
import android.widget.RelativeLayout;

import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.weight.FullScreenStickerView;
import com.lorrelio.manly_pro.weight.StickerView;

class StickerAddOnUi implements Runnable {
    final StickerAddTask task;
    final int slot;

    StickerAddOnUi(StickerAddTask task, int slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public void run() {
        // Every progress mode except TATTOO and ACCESSORIES starts in PREVIEW, which
        // MaterialApplyTask and LocalMaterialApplyTask later reset to NONE. TATTOO and ACCESSORIES
        // start in SIZE.
        if (task.activity.progressMode != MainActivity.ProgressMode.TATTOO && task.activity.progressMode != MainActivity.ProgressMode.ACCESSORIES) {
            StickerView.mode = StickerView.Mode.PREVIEW;
        } else {
            StickerView.mode = StickerView.Mode.SIZE;
        }
        FullScreenStickerView view = new FullScreenStickerView(task.activity);
        view.getStickerFocusHelper().reset();
        view.setMaterialsInfoEntity(task.entity);
        view.setUniqueID(task.entity.uniqueID);
        view.setContentFrameRatio((float) task.activity.ratioLayout.getRatio());
        view.focusWhenAttached();
        // The view is fitted to the loaded bitmap's pixel size. When the slot has no frame, it is
        // fitted to a 150 dp square.
        if (task.activity.bitmapProvider.loadFrame(slot) != null) {
            view.setFitSize(
                    task.activity.bitmapProvider.loadFrame(slot).getWidth(),
                    task.activity.bitmapProvider.loadFrame(slot).getHeight()
            );
        } else {
            view.setFitSize(
                    DensityUtil.dpToPx(150.0F),
                    DensityUtil.dpToPx(150.0F)
            );
        }
        task.activity.showStickerFaceFrames();
        task.activity.setupStickerView(view);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        task.activity.stickerContainer.setVisibility(View.VISIBLE);
        task.activity.stickerContainer.addView(view, lp);
        task.activity.updateMaterialType(task.entity.type);

        StickerEvent event;
        // Tattoos take their sticker type from the entity through
        // MaterialsInfoEntity.getStickerType; every other material uses the type passed to
        // StickerAddTask. In both cases the initial points come from the view configured above.
        if ("tattoo".equals(task.entity.type)) {
            event = task.activity.stickerController.getRenderer().addSticker(
                    view.getPointArray(),
                    MaterialsInfoEntity.getStickerType(task.entity), slot);
        } else {
            event = task.activity.stickerController.getRenderer().addSticker(view.getPointArray(), task.stickerType, slot);
        }
        task.activity.undoButton.setSelected(false);
        task.activity.redoButton.setSelected(false);
        // Binds the new event to the saved slot so the renderer draws this slot's bitmap.
        event.replace(slot);

        // From here on, changes to the view's point array are forwarded to this event.
        // saveOnRelease also receives the same view and event pair.
        view.setStickerCallback(new StickerEventCallback(this, event, view));
        task.activity.saveOnRelease(view, event);
        task.activity.stickerContainer.requestLayout();
        task.activity.stickerContainer.invalidate();
    }
}
