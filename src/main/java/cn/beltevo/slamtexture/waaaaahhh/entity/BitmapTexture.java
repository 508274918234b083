/*
 * Holds a bitmap until glInit uploads it to a GL texture, then keeps only the texture id;
 * glRelease deletes the texture. needInit is true only between creation and upload.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.beltevo.slamtexture.render.MyGl;

@SuppressWarnings("FieldCanBeLocal")
public class BitmapTexture extends Texture {
    // 只存在一瞬间
    protected Bitmap mTempBmp;

    protected BitmapTexture() {
    }

    /**
     * Always pads the bitmap with transPxl, so width and height are each 2 larger than the source.
     */
    public static BitmapTexture newInstance(Bitmap bitmap) {
        BitmapTexture texture = new BitmapTexture();

        texture.mTempBmp = transPxl(bitmap);
        texture.mWidth = texture.mTempBmp.getWidth();
        texture.mHeight = texture.mTempBmp.getHeight();

        return texture;
    }

    /**
     * Returns a new ARGB_8888 bitmap 2 pixels wider and taller, cleared to fully transparent, with
     * the source drawn at (1,1): 100x50 becomes 102x52 with a 1-pixel clear frame.
     */
    public static Bitmap transPxl(Bitmap bitmap) {
        //四周加1px透明边
        Bitmap resltbitMap = Bitmap.createBitmap(bitmap.getWidth() + 2, bitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resltbitMap);
        canvas.drawColor(0x00FFFFFF);
        canvas.drawBitmap(bitmap, 1, 1, new Paint());
        return resltbitMap;
    }

    @Override
    public void glInit() {
        // 告诉opengl 压入贴图
        if (mTempBmp != null && mTextureId == -1) {
            // The field is cleared before loading, so the bitmap is referenced only during the
            // upload and a second glInit uploads nothing.
            Bitmap bitmap = mTempBmp;
            mTempBmp = null;
            mTextureId = MyGl.loadTexture(bitmap);
        }
    }

    @Override
    public void glRelease() {
        // After release mTempBmp is null, so glInit will not upload again.
        MyGl.deleteTextures(new int[]{mTextureId});
        mTempBmp = null;// 释放
        mTextureId = -1;
    }

    public boolean needInit() {
        return mTempBmp != null && mTextureId == -1;
    }

    public String print() {
        return new StringBuilder().append(mTempBmp == null ? "null" : mTempBmp.toString()).append("@@@textureId ").append(mTextureId).toString();
    }
}
