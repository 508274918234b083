/*
 * Loads frame bitmaps by frame time and saves frames to image files.
 */
package cn.beltevo.slamtexture.render;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片帧来源
 */
public interface FrameBitmapSource {
    Bitmap loadFrame(int frameTime);

    int saveFrame(File imageFile, int byteSize, int frameLength);
}
