package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Host stand-in for the device's EGL context handle (see EGLImpl): a handle with no GL10 object,
 * as the engine draws through GLES20.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
