/*
 * Event wrapping a verified Purchase, posted by BillingManager after a completed purchase flow.
 */
package com.lorrelio.manly_pro.utils.showme;

public class PurchaseEvent {
    private Purchase purchase;

    public PurchaseEvent(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
