package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;

/**
 * Base of the engine's shader passes. The lifecycle hooks do nothing here; each pass overrides
 * the ones it uses.
 */
public abstract class GlProgram {

    /**
     * viewport is x, y, width, height.
     */
    protected void setViewport(int[] viewport) {
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    protected void bindTextures(int[] viewport) {
        setViewport(viewport);
    }

    public void loadProgram() {
    }

    public void releaseProgram() {
    }

    public void createProgram() {
    }

    public void destroy() {
    }

    public void release() {
    }
}
