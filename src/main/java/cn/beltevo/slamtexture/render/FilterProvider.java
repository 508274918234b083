/*
 * Supplies a GPUImage filter for a given integer time value.
 */
package cn.beltevo.slamtexture.render;

public interface FilterProvider {
    jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter getFilter(int time);
}
