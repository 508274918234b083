package cn.beltevo.gpuimageplus.filter;

/**
 * A filter whose effect is mixed with the original picture by an intensity of 0..1.
 */
public interface IntensityFilter {
    void setIntensity(float intensity);
}
