package com.lorrelio.manly_pro.utils.showme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item as the billing service reports it: its type ("inapp" or "subs"), the purchase
 * JSON and its signature.
 */
public class Purchase {
    String itemType;
    String sku;
    String token;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        this.sku = o.optString("productId");
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
