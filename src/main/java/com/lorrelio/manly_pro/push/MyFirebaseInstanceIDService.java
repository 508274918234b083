/*
 * Receives Firebase instance ID token refreshes and posts each new token to the user/statistic
 * endpoint with type 3. The request runs on an IO thread, and its response and errors are ignored.
 */
package com.lorrelio.manly_pro.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // The token is sent on every refresh. Nothing here stores it, so a failed post is not
        // retried by this class.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the push token to the statistic endpoint.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.e(TAG, token);

        // Type 3 marks a token registration in the shared statistic and push type codes, where 1
        // and 2 are used by getPush.
        RESTfulFactory.getInstance().createJson(PushApi.class)
                .postStatistic(3, token).subscribeOn(Schedulers.io()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject object) {

            }
        });
    }


}
