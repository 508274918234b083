/*
 * Robolectric tests drive PotoCameraActivity through clicks, synthetic touch events and direct
 * permission callbacks on top of the shadowed camera from CameraHost. They then check the camera's
 * parameters, the preview view's GPUImage filter chain, saved files, toasts and started
 * activities. Host.setUp runs before each test and Host.tearDown after it. The open helper grants
 * permissions, builds and sets up the activity, and advances the paused main looper by 300 ms.
 * Work on the app's background threads is awaited with waitFor, which alternates real sleeps with
 * looper idling so that callbacks posted to the main thread get run; shoot pairs a click with such
 * a wait.
 */
package com.lorrelio.manly_pro.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.CameraHost;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.lorrelio.host.Host;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.weight.track_seek_bar.PopSeekBar;

import org.junit.After;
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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cn.beltevo.gpuimageplus.FilterGroup;
import cn.beltevo.gpuimageplus.GPUImageView;
import cn.beltevo.gpuimageplus.filter.LutFilter;
import cn.beltevo.gpuimageplus.filter.SkinSmoothFilter;
import cn.beltevo.gpuimageplus.filter.VignetteGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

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
    /**
     * Set in setUp and used by open to grant permissions and by tests to read the activities the
     * app starts.
     */
    private Application app;

    /**
     * Runs before every test; one test also calls Host.tearDown itself before opening the screen,
     * so that filter loading happens without the host's services.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp(app);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Opened as the home screen's camera button does: for a result, with EXTRA_OUTPUT. */
    private ActivityController<PotoCameraActivity> open(boolean forResult, String... granted) {
        // With no permissions given the varargs array is empty and nothing is granted, so
        // open(false) with no more arguments leaves CAMERA ungranted, which the permission tests
        // rely on.
        shadowOf(app).grantPermissions(granted);
        Intent intent = new Intent(app, PotoCameraActivity.class);
        if (forResult) {
            // Only the for-result path carries EXTRA_OUTPUT;
            // aCaptureForACallerReturnsItsPathOrIsRetaken reads it back from getIntent to find the
            // written file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.createCameraImageUri());
        }
        // setup() takes the activity through create, start, resume and visible; the 300 ms idle
        // then runs what the activity posted with short delays, before any assertion.
        ActivityController<PotoCameraActivity> controller = Robolectric.buildActivity(PotoCameraActivity.class, intent).setup();
        idle(300);
        return controller;
    }

    /**
     * Moves the paused main looper's clock forward and runs the messages that fall due within that
     * span; no real time passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    interface Condition {
        boolean met();
    }

    /** Lets the app's threads run while the main looper handles what they post. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // The condition is checked before each round, so one already met returns at once. The 15 s
        // deadline is wall-clock time; each round sleeps 20 ms of real time so background threads
        // can progress, then advances the looper 20 ms so their posted results are handled.
        // Passing the deadline fails the test through the assertion.
        for (long end = System.currentTimeMillis() + 15000; !condition.met(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Shoots and waits for the result screen with the saved picture. */
    private static void shoot(final PotoCameraActivity activity, final int resultButton) throws InterruptedException {
        // The tests pass a different resultButton depending on the path being tested: qn and qm
        // after a plain open, and c_ or d7 for a screen opened for a result. The wait ends only
        // when that view exists, sl is gone and m5 is visible.
        activity.findViewById(R.id.dh).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(resultButton) != null && activity.findViewById(R.id.sl).getVisibility() == View.GONE
                        && activity.findViewById(R.id.m5).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Keeps the file with the latest modification time; because of >=, a tie goes to the file
     * listed later. It returns null when the folder is missing or empty, since listFiles then
     * gives null or an empty array.
     */
    private static File newestIn(File folder) {
        File newest = null;
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (newest == null || files[i].lastModified() >= newest.lastModified()) newest = files[i];
        }
        return newest;
    }


    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared on the exact class of target.
     */
    private static float floatField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(target);
    }

    /**
     * Takes the second-to-last filter of the merged chain; for a chain of three filters that is
     * index 1, the slot the other tests check for VignetteGammaFilter.
     */
    private static VignetteGammaFilter gammaFilter(PotoCameraActivity activity) {
        List<GPUImageFilter> chain = previewChain(activity);
        return (VignetteGammaFilter) chain.get(chain.size() - 2);
    }

    /**
     * Sends down at the start point, a move at the midpoint 40 ms later and up at the end point 80
     * ms later, all sharing one down time. Equal points make a tap; for example, (300,1200) to
     * (300,300) makes an upward swipe with the move at (300,750).
     */
    private static void touch(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The capture button shows whole: neither cut by its row nor below the screen. */
    private static void assertShutterShown(PotoCameraActivity activity) {
        View shutter = activity.findViewById(R.id.dh);
        Rect shown = new Rect();
        // getGlobalVisibleRect is false when no part of the view shows, and a visible height
        // smaller than the full height means part of the view is clipped; both must pass.
        assertTrue(shutter.getGlobalVisibleRect(shown) && shown.height() == shutter.getHeight());
    }

    private static List<GPUImageFilter> previewChain(PotoCameraActivity activity) {
        GPUImageView view = activity.findViewById(R.id.c6);
        // The renderer's filter must be a FilterGroup, or the cast throws; getMergedFilters gives
        // the flattened list whose indexes the tests check.
        return ((FilterGroup) view.getGPUImage().getRenderer().getFilter()).getMergedFilters();
    }

    @Test
    public void thePreviewRunsTheCameraThroughSkinSmoothingAndGamma() {
        // Both permissions are granted up front, so the screen goes straight to the preview;
        // CameraHost.lastOpened hands back the camera instance the activity opened.
        PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        assertFalse(activity.isFinishing());
        Camera camera = CameraHost.lastOpened();
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        List<GPUImageFilter> chain = previewChain(activity);
        assertTrue(chain.get(0) instanceof SkinSmoothFilter);
        assertTrue(chain.get(1) instanceof VignetteGammaFilter);

        // the host's camera hands its first preview frame shortly after the preview starts
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.kv).getVisibility());
    }

    @Test
    public void refusingTheCameraPermissionClosesTheScreen() {
        // With nothing granted a dialog is shown; the tests call onRequestPermissionsResult
        // themselves because Robolectric does not answer permission requests, and the request code
        // passed is not checked.
        PotoCameraActivity activity = open(false).get();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantingTheCameraPermissionStartsThePreviewAndClosesTheExplanation() {
        PotoCameraActivity activity = open(false).get();
        // Granting on the shadow before the callback keeps the application's permission state in
        // line with the result passed in.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(CameraHost.lastOpened()).isPreviewing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCaptureIsSavedToTheAlbum() throws Exception {
        final PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        shoot(activity, R.id.qn);
        // The newest file in the Album_Manly folder of the public Pictures directory is taken to
        // be this capture.
        File taken = newestIn(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Manly"));
        assertTrue(taken.getName().startsWith("selfie"));
        Bitmap picture = BitmapFactory.decodeFile(taken.getPath());
        // the camera's 800x600 frame, turned upright by its EXIF rotation and cropped to the preview's shape
        assertEquals(800, picture.getHeight());

        // A second click on the view that shoot waited for saves the picture. The toast starts
        // with string b4, and its text after the first colon is read as a path; for example,
        // "saved:/x/y.jpg" yields "/x/y.jpg".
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
        // getNextStartedActivity returns the oldest started intent not yet read; toUri(0) includes
        // the intent's extras in its text, so the check finds "selfie" whether it sits in the data
        // or in an extra.
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.toUri(0).contains("selfie"));
    }

    @Test
    public void aCaptureForACallerReturnsItsPathOrIsRetaken() throws Exception {
        ActivityController<PotoCameraActivity> controller = open(true, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final PotoCameraActivity activity = controller.get();
        Uri output = activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot is written to the path from EXTRA_OUTPUT before the result screen appears.
        shoot(activity, R.id.c_);
        assertTrue(new File(output.getPath()).exists());

        // Clicking c_ goes back to a running preview: m5 is hidden, capture is over and l2 shows
        // again.
        activity.findViewById(R.id.c_).performClick();
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.m5).getVisibility());
        assertTrue(shadowOf(CameraHost.lastOpened()).isPreviewing());
        assertFalse(activity.isCapturing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.l2).getVisibility());

        Thread.sleep(600);
        shoot(activity, R.id.d7);
        // Clicking d7 finishes the screen with RESULT_OK and a result_path extra that names an
        // existing file.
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
        // A 64x48 JPEG is written into DCIM/Camera before the screen opens, so the drawable of
        // view g2 must be built from that file; its width of 64 is checked, and a click on g2
        // finishes the activity.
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

    @Test
    public void theControlsSetTheCameraAndThePreviewChain() throws Exception {
        PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        Camera camera = CameraHost.lastOpened();
        // Clicking km shows kn; clicking fw then sets the camera's flash to on and marks fw as
        // selected.
        activity.findViewById(R.id.km).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kn).getVisibility());
        activity.findViewById(R.id.fw).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        assertTrue(activity.findViewById(R.id.fw).isSelected());

        // the adjust slider: full brightness is gamma 0.5; the vignette toggle sets the mask
        ((SeekBar) activity.findViewById(R.id.ja)).setProgress(100);
        assertEquals(0.5f, floatField(gammaFilter(activity), "gamma"), 0.001f);
        activity.findViewById(R.id.nb).performClick();
        assertEquals(1f, floatField(gammaFilter(activity), "maskProgress"), 0f);

        // the beauty button opens its slider, which sets the skin smoothing
        activity.findViewById(R.id.b1).performClick();
        idle(300);
        PopSeekBar beauty = activity.findViewById(R.id.n0);
        // For a maximum of 100 this sets progress 25, and the skin smoothing parameter must read
        // 0.25 within 0.01.
        beauty.setProgress(beauty.getMax() / 4);
        assertEquals(0.25f, ((SkinSmoothFilter) previewChain(activity).get(0)).getParams(), 0.01f);

        // the ratio panel: square gives the light toolbars, 16:9 the dark ones
        GPUImageView preview = activity.findViewById(R.id.c6);
        // lr then kj gives ratio 1 and the light toolbars; nq gives 9/16, that is 0.5625, and the
        // dark ones.
        activity.findViewById(R.id.lr).performClick();
        activity.findViewById(R.id.kj).performClick();
        assertEquals(1f, preview.getRatio(), 0f);
        ThemeImageView back = activity.findViewById(R.id.au);
        assertTrue(back.isLight());
        activity.findViewById(R.id.nq).performClick();
        assertEquals(9 / 16f, preview.getRatio(), 0f);
        assertFalse(back.isLight());

        // a tap focuses on its spot with auto focus, then the earlier mode comes back
        activity.onBackPressed();
        activity.findViewById(R.id.km).performClick();
        View gestures = activity.findViewById(R.id.g6);
        touch(gestures, 300, 400, 300, 400);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());

        // a swipe up and the switch button flip between the two cameras
        int first = ShadowCamera.getLastOpenedCameraId();
        touch(gestures, 300, 1200, 300, 300);
        assertEquals(1 - first, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.p6).performClick();
        assertEquals(first, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theTimerCountsDownBeforeTheShotAndTheGridShootsOnATap() throws Exception {
        final PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        // After clicking qp and dh, 100 ms shows "3" in db while capturing with the toolbar
        // invisible. A further 3100 ms of looper time lets the count run out before the wait for
        // qn.
        activity.findViewById(R.id.qp).performClick();
        activity.findViewById(R.id.dh).performClick();
        idle(100);
        TextView countdown = activity.findViewById(R.id.db);
        assertEquals("3", countdown.getText().toString());
        assertTrue(activity.isCapturing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        idle(3100);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(R.id.qn) != null;
            }
        });

        // A second activity is opened so this check starts from a fresh screen: after clicking pv,
        // a tap on g6 alone starts a capture.
        final PotoCameraActivity second = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        second.findViewById(R.id.pv).performClick();
        touch(second.findViewById(R.id.g6), 300, 400, 300, 400);
        assertTrue(second.isCapturing());
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return second.findViewById(R.id.qn) != null;
            }
        });
    }

    @Test
    public void aTappedFilterRowAppliesThatFilterWithItsStrength() throws Exception {
        final PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        activity.findViewById(R.id.fo).performClick();
        idle(300);
        final RecyclerView list = activity.findViewById(R.id.lv);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The server's list must give three rows and row 1 must be laid out, or
                // findViewHolderForAdapterPosition returns null and the clicks below fail.
                return list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        FilterListFragment filters = (FilterListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bp);
        final MaterialsInfoEntity warm = ((BaseListAdapter<?, ?>) list.getAdapter()).getItem(1);
        assertEquals("Warm", warm.disPlayName);

        // the first tap downloads the filter, the next one applies it
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The download is finished only when the file exists and FileDownloader no longer reports
        // the URL as busy.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return MaterialsInfoEntity.getFile(activity, warm).exists() && !FileDownloader.isDownloading(warm.originalUrl);
            }
        });
        Thread.sleep(600);
        idle(100); // the download's rebind lays the list out again
        // The second tap on the now-downloaded row puts a LutFilter at index 1 of the chain and
        // makes it the fragment's current entity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return previewChain(activity).get(1) instanceof LutFilter;
            }
        });
        assertEquals(warm.uniqueID, filters.getCurrentEntity().uniqueID);

        PopSeekBar strength = activity.findViewById(R.id.oa);
        assertEquals(View.VISIBLE, strength.getVisibility());
        assertShutterShown(activity);
        // Half of the slider's range must give an intensity of 0.5; the field is looked up on
        // GPUImageLookupFilter because getDeclaredField on the LutFilter instance's own class
        // would not find it.
        strength.setProgress(strength.getMax() / 2);
        Field intensity = GPUImageLookupFilter.class.getDeclaredField("intensity");
        intensity.setAccessible(true);
        assertEquals(0.5f, intensity.getFloat(previewChain(activity).get(1)), 0.01f);

        // row 0 takes the filter off; with the panel closed, a swipe to the left steps to the next downloaded one
        Thread.sleep(600);
        // Row 0 puts VignetteGammaFilter back at index 1 and clears the current entity; after
        // back, a swipe on g6 from x 300 to x 20 must select Warm again.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return previewChain(activity).get(1) instanceof VignetteGammaFilter;
            }
        });
        assertEquals(null, filters.getCurrentEntity());
        activity.onBackPressed();
        touch(activity.findViewById(R.id.g6), 300, 200, 20, 200);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return previewChain(activity).get(1) instanceof LutFilter;
            }
        });
        assertEquals(warm.uniqueID, filters.getCurrentEntity().uniqueID);
        idle(500);
        assertShutterShown(activity);
        // Clicking fo again must reopen the strength slider.
        activity.findViewById(R.id.fo).performClick();
        assertEquals(View.VISIBLE, strength.getVisibility());

        // a shot with the filter is saved to the album
        shoot(activity, R.id.qn);
        activity.findViewById(R.id.qn).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(new File(toast.substring(toast.indexOf(':') + 1)).exists());
    }

    @Test
    public void aVipFilterOpensTheProScreenForAUserWhoIsNotPro() throws Exception {
        PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        activity.findViewById(R.id.fo).performClick();
        idle(300);
        final RecyclerView list = activity.findViewById(R.id.lv);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        ((BaseListAdapter<?, ?>) list.getAdapter()).getItem(2).isVip = 1;
        list.getAdapter().notifyDataSetChanged();
        idle(100);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoFilterCachedAndTheServerOutOfReachTheStripSaysSo() throws Exception {
        // This runs before open, so the filter list loads without the host; the wait needs one row
        // and dv not visible, and then dw must show.
        Host.tearDown();
        final PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        activity.findViewById(R.id.fo).performClick();
        idle(300);
        final RecyclerView list = activity.findViewById(R.id.lv);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() == 1 && activity.findViewById(R.id.dv).getVisibility() != View.VISIBLE;
            }
        });
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dw).getVisibility());
    }

    @Test
    public void aChosenPoseShowsOverThePreview() throws Exception {
        final PotoCameraActivity activity = open(false, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        // Clicking l2 must show bq, with five groups in lw and "Selfie" as the first.
        activity.findViewById(R.id.l2).performClick();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bq).getVisibility());
        final RecyclerView groups = activity.findViewById(R.id.lw);
        assertEquals(5, groups.getAdapter().getItemCount());
        assertEquals("Selfie", ((TextView) groups.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        // the "Couple" tab brings its first pose to the middle of the carousel, and the shutter takes it
        final DiscreteScrollView poses = activity.findViewById(R.id.lu);
        // Tapping group 1 scrolls the lu carousel; the wait needs it settled at item 2 so that the
        // click on rz picks that pose. The image in hq must then equal assets pose/couple1.png
        // pixel for pixel.
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return poses.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && poses.getCurrentItem() == 2;
            }
        });
        activity.findViewById(R.id.rz).performClick();
        idle(300);
        ImageView pose = activity.findViewById(R.id.hq);
        assertEquals(View.VISIBLE, pose.getVisibility());
        Bitmap shown = ((BitmapDrawable) pose.getDrawable()).getBitmap();
        Bitmap couple = BitmapFactory.decodeStream(activity.getAssets().open("pose/couple1.png"));
        assertTrue(shown.sameAs(couple));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
