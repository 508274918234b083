package com.facebook;

import android.content.Context;

import java.util.EnumSet;

/**
 * Stand-in for the Facebook SDK's set-up calls (the Facebook service is not rebuilt): it keeps the
 * settings and connects to nothing.
 */
public class FacebookSdk {
    private static Context applicationContext;
    private static boolean debugEnabled;
    private static final EnumSet<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
