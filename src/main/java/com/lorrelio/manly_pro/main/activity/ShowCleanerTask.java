/*
 * Runs on the UI thread when cleaning finishes. It hides the loading indicator and makes the
 * controller's display view visible again; the other views hidden by HideCleanerTask are left as
 * they are.
 */
package com.lorrelio.manly_pro.main.activity;

import android.view.View;

class ShowCleanerTask implements Runnable {
    final CleanerStateCallback cleaner;

    ShowCleanerTask(CleanerStateCallback cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        cleaner.touchCallback.activity.hideLoading();
        cleaner.touchCallback.activity.stickerController.getDisplayView().setVisibility(View.VISIBLE);
    }
}
