/*
 * Receives instance-ID token refresh callbacks and writes the refreshed token to the log twice:
 * once at debug level, and once at error level through logError.
 */
package com.lorrelio.manly_pro.utils.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().b();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        logError(refreshedToken);
    }

    private void logError(String error) {

        Log.e("MyFirebaseIIDService", error);
    }
}
