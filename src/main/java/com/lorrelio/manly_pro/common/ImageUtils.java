/*
 * Downsamples, orients and compresses photos into temporary files. saveScaledImage chains the
 * steps. decodeSampledBitmap reads the bounds, picks a sample size from the pixel area, decodes,
 * and rotates by the EXIF orientation. compressToJpegBytes lowers JPEG quality until the data is
 * about 100 KB, and writeToTempFile stores the bytes. A null from any step flows on and ends as a
 * null File.
 */
package com.lorrelio.manly_pro.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static ImageUtils instance;

    static {
        (new String[1])[0] = "orientation";
    }

    private ImageUtils() {
    }

    public static ImageUtils getInstance() {
        if (instance == null)
            instance = new ImageUtils();
        return instance;
    }

    public File saveScaledImage(String paramString1, String paramString2, int paramInt1, int paramInt2) {
        return writeToTempFile(compressToJpegBytes(decodeSampledBitmap(paramString1, paramInt1, paramInt2)), paramString2);
    }

    /**
     * Creates a temp file with the given prefix and a .png suffix in the default temp directory.
     * On any exception, including a null byte array or a prefix shorter than three characters, the
     * file is deleted and null is returned. Files written successfully are marked for deletion on
     * exit.
     */
    public File writeToTempFile(byte[] paramArrayOfByte, String paramString) {
        FileOutputStream localFileOutputStream = null;
        BufferedOutputStream localBufferedOutputStream = null;
        File localFile = null;
        try {
            localFile = File.createTempFile(paramString, ".png");
            localFileOutputStream = new FileOutputStream(localFile);
            localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream);
            localBufferedOutputStream.write(paramArrayOfByte);
        } catch (Exception localException) {
            localException.printStackTrace();
            if (localFile != null) {
                localFile.delete();
                localFile = null;
            }
        } finally {
            // The buffered stream is closed first so its buffer is flushed into the file stream
            // before that stream closes.
            if (localBufferedOutputStream != null) {
                try {
                    localBufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (localFileOutputStream != null) {
                try {
                    localFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (localFile != null)
                localFile.deleteOnExit();
        }
        return localFile;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds set, only fills outWidth and
     * outHeight, which size the sample; the second decodes the pixels at that sample size. The
     * result is then rotated upright.
     */
    public Bitmap decodeSampledBitmap(String paramString, int paramInt1, int paramInt2) {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paramString, localOptions);
        int i = calculateSampleSize(localOptions, paramInt1, paramInt2);
        localOptions.inPurgeable = true;
        localOptions.inInputShareable = true;
        localOptions.inSampleSize = i;
        localOptions.inJustDecodeBounds = false;
        Bitmap localBitmap = BitmapFactory.decodeFile(paramString, localOptions);
        return rotateBitmap(getExifRotation(paramString), localBitmap);
    }

    /**
     * Works on pixel area, not on each side. It doubles n until width*height/n fits the requested
     * area, then steps back one halving and counts up by one. For 4000x3000 with 1000x1000
     * requested, it doubles to 16, halves to 8, then climbs to 12, where 12,000,000/12 = 1,000,000
     * fits.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        for (; height * width / inSampleSize > reqWidth * reqHeight; inSampleSize *= 2) ;
        if (inSampleSize > 2) {
            inSampleSize /= 2;
            while (height * width / inSampleSize > reqWidth * reqHeight) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Starts at quality 100 and lowers it by 10 while the output is above 100 whole kilobytes. It
     * stops at quality 0 even if the data is still larger. A null bitmap gives null.
     */
    private byte[] compressToJpegBytes(Bitmap paramBitmap) {
        if (paramBitmap == null)
            return null;
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream);
        int i = 100;
        // Integer division means anything up to 103,423 bytes counts as at most 100 KB and passes.
        while (localByteArrayOutputStream.toByteArray().length / 1024 > 100 && i > 0) {
            i -= 10;
            localByteArrayOutputStream.reset();
            paramBitmap.compress(Bitmap.CompressFormat.JPEG, i, localByteArrayOutputStream);
        }
        return localByteArrayOutputStream.toByteArray();
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Flipped or transposed orientations,
     * a missing tag, a null path and unreadable files all give 0.
     */
    public static int getExifRotation(String filepath) {
        if (filepath == null) {
            return 0;
        }

        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Returns a new, filtered bitmap drawn through a rotation matrix; a 90 or 270 degree turn
     * swaps width and height. A null source gives null.
     */
    public static Bitmap rotateBitmap(int rotation, Bitmap source) {
        if (source == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
