package com.lorrelio.manly_pro.common;

import android.content.Context;
import android.util.Log;

import com.lorrelio.manly_pro.entity.ADNode;

/**
 * Stand-in for the app's wrapper around the MoPub ad SDK (the ad service is not rebuilt): a load
 * request is only logged; no ad is fetched or shown.
 */
public class MoPubAdManager {
    private static final MoPubAdManager INSTANCE = new MoPubAdManager();

    public static MoPubAdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Context context, ADNode.ADType adType) {
        Log.d("MoPubAdManager", "no ad service: " + adType);
    }
}
