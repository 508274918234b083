package com.lorrelio.manly_pro.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileUtils {
    public static File copyAssetToTempFile(Context context, String filePath) throws IOException {
        // Returns null when either argument is null.
        if(filePath==null||context==null){
            return null;
        }

        // On success the temp file is not deleted here, so the caller must remove it.
        File tempFile = File.createTempFile("prefix", "suffix");
        // get input stream for the asset
        try (InputStream is = context.getAssets().open(filePath);
             FileOutputStream fos = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[1024];
            int byteCount;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
        } catch (IOException e) {
            tempFile.delete();
            throw e;
        }
        return tempFile;

    }
}
