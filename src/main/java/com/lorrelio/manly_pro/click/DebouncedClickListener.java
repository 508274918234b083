/*
 * Click listener base that passes a click on to onDebouncedClick only when more than 500 ms have
 * gone by since the last click it passed on. Faster clicks on the same instance are dropped.
 */
package com.lorrelio.manly_pro.click;

import android.view.View;

// 连续点击快时,时间太短,仅仅第一次点击有效,连续点击无效
public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Starts far below any real clock value, so the first click always gets past the 500 ms check.
     */
    private long lastClickTime = -700000000;

    public abstract void onDebouncedClick(View view);

    private long getCurrentTime() {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime > currentTime) {
            // exception because of system time changed.
            lastClickTime = -700000000;
        }

        return currentTime;
    }

    @Override
    public void onClick(View v) {
        long currentTime = getCurrentTime();
        long timeDiff = currentTime - lastClickTime;

        if (timeDiff > 500) {
            onDebouncedClick(v);
            lastClickTime = currentTime;
        }
    }
}
