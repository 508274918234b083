/*
 * An empty GL texture of a fixed size attached to its own frame buffer, for off-screen drawing.
 * newInstance only records the size and viewport; glInit creates the GL objects and glRelease
 * deletes them.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import cn.beltevo.slamtexture.render.MyGl;

@SuppressWarnings("FieldCanBeLocal")
public class FrameTexture extends Texture {

    private int[] mViewPort;
    private int mFrameBufferId = -1;

    public static FrameTexture newInstance(float width, float height) {
        // Rejects non-positive sizes before any GL work.
        if (width <= 0 || height <= 0) {
            throw new RuntimeException("invalid size in frametexture");
        }

        FrameTexture instance = new FrameTexture();
        instance.mWidth = width;
        instance.mHeight = height;
        // The viewport {x, y, w, h} rounds the size to whole pixels.
        instance.mViewPort = new int[]{0, 0, Math.round(instance.getWidth()), Math
                .round(instance.getHeight())};
        return instance;
    }

    public int getFrameBufferId() {
        return mFrameBufferId;
    }

    @Override
    public int getTextureId() {
        return super.getTextureId();
    }

    public int[] getViewPort() {
        return mViewPort;
    }

    @Override
    public void glInit() {
        // Releases any previous texture and frame buffer first, so calling glInit again replaces
        // them.
        glRelease();
        mTextureId = MyGl.createEmptyTexture(Math.round(mWidth), Math.round(mHeight));
        mFrameBufferId = MyGl.createFramebuffers(new int[]{mTextureId})[0];
    }

    @Override
    public void glRelease() {
        // The ids become whatever the MyGl delete calls return.
        mFrameBufferId = MyGl.deleteFramebuffers(new int[]{mFrameBufferId});
        mTextureId = MyGl.deleteTextures(new int[]{mTextureId});
    }
}
