/*
 * Drives MainActivity end to end under Robolectric with native graphics, starting from a generated
 * photo. photo writes a one-colour PNG to the cache directory. open starts the editor the way a
 * calling Activity would, through startWithType, and builds MainActivity from the captured intent.
 * settle drains the editor's executor and the main looper, so loading, face detection and their
 * callbacks are done before anything is asserted. Tests then click views by id and read the
 * activity's fields directly, and save and runSaveService carry a save through TempSaverService by
 * hand.
 */
package com.lorrelio.manly_pro.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.caldalix.dlib.FaceDet;
import com.caldalix.dlib.VisionDetRet;
import com.lorrelio.manly_pro.common.FaceDetector;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.BeautyFragment;
import com.lorrelio.manly_pro.main.fragment.CropFragment;
import com.lorrelio.manly_pro.main.fragment.EditMenuFragment;
import com.lorrelio.manly_pro.main.fragment.EraserFragment;
import com.lorrelio.manly_pro.main.fragment.FaceEditFragment;
import com.lorrelio.manly_pro.main.fragment.FeatureButtonsFragment;
import com.lorrelio.manly_pro.main.fragment.PanelFragment;
import com.lorrelio.manly_pro.main.fragment.RotateFragment;
import com.lorrelio.manly_pro.main.fragment.SeekBarFragment;
import com.lorrelio.manly_pro.main.fragment.SeekBarFragment2;
import com.lorrelio.manly_pro.main.fragment.TitleFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.DoubleListFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.FilterFragment;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialsFragment;
import com.lorrelio.manly_pro.main.service.TempSaverService;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.alphatech.ManlyAndroid.R;

