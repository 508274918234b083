package com.lorrelio.manly_pro.main.fragment.double_list.materials;

/**
 * Download callbacks. onStart and onFailed do nothing unless overridden. Implementers post UI
 * work to the main looper.
 */
public interface DownloadListener {

    void onProgress(float progress);

    default void onStart() {
    }

    void onSuccess(String tempFilePath);

    default void onFailed() {
    }

}
