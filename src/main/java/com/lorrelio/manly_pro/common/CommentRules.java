package com.lorrelio.manly_pro.common;

import android.content.SharedPreferences;

/**
 * When to ask for a rating before a limited-free material: from the second launch on (LogoActivity
 * counts launches in "launch_count"), until the user has rated from the feedback dialog
 * (RateDialogActivity sets key_has_feedback_once in "setting").
 */
public class CommentRules {
    private static final int LAUNCHES_BEFORE_ASKING = 2;

    public static boolean isCommentZReached() {
        SharedPreferences launches = ResUtil.getPrefs("launch_count");
        SharedPreferences setting = ResUtil.getPrefs("setting");
        return launches.getInt("launch", 0) >= LAUNCHES_BEFORE_ASKING
                && !setting.getBoolean("key_has_feedback_once", false);
    }
}
