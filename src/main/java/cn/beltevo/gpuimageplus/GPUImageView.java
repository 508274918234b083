/*
 * Hosts one GLSurfaceView as its only child and gives it to a GPUImage, which installs the
 * renderer on it; setFilter passes through to that GPUImage, and the ratio only changes measuring.
 */
package cn.beltevo.gpuimageplus;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The camera preview: a GLSurfaceView driven by the fork's GPUImage. With a ratio (width /
 * height) set, it takes the full width and the height that ratio gives.
 */
public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage;
    private float ratio;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface view gets the same XML attributes as this layout.
        GLSurfaceView surfaceView = new GLSurfaceView(context, attrs);
        addView(surfaceView);
        // Made only after the surface view exists, because setGLSurfaceView sets the GL version
        // and renderer on it.
        gpuImage = new GPUImage(context);
        gpuImage.setGLSurfaceView(surfaceView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0f) {
            // Only the parent's width counts and the height spec is ignored, e.g. width 1080 with
            // ratio 0.75 gives exactly 1440.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Remeasures so the new ratio applies; 0 or less restores normal measuring.
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE, INVISIBLE included, makes the surface view GONE.
        gpuImage.getGLSurfaceView().setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
