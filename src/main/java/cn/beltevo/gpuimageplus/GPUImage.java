package cn.beltevo.gpuimageplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The project's fork of GPUImage (over the served jp.co.cyberagent.android:gpuimage 2.1.0). On a
 * GLSurfaceView it shows the camera through the fork's renderer (an external OES texture). A
 * still picture is drawn through the filter off-screen, in an EGL pbuffer with the served
 * library's renderer, and read back.
 */
public class GPUImage {
    private final Context context;
    private final GPUImageRenderer renderer;
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap currentBitmap;
    private Camera.PreviewCallback previewCallback;

    public GPUImage(Context context) {
        this.context = context;
        renderer = new GPUImageRenderer(filter);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        renderer.setView(view);
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /**
     * Given to the camera in setUpCamera, so call it first.
     */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    /**
     * rotation is the display orientation in degrees; the front camera is flipped horizontally.
     */
    public void setUpCamera(Camera camera, int rotation, boolean flipHorizontal, boolean flipVertical) {
        if (glSurfaceView != null) {
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        renderer.setUpCamera(camera, previewCallback, rotation, flipHorizontal, flipVertical);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(filter);
    }

    /**
     * Sets the still picture that getBitmapWithFilterApplied() draws.
     */
    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    /**
     * The still picture drawn through the filter, at its own size; null without a picture.
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (currentBitmap == null) {
            return null;
        }
        return render(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight());
    }

    public void deleteImage() {
        currentBitmap = null;
        renderer.deleteImage();
    }

    public void destroy() {
        filter.destroy();
    }

    /**
     * The offset of a touch on the view into the cropped camera frame, in pixels (x, y).
     */
    public float[] getCropOffset() {
        return renderer.getCropOffset().clone();
    }

    /**
     * Draws the picture through the filter, cropped to width x height around its centre, and
     * writes it as a JPEG to dir/fileName. A relative dir lies under the public Pictures folder.
     * Runs on the calling thread.
     */
    public void saveToPictures(Bitmap bitmap, String dir, String fileName, int width, int height, OnPictureSavedListener listener) {
        File folder = new File(dir);
        if (!folder.isAbsolute()) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
        }
        File file = new File(folder, fileName);
        Bitmap result = render(bitmap, width, height);
        OutputStream out = null;
        try {
            folder.mkdirs();
            out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFailed();
            return;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        listener.onPictureSaved(file, result);
    }

    private Bitmap render(Bitmap source, int width, int height) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);

        jp.co.cyberagent.android.gpuimage.GPUImageRenderer stillRenderer = new jp.co.cyberagent.android.gpuimage.GPUImageRenderer(filter);
        stillRenderer.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_CROP);
        stillRenderer.onSurfaceCreated(null, null);
        stillRenderer.onSurfaceChanged(null, width, height);
        stillRenderer.setImageBitmap(source, false);
        stillRenderer.onDrawFrame(null);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        stillRenderer.deleteImage();
        stillRenderer.onDrawFrame(null);
        filter.destroy();

        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, eglContext);

        Bitmap upsideDown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.position(0);
        upsideDown.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.postScale(1, -1);
        Bitmap result = Bitmap.createBitmap(upsideDown, 0, 0, width, height, flip, false);
        upsideDown.recycle();
        return result;
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(File file, Bitmap bitmap);

        default void onFailed() {
        }
    }
}
