package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Store's billing service (the store is not rebuilt). It answers unpaid: it
 * holds no purchases, and a buy ends without one (response 6, error). Only test code may set it to
 * paid; then it holds the subscription that was asked for, unsigned, since no store key signs it.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private boolean paid;
    private String paidSku = "manly_1y";
    private String buySku;
    private String buyPayload;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers 0 for every version, package and type, whereas the Play Store can answer with an
        // error code, for instance when billing or the API version is not supported.
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buySku = sku;
        buyPayload = developerPayload;
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        // The old skus are ignored, so this acts as a plain buy of newSku, where the Play Store
        // would replace the old subscription.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (paid && "subs".equals(type)) {
            skus.add(paidSku);
            data.add(purchaseJson(paidSku, ""));
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /**
     * What the buy screen started from the last buy intent hands back (with Activity.RESULT_OK).
     */
    public Intent finishBuy() {
        Intent result = new Intent();
        if (!paid) {
            result.putExtra("RESPONSE_CODE", 6);
            return result;
        }
        paidSku = buySku;
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", purchaseJson(buySku, buyPayload));
        result.putExtra("INAPP_DATA_SIGNATURE", "");
        return result;
    }

    private String purchaseJson(String sku, String payload) {
        try {
            return new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseState", 0).put("purchaseToken", "token-" + sku)
                    .put("developerPayload", payload == null ? "" : payload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
