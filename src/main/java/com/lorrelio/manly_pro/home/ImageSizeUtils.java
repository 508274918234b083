/*
 * Computes thumbnail dimensions for an image. getThumbnailSize takes the entity's stored width and
 * height, or reads them from the file header when either is zero. scaleToFit then shrinks that
 * size to fit a maximum box (140dp square by default), keeping the aspect ratio and never
 * enlarging.
 */
package com.lorrelio.manly_pro.home;

import android.graphics.BitmapFactory;

import com.lorrelio.manly_pro.ManlyApplication;

public class ImageSizeUtils {
    /**
     * maxSizes[0] is the maximum width and maxSizes[1] the maximum height; the cross-multiplied
     * comparison picks whichever axis is tighter. Example: box 200x200 and image 400x100 gives
     * 20000 < 80000 as false, so s = 200/400 = 0.5 and the result is 200x50. A non-positive width
     * or height yields {0, 0}.
     */
    public static int[] scaleToFit(int[] maxSizes, int width, int height) {
        int[] result = new int[2];
        if (width <= 0 || height <= 0) {
            return result;
        }
        float s;
        if (maxSizes[1] * width < maxSizes[0] * height) {
            s = (float) maxSizes[1] / height;
        } else {
            s = (float) maxSizes[0] / width;
        }
        // Capping at 1 keeps small images at their own size.
        if (s > 1) {
            s = 1;
        }
        result[0] = (int) (s * width);
        result[1] = (int) (s * height);
        return result;
    }

    public static int[] getThumbnailSize(ImageEntity entity, int sizes[]) {
        if (entity == null) {
            return new int[]{0, 0};
        }
        if (sizes == null) {
            sizes = new int[]{
                    HomeConfigParser.getInstance().dpToPx(ManlyApplication.getAppContext(), 140.0F),
                    HomeConfigParser.getInstance().dpToPx(ManlyApplication.getAppContext(), 140.0F)};
        }
        int width = entity.getWidth(), height = entity.getHeight();
        int[] imageSize = null;
        if (width == 0 || height == 0) {
            imageSize = getImageSize(entity.getUrl());
            width = imageSize[0];
            height = imageSize[1];
        }
        int[] targetSize = scaleToFit(sizes, width, height);
        return targetSize;
    }

    public static int[] getImageSize(String url) {
        int[] result = new int[2];
        if (url == null) {
            return result;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; the dimensions come back
        // in outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, opts);
        result[0] = opts.outWidth;
        result[1] = opts.outHeight;
        return result;
    }

    public static int getScreenWidth() {
        return ManlyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }
}
