package com.lorrelio.host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The host's display: Robolectric draws no window, so a TextureView never gets its SurfaceTexture. As a device
 * does when it first draws one, this gives each shown TextureView with a listener a surface of its size, once.
 * The host's EGL10 (EGLImpl) then sizes a window surface made on it.
 */
public final class DisplayHost {
    private DisplayHost() {
    }

    /** EGLImpl.WINDOW_SIZES: the host's EGL10 comes from the test class path, outside the sandbox's class loader. */
    @SuppressWarnings("unchecked")
    private static Map<Object, int[]> windowSizes() {
        try {
            return (Map<Object, int[]>) EGLContext.getEGL().getClass().getField("WINDOW_SIZES").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void giveSurfaces(View root) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
        if (root instanceof TextureView) {
            TextureView view = (TextureView) root;
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null && !view.isAvailable() && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                SurfaceTexture surface = new SurfaceTexture(false);
                view.setSurfaceTexture(surface);
                windowSizes().put(surface, new int[]{view.getWidth(), view.getHeight()});
                listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
    }
}
