/*
 * Holds one EGL surface and forwards sizing, make-current and swap calls to the EglCore that
 * created it. Subclasses create the surface; until they do, it is EGL_NO_SURFACE.
 */
package cn.beltevo.slamtexture.waaaaahhh.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL surface of one EglCore.
 */
public class EglSurfaceBase {
    protected final EglCore eglCore;
    protected EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public int getWidth() {
        // Queried from EGL on each call rather than cached.
        return eglCore.querySurface(eglSurface, EGL10.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL10.EGL_HEIGHT);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }
}
