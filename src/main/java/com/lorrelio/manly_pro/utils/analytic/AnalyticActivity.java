/*
 * Base activity that gives each screen its own AnalyticsTracker, created in onCreate and released
 * in onDestroy. It also maintains the shared ManlyApplication.debugFlag: every resume sets it, and
 * onStop clears it only when no running process with the app's package name is at foreground
 * importance.
 */
package com.lorrelio.manly_pro.utils.analytic;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.activity.BaseActivity;

import java.util.List;

public class AnalyticActivity extends BaseActivity {

    public AnalyticsTracker analytics;

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    public boolean isAppInForeground() {
        // "activity" is the string value of Context.ACTIVITY_SERVICE.
        ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // Without a process list the app is treated as not in the foreground.
        if (appProcesses == null)
            return false;
        try {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The process is matched by this hard-coded package name, so only a process with
                // exactly that name counts.
                if (appProcess.processName.equals("com.alphatech.ManlyAndroid") && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new AnalyticsTracker(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (analytics != null)
            analytics.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ManlyApplication.debugFlag) {
            ManlyApplication.debugFlag = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop caused by moving to another screen of the same app keeps the flag set, since the
        // process is still in the foreground.
        if (ManlyApplication.debugFlag && !isAppInForeground()) {
            ManlyApplication.debugFlag = false;
        }
    }
}
