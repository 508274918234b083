package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's attribution settings (the service is not rebuilt).
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
