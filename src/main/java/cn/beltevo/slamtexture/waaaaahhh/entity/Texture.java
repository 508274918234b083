/*
 * Base for GL texture wrappers: a pixel size and a texture id, where -1 means no GL texture
 * exists. Subclasses create the texture in glInit and free it in glRelease.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import java.io.Serializable;

public abstract class Texture implements Serializable {
    protected float mHeight;
    protected float mWidth;
    protected int mTextureId = -1;

    public float getHeight() {
        return mHeight;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public float getWidth() {
        return mWidth;
    }

    public abstract void glInit();

    public abstract void glRelease();
}
