package cn.beltevo.gpuimageplus.filter;

/**
 * A filter whose effect is mixed with the original picture by a strength of 0..1.
 */
public interface StrengthFilter {
    void setStrength(float strength);
}
