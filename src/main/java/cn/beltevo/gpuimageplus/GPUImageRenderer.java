package cn.beltevo.gpuimageplus;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import cn.beltevo.gpuimageplus.callback.FilterReadyCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The fork's preview renderer. The camera draws into a SurfaceTexture on an external (OES)
 * texture, which is bound on unit 0 before the filter chain runs; the chain gets NO_TEXTURE, so
 * its first step (SkinSmoothFilter, a samplerExternalOES filter) samples the camera frame. The
 * frame is rotated and flipped for the camera and cropped to fill the view.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    private volatile GPUImageFilter filter;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    private FloatBuffer textureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    private SurfaceTexture surfaceTexture;
    private int cameraTexture = OpenGlUtils.NO_TEXTURE;
    private GLSurfaceView view;
    private int outputWidth, outputHeight, imageWidth, imageHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal, flipVertical;
    private final float[] cropOffset = new float[2];

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    void setView(GLSurfaceView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.ifNeedInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
        }
        if (surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        filter.onDraw(OpenGlUtils.NO_TEXTURE, cubeBuffer, textureBuffer);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        if (view != null) {
            view.requestRender();
        }
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * Starts the camera's preview now; the external texture it draws into is made on the GL
     * thread, where the camera is pointed at it.
     */
    public void setUpCamera(final Camera camera, Camera.PreviewCallback callback, int degrees, boolean flipH, boolean flipV) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        imageWidth = size.width;
        imageHeight = size.height;
        rotation = Rotation.fromInt(degrees);
        flipHorizontal = flipH;
        flipVertical = flipV;
        adjustImageScaling();
        camera.setPreviewCallback(callback);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                cameraTexture = textures[0];
                surfaceTexture = new SurfaceTexture(cameraTexture);
                surfaceTexture.setOnFrameAvailableListener(GPUImageRenderer.this);
                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        requestRender();
        camera.startPreview();
    }

    /**
     * The filter draws from the next frame on; it is set up (and the one before it freed) on the
     * GL thread first. Until then it is not initialised and draws nothing.
     */
    public void setFilter(final GPUImageFilter filter) {
        final GPUImageFilter old = this.filter;
        this.filter = filter;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (old != null && old != filter) {
                    old.destroy();
                }
                filter.ifNeedInit();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
        requestRender();
    }

    /**
     * Takes the current filter again (it is set up anew on the next frame) and tells the callback
     * that the preview can draw with it.
     */
    public void setFilter(FilterReadyCallback callback) {
        setFilter(filter);
        if (callback != null) {
            callback.onReady();
        }
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Drops the camera texture; the next setUpCamera makes a new one.
     */
    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(null);
                    surfaceTexture.release();
                    surfaceTexture = null;
                    GLES20.glDeleteTextures(1, new int[]{cameraTexture}, 0);
                    cameraTexture = OpenGlUtils.NO_TEXTURE;
                }
            }
        });
        requestRender();
    }

    private void requestRender() {
        if (view != null) {
            view.requestRender();
        }
    }

    /**
     * How far the cropped camera frame reaches past the view's left and top edges, in view pixels.
     */
    float[] getCropOffset() {
        return cropOffset;
    }

    private void adjustImageScaling() {
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        if (outputWidth > 0 && outputHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            boolean turned = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
            float width = turned ? imageHeight : imageWidth;
            float height = turned ? imageWidth : imageHeight;
            float scale = Math.max(outputWidth / width, outputHeight / height);
            float distHorizontal = (1 - outputWidth / (width * scale)) / 2;
            float distVertical = (1 - outputHeight / (height * scale)) / 2;
            cropOffset[0] = (width * scale - outputWidth) / 2;
            cropOffset[1] = (height * scale - outputHeight) / 2;
            for (int i = 0; i < coords.length; i += 2) {
                coords[i] = coords[i] == 0f ? distHorizontal : 1 - distHorizontal;
                coords[i + 1] = coords[i + 1] == 0f ? distVertical : 1 - distVertical;
            }
        }
        textureBuffer = floatBuffer(coords);
    }
}
