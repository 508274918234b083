/*
 * Sends analytics events to Facebook App Events and Firebase Analytics, tagging each with the
 * application's analytics id under "uuid". Instances are cheap and unshared: create and
 * getInstance each build a new tracker. Every instance method first calls ensureLogger, and
 * release drops both loggers. The static methods report material downloads and uses to the app's
 * own server through MaterialUsageService, asynchronously on the Rx io scheduler, only logging the
 * outcome.
 */
package com.lorrelio.manly_pro.utils.analytic;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AnalyticsTracker {

    private Context context;
    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics = null;

    public AnalyticsTracker(Context context){
        this.context = context;
        facebookLogger = AppEventsLogger.newLogger(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsTracker create(Context context){
        return new AnalyticsTracker(context);
    }

    /**
     * Not a singleton: every call returns a new tracker.
     */
    public static AnalyticsTracker getInstance(Context context){
        return create(context);
    }

    /**
     * Returns true only when logging must be skipped, that is, the Facebook logger is null and
     * there is no context to rebuild it. After release, a tracker with a context recreates the
     * Facebook logger here, but Firebase stays null, so later events reach Facebook only.
     */
    public boolean ensureLogger(){
        if (this.facebookLogger != null)
            return false;
        else {
            if (this.context != null)
                this.facebookLogger = AppEventsLogger.newLogger(this.context);
            else
                return true;
            return false;
        }
    }

    public Bundle createBaseBundle()
    {
        Bundle paramBundle = new Bundle();
        String uuid = ManlyApplication.getInstance().getAnalyticsId();
        // A missing analytics id is replaced by the placeholder "unknownUUID".
        paramBundle.putString("uuid",uuid == null ? "unknownUUID":uuid);
        return paramBundle;
    }

    public void logEvent(String event)
    {
        if (ensureLogger())
            return;
        // Each service gets its own freshly built bundle rather than sharing one.
        facebookLogger.logEvent(event,createBaseBundle());
        if (this.firebaseAnalytics!=null)
            firebaseAnalytics.logEvent(event, createBaseBundle());
    }

    public void logEventWithParams(String event,Bundle bundle){
        if (ensureLogger())
            return;
        if (bundle == null){
            bundle = createBaseBundle();
        }
        // The caller's bundle is modified, and "uuid" is overwritten with the raw id, which can be
        // null here, unlike the placeholder used by createBaseBundle.
        bundle.putString("uuid",ManlyApplication.getInstance().getAnalyticsId());
        facebookLogger.logEvent(event,bundle);
        if (this.firebaseAnalytics!=null)
            firebaseAnalytics.logEvent(event, bundle);
    }

    public void logPurchase(float amount){
        if (ensureLogger())
            return;
        // Facebook only, always in USD; the float is widened to double before conversion, so the
        // amount keeps float precision.
        facebookLogger.logPurchase(BigDecimal.valueOf(amount),Currency.getInstance("USD"));
    }

    public void release(){
        facebookLogger = null;
        this.firebaseAnalytics = null;
    }

    public static void logResourceDownload(int id){
        // Type 0 marks a download, while the use reports send type 1; the request runs on the io
        // scheduler and its result is only logged.
        RESTfulFactory.getInstance().createJson(MaterialUsageService.class).reportUsage(0,id).subscribeOn(Schedulers.io()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                jsonObject.toString();
                Log.e("msc","logResourceDownloadToManlyServer  onNext");

            }

            @Override
            public void onCompleted() {
                Log.e("msc","logResourceDownloadToManlyServer  onCompleted");

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e("msc","logResourceDownloadToManlyServer  onError");
            }
        });
    }

    public static void logResourceUse(int id){
        RESTfulFactory.getInstance().createJson(MaterialUsageService.class).reportUsage(1,id).subscribeOn(Schedulers.io()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                Log.e("msc","logResourceUseToManlyServer  onNext");
            }

            @Override
            public void onCompleted() {
                Log.e("msc","logResourceUseToManlyServer  onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("msc","logResourceUseToManlyServer  onError");
            }
        });
    }

    /**
     * Ids are joined with "_" and sent in one request; for example [3, 7, 12] becomes "3_7_12". A
     * null or empty list sends nothing.
     */
    public static void logResourcesUse(List<Integer> ids){
        if (ids == null || ids.size() == 0)
            return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0;i < ids.size(); i++) {
            sb.append(ids.get(i));
            if (i != ids.size() - 1)
                sb.append("_");
        }
        String idsStr = sb.toString();
        RESTfulFactory.getInstance().createJson(MaterialUsageService.class).reportUsageByIds(1,idsStr).subscribeOn(Schedulers.io()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                Log.e("msc","logResourcesUseToManlyServer list  onNext");
            }

            @Override
            public void onCompleted() {
                Log.e("msc","logResourcesUseToManlyServer list  onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("msc",String.valueOf(e.getMessage()));

                Log.e("msc","logResourcesUseToManlyServer list  onError");
            }
        });
    }
}
