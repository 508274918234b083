package com.lorrelio.manly_pro.home;

import android.content.Context;

/**
 * Reads the values of the home configuration.
 */
public class HomeConfigParser {
    private static final HomeConfigParser instance = new HomeConfigParser();

    public static HomeConfigParser getInstance() {
        return instance;
    }

    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Throws NumberFormatException for a value that isn't a number. */
    public static int parseInt(String value) {
        return Integer.parseInt(value.trim());
    }
}
