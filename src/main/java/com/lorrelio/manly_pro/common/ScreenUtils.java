/*
 * Reads the default display's pixel width and height through the application context from ResUtil.
 */
package com.lorrelio.manly_pro.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    public static int getScreenHeight() {

        DisplayMetrics display = getDisplayMetrics(ResUtil.getAppContext());
        return display.heightPixels; // 屏幕高度（PX）	；
    }

    public static int getScreenWidth() {
        Context context = ResUtil.getAppContext();
        DisplayMetrics display = getDisplayMetrics(context);
        return display.widthPixels; // 屏幕宽度（PX）	；
    }

    /**
     * A null display gets the platform default metrics. If the lookup throws, the stack trace is
     * printed and the metrics come back as newly constructed, not filled from any display.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null)
                display.getMetrics(dm);
            else
                dm.setToDefaults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dm;
    }
}
