/*
 * Empty marker event that BillingManager posts after each inventory refresh attempt, whether it
 * succeeded or failed.
 */
package com.lorrelio.manly_pro.utils.showme;

public class InventoryLoadedEvent {

}
