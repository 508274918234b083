/*
 * Tests that PhotoSelectActivity opens MainActivity with the chosen image's path in the "path"
 * extra. The path can come from a tap on the gallery grid or from a camera capture. A capture is
 * started for a result, with the target file URI in EXTRA_OUTPUT. When the result arrives, that
 * file is handed to the media scanner and then to the editor. The second test recreates the
 * activity between launching the camera and receiving the result, so the output path must still
 * reach the editor.
 */
package com.lorrelio.manly_pro.store;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.camera.PotoCameraActivity;
import com.lorrelio.manly_pro.home.BucketManager2;
import com.lorrelio.manly_pro.home.ImageEntity;
import com.lorrelio.manly_pro.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the photo for a store material: a pick or a new camera photo opens the editor on it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aPickedOrNewlyTakenPhotoOpensTheEditorAndTheNewOneIsScanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the picture into a folder named "Gym". The folder becomes the parent path stored
        // on the ImageEntity below.
        File photo = StoreHost.picture(tmp.newFolder("Gym"), "g.png", 30, 30, 0x336699);
        // The buckets are cleared and then given this one image, so the image sits at adapter
        // position 0 of the grid.
        BucketManager2.resetBuckets();
        BucketManager2.addEntity(new ImageEntity("1", photo.getPath(), "g.png", 0, 0, "image/png", 0, 30, 30, photo.getParent()));
        // The camera permission is granted before the activity is built, so the camera button can
        // launch the capture later.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();
        // Advances the main looper by 100 ms so the grid can load the bucket entries.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        Thread.sleep(550); // the grid's click debounce
        RecyclerView grid = activity.findViewById(R.id.gx);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("path"));

        activity.findViewById(R.id.hf).performClick();
        // The camera is started for a result, and the intent carries the target file URI in
        // EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PotoCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result is delivered with an empty data intent, so the editor's path must come from
        // the EXTRA_OUTPUT URI chosen before the launch.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The media scanner must receive the absolute path of the output file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(output.getPath()).getAbsolutePath()));
        assertEquals(output.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedStillOpensTheEditor() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<PhotoSelectActivity> controller = Robolectric.buildActivity(PhotoSelectActivity.class).setup();
        controller.get().findViewById(R.id.hf).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // recreate() destroys the activity and builds a new one. The new instance never launched
        // the camera, yet it must still open the editor on the same output path.
        PhotoSelectActivity recreated = controller.recreate().get();
        // onActivityResult is called directly on the new instance with the request code the first
        // instance used.
        recreated.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(output.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("path"));
    }
}
