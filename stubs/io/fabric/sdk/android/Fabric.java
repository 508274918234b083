package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit loader (the crash-reporting service is not rebuilt): it starts no kit
 * and sends nothing.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
