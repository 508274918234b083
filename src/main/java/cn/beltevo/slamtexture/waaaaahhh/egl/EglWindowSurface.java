/*
 * Wraps a SurfaceTexture in an EGL window surface made by the given EglCore, and destroys that
 * surface on release.
 */
package cn.beltevo.slamtexture.waaaaahhh.egl;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;

/**
 * A window surface on a TextureView's SurfaceTexture.
 */
public class EglWindowSurface extends EglSurfaceBase {
    public EglWindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        eglSurface = eglCore.createWindowSurface(surfaceTexture);
    }

    public void release() {
        eglCore.releaseSurface(eglSurface);
        // Resetting the handle keeps later calls from using the destroyed surface.
        eglSurface = EGL10.EGL_NO_SURFACE;
    }
}
