package com.lorrelio.manly_pro.home;

import java.util.List;

/**
 * A folder of pictures (or one of the fixed buckets) with its pictures in the order they came.
 */
public class ImageBucket {
    private final List<ImageEntity> images;
    private final BucketEntity bucket;

    public ImageBucket(List<ImageEntity> images, BucketEntity bucket) {
        this.images = images;
        this.bucket = bucket;
    }

    public void addImage(ImageEntity image) {
        images.add(image);
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public int getImageCount() {
        return images.size();
    }

    public String getBucketName() {
        return bucket.getBucketName();
    }

    public String getPath() {
        return bucket.getPath();
    }

    public Integer getBucketId() {
        return bucket.getBucketId();
    }
}
