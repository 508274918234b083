/*
 * Runs when the user taps a push notification posted by MyFirebaseMessagingService. It reports a
 * click for the most recent message, clears the app's notifications, brings the app's launcher
 * activity forward and then closes itself. It reads the shared ManlyApplication.counter and
 * materialCache, which the messaging service fills with each message's extra fields, keyed by the
 * counter value at the time the message was received.
 */
package com.lorrelio.manly_pro.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ClickActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new AnalyticsTracker(this);

        // The work runs straight from onCreate and ends with finish(), so this activity never
        // shows any UI of its own.
        relaunchApp();

    }


    private AnalyticsTracker analytics;


    public void relaunchApp() {
        String LTAG = "[LOCALP]";
        Log.d(LTAG, "launch app start");

        String packageName = getApplicationContext().getPackageName();
        Context context = getApplicationContext();
        // report the click for the most recently received push message
        if(ManlyApplication.counter > 0 && ManlyApplication.materialCache.containsKey(ManlyApplication.counter)) {
            HashMap<String, String> msgParam = ManlyApplication.materialCache.get(ManlyApplication.counter);
            Set<String> keys = msgParam.keySet();
            for(String key : keys) {
                String msgId = "";
                if(key.equals("message_id")) {
                    msgId = msgParam.get(key);
                    // Type 2 reports the click. The request runs on an IO thread and both its
                    // result and any error are ignored.
                    RESTfulFactory.getInstance().createJson(PushApi.class).getPush(2, msgId).subscribeOn(Schedulers.io()).subscribe(new Subscriber<JSONObject>() {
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
                    // Only one message_id per entry is reported, so the scan stops here.
                    break;
                }
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes every notification the app has posted, not only the one that was tapped.
        notificationManager.cancelAll();
        System.currentTimeMillis();
        Intent objIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With CLEAR_TOP and SINGLE_TOP, an existing launcher activity in the task is brought
        // forward instead of a second copy being stacked.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(objIntent);

        Log.i(LTAG, "launch app end");
        analytics.logEvent("event_name_clickactivity_launch");

        finish();
    }
}
