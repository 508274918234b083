/*
 * Declares two callbacks: one that is handed a BucketManager, and one that is handed an int count.
 */
package com.lorrelio.manly_pro.gallery;

public interface BucketListener {
    void onBucketChanged(BucketManager bucketManager);

    void onCountChanged(int count);
}
