/*
 * Empty marker event that BillingManager posts on the event bus once the billing service is bound
 * and passes the support check.
 */
package com.lorrelio.manly_pro.utils.showme;

public class BillingConnectedEvent {

}
