/*
 * Application subclass whose onCreate sets up Crashlytics, a MoPub ad load, the Facebook SDK,
 * Adjust and an Otto event bus. It also holds app-wide static state: the instance, material lists,
 * a material cache and the country code. Its two subscriber methods manage billing: a connected
 * event starts an inventory refresh if none is loaded, and the inventory-loaded event disconnects.
 * It also derives a persistent device UUID and a country code from device settings. Static helpers
 * read app, so they need onCreate to have run.
 */
package com.lorrelio.manly_pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.MoPubAdManager;
import com.lorrelio.manly_pro.entity.ADNode;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.MemoryLruCache;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingConnectedEvent;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.lorrelio.manly_pro.utils.showme.IabHelper;
import com.lorrelio.manly_pro.utils.showme.InventoryLoadedEvent;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ManlyApplication extends BaseApplication {
    public static boolean debugFlag = false;


    /**
     * Always returns false, so every isDebug branch here is skipped and runWithToast never runs
     * its task.
     */
    public static boolean isDebug() {
        return false;
    }
    public static int counter=0;
    public static boolean isCapable(){
        // Compares the cache size MemoryLruCache computes for app against the fixed threshold
        // 68157440. app must already be set.
        return MemoryLruCache.calculateCacheSize(app,1)>68157440;
    }
    public static boolean isIncapable(){
        // True below API 18 (JELLY_BEAN_MR2), or whenever isCapable is false.
        return Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2||!isCapable();
    }
    public static HashMap<Integer, HashMap<String, String>> materialCache = new HashMap<>();

    public static final List<LocalMaterialInfoEntity> localMaterials = new ArrayList<>();

    public static final List<LocalMaterialInfoEntity> downloadedMaterials = new ArrayList<>();


    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    public static ManlyApplication getInstance() {
        return app;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex in attachBaseContext, which runs before onCreate, so classes in
        // secondary dex files can load.
        MultiDex.install(this);
    }

    public UUID deviceUuid = null;


    /**
     * Resolves the UUID once per process and caches it in deviceUuid. It tries, in order, the
     * stored value in device_id.xml, then a name-based UUID from ANDROID_ID. When ANDROID_ID
     * equals the one fixed value checked below, it uses the telephony device ID instead, or a
     * random UUID. A newly derived value is written back with commit, so later processes read the
     * same UUID.
     */
    public UUID getDeviceUuid() {

        if (deviceUuid == null) {


            SharedPreferences uuiddata = getSharedPreferences("device_id.xml",
                    Context.MODE_PRIVATE);
            final String uuid = uuiddata.getString("device_id", null);

            if (uuid != null) {
                deviceUuid = UUID.fromString(uuid);
            } else {
                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if (!"9774d56d682e549c".equals(androidId)) {
                    try {
                        deviceUuid = UUID.nameUUIDFromBytes(androidId
                                .getBytes("utf8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        final String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
                        // With no telephony device ID the UUID is random, and only the stored copy
                        // keeps it stable.
                        deviceUuid = (deviceId != null ?
                                UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID
                                .randomUUID());
                    } catch (UnsupportedEncodingException e) {
                        deviceUuid = UUID.randomUUID();
                    }
                }
                uuiddata.edit().putString("device_id", deviceUuid.toString()).commit();
            }

        }

        return deviceUuid;
    }

    public String getAnalyticsId() {
        // The prefix G- followed by the standard string form of the device UUID.
        return "G-" + getDeviceUuid().toString();
    }

    public static ManlyApplication app;


    @Subscribe
    public void che(InventoryLoadedEvent event) {
        try {
            BillingManager.getInstance().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(ManlyApplication.this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 0 when the package lookup fails.
        if (packageInfo == null) {
            return 0;
        }

        return packageInfo.versionCode;
    }

    @Subscribe
    public void forHonor(BillingConnectedEvent event) {
        if (BillingManager.getInstance().getInventory() == null) {
            try {
                BillingManager.getInstance().refreshInventoryAsync();
            } catch (IabHelper.IabAsyncInProgressException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        // super.onCreate sets the shared Toast and instance. app is set right after, before any
        // SDK setup.
        super.onCreate();
        app = this;
        Fabric.with(this, new Crashlytics());
        MoPubAdManager.getInstance().loadAd(this, ADNode.ADType.AD_BANNER_MRECT_ID);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        if (isDebug()) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        }


        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        // Forwards each activity resume and pause to Adjust; the other lifecycle callbacks are
        // empty.
        this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // Registering enables the @Subscribe handlers che and forHonor. Events posted before this
        // line do not reach them.
        EventBus.getInstance().register(this);
        countryCode = getCountryCode();
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }
    }


    /**
     * Empty means not yet resolved, and getCountryCode recomputes it for as long as it stays
     * empty.
     */
    public static String countryCode = "";

    /**
     * Tries, in order: the cached value, the network country (non-CDMA phones only), the SIM
     * country, then the first configured locale's country. Network and SIM codes count only if
     * they are exactly two characters. Each accepted value is lowercased with Locale.US and
     * stored. Example: SIM ISO US on a CDMA phone gives us.
     */
    public String getCountryCode() {
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String countryCodeValue = tm.getNetworkCountryIso();
            if (countryCodeValue != null && countryCodeValue.length() == 2) {
                return countryCode = countryCodeValue.toLowerCase(Locale.US);
            }
        }
        String countryCodeValue;
        countryCodeValue = tm.getSimCountryIso();
        if (countryCodeValue != null && countryCodeValue.length() == 2) {
            return countryCode=countryCodeValue.toLowerCase(Locale.US);
        } else {
            Locale locale = null;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = getResources().getConfiguration().locale;
            }
            // A locale with no country yields an empty string, which leaves the cached value
            // unresolved for the next call.
            if (locale != null && locale.getCountry() != null) {
                return countryCode = locale.getCountry().toLowerCase(Locale.US);
            } else {
                return countryCode = "";
            }
        }
    }
    /**
     * run does the work and toast supplies the message to show.
     */
    public interface ToastTask{
        void run();
        String toast();
    }
    public static void runWithToast(final ToastTask task){
        if (!isDebug()){
            return;
        }
        // The toast is posted to the main looper, while task.run executes at once on the caller's
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseApplication.showToastText(task.toast());
            }
        });
        task.run();
    }

}
