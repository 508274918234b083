package cn.beltevo.gpuimageplus.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * A 512x512 lookup-table filter (the LUT is its second input, set with setBitmap); the intensity
 * mixes the looked-up colour with the original.
 */
public class LutFilter extends GPUImageLookupFilter implements IntensityFilter {
}
