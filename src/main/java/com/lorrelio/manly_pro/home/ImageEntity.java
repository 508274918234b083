package com.lorrelio.manly_pro.home;

import java.io.File;
import java.io.Serializable;

/**
 * One picture of the media store (or one just taken): its file, dates, type, size and folder.
 */
public class ImageEntity implements Serializable {
    private final String id;
    private final String path;
    private final String name;
    private final long dateTaken;
    private final long dateModified;
    private final String mimeType;
    private final int orientation;
    private final int width;
    private final int height;
    private BucketEntity bucket;

    /** The folder is parentDir until the media store's own bucket is set. */
    public ImageEntity(String id, String path, String name, long dateTaken, long dateModified, String mimeType,
                       int orientation, int width, int height, String parentDir) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.dateTaken = dateTaken;
        this.dateModified = dateModified;
        this.mimeType = mimeType;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        if (parentDir != null) {
            bucket = new BucketEntity(new File(parentDir).getName(), parentDir.toLowerCase().hashCode(), parentDir);
        }
    }

    /** The media store's id, or the path for a picture that has none; null for no entity. */
    public static String getIdForNative(ImageEntity entity) {
        if (entity == null) return null;
        return entity.id != null ? entity.id : entity.path;
    }

    public File getFile() {
        return new File(path);
    }

    public String getUrl() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public BucketEntity getBucket() {
        return bucket;
    }

    void setBucket(BucketEntity bucket) {
        this.bucket = bucket;
    }
}