import cn.beltevo.slamtexture.waaaaahhh.event.ColorLensEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.MuscleEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The editor as the home screen opens it: a made photo through MainActivity.startWithType. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Resets the two statics that tests replace or set, because a static outlives the test that
     * changed it, and a detector swapped in by one test would otherwise serve the next.
     */
    @After
    public void tearDown() {
        FaceDetector.detector = null;
        MainActivity.beardSelectActive = false;
    }

    /**
     * The whole image is one colour, so after a save any difference between two pixels must come
     * from something the editor drew. The file name is fixed, so each call overwrites the last
     * photo, and tests that need a second file rename the result.
     */
    static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 160, 140));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    static MainActivity open(File photo) throws Exception {
        // Puts a value under ANDROID_ID in the shadow secure settings before the editor starts, so
        // editor code that reads it gets a set string.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startWithType(home, photo.getPath(), 5588);
        // The plain Activity only acts as caller: Robolectric records the intent startWithType
        // sends instead of launching it, and building MainActivity from that intent gives it
        // exactly those extras, the photo path included.
        Intent intent = shadowOf(home).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup() returns while the photo's loading and face detection are still queued, so settle
        // runs them before the caller looks at the activity.
        settle(activity);
        return activity;
    }

    /** Runs the editor's background work and what it posts back, until both are done. */
    static void settle(MainActivity activity) throws Exception {
        // Each round submits an empty task and blocks on get(), which returns once the executor
        // reaches that task. It then advances the paused main looper by 100 ms so posted and
        // short-delayed messages run. Four rounds cover chains where a main-thread callback hands
        // more work back to the executor.
        for (int i = 0; i < 4; i++) {
            activity.executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void opensThePhotoAndFramesTheFace() throws Exception {
        MainActivity activity = open(photo(400, 600));

        assertEquals(400 / 600.0, activity.ratioLayout.getRatio(), 1e-6);
        assertEquals(400, activity.lastPhotoWidth);
        // With the detector left null, the detection still reports one face on this plain photo,
        // and the editor puts exactly one beard frame on it, the one held in beardFrameView.
        assertTrue(activity.hasDetectedFaces);
        assertEquals(1, activity.faceDetList.size());
        assertEquals(1, activity.findFrames().size());
        assertSame(activity.findFrames().get(0), activity.beardFrameView);
        float[] frame = activity.beardFrameView.getPointArray();
        float[] face = activity.faceDetList.get(0).getFloats();
        // Face points are fractions of the picture, while frame points are pixels of ratioLayout;
        // a fraction of 0.25 on a layout 320 px wide must land at 80 px, within 1 px. Index 7 is
        // the fourth point's y, which must lie below the first point's y at index 1.
        assertEquals(face[0] * activity.ratioLayout.getWidth(), frame[0], 1);
        assertEquals(face[7] * activity.ratioLayout.getHeight(), frame[7], 1);
        assertTrue(frame[7] > frame[1]);
        assertEquals(View.GONE, activity.frameContainer.getVisibility());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void opensThePhotoWhenNoFaceIsFound() throws Exception {
        // detect always returns an empty list, which sends the editor down its no-face branch.
        FaceDetector.detector = new FaceDet(null) {
            @Override
            public List<VisionDetRet> detect(String path) {
                return Collections.emptyList();
            }
        };
        MainActivity activity = open(photo(300, 300));

        // A 300 by 300 photo gives ratio 300 / 300 = 1.0. hasDetectedFaces is true even with an
        // empty list, so it marks that detection finished, not that a face was found.
        assertEquals(1.0, activity.ratioLayout.getRatio(), 1e-6);
        assertTrue(activity.hasDetectedFaces);
        assertTrue(activity.faceDetList.isEmpty());
        assertTrue(activity.findFrames().isEmpty());
        assertEquals(View.VISIBLE, activity.frameContainer.getVisibility());
    }

    @Test
    public void eachMenuButtonOpensItsTool() throws Exception {
        MainActivity activity = open(photo(400, 600));
        // Each row pairs a button id with the fragment class that panel must return after that
        // button is clicked. The retouch rows are buttons of the menu that p9 brings up.
        Object[][] stickers = {
                {R.id.b6, DoubleListFragment.class}, {R.id.bf, DoubleListFragment.class}, {R.id.bb, MaterialsFragment.class},
                {R.id.b9, PanelFragment.class}, {R.id.b_, DoubleListFragment.class}, {R.id.b8, FaceEditFragment.class},
                {R.id.ba, FilterFragment.class}};
        Object[][] retouch = {
                {R.id.fc, BeautyFragment.class}, {R.id.f8, SeekBarFragment.class}, {R.id.fd, EraserFragment.class},
                {R.id.fi, TitleFragment.class}, {R.id.fj, SeekBarFragment2.class}, {R.id.fh, ContourFragment.class},
                {R.id.f9, ContourFragment.class}, {R.id.fe, MaterialsFragment.class}, {R.id.f7, DoubleListFragment.class}};
        clickAll(activity, stickers);
        // p9 swaps the editor_menu container to FeatureButtonsFragment; pn and pa then open crop
        // and rotate, and pi swaps back to EditMenuFragment.
        activity.findViewById(R.id.p9).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.editor_menu) instanceof FeatureButtonsFragment);
        clickAll(activity, retouch);
        activity.findViewById(R.id.pn).performClick();
        assertNotNull(activity.panel(CropFragment.class));
        activity.findViewById(R.id.pa).performClick();
        assertNotNull(activity.panel(RotateFragment.class));
        activity.findViewById(R.id.pi).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.editor_menu) instanceof EditMenuFragment);
    }

    @SuppressWarnings("unchecked")
    private static void clickAll(MainActivity activity, Object[][] buttons) throws Exception {
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            // Settling after every click lets the fragment transaction and any loading the panel
            // starts finish before the panel is looked up.
            settle(activity);
            // The message names the expected class and the button's resource entry name, so a
            // failure points at the row that broke.
            assertNotNull(button[1] + " for " + ResUtil.getResources().getResourceEntryName((Integer) button[0]),
                    activity.panel((Class<? extends Fragment>) button[1]));
        }
    }

    @Test
    public void undoAndRedoFollowAnEdit() throws Exception {
        MainActivity activity = open(photo(400, 600));
        activity.findViewById(R.id.b9).performClick();
        activity.findViewById(R.id.d7).performClick();
        // After b9 and d7, onFloatReceive(0.5f) records one undo step on the current event, a
        // MuscleEvent. Each idle() runs what the click posted before the button states, which
        // follow whether a step can be taken, are read.
        activity.onFloatReceive(0.5f);
        shadowOf(getMainLooper()).idle();
        MuscleEvent muscle = (MuscleEvent) activity.stickerController.getCurrentEvent();
        assertEquals(1, muscle.getRedoUndoAnnouncer().undoCount());
        assertTrue(activity.undoButton.isSelected());
        assertFalse(activity.redoButton.isSelected());

        activity.undoButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, muscle.getRedoUndoAnnouncer().undoCount());
        assertFalse(activity.undoButton.isSelected());
        assertTrue(activity.redoButton.isSelected());

        activity.redoButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, muscle.getRedoUndoAnnouncer().undoCount());
        assertTrue(activity.undoButton.isSelected());
        assertFalse(activity.redoButton.isSelected());
    }

    @Test
    public void undoButtonsFollowTheLeftLensThroughItsListener() throws Exception {
        MainActivity activity = open(photo(400, 600));
        // photo always writes photo.png, so it is renamed to lens.png to keep it from being
        // overwritten.
        File lens = new File(activity.getCacheDir(), "lens.png");
        assertTrue(photo(64, 64).renameTo(lens));
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        entity.type = "ColorLens";
        activity.findViewById(R.id.b_).performClick();
        // With type "ColorLens" and the lens tool opened via b_, applyMaterial makes leftColorLens
        // the current event and puts colorlensView inside ratioLayout. No stroke has been drawn
        // yet, so undo starts unselected.
        activity.applyMaterial(entity, lens, false, new int[]{0, 0});
        settle(activity);
        ColorLensEvent left = (ColorLensEvent) activity.stickerController.getCurrentEvent();
        assertSame(activity.leftColorLens, left);
        assertSame(activity.ratioLayout, activity.colorlensView.getParent());
        assertFalse(activity.undoButton.isSelected());

        // newPath records one stroke straight on the event, not through touch, so the undo button
        // can only light up through the activity's listener on the left lens.
        left.newPath(0.05f, new PointF(0.3f, 0.4f), new ArrayList<>(Collections.singletonList(new PointF(0.3f, 0.4f))));
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.undoButton.isSelected());
        activity.undoButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.undoButton.isSelected());
        assertTrue(activity.redoButton.isSelected());

        // another tool hides the lens view, which would take its touches; the lens tool shows it again
        activity.findViewById(R.id.p9).performClick();
        activity.findViewById(R.id.fd).performClick();
        assertEquals(View.GONE, activity.colorlensView.getVisibility());
        activity.findViewById(R.id.pi).performClick();
        activity.findViewById(R.id.b_).performClick();
        assertEquals(View.VISIBLE, activity.colorlensView.getVisibility());
    }

    /** Saves through the service and returns the newest photo in the album. */
    static File save(MainActivity activity) throws Exception {
        // Robolectric records a started service without running it, so the intent is checked and
        // its work run by hand, then idled and settled for what the result triggers in the
        // activity. Exactly one file must be in the album afterwards.
        activity.findViewById(R.id.editor_save).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TempSaverService.class.getName(), intent.getComponent().getClassName());
        runSaveService(intent);
        shadowOf(getMainLooper()).idle();
        settle(activity);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Manly").listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    /** Runs the save service's work for the intent on its worker thread, as the IntentService runs it. */
    public static void runSaveService(final Intent intent) throws Exception {
        // create() runs only onCreate. onHandleIntent is protected and declared on the superclass,
        // so it is fetched from there and made accessible.
        final TempSaverService service = Robolectric.buildService(TempSaverService.class, intent).create().get();
        final Method handle = TempSaverService.class.getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // join() waits for the worker, while anything the service posts to the main looper stays
        // queued until the caller idles it. Reflection errors are rethrown unchecked because
        // Runnable.run cannot throw checked exceptions.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        worker.start();
        worker.join();
    }

    @Test
    public void saveWritesThePhotoToTheAlbumWithTheWatermarkForFreeUsers() throws Exception {
        MainActivity activity = open(photo(400, 600));
        activity.markEdited();
        Bitmap saved = BitmapFactory.decodeFile(save(activity).getPath());

        assertEquals(400, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // The source is one colour, so the pixels near the top-left and bottom-right corners
        // differ only if the save drew something near one of them; (398, 598) is two pixels in
        // from the far corner of 400 by 600.
        assertNotEquals(saved.getPixel(10, 10), saved.getPixel(398, 598));
        assertFalse(activity.unsaved);
    }

    @Test
    public void saveLeavesOutTheWatermarkForProUsers() throws Exception {
        // HONOR is set to true before the editor opens, and then the two corner pixels of the
        // saved photo must be equal.
        ResUtil.getPrefs("setting").edit().putBoolean("HONOR", true).commit();
        MainActivity activity = open(photo(400, 600));
        Bitmap saved = BitmapFactory.decodeFile(save(activity).getPath());

        assertEquals(saved.getPixel(10, 10), saved.getPixel(398, 598));
    }

    @Test
    public void aFailedSaveTakesTheLoadingAwayAndSaysSo() throws Exception {
        File photo = photo(400, 600);
        MainActivity activity = open(photo);
        // Deleting the source after the editor has loaded it leaves the service without its input.
        // The loading view must stay up from the click until the failure comes back.
        assertTrue(photo.delete());
        activity.findViewById(R.id.editor_save).performClick();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        runSaveService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(getMainLooper()).idle();

        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(activity.getString(R.string.editor_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesWithoutChangesAndAsksWithThem() throws Exception {
        MainActivity clean = open(photo(400, 600));
        clean.findViewById(R.id.editor_back).performClick();
        assertTrue(clean.isFinishing());

        // After b9 and d7 the editor counts as edited, so back shows a confirm dialog instead of
        // finishing and raises KEY_COUNT_EDIT_CONFIRM from 0 to 1. Only the positive button then
        // finishes.
        MainActivity edited = open(photo(400, 600));
        edited.findViewById(R.id.b9).performClick();
        edited.findViewById(R.id.d7).performClick();
        edited.findViewById(R.id.editor_back).performClick();
        assertFalse(edited.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ResUtil.getPrefs("setting").getInt(MainActivity.KEY_COUNT_EDIT_CONFIRM, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(edited.isFinishing());
    }
}
