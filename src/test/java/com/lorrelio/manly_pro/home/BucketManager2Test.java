/*
 * Resets BucketManager2's static buckets, adds images built with chosen folders, and checks the
 * order, names and counts of the buckets it returns.
 */
package com.lorrelio.manly_pro.home;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** How pictures are grouped into buckets and how the buckets are ordered. */
@RunWith(RobolectricTestRunner.class)
public class BucketManager2Test {

    /**
     * Only the folder and the file name vary; the path is folder plus "/" plus name, and the
     * folder is also the last argument.
     */
    private static ImageEntity picture(String dir, String name) {
        return new ImageEntity(null, dir + "/" + name, name, 0, 0, "image/png", 0, 10, 10, dir);
    }

    @Test
    public void cameraAndPicturesFoldersShareTheFixedBucketsAndBiggerFoldersComeFirst() {
        String camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getPath();
        String otherCamera = "/sdcard/Other/Camera";
        String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        // The buckets are held in static state, so they are reset first to keep entries from other
        // tests out of the counts.
        BucketManager2.resetBuckets();
        BucketManager2.addEntity(picture("/sdcard/Small", "s.png"));
        BucketManager2.addEntity(picture(camera, "c1.png"));
        BucketManager2.addEntity(picture(otherCamera, "c2.png"));
        BucketManager2.addEntity(picture(pictures, "p.png"));
        BucketManager2.addEntity(picture("/sdcard/Big", "b1.png"));
        BucketManager2.addEntity(picture("/sdcard/Big", "b2.png"));

        List<ImageBucket> buckets = BucketManager2.getBuckets();
        String[] names = new String[buckets.size()];
        for (int i = 0; i < names.length; i++) names[i] = buckets.get(i).getBucketName();
        // ALL PHOTOS holds all six images, and CAMERA holds the two from DCIM/Camera and
        // /sdcard/Other/Camera. PICTURES holds one, and then Big with 2 comes before Small with 1.
        assertEquals("[ALL PHOTOS, CAMERA, PICTURES, Big, Small]", java.util.Arrays.toString(names));
        assertEquals(6, buckets.get(0).getImageCount());
        assertEquals(2, buckets.get(1).getImageCount());
        assertEquals(1, buckets.get(2).getImageCount());
        // A null bucket must give the same image list as the first bucket.
        assertEquals(buckets.get(0).getImages(), BucketManager2.getBucketEntities(null));
    }
}
