package com.lorrelio.manly_pro.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.CameraHost;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import cn.beltevo.gpuimageplus.FilterGroup;
import cn.beltevo.gpuimageplus.GPUImageView;
import cn.beltevo.gpuimageplus.filter.SkinSmoothFilter;
import cn.beltevo.gpuimageplus.filter.VignetteGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen as the home screen opens it, on the host's camera (CameraHost).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraHost.class)
public class PotoCameraActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraHost.setUp();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
    }

    /** Opened as the home screen's camera button does: for a result, with EXTRA_OUTPUT. */
    private ActivityController<PotoCameraActivity> open(boolean forResult, String... granted) {
        shadowOf(app).grantPermissions(granted);
        Intent intent = new Intent(app, PotoCameraActivity.class);
        if (forResult) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.createCameraImageUri());
        }
        ActivityController<PotoCameraActivity> controller = Robolectric.buildActivity(PotoCameraActivity.class, intent).setup();
        idle(300);
        return controller;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    interface Condition {
        boolean met();
    }

    /** Lets the app's threads run while the main looper handles what they post. */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.met(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Shoots and waits for the result screen with the saved picture. */
    private static void shoot(final PotoCameraActivity activity, final int resultButton) throws InterruptedException {
        activity.findViewById(R.id.dh).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(resultButton) != null && activity.findViewById(R.id.sl).getVisibility() == View.GONE
                        && activity.findViewById(R.id.m5).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static File newestIn(File folder) {
        File newest = null;
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (newest == null || files[i].lastModified() >= newest.lastModified()) newest = files[i];
        }
        return newest;
    }

    private static List<GPUImageFilter> previewChain(PotoCameraActivity activity) {
        GPUImageView view = activity.findViewById(R.id.c6);
        return ((FilterGroup) view.getGPUImage().getRenderer().getFilter()).getMergedFilters();
    }

    @Test
    public void thePreviewRunsTheCameraThroughSkinSmoothingAndGamma() {
        PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        assertFalse(activity.isFinishing());
        Camera camera = CameraHost.lastOpened();
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        List<GPUImageFilter> chain = previewChain(activity);
        assertTrue(chain.get(0) instanceof SkinSmoothFilter);
        assertTrue(chain.get(1) instanceof VignetteGammaFilter);

        View hint = activity.findViewById(R.id.kv);
        assertEquals(View.VISIBLE, hint.getVisibility());
        shadow.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle(500);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void refusingTheCameraPermissionClosesTheScreen() {
        PotoCameraActivity activity = open(false).get();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCaptureIsSavedToTheAlbum() throws Exception {
        final PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        shoot(activity, R.id.qn);
        File taken = newestIn(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Manly"));
        assertTrue(taken.getName().startsWith("selfie"));
        Bitmap picture = BitmapFactory.decodeFile(taken.getPath());
        // the 800x600 landscape frame, turned upright and cropped to the preview's shape
        assertTrue(picture.getHeight() > picture.getWidth());

        activity.findViewById(R.id.qn).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast, toast.startsWith(activity.getString(R.string.b4)));
        assertTrue(new File(toast.substring(toast.indexOf(':') + 1)).exists());
        assertEquals(View.GONE, activity.findViewById(R.id.m5).getVisibility());
        assertTrue(shadowOf(CameraHost.lastOpened()).isPreviewing());
    }

    @Test
    public void aCaptureOpensInTheEditor() throws Exception {
        PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        shoot(activity, R.id.qm);
        activity.findViewById(R.id.qm).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.toUri(0).contains("selfie"));
    }

    @Test
    public void aCaptureForACallerReturnsItsPathOrIsRetaken() throws Exception {
        ActivityController<PotoCameraActivity> controller = open(true, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final PotoCameraActivity activity = controller.get();
        Uri output = activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shoot(activity, R.id.c_);
        assertTrue(new File(output.getPath()).exists());

        activity.findViewById(R.id.c_).performClick();
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.m5).getVisibility());
        assertTrue(shadowOf(CameraHost.lastOpened()).isPreviewing());
        assertFalse(activity.isCapturing());

        Thread.sleep(600);
        shoot(activity, R.id.d7);
        activity.findViewById(R.id.d7).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("result_path")).exists());
    }

    @Test
    public void theGalleryButtonShowsTheNewestPhotoAndLeaves() throws Exception {
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dcim.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dcim, "IMG_1.jpg"));
        out.write(CameraHost.madeJpeg(64, 48));
        out.close();
        PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        ImageView gallery = activity.findViewById(R.id.g2);
        assertEquals(64, ((BitmapDrawable) gallery.getDrawable()).getBitmap().getWidth());
        gallery.performClick();
        assertTrue(activity.isFinishing());
    }
}
