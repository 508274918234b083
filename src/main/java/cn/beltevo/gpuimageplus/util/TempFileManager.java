package cn.beltevo.gpuimageplus.util;

import android.content.Context;

import java.io.File;

/**
 * Owns the fork's folder of temporary pictures in the app's cache and empties it on request.
 */
public class TempFileManager {
    private static final TempFileManager instance = new TempFileManager();

    public static TempFileManager getInstance() {
        return instance;
    }

    public void clearTempImageFile(Context context) {
        File[] files = new File(context.getCacheDir(), "temp_image").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
