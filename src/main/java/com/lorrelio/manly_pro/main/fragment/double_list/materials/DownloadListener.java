package com.lorrelio.manly_pro.main.fragment.double_list.materials;

/**
 * Download callbacks. There is no failure callback. Implementers post UI work to the main looper.
 */
public interface DownloadListener {

    void onProgress(float progress);

    void onStart();

    void onSuccess(String tempFilePath);

}
