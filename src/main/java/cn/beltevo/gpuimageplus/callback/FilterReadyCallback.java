package cn.beltevo.gpuimageplus.callback;

/**
 * Told when the renderer has taken its filter again, so the preview may be used.
 */
public interface FilterReadyCallback {
    void onReady();
}
