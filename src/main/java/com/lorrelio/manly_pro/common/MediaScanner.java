package com.lorrelio.manly_pro.common;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a new picture to the platform's media scanner, so the media store (and the gallery) lists it.
 */
public class MediaScanner {
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
