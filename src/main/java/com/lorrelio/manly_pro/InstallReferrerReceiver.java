/*
 * Records the install referrer once per install. The first INSTALL_REFERRER broadcast that carries
 * a referrer extra is URL-decoded as UTF-8 and classified as organic or not. The result is stored
 * in the "referrer" preferences together with a cleared sended flag.
 */
package com.lorrelio.manly_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorrelio.manly_pro.common.ResUtil;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {


    /**
     * Returns true if any &-separated part is not exactly one key=value pair, or is anything other
     * than utm_source or utm_medium with one of its two accepted values. Null gives false. For
     * example, utm_source=(not set)&utm_medium=organic gives false, and adding &utm_campaign=x
     * gives true. utm_source= also gives true, because split drops the empty value.
     */
    private boolean isNotOrganicReferrer(String referrer) {

        if (referrer == null) {
            return false;
        }

        String[] referrerParsed = referrer.split("&");
        for (String keyValue : referrerParsed) {
            String[] referrerArray = keyValue.split("=");
            if (referrerArray.length != 2) {
                return true;
            }
            if ("utm_source".equals(referrerArray[0])
                    && ("(not set)".equals(referrerArray[1]) || "google-play".equals(referrerArray[1]))) {
                continue;
            }
            if ("utm_medium".equals(referrerArray[0])
                    && ("(not set)".equals(referrerArray[1]) || "organic".equals(referrerArray[1]))) {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
                SharedPreferences preferences = ResUtil.getPrefs("referrer");
                // A stored referrer means one was already recorded, so every later broadcast is
                // ignored.
                if (preferences.getString("referrer", null) != null) {
                    return;
                }
                String rawReferrer = intent.getStringExtra("referrer");
                if (rawReferrer != null) {
                    String referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                    if (ManlyApplication.isDebug()) {
                        Log.d("Referrer", "ReferrerReceiver.onReceive(Context, Intent)" + "\nRaw referrer: " + rawReferrer + "\nReferrer: " + referrer);
                    }

                    boolean notOrganicReferrer = isNotOrganicReferrer(referrer);
                    // from is -1 for a non-organic referrer and 0 otherwise; the decoded text is
                    // stored as well.
                    preferences.edit()
                            .putInt("from", notOrganicReferrer ? -1 : 0)
                            .putString("referrer", referrer)
                            .putBoolean("sended", false)
                            .apply();
                }
            }
        } catch (Exception ex) {
            // Decode and preference errors are only printed, and then nothing is stored.
            ex.printStackTrace();
        }
    }
}
