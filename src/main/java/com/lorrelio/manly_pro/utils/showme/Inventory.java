/*
 * Holds owned purchases keyed by SKU, filled by BillingManager while it queries the billing
 * service. hasPurchase checks only whether the key is present.
 */
package com.lorrelio.manly_pro.utils.showme;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    Map<String, Object> skuMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    @Override
    public String toString() {
        return "Inventory{" +
                "mSkuMap=" + skuMap +
                ", mPurchaseMap=" + purchaseMap +
                '}';
    }

    public void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU overwrites the first.
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
