/*
 * Reaches resources, preferences and layout inflation through the application context from
 * ManlyApplication, so callers need no Context of their own; only inflateLayout takes an activity.
 */
package com.lorrelio.manly_pro.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrelio.manly_pro.ManlyApplication;

/**
 * Resource and preference access through the application context.
 */
public class ResUtil {

    public static Context getAppContext() {
        return ManlyApplication.getAppContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static int getColor(int id) {
        // ContextCompat chooses the right platform call for the device's API level.
        return ContextCompat.getColor(getAppContext(), id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getAppContext(), id);
    }

    public static Bitmap getBitmap(int id) {
        // Decodes a new Bitmap on each call; BitmapFactory returns null when the resource is not a
        // decodable image.
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /**
     * getDimension gives pixels as a float, while getDimensionPixelSize rounds to a whole size
     * that is non-zero when the dimension is non-zero.
     */
    public static float getDimension(int id) {
        return getResources().getDimension(id);
    }

    public static int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static SharedPreferences getPrefs(String name) {
        return getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static View inflate(int layout, ViewGroup parent, boolean attach) {
        // With a parent, the parent's context is used so its theme applies to the inflated views;
        // without one, the application context is used and attach has no effect.
        return LayoutInflater.from(parent != null ? parent.getContext() : getAppContext()).inflate(layout, parent, attach);
    }

    public static View inflateLayoutDeprecated(int layout, ViewGroup parent, boolean attach) {
        return inflate(layout, parent, attach);
    }

    public static View inflateLayout(Activity activity, int layout, ViewGroup parent, boolean attach) {
        return LayoutInflater.from(activity).inflate(layout, parent, attach);
    }
}
