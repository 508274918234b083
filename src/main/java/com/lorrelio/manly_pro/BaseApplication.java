/*
 * Application base that keeps a static instance and one shared Toast, both set in onCreate. The
 * Toast is reused, so each new message replaces the text of the previous one.
 */
package com.lorrelio.manly_pro;

import android.app.Application;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.lorrelio.manly_pro.common.ResUtil;

public class BaseApplication extends Application {
    private static Toast toast;
    public static void showToast(@StringRes int stringRes) {
        showToastText(ResUtil.getString(stringRes));
    }
    public static BaseApplication instance;
    @Override
    @CallSuper
    public void onCreate() {
        super.onCreate();
        instance = this;
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    }

    public static void showToastText(String text) {
        // Requires onCreate to have run, or toast is still null. Call it from the main thread.
        toast.setText(text);
        toast.show();
    }
}
