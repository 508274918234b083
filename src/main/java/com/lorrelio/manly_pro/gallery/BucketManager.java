/*
 * Keeps the gallery's chosen folder and answers folder, name, path and image queries from it,
 * falling back to BucketManager2's all-images bucket and entries while no folder is chosen. Bucket
 * lists always come straight from BucketManager2, so the chosen folder is the only state held
 * here.
 */
package com.lorrelio.manly_pro.gallery;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.home.BucketManager2;
import com.lorrelio.manly_pro.home.ImageBucket;
import com.lorrelio.manly_pro.home.ImageEntity;

import java.io.Serializable;
import java.util.List;

public class BucketManager implements Serializable {

    /**
     * Null means no folder is chosen; every getter below then answers from BucketManager2's
     * all-images data, except the path getter, which returns null.
     */
    private ImageBucket mCurrentFolder;

    public List<ImageBucket> getBuckets() {
        return BucketManager2.getBuckets();
    }

    public String getCurrentBucketPath() {
        return mCurrentFolder == null ? null : mCurrentFolder.getPath();
    }

    public ImageBucket getCurrentFolder() {
        return mCurrentFolder == null ? BucketManager2.getAllBucket() : mCurrentFolder;
    }

    public String getCurrentFolderName() {
        return mCurrentFolder == null ? ResUtil.getString(R.string.ad) :
                mCurrentFolder.getBucketName();
    }

    public List<ImageEntity> getImages() {
        // The cast selects the getBucketEntities overload that takes an Integer, with null as its
        // argument.
        return mCurrentFolder == null ? BucketManager2.getBucketEntities((Integer) null) :
                mCurrentFolder.getImages();
    }

    public void setCurrentFolder(ImageBucket currentFolder) {
        this.mCurrentFolder = currentFolder;
    }
}
