package com.lorrelio.manly_pro.common;

/**
 * dp to pixel conversion with the screen density of the application.
 */
public class DensityUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * ResUtil.getResources().getDisplayMetrics().density + 0.5f);
    }
}
