/*
 * Forwards the cleaner's start and finish notifications to the UI thread. onStarted posts
 * HideCleanerTask, which shows loading and hides the views; onFinished posts ShowCleanerTask,
 * which hides loading and shows the display view again.
 */
package com.lorrelio.manly_pro.main.activity;

import cn.beltevo.slamtexture.waaaaahhh.event.CleanerEvent;

class CleanerStateCallback implements CleanerEvent.CleanerCallback {
    final TouchCallback touchCallback;

    CleanerStateCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public void onFinished() {
        touchCallback.activity.runOnUiThread(new ShowCleanerTask(this));
    }

    @Override
    public void onStarted() {
        touchCallback.activity.runOnUiThread(new HideCleanerTask(this));
    }
}
