/*
 * Wraps a GPUImage around one registered source bitmap so the manager can render it with any
 * filter. process hands control back to BitmapNativeManager.getFilteredBitmap, which sets the
 * filter and calls getOutput. Both methods lock this processor; Java monitors are reentrant, so
 * the nested call does not block, while a second thread waits its turn.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import cn.beltevo.gpuimageplus.GPUImage;

import com.lorrelio.manly_pro.utils.bmpprovider.FilterEntity;

import java.io.IOException;

public class FilterProcessor extends GPUImage {

    private String info;
    private static int instanceCounter = 0;
    /**
     * Numbered from a class-wide counter: the first processor gets 0, the next 1, and toString
     * prints it as "0@...".
     */
    private int id = this.instanceCounter++;

    public FilterProcessor(Context context) {
        super(context);
    }

    public synchronized Bitmap process(BitmapNativeManager nativeMgr, @NonNull String imageId, @NonNull FilterEntity entity, Context context) throws IOException {
        Bitmap result = nativeMgr.getFilteredBitmap(imageId, entity, context);
        return result;
    }

    @Override
    public void setImage(Bitmap source) {
        super.setImage(source);
        if (source != null) {
            info = source.toString() + " size: " + source.getHeight() + "*" + source.getWidth();
        } else {
            info = "null";
        }
    }

    /**
     * Renders the source image with the current filter.
     *
     * @return bitmap Result
     */
    public synchronized Bitmap getOutput() {
        return getBitmapWithFilterApplied();
    }

    @Override
    public String toString() {
        return id + "@" + info;
    }

    @Override
    public void deleteImage() {
        super.deleteImage();
        info = "null";
    }
}
