package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's set-up calls (the Facebook service is not rebuilt): it connects
 * to nothing, so there is nothing to set up.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
