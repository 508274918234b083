/*
 * Sorts image entities into buckets kept in static shared state: a list and an id map, with
 * addBucket putting each new bucket into both. resetBuckets must run before addToBucket or
 * addEntity, because every added image also goes into the all-photos bucket. A second, backup set
 * of buckets is built through initBackup and addToBackupBucket, and restoreBackup swaps it into
 * the live list and map and then clears the backup fields. getBuckets sorts the live list in place
 * before returning it, keeping the three fixed buckets on top.
 */
package com.lorrelio.manly_pro.home;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BucketManager2 {

    /**
     * Id lookup for the same bucket objects held in buckets; addToBucket uses it to find an
     * image's existing bucket.
     */
    private final static HashMap<Integer, ImageBucket> bucketsById = new HashMap<>();
    private final static List<ImageBucket> buckets = new ArrayList<>();
    /**
     * Fixed buckets made by resetBuckets with ids -100, -101 and -102; the backup counterparts are
     * made by initBackup with the same ids.
     */
    private static ImageBucket allBucket, backupAllBucket;
    private static ImageBucket cameraBucket, backupCameraBucket;
    private static ImageBucket picturesBucket, backupPicturesBucket;
    private static HashMap<Integer, ImageBucket> backupBucketsById = new HashMap<>();
    private static List<ImageBucket> backupBuckets = new ArrayList<>();

    /**
     * Suffixes are matched with endsWith against a bucket path, so any folder whose path ends in
     * the Camera name or the public Pictures folder name is merged into the matching fixed bucket.
     */
    private final static String cameraPathSuffix = File.separator + "Camera";
    private static String cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+cameraPathSuffix;
    private static String picturesDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    private static String picturesPathSuffix = File.separator + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getName();

    /**
     * The class lock is held only while sorting; the returned list is the live one, so callers see
     * later changes to it.
     */
    public static List<ImageBucket> getBuckets() {
        synchronized (BucketManager2.class) {
            sortBuckets();
        }
        return buckets;
    }

    public static ImageBucket getAllBucket() {
        return allBucket;
    }

    /**
     * The bucket is looked up by id first, then a path ending in the Camera or Pictures suffix
     * redirects it to the fixed bucket when that exists. For example, an image in
     * ".../DCIM/Camera" lands in cameraBucket whatever its own bucket id is. An unknown id creates
     * a bucket from the entity's BucketEntity and registers it. allBucket must be non-null, so
     * resetBuckets has to run first.
     */
    public static void addToBucket(ImageEntity entity) {
        ImageBucket bucket = bucketsById.get(entity.getBucket().getBucketId());
        if (entity != null && entity.getBucket() != null && entity.getBucket().getPath() != null) {
           if (entity.getBucket().getPath().endsWith(cameraPathSuffix)) {
                bucket = cameraBucket == null ? bucket : cameraBucket;
            } else if (entity.getBucket().getPath().endsWith(picturesPathSuffix)) {
                bucket = picturesBucket == null ? bucket : picturesBucket;
            }
        }
        if (bucket == null) {
            BucketEntity bucketEntity = entity.getBucket();
            bucket = new ImageBucket(new ArrayList<ImageEntity>(), bucketEntity);
            addBucket(bucket);
        }
        bucket.addImage(entity);
        allBucket.addImage(entity);
    }

    /**
     * Clears both collections and recreates the fixed buckets in the order all, camera, pictures.
     */
    public static void resetBuckets() {
        bucketsById.clear();
        buckets.clear();
        allBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("ALL PHOTOS", -100, null));
        addBucket(allBucket);
        cameraBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("CAMERA", -101, cameraDirPath));
        addBucket(cameraBucket);

        picturesBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("PICTURES", -102, picturesDirPath));
        addBucket(picturesBucket);
    }

    private final static Object sortLock = new Object();

    /**
     * Removes the fixed buckets, sorts the rest by descending image count, then inserts pictures,
     * camera and all each at index 0. The final order is therefore all, camera, pictures, followed
     * by other buckets with larger counts first (counts 3 and 10 become 10, 3).
     */
    private static void sortBuckets() {
        if (buckets == null) {
            return;
        }
        synchronized (sortLock) {
            buckets.remove(picturesBucket);
            buckets.remove(cameraBucket);
            buckets.remove(allBucket);
            // larger buckets first
            Collections.sort(buckets, new Comparator<ImageBucket>() {
                @Override
                public int compare(ImageBucket lhs, ImageBucket rhs) {
                    return rhs.getImageCount() - lhs.getImageCount();
                }
            });
        }
        // fixed buckets stay on top: all, camera, pictures
        synchronized (sortLock) {
            if (picturesBucket != null) {
                buckets.add(0, picturesBucket);
            }
            if (cameraBucket != null) {
                buckets.add(0, cameraBucket);
            }
            if (allBucket != null) {
                buckets.add(0, allBucket);
            }
        }
    }

    /**
     * After the swap, every backup field is null, so initBackup must run again before
     * addToBackupBucket is used.
     */
    public static void restoreBackup() {
        synchronized (BucketManager2.class) {
            bucketsById.clear();
            if (backupBucketsById != null) {
                bucketsById.putAll(backupBucketsById);
            }
            buckets.clear();
            if (backupBuckets != null) {
                buckets.addAll(backupBuckets);
            }
            allBucket = backupAllBucket;
            cameraBucket = backupCameraBucket;
            picturesBucket = backupPicturesBucket;
            backupPicturesBucket = null;
            backupCameraBucket = null;
            backupAllBucket = null;
            backupBucketsById = null;
            backupBuckets = null;
        }
    }

    public static void addEntity(ImageEntity entity) {
        addToBucket(entity);
    }

    private static void addBucket(ImageBucket bucket) {
        Log.e("msc","name = "+bucket.getBucketName()+"  "+bucket.getImages().size());
        if (buckets == null) {
            resetBuckets();
        }
        synchronized (sortLock) {
            bucketsById.put(bucket.getBucketId(), bucket);
            buckets.add(bucket);
        }
    }

    private static void addBackupBucket(ImageBucket bucket) {
        if (backupBuckets == null) {
            initBackup();
        }
        synchronized (sortLock) {
            backupBucketsById.put(bucket.getBucketId(), bucket);
            backupBuckets.add(bucket);
        }
    }

    /**
     * A null id returns the images of the first bucket after sorting, which is allBucket once
     * resetBuckets has run, or an empty list if there are no buckets. A non-null id returns the
     * matching bucket's live image list.
     */
    public static List<ImageEntity> getBucketEntities(Integer bucketId) {
        if (bucketId == null) {
            List<ImageBucket> buckets = BucketManager2.getBuckets();
            if (buckets.size() > 0) {
                return buckets.get(0).getImages();
            }
            return new ArrayList<>();
        }
        synchronized (BucketManager2.class) {
            ImageBucket bucket = bucketsById.get(bucketId);
            return bucket.getImages();
        }
    }

    /**
     * Creates fresh backup collections and the three fixed backup buckets, then returns true.
     */
    public static boolean initBackup() {
        if (bucketsById == null) {
            resetBuckets();
            return false;
        }
        backupBucketsById = new HashMap<>();
        backupBuckets = new ArrayList<>();
        backupAllBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("ALL PHOTOS", -100, null));
        addBackupBucket(backupAllBucket);
        backupCameraBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("CAMERA", -101,cameraDirPath));
        addBackupBucket(backupCameraBucket);

        backupPicturesBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("PICTURES", -102, picturesDirPath));
        addBackupBucket(backupPicturesBucket);
        return true;
    }

    /**
     * Mirrors addToBucket, but uses the backup map and fixed backup buckets, and every image is
     * also added to backupAllBucket.
     */
    public static void addToBackupBucket(ImageEntity entity) {
        ImageBucket bucket = backupBucketsById.get(entity.getBucket().getBucketId());
        if (entity.getBucket() != null && entity.getBucket() != null && entity.getBucket().getPath() != null) {
            if (entity.getBucket().getPath().endsWith(cameraPathSuffix)) {
                bucket = backupCameraBucket == null ? bucket : backupCameraBucket;
            } else if (entity.getBucket().getPath().endsWith(picturesPathSuffix)) {
                bucket = backupPicturesBucket == null ? bucket : backupPicturesBucket;
            }
        }
        if (bucket == null) {
            BucketEntity bucketEntity = entity.getBucket();
            bucket = new ImageBucket(new ArrayList<ImageEntity>(), bucketEntity);
            addBackupBucket(bucket);
        }
        bucket.addImage(entity);
        backupAllBucket.addImage(entity);
    }
}
