package com.lorrelio.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.StandInBillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the Play Store: binds the stand-in billing service (unpaid) for the app's
 * bind intent, and plays the buy screen that a buy intent opens.
 */
public final class PlayStoreHost {
    private static StandInBillingService service;

    private PlayStoreHost() {
    }

    public static StandInBillingService bind(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        service = new StandInBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service);
        // As on Android, unbinding doesn't call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /** Ends the buy screen the activity opened last (if any) with the stand-in's answer. */
    public static boolean finishBuy(Activity activity) {
        if (service == null || shadowOf(activity).getLastIntentSenderRequest() == null) {
            return false;
        }
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, service.finishBuy());
        return true;
    }
}
