/*
 * Sets up EGL through the EGL10 API. The constructor opens and initialises the default display,
 * picks an RGBA8888 config usable for both window and pbuffer surfaces, and creates a context that
 * can share objects with another one. Surfaces are made from that same config and are driven
 * through makeCurrent, swapBuffers and querySurface; release tears down the context and the
 * display.
 */
package cn.beltevo.slamtexture.waaaaahhh.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * One EGL10 display, config and context. The context asks for OpenGL ES 3 (the blend passes use
 * GL_MAX) and falls back to the requested version, at least 2.
 */
public class EglCore {
    /**
     * EGL attribute and bit values, written out with the numbers the EGL standard assigns to them.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context = EGL10.EGL_NO_CONTEXT;

    public EglCore(EGLContext sharedContext, int version) {
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for a single match and uses it as the config for every surface and for the context.
        egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
        config = configs[0];
        // A null shared context means no object sharing.
        EGLContext shared = sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext;
        context = egl.eglCreateContext(display, config, shared, new int[]{EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE});
        // A failed ES 3 request gives EGL_NO_CONTEXT. The retry asks for version, raised to 2 when
        // it is lower: 1 becomes 2, while 3 asks for 3 again.
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            context = egl.eglCreateContext(display, config, shared,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, Math.max(2, version), EGL10.EGL_NONE});
        }
    }

    public EGLSurface createWindowSurface(Object surface) {
        return egl.eglCreateWindowSurface(display, config, surface, new int[]{EGL10.EGL_NONE});
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        return egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
    }

    public void makeCurrent(EGLSurface surface) {
        // Binds the same surface for both drawing and reading; on failure it throws with the EGL
        // error code in hex.
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
    }

    public boolean swapBuffers(EGLSurface surface) {
        return egl.eglSwapBuffers(display, surface);
    }

    public int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        // value starts at 0, so 0 is returned if the query writes nothing.
        egl.eglQuerySurface(display, surface, what, value);
        return value[0];
    }

    public void releaseSurface(EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }

    public void release() {
        if (display != null) {
            // Unbinds the context first, then destroys it and terminates the display. display is
            // set to null afterwards, so a second release does nothing.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        }
        display = null;
        context = EGL10.EGL_NO_CONTEXT;
    }
}
