/*
 * Applies the same 500 ms click filter as the plain debounced listener and logs each dropped click
 * under the cdClick tag. The last-click time here is static, so every instance shares it. A click
 * accepted on one view therefore blocks clicks on any other view using this class for the next 500
 * ms.
 */
package com.lorrelio.manly_pro.click;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 * 可打印日志的防抖动
 */

public abstract class LoggingDebouncedClickListener implements View.OnClickListener {
    /**
     * Static, so this value is shared across all instances and views.
     */
    private static long lastClickTime = -700000000;
    private String logTag;

    public abstract void onDebouncedClick(View view);

    private long getCurrentTime() {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime > currentTime) {
            // exception because of system time changed.
            lastClickTime = 0;
        }

        return currentTime;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(logTag)) {
            Log.d("cdClick", logTag);
        }
        long currentTime = getCurrentTime();
        long timeDiff = currentTime - lastClickTime;

        if (timeDiff > 500) {
            onDebouncedClick(v);
            lastClickTime = currentTime;
        } else {
            Log.d("cdClick", "too quick");
        }
    }
}
