/*
 * Supplies the fixed monthly and yearly subscription product IDs that BillingManager compares
 * against the inventory. Each getter also logs the ID when the application reports debug mode.
 */
package com.lorrelio.manly_pro.utils.showme;

import android.util.Log;

import com.lorrelio.manly_pro.ManlyApplication;

public class SkuIds {

    public static String getMonthlySku() {
        if (ManlyApplication.isDebug()) {
            Log.d("sku", "current sku month is manly_1m");
        }
        return "manly_1m";
    }

    public static String getYearlySku() {
        if (ManlyApplication.isDebug()) {
            Log.d("sku", "current sku year is manly_1y");

        }
        return "manly_1y";
    }
}
