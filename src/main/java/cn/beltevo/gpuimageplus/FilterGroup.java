package cn.beltevo.gpuimageplus;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A filter chain that can draw its result into a given framebuffer (setFrameBuffer) instead of
 * the screen. A pass-through step stays last in the chain and binds that framebuffer before it
 * draws.
 */
public class FilterGroup extends GPUImageFilterGroup {
    private int frameBuffer;

    public FilterGroup() {
        super.addFilter(new GPUImageFilter() {
            @Override
            protected void onDrawArraysPre() {
                if (frameBuffer != 0) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
                }
            }
        });
    }

    @Override
    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        getFilters().add(getFilters().size() - 1, filter);
        updateMergedFilters();
    }

    /**
     * 0 draws to the framebuffer bound by the caller (the screen).
     */
    public void setFrameBuffer(int frameBuffer) {
        this.frameBuffer = frameBuffer;
    }
}
