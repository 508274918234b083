package com.lorrelio.manly_pro.utils.showme;

/**
 * Names of the billing service's response codes, and the error of an inventory refresh that is
 * already running.
 */
public class IabHelper {

    public static class IabAsyncInProgressException extends Exception {
    }

    /**
     * Codes 0 to 8 are the billing service's, -1001 to -1011 the app's own; others are unknown.
     */
    public static String getResponseDesc(int code) {
        String[] serviceMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Invalid API version/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] appMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt/"
                + "-1011:Subscription updates not available").split("/");
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < appMsgs.length) return appMsgs[index];
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= serviceMsgs.length) {
            return code + ":Unknown";
        }
        return serviceMsgs[code];
    }
}
