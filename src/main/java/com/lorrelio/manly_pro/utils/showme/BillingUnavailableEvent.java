/*
 * Empty marker event that BillingManager posts when the bound billing service fails the support
 * check.
 */
package com.lorrelio.manly_pro.utils.showme;

public class BillingUnavailableEvent {

}
