/*
 * Pairs an ad type from ADType with an ad id string, and both can be replaced through setters.
 * ADStatus lists states from init through success, failure, start, playback error, click, close
 * and complete, but a node keeps only its type and id.
 */
package com.lorrelio.manly_pro.entity;

public class ADNode {

    public static enum ADType {
        AD_TYPE_REWARD, AD_TYPE_BANNER, AD_TYPE_FULLSCREEN, AD_BANNER_MRECT_ID;
    }

    public static enum ADStatus {
        AD_STATUS_INIT, AD_STATUS_SUCCESS, AD_STATUS_FAILURE,
        AD_STATUS_START, AD_STATUS_PLAY_BACK_ERROR, AD_STATUS_VIDEO_CLICK,
        AD_STATUS_VIDEO_CLOSE, AD_STATUS_VIDEO_COMPLETE;
    }

    private ADType adType;

    private String ad_id;


    public ADType getAdType() {
        return adType;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAdType(ADType adType) {
        this.adType = adType;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public ADNode(ADType adType, ADStatus adStatus, String ad_id) {
        this.ad_id = ad_id;
        this.adType = adType;
    }

    public ADNode(ADType adType, String ad_id) {
        this.ad_id = ad_id;
        this.adType = adType;
    }

}
