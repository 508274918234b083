/*
 * A bitmap texture that, unless isSaved is set, is redrawn once at glInit into an offscreen frame
 * buffer, so later users sample the frame buffer's texture. glInit first lets BitmapTexture upload
 * the bitmap, then draws it through the given shader program with flipped texture coordinates and
 * deletes the uploaded texture. After that, getTextureId returns the FrameTexture's id instead.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.graphics.Bitmap;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.filter.ShaderProgram;

@SuppressWarnings("FieldCanBeLocal")
public class BitmapFrameTexture extends BitmapTexture {

    private ShaderProgram mBaseTextureProgram;

    private FrameTexture mFrameTexture;

    private boolean isSaved = false;

    public static BitmapFrameTexture newInstance(Bitmap bitmap, ShaderProgram baseTextureProgram, boolean isResourceFilter) {
        return newInstance(bitmap, baseTextureProgram, isResourceFilter, false);
    }

    @Override
    public int getTextureId() {
        // With isSaved the uploaded bitmap texture is used directly; otherwise the result is -1
        // until glInit creates the frame texture.
        if (isSaved) {
            return super.getTextureId();
        }

        return mFrameTexture == null ? -1 : mFrameTexture.getTextureId();
    }

    @Override
    public void glInit() {
        super.glInit();

        if (isSaved) {
            return;
        }

        // The size includes the 2-pixel transparent border when transPxl ran; a null bitmap leaves
        // the size at 0, and FrameTexture.newInstance then throws.
        mFrameTexture = FrameTexture.newInstance(Math.round(mWidth), Math.round(mHeight));
        mFrameTexture.glInit();

        mBaseTextureProgram.drawToFrameBuffer(mFrameTexture.getFrameBufferId(), mTextureId,
                mFrameTexture.getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.FLIPPED_TEXTURE_COORDS));

        // The source texture is deleted once drawn, so from here on only mFrameTexture holds the
        // image.
        MyGl.deleteTextures(new int[]{mTextureId});
        mTextureId = -1;
    }

    @Override
    public void glRelease() {
        super.glRelease();
        if (mFrameTexture != null) {
            mFrameTexture.glRelease();
        }
    }

    public static BitmapFrameTexture newInstance(Bitmap bitmap, ShaderProgram baseTextureProgram,
                                                 boolean isResourceFilter, boolean isSaved) {
        BitmapFrameTexture instance = new BitmapFrameTexture();

        if (isResourceFilter) {
            // isResourceFilter pads the bitmap with a 1-pixel transparent border.
            instance.mTempBmp = transPxl(bitmap);
        } else {
            instance.mTempBmp = bitmap;
        }
        instance.isSaved = isSaved;
        instance.mBaseTextureProgram = baseTextureProgram;
        if (instance.mTempBmp != null) {
            instance.mWidth = instance.mTempBmp.getWidth();
            instance.mHeight = instance.mTempBmp.getHeight();
        }
        return instance;
    }

}
