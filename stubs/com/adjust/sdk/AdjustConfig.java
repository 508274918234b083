package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's attribution settings (the service is not rebuilt).
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
