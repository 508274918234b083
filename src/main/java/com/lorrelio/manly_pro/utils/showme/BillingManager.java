/*
 * Singleton that binds to the Play Store in-app billing service, checks which billing features it
 * supports, loads the user's owned purchases into an Inventory, and starts the monthly or yearly
 * subscription purchase flows. connect or bindForActivity starts the bind. The ServiceConnection
 * callback runs SupportChecker and posts BillingConnectedEvent or BillingUnavailableEvent.
 * refreshInventoryAsync then queries owned items on a background thread, stores them in the shared
 * inventory field, persists the pro flag through saveProStatus and posts InventoryLoadedEvent. The
 * launch methods need both a loaded inventory and a bound service, and handleActivityResult parses
 * the purchase screen's result and refreshes the inventory after a verified purchase.
 */
package com.lorrelio.manly_pro.utils.showme;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alphatech.ManlyAndroid.R;
import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.PackageUtils;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BillingManager {
    /**
     * Set to true by bindForActivity. While it is true, disconnect does not unbind, and nothing in
     * this class sets it back to false.
     */
    private boolean bindingStarted = false;
    private int statusStart = 1;
    private int statusReady = 2;
    /**
     * Holds the capability flags that queryInventory and the launch methods read; they are
     * recomputed on each service connection.
     */
    private SupportChecker supportChecker = new SupportChecker();
    /**
     * Stays null until a refresh succeeds. It is written from the background thread in
     * refreshInventoryAsync, and a failed query sets it back to null, which makes hasInventory
     * false.
     */
    private Inventory inventory;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // checkSupport returns null if the binder is null or the in-app billing check fails or
            // throws. A service that is bound but unsupported therefore leaves billingService null
            // and posts the unavailable event.
            billingService = supportChecker.checkSupport(IInAppBillingService.Stub.asInterface(service));
            if (billingService != null) {
                EventBus.getInstance().post(new BillingConnectedEvent());
            } else {
                EventBus.getInstance().post(new BillingUnavailableEvent());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes isConnected false and turns refreshInventoryAsync into a
            // no-op until the service reconnects.
            billingService = null;
        }
    };
    /**
     * Non-null only after a connection has passed the support check.
     */
    private IInAppBillingService billingService;

    public static BillingManager getInstance() {
        return SingletonHolder.instance;
    }

    private Intent createBindIntent() {
        // The explicit package makes the intent resolve only to the Play Store's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    /**
     * Queries owned in-app items first, then subscriptions when they are supported. Any nonzero
     * response throws IabException. A RemoteException or JSONException is printed and turned into
     * a null return, so a caller sees failure either as the exception or as null.
     */
    private Inventory queryInventory() throws IabException {
        try {
            Inventory mInventory = new Inventory();
            int r = queryPurchases(mInventory, "inapp");
            if (r != 0) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }

            // if subscriptions are supported, then also query for subscriptions
            if (supportChecker.subsSupported) {
                r = queryPurchases(mInventory, "subs");
                if (r != 0) {
                    throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
            }
            return mInventory;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasMonthlyPurchase() {
        if (inventory == null) {
            return false;
        }
        // Ownership is judged only by whether a purchase is stored under that SKU key.
        return inventory.hasPurchase(SkuIds.getMonthlySku());
    }

    public boolean isConnected() {
        return billingService != null;
    }

    public boolean hasInventory() {
        return inventory != null;
    }

    /**
     * Returns without starting a thread or posting any event when the service is not bound. When
     * the service is bound, InventoryLoadedEvent is posted from the background thread even if the
     * query failed; in that case inventory becomes null and saveProStatus keeps the stored flag.
     */
    public void refreshInventoryAsync() throws IabHelper.IabAsyncInProgressException {
        if (billingService == null) {
            return;
        }
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory mInventory = null;
                try {
                    mInventory = queryInventory();
                } catch (IabException e) {
                    e.printStackTrace();
                }
                if (mInventory != null && ManlyApplication.isDebug()) {
                    Log.d("manly", "iap loaded " + mInventory.toString());
                }
                // A failed query stores null here, replacing any inventory loaded earlier.
                inventory = mInventory;
                saveProStatus();
                EventBus.getInstance().post(new InventoryLoadedEvent());
            }
        });
        thread.start();
    }

    /**
     * Binds through the application context. When no service resolves the intent, billingService
     * is cleared and no event is posted, so listeners get no signal on that path.
     */
    public void connect() {

        Intent serviceIntent = createBindIntent();
        PackageManager pm = ResUtil.getAppContext().getPackageManager();
        List<ResolveInfo> intentServices = pm.queryIntentServices(serviceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            // service available to handle that Intent
            ResUtil.getAppContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // no service available to handle that Intent
            billingService = null;
        }
    }

    /**
     * Unbinding a connection that was never bound throws IllegalArgumentException, which is caught
     * and logged so this method can be called at any time.
     */
    public void disconnect() {
        if (!bindingStarted) {
            try {
                ResUtil.getAppContext().unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.e("ForHonor", "doStop: " + e.getMessage());
            }
        }
    }

    private BillingManager() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so exactly one instance is
     * built, lazily.
     */
    private static class SingletonHolder {
        private static BillingManager instance = new BillingManager();
    }

    private class SupportChecker {

        private boolean replaceSubsSupported = false;
        private boolean subsSupported = true;

        /**
         * In-app support at API version 3 is required; without it the service is rejected.
         * Subscriptions are tried at version 5 first, because that version allows replacing SKUs,
         * and then at version 3.
         */
        IInAppBillingService checkSupport(IInAppBillingService billingService) {
            if (billingService == null) {
                return null;
            }
            final String packageName = PackageUtils.getPackageName(ResUtil.getAppContext());
            int response;
            try {
                response = billingService.isBillingSupported(3, packageName, "inapp");
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
            if (response != 0) {
                return null;
            }

            try {
                int responseSubs = billingService.isBillingSupported(5, packageName, "subs");
                // For example, if the version 5 subs check returns 0, both flags become true.
                // Otherwise the version 3 subs check alone decides subsSupported. A
                // RemoteException in this block leaves the earlier flag values in place, and
                // subsSupported starts as true.
                replaceSubsSupported = responseSubs == 0;

                if (replaceSubsSupported) {
                    subsSupported = true;
                } else {
                    responseSubs = billingService.isBillingSupported(3, packageName, "subs");
                    subsSupported = (responseSubs == 0);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }


            // The service is returned even when subscriptions are unsupported; the launch methods
            // check that separately.
            return billingService;
        }

        boolean isSubsSupported() {
            return subsSupported;
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean hasYearlyPurchase() {
        if (inventory == null) {
            return false;
        }
        return inventory.hasPurchase(SkuIds.getYearlySku());
    }

    /**
     * The checks run in this order: inventory loaded, yearly not already owned, service bound, SKU
     * non-empty, subscriptions supported. Every failure except the already-owned toast ends in
     * alertUser, whose body is empty, so those failures are silent to the user.
     */
    public void launchYearlyPurchase(Activity activity, int request, String developerPayload) {

        if(!hasInventory()){
            alertUser(activity, activity.getResources().getString(R.string.cr));
            return;
        }

        if(inventory != null && hasYearlyPurchase()) {
            Toast.makeText(ResUtil.getAppContext(),"You are already got Poto Plus! Enjoy it!",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // A null or empty payload is normalized to "" before it reaches the billing call.
        if (TextUtils.isEmpty(developerPayload)) {
            developerPayload = "";
        }

        boolean hasMonthlyPurchase = false;

        if (inventory != null) {
            hasMonthlyPurchase = hasMonthlyPurchase();
        }

        if (billingService == null) {
            alertUser(activity, activity.getResources().getString(R.string.ba));
            return;
        }
        if (TextUtils.isEmpty(SkuIds.getYearlySku())) {
            alertUser(activity, activity.getResources().getString(R.string.cq));
            return;
        }

        if (supportChecker.isSubsSupported()) {

            try {

                Bundle buyIntentBundle;

                // If the user holds the monthly subscription and version 5 replacement is
                // supported, the buy intent replaces the monthly SKU with the yearly one.
                // Otherwise a plain version 3 buy intent for the yearly SKU is requested.
                if (hasMonthlyPurchase && supportChecker.replaceSubsSupported) {

                    List<String> skuOlds = new ArrayList<>();
                    skuOlds.add(SkuIds.getMonthlySku());
                    buyIntentBundle = billingService.getBuyIntentToReplaceSkus(5,
                            ResUtil.getAppContext().getPackageName(),
                            skuOlds,
                            SkuIds.getYearlySku(), "subs",
                            developerPayload);
                } else {

                    buyIntentBundle = billingService.getBuyIntent(3,
                            ResUtil.getAppContext().getPackageName(),
                            SkuIds.getYearlySku(),
                            "subs",
                            developerPayload);

                }
                // A bundle with no response code counts as 0, so it proceeds to read BUY_INTENT.
                int responseCode = getResponseCode(buyIntentBundle);

                // Response codes 0 and 7 are both treated as able to continue. Any other code goes
                // to the silent alert.
                if (responseCode == 0
                        || responseCode == 7) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (pendingIntent == null) {
                        alertUser(activity, activity.getResources().getString(R.string.j0));
                        return;
                    }
                    try {
                        // The purchase result comes back to this activity's onActivityResult under
                        // the given request code. handleActivityResult is the method here that
                        // parses it.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), request, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    } catch (IntentSender.SendIntentException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    alertUser(activity, activity.getResources().getString(R.string.jw));
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                alertUser(activity, activity.getResources().getString(R.string.is));
            }


        } else {
            alertUser(activity, activity.getResources().getString(R.string.j0));
        }
    }


    /**
     * Callers still look up their string resources before calling this. One path in
     * handleActivityResult passes a null message.
     */
    private void alertUser(Activity activity, String message) {
        // No message is shown to the user.
    }

    /**
     * Binds to the activity instead of the application context. bindingStarted is set before the
     * resolve check, so disconnect stops unbinding even when nothing was bound here.
     */
    public void bindForActivity(Activity activity) {
        bindingStarted = true;
        Intent intent = createBindIntent();
        PackageManager packageManager = ResUtil.getAppContext().getPackageManager();
        List<ResolveInfo> intentServices = packageManager.queryIntentServices(intent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A missing code is treated as 0. An Integer is returned as is, and a Long is narrowed by a
     * cast. Any other type throws RuntimeException.
     */
    int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        else if (code instanceof Integer) {
            return (Integer)code;
        } else if (code instanceof Long) {
            return (int)((Long)code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
        }
    }
    /**
     * Same rules as the Bundle version. The intent must carry extras, because getExtras() is
     * dereferenced directly.
     */
    int getResponseCode(Intent intent) {
        // Response code returned with the purchase data.
        Object code = intent.getExtras().get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        else if (code instanceof Integer) {
            return (Integer)code;
        } else if (code instanceof Long) {
            return (int)((Long)code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
    }

    /**
     * Pages through owned items by continuation token, calling getPurchases once per page. The
     * first nonzero response is returned at once. A page missing any of the three lists returns
     * -1002. Each purchase whose signature fails verification is skipped, and after all pages the
     * result is -1003. For example, if one of three purchases fails verification, the other two
     * are still added to inv but -1003 is returned, so queryInventory throws and
     * refreshInventoryAsync leaves inventory null.
     */
    int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        // Query purchases
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle ownedItems = billingService.getPurchases(3,
                    ResUtil.getAppContext().getPackageName(), itemType, continueToken);

            int response = getResponseCode(ownedItems);
            if (response != 0) {
                return response;
            }
            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return -1002;
            }

            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            // The three lists are read in parallel by index, with the loop bound taken from the
            // data list.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                if(Security.verifyPurchase("YOUR_BASE64_PUBLIC_KEY",purchaseData,signature)){

                    Purchase purchase = new Purchase(itemType, purchaseData, signature);
                    TextUtils.isEmpty(purchase.getToken());
                    // Purchases are keyed by SKU, so a later purchase with the same SKU replaces
                    // an earlier one.
                    inv.addPurchase(purchase);
                } else {
                    verificationFailed = true;
                }
            }
            // The loop ends when the token is null or empty.
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? -1003 : 0;
    }

    /**
     * Follows the same check order as launchYearlyPurchase, but it refuses if either subscription
     * is owned and always requests a plain version 3 buy intent, never a replacement.
     */
    public void launchMonthlyPurchase(Activity activity, int requestCode, String payload) {

        if(!hasInventory()){
            alertUser(activity, activity.getResources().getString(R.string.cr));
            return;
        }

        if((inventory!=null)&&(hasYearlyPurchase()||hasMonthlyPurchase())) {
            Toast.makeText(ResUtil.getAppContext(),"You are already got Poto Plus! Enjoy it!",
                    Toast.LENGTH_LONG).show();
            return;
        }




        final String developerPayload = TextUtils.isEmpty(payload) ? "" : payload;

        if (billingService == null) {
            alertUser(activity, activity.getResources().getString(R.string.ba));
            return;
        }
        if (TextUtils.isEmpty(SkuIds.getMonthlySku())) {
            alertUser(activity, activity.getResources().getString(R.string.cq));
            return;
        }

        if (supportChecker.isSubsSupported()) {

            try {
                Bundle buyIntentBundle = billingService.getBuyIntent(3,
                        ResUtil.getAppContext().getPackageName(),
                        SkuIds.getMonthlySku(),
                        "subs",
                        developerPayload);

                int responseCode = getResponseCode(buyIntentBundle);

                if (responseCode == 0
                        || responseCode == 7) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (pendingIntent == null) {
                        alertUser(activity, activity.getResources().getString(R.string.j0));
                        return;
                    }
                    try {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    } catch (IntentSender.SendIntentException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    alertUser(activity, activity.getResources().getString(R.string.jw));
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                alertUser(activity, activity.getResources().getString(R.string.is));
            }


        } else {
            alertUser(activity, activity.getResources().getString(R.string.j0));
        }
    }

    /**
     * The requestCode parameter is compared with Activity.RESULT_OK and RESULT_CANCELED, so
     * callers must pass the activity result code here. Every path returns true.
     */
    public boolean handleActivityResult(int requestCode, Intent data, Activity activity) {
        if (data == null) {
            alertUser(activity, activity.getResources().getString(R.string.ec));
            return true;
        }
        int responseCode = getResponseCode(data);

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        final Purchase purchase;

        if (requestCode == Activity.RESULT_OK && (responseCode == 0
                || responseCode == 7)) {

            // Analytics run only for response 0 with non-empty data. For example, a productId of
            // "manly_1m" logs a purchase of 4.99 and "manly_1y" logs 23.99. Parse errors are
            // swallowed so that analytics never stops verification.
            if (responseCode == 0 && !TextUtils.isEmpty(purchaseData)) {

                try {
                    String productId = ((JsonObject) new JsonParser()
                            .parse(purchaseData))
                            .get("productId")
                            .getAsString();
                    AnalyticsTracker.getInstance(ResUtil.getAppContext()).logEvent("pro_all_succeed");
                    if (productId.equals("manly_1m")) {
                        AnalyticsTracker.getInstance(ResUtil.getAppContext()).logPurchase(4.99F);
                    } else if (productId.equals("manly_1y")) {
                        AnalyticsTracker.getInstance(ResUtil.getAppContext()).logPurchase(23.99F);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Response 7 with no purchase data ends here, silently.
            if (purchaseData == null || dataSignature == null) {
                alertUser(activity, activity.getResources().getString(R.string.ec));
                return true;
            } else {
                try {
                    // The Purchase is always typed "subs". A JSONException from parsing is handled
                    // by the catch below.
                    purchase = new Purchase("subs", purchaseData, dataSignature);
                    purchase.getSku();

                    // Only a verified purchase posts PurchaseEvent and starts a refresh. That
                    // refresh is itself skipped if the service has been disconnected meanwhile.
                    if (Security.verifyPurchase("YOUR_BASE64_PUBLIC_KEY", purchaseData, dataSignature)) {
                        EventBus.getInstance().post(new PurchaseEvent(purchase));
                        try {
                            refreshInventoryAsync();
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    } else {
                        alertUser(activity, activity.getResources().getString(R.string.ed));
                        return true;
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                    alertUser(activity, activity.getResources().getString(R.string.ec));
                    return true;
                }

            }

        } else if (requestCode == Activity.RESULT_OK) {
            alertUser(activity, activity.getResources().getString(R.string.ec));
        } else if (requestCode == Activity.RESULT_CANCELED) {
            onPurchaseCanceled(activity);
        } else {
            alertUser(activity, null);
        }

        return true;
    }

    private void onPurchaseCanceled(Activity activity) {
        // Cancellation is not reported to the user.
    }


    /**
     * Synchronized because it is called from refresh threads. When inventory is null, the stored
     * HONOR flag is returned unchanged, so a failed load keeps the last known status. Otherwise
     * the flag is recomputed and written only when it differs. For example, stored false plus an
     * inventory holding manly_1y writes true and returns true.
     */
    public synchronized boolean saveProStatus() {

        SharedPreferences settingPreferences = ResUtil.getPrefs("setting");
        boolean ishonor = settingPreferences.getBoolean("HONOR", false);

        if (inventory == null) {
            return ishonor;
        }

        boolean ishonor_tmp = hasMonthlyPurchase() || hasYearlyPurchase();

        if (ishonor == ishonor_tmp) {
            return ishonor_tmp;
        }

        ResUtil.getPrefs("setting").edit().putBoolean("HONOR", ishonor_tmp).apply();
        return ishonor_tmp;
    }
}
