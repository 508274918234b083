/*
 * Passes a file to MediaScanner.scanFile only when it is non-null and exists on disk.
 */
package com.lorrelio.manly_pro.common;

import android.content.Context;

import java.io.File;

public class MediaScanHelper {
    public static void scanFile(Context paramContext, File paramFile)
    {
        if ((paramFile != null) && (paramFile.exists())) {
            MediaScanner.scanFile(paramContext, paramFile);
        }
    }
}
