package com.lorrelio.host;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for push: tells the app whether its process is in the foreground, as Android's
 * process list would once the user leaves the app (Robolectric keeps it in the foreground).
 */
public final class PushHost {
    private PushHost() {
    }

    public static void setForeground(Application app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.pkgList = new String[]{app.getPackageName()};
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }
}
