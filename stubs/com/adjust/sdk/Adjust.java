package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust attribution SDK (the service is not rebuilt): lifecycle calls do nothing
 * and events only go to the log.
 */
public class Adjust {

    public static void onCreate(AdjustConfig adjustConfig) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "event " + event.eventToken);
    }
}
