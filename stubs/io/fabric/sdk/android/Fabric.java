package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit loader (the crash-reporting service is not rebuilt): it keeps the kits
 * it is given and sends nothing.
 */
public class Fabric {
    private static Object[] kits = new Object[0];

    public static void with(Context context, Object... givenKits) {
        kits = givenKits;
    }
}
