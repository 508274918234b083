package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the ads consent library (the consent service is not rebuilt): an update reaches no
 * server, so it reports that failure to the listener.
 */
public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("no consent service");
    }
}
