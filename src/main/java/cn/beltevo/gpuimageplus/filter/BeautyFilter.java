package cn.beltevo.gpuimageplus.filter;

import cn.beltevo.gpuimageplus.FilterGroup;

/**
 * The editor's beauty look on a picture: the camera's still chain of skin smoothing followed by
 * the gamma tone, as one filter.
 */
public class BeautyFilter extends FilterGroup {
    private final ColorFilter smoothFilter = new ColorFilter();
    private final VignetteGammaFilter toneFilter = new VignetteGammaFilter();

    public BeautyFilter() {
        addFilter(smoothFilter);
        addFilter(toneFilter);
    }

    /**
     * smooth mixes in the smoothed skin (0..1); strength 0..0.5..1 maps to gamma 1.5..1..0.5 as
     * the camera's adjust slider does, so 0.5 leaves the tone unchanged.
     */
    public void setParams(float smooth, float strength) {
        smoothFilter.setParams(smooth);
        toneFilter.setGamma(1.5f - strength);
    }
}
