/*
 * Runs on the UI thread when cleaning starts. It shows the loading indicator and hides three
 * views: the preview view, the touch callback's view and the controller's display view.
 */
package com.lorrelio.manly_pro.main.activity;

import android.view.View;

class HideCleanerTask implements Runnable {
    final CleanerStateCallback cleaner;

    HideCleanerTask(CleanerStateCallback cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        // ShowCleanerTask only brings back the display view. The preview view and the touched view
        // reappear in TouchCallback.onPointCleared, when the preview is not shown.
        cleaner.touchCallback.activity.showLoading();
        cleaner.touchCallback.activity.stickerController.previewView.setVisibility(View.GONE);
        cleaner.touchCallback.view.setVisibility(View.GONE);
        cleaner.touchCallback.activity.stickerController.getDisplayView().setVisibility(View.GONE);
    }
}
