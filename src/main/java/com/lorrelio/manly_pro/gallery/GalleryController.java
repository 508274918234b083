/*
 * Pairs a fresh BucketManager with a SelectionManager and a BucketListener and pushes changes to
 * that listener: notifyListener sends the number of selected images, and refreshGallery hands over
 * the bucket manager. setListener reports the count at once, so a newly set listener starts with
 * the current number.
 */
package com.lorrelio.manly_pro.gallery;

import android.content.Context;

public class GalleryController {
    private BucketListener listener;
    private BucketManager bucketManager;

    private SelectionManager folderSource;

    public GalleryController(Context context, BucketListener listener, SelectionManager folderSource) {
        this.listener = listener;
        this.folderSource = folderSource;
        bucketManager = new BucketManager();
    }

    public BucketManager getBucketManager() {
        return bucketManager;
    }

    public SelectionManager getFolderSource() {
        return folderSource;
    }

    public BucketListener getListener() {
        return listener;
    }

    public void notifyListener() {
        if (listener != null) {
            // Three images in folderSource's selected list give onCountChanged(3).
            listener.onCountChanged(folderSource.getSelectedImages().size());
        }
    }

    public void refreshGallery() {
        listener.onBucketChanged(bucketManager);
    }

    public void setListener(BucketListener listener) {
        this.listener = listener;
        notifyListener();
    }
}
