/*
 * Implements EGL10 in memory for the host run. Each create call takes the next number from one
 * counter shared by configs, contexts and surfaces. Every call that returns a boolean returns
 * true, and eglGetError reports success. Surface sizes live in a map from handle to width and
 * height. Pbuffers take theirs from their attribute list and windows from WINDOW_SIZES, and
 * eglQuerySurface reads them back. eglMakeCurrent only records the display, surface and context
 * that the getCurrent calls return.
 */
package com.google.android.gles_jni;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Host stand-in for the device's EGL10 (the real one is native and Robolectric has none; this
 * copy comes first on the test class path): every call succeeds and hands out handles, a pbuffer
 * reports the size it was made with, a window the size that DisplayHost gave its surface, and
 * nothing is drawn, as with Robolectric's GLES20.
 */
public class EGLImpl implements EGL10 {
    /** The size of each window the host's display gave (one map for all sandboxes: the app's class loader
     * loads this class). */
    public static final Map<Object, int[]> WINDOW_SIZES = Collections.synchronizedMap(new WeakHashMap<Object, int[]>());
    /**
     * Handle counter starting at 1. handle() is synchronized, so threads creating EGL objects at
     * the same time still get distinct numbers.
     */
    private long nextHandle = 1;
    /**
     * Width and height for each surface handle. It is read and written only inside synchronized
     * methods.
     */
    private final Map<Long, int[]> sizes = new HashMap<>();
    /**
     * The last values given to eglMakeCurrent, starting as EGL10's no-display, no-context and
     * no-surface constants.
     */
    private EGLDisplay display = EGL_NO_DISPLAY;
    private EGLContext context = EGL_NO_CONTEXT;
    private EGLSurface surface = EGL_NO_SURFACE;

    private synchronized long handle() {
        return nextHandle++;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        // Only the first slot is filled, and the count is always 1, whatever attributes are asked
        // for. A null array or a zero size still reports one config.
        if (configs != null && size > 0) {
            configs[0] = new EGLConfigImpl(handle());
        }
        if (count != null) {
            count[0] = 1;
        }
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        return new EGLContextImpl(handle());
    }

    public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        long handle = handle();
        int[] size = new int[2];
        // Reads the attributes as key/value pairs. i + 1 < length stops before a lone trailing key
        // such as EGL_NONE. For example, {EGL_WIDTH, 64, EGL_HEIGHT, 32, EGL_NONE} gives 64x32,
        // and a missing key leaves that side at 0.
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i] == EGL_WIDTH) size[0] = attributes[i + 1];
            if (attributes[i] == EGL_HEIGHT) size[1] = attributes[i + 1];
        }
        sizes.put(handle, size);
        return new EGLSurfaceImpl(handle);
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        return new EGLSurfaceImpl(handle());
    }

    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        long handle = handle();
        // A window that DisplayHost never sized maps to null, which eglQuerySurface reports as 0.
        sizes.put(handle, WINDOW_SIZES.get(window));
        return new EGLSurfaceImpl(handle);
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        // Removing the handle makes later size queries on this surface answer 0.
        sizes.remove(((EGLSurfaceImpl) surface).mEGLSurface);
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Every config attribute reads as 0.
        value[0] = 0;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        // Returns the same single config as eglChooseConfig, with no attribute filter.
        return eglChooseConfig(display, null, configs, size, count);
    }

    public EGLContext eglGetCurrentContext() {
        return context;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return display;
    }

    public EGLSurface eglGetCurrentSurface(int readDraw) {
        return surface;
    }

    public EGLDisplay eglGetDisplay(Object displayId) {
        // Each call returns a new display object, always with handle 1.
        return new EGLDisplayImpl(1);
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        this.display = display;
        this.surface = draw;
        this.context = context;
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public synchronized boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        int[] size = sizes.get(((EGLSurfaceImpl) surface).mEGLSurface);
        // An unknown or destroyed surface gives 0, and any attribute other than width or height
        // also gives 0.
        value[0] = size == null ? 0 : attribute == EGL_WIDTH ? size[0] : attribute == EGL_HEIGHT ? size[1] : 0;
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
