/*
 * Returns the package name of the context it is given.
 */
package com.lorrelio.manly_pro.common;

import android.content.Context;

public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
