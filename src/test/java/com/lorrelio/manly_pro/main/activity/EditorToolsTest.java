/*
 * Exercises the editor's face and body tools in MainActivity. Each test opens a 400×600 photo
 * through MainActivityTest's helpers, clicks a menu and then a tool button, and drives the tool
 * through its slider, brushListener callbacks, touches or clean calls. Results are read from
 * stickerController's GlQueneEvent list: the current event's type, its values (through reflection
 * where fields are private) and its undo count. The tests also check whether undoButton and
 * redoButton are selected. The stretch and cleaner tests also save the photo and check the saved
 * bitmap's size.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alphatech.ManlyAndroid.R;
import com.caldalix.dlib.ESInpaintNode;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.main.fragment.SeekBarFragment;
import com.lorrelio.manly_pro.main.fragment.SeekBarFragment2;

import cn.beltevo.slamtexture.waaaaahhh.event.BrushEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ClearMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.CleanerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.FaceLiteEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.FaceLiteLevel;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.MuscleEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.PouchEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ReshapeEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StretchEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.TeethAutoEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.FaceLiteVertexProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.model.PointWapper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The face and body tools, each from its menu button on a made photo with the stand-in's face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    /**
     * The tool button is clicked after its menu, and MainActivityTest.settle runs before the test
     * reads any state.
     */
    private static MainActivity openTool(int menu, int button) throws Exception {
        MainActivity activity = MainActivityTest.open(MainActivityTest.photo(400, 600));
        activity.findViewById(menu).performClick();
        activity.findViewById(button).performClick();
        MainActivityTest.settle(activity);
        return activity;
    }

    /** A drag of the slider to that progress, as the user makes it. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone reports a change with fromUser false, and not at all if the value is
        // unchanged. So the listener is also called with fromUser true, as for a finger, and the
        // idle then runs what it posted.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static List<FaceLiteVertexProxy> faceVertices(FaceLiteEvent event) throws Exception {
        // The list is private, so reflection reads it; Field.get hands back the event's own list,
        // so later reads see later edits.
        Field field = FaceLiteEvent.class.getDeclaredField("mFaceVertexList");
        field.setAccessible(true);
        return (List<FaceLiteVertexProxy>) field.get(event);
    }

    private static float muscleField(MuscleEvent.Muscle muscle, String name) throws Exception {
        // Reads a private float by field name; a wrong name throws NoSuchFieldException.
        Field field = MuscleEvent.Muscle.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(muscle);
    }

    @Test
    public void faceSliderReshapesThatFeatureAndResetRestoresIt() throws Exception {
        MainActivity activity = openTool(R.id.pi, R.id.b8);
        FaceLiteEvent event = (FaceLiteEvent) activity.stickerController.getCurrentEvent();
        activity.findViewById(R.id.rn).performClick();
        SeekBar slider = activity.panel(SeekBarFragment.class).getView().findViewById(R.id.gd);
        drag(slider, 150);
        // Two drags of one slider, 150 then 170; the assertions below expect a single undo step
        // that holds the last value.
        drag(slider, 170);

        FaceLiteLevel level = event.getRedoUndoProxy().peek();
        assertEquals(FaceLiteLevel.MODE.FACE_JAW, level.getMode());
        // 170 on a bar whose reset position is 100 must give a jaw value of 0.7.
        assertEquals(0.7f, level.getValue(), 1e-6);
        assertEquals(1, event.getRedoUndoAnnouncer().undoCount());
        // Cloned so the later comparisons use this moment's values even if undo and redo change
        // the array in place.
        float[] jaw = faceVertices(event).get(0).vertices.clone();
        assertTrue(activity.undoButton.isSelected());

        activity.undoButton.performClick();
        float[] undone = faceVertices(event).get(0).vertices.clone();
        // Undo must change the vertices, and redo must bring back exactly the jaw values within
        // 1e-6.
        assertFalse(Arrays.equals(jaw, undone));
        activity.redoButton.performClick();
        assertArrayEquals(jaw, faceVertices(event).get(0).vertices, 1e-6f);

        // bs resets: the slider goes back to 100, no step is left to undo and the vertices match
        // the undone state.
        activity.findViewById(R.id.bs).performClick();
        assertEquals(100, slider.getProgress());
        assertEquals(0, event.getRedoUndoAnnouncer().undoCount());
        assertArrayEquals(undone, faceVertices(event).get(0).vertices, 1e-6f);
    }

    @Test
    public void beautySmoothsByBrushAndFindsEyeBagsAndTeeth() throws Exception {
        MainActivity activity = openTool(R.id.p9, R.id.fc);
        assertEquals(View.VISIBLE, activity.touchView.getVisibility());
        // 30 on the intensity bar, set before any stroke, must reach the brush event as 0.3.
        drag((SeekBar) activity.intensitySeekBar.findViewById(R.id.ay), 30);
        // Two cleared points followed by a changed point make one stroke, the same sequence the
        // stroke helper below sends.
        activity.brushListener.onPointCleared(0.4f, 0.5f);
        activity.brushListener.onPointCleared(0.5f, 0.5f);
        activity.brushListener.onPointChanged(0.5f, 0.5f);
        BrushEvent brush = (BrushEvent) activity.stickerController.getCurrentEvent();
        assertEquals(5, brush.getCurrentPath().getKind());
        assertEquals(1, brush.getRedoUndoAnnouncer().undoCount());
        Field strength = BrushEvent.class.getDeclaredField("mCurrentFilterProgress");
        strength.setAccessible(true);
        assertEquals("the bar set before the first stroke", 0.3f, strength.getFloat(brush), 1e-6);

        // With the eraser on, the next stroke becomes a ClearMaskEvent with its own single undo
        // step.
        activity.setEraserActive(true);
        activity.brushListener.onPointCleared(0.45f, 0.5f);
        assertTrue(activity.stickerController.getCurrentEvent() instanceof ClearMaskEvent);
        assertEquals(1, activity.stickerController.getCurrentEvent().getRedoUndoAnnouncer().undoCount());

        activity.findViewById(R.id.nu).performClick();
        GlQueneEvent pouch = activity.stickerController.getCurrentEvent();
        assertTrue(pouch instanceof PouchEvent);
        activity.findViewById(R.id.nu).performClick();
        assertSame(pouch, activity.stickerController.getCurrentEvent());
        // Three events: the brush, the clear mask and one eye-bag event, so the second nu click
        // added none.
        assertEquals(3, activity.stickerController.getEvents().size());
        // Undo removes the eye-bag event from the list itself, not just a step inside it.
        activity.undoButton.performClick();
        assertFalse(activity.stickerController.getEvents().contains(pouch));
        activity.findViewById(R.id.nw).performClick();
        // nw must make a TeethAutoEvent the current event.
        assertTrue(activity.stickerController.getCurrentEvent() instanceof TeethAutoEvent);
        assertTrue(activity.undoButton.isSelected());
        // the new edit ends what could be redone; eye bags again take the eye-bag event on the photo, and one undo takes it off
        assertFalse(activity.redoButton.isSelected());
        activity.findViewById(R.id.nu).performClick();
        pouch = activity.stickerController.getCurrentEvent();
        activity.findViewById(R.id.nw).performClick();
        activity.findViewById(R.id.nu).performClick();
        activity.undoButton.performClick();
        assertFalse(activity.stickerController.getEvents().contains(pouch));
    }

    @Test
    public void musclePinsTheCircleAndTakesItsStrength() throws Exception {
        MainActivity activity = openTool(R.id.pi, R.id.b9);
        assertEquals(View.VISIBLE, activity.expandView.getVisibility());
        // d7 pins the circle: the pinned muscle takes expandView's radius at that moment.
        activity.findViewById(R.id.d7).performClick();
        MuscleEvent muscle = (MuscleEvent) activity.stickerController.getCurrentEvent();
        @SuppressWarnings("unchecked")
        MuscleEvent.Muscle pinned = ((RedoUndoProxy<MuscleEvent.Muscle>) muscle.getRedoUndoAnnouncer()).peek();
        assertEquals(activity.expandView.getCircleRadius(), muscleField(pinned, "radius"), 1e-6);

        SeekBar strength = activity.panel(SeekBarFragment2.class).getView().findViewById(R.id.jy);
        drag(strength, 0);
        // The frame renderer's pending tasks are run before the field is read, so the read sees
        // the new strength.
        activity.stickerController.frameRenderer.runPendingTasks();
        // Slider 0 gives strength −1 and the slider's max gives +1.
        assertEquals(-1f, muscleField(pinned, "strength"), 1e-6);
        drag(strength, strength.getMax());
        activity.stickerController.frameRenderer.runPendingTasks();
        assertEquals(1f, muscleField(pinned, "strength"), 1e-6);

        // c7 drops the pinned step, leaving nothing to undo and undo no longer selected.
        activity.findViewById(R.id.c7).performClick();
        assertEquals(0, muscle.getRedoUndoAnnouncer().undoCount());
        assertFalse(activity.undoButton.isSelected());
    }

    @Test
    public void stretchBandMakesThePhotoTaller() throws Exception {
        MainActivity activity = openTool(R.id.p9, R.id.f8);
        // Both views are laid out to 400×600 so the band's share is measured against the photo's
        // size.
        activity.ratioLayout.layout(0, 0, 400, 600);
        activity.stretchView.layout(0, 0, 400, 600);
        SeekBar slider = activity.panel(SeekBarFragment.class).getView().findViewById(R.id.gd);
        drag(slider, 150);

        StretchEvent event = (StretchEvent) activity.stickerController.getCurrentEvent();
        StretchEvent.Stretch stretch = event.getRedoUndoProxy().peek();
        // The width stays 400; only the height grows.
        assertEquals(400f, stretch.getWidth(), 1e-3);
        // the band was placed at the view's first layout, 109 px high, where a quarter of the
        // middle 80% is below the 30 px minimum: half of those 30 px again adds 15/109 of the height
        assertEquals(600 + 600 * 15f / 109, stretch.getHeight(), 1);
        // 200 doubles the added share to 30/109, 600 + 600·30/109 ≈ 765.1, and the second drag
        // adds no undo step.
        drag(slider, 200);
        assertEquals(1, event.getRedoUndoAnnouncer().undoCount());
        assertEquals(600 + 600 * 30f / 109, event.getRedoUndoProxy().peek().getHeight(), 1);

        activity.undoButton.performClick();
        assertEquals(0, event.getRedoUndoAnnouncer().undoCount());
        // After the undo, 150 again gives 682.6.
        drag(slider, 150);
        // a second band stretches the photo as the first left it: 682.6 high, 15/109 more
        activity.findViewById(R.id.ns).performClick();
        shadowOf(getMainLooper()).idle();
        drag(slider, 150);
        // a later visit's band builds on the 776.5 in the same event
        activity.findViewById(R.id.fd).performClick();
        activity.findViewById(R.id.f8).performClick();
        shadowOf(getMainLooper()).idle();
        // The third band works on 776.5: 776.5 × 124/109 ≈ 883.4, which is why the saved bitmap
        // has 883 rows.
        drag((SeekBar) activity.panel(SeekBarFragment.class).getView().findViewById(R.id.gd), 150);
        // The revisit reuses the same StretchEvent instead of adding a new one.
        assertSame(event, activity.stickerController.getCurrentEvent());
        Bitmap saved = BitmapFactory.decodeFile(MainActivityTest.save(activity).getPath());
        assertEquals(400, saved.getWidth());
        assertEquals(883, saved.getHeight());
    }

    @Test
    public void reshapePushesTheMeshAndRestoreModePullsItBack() throws Exception {
        MainActivity activity = openTool(R.id.p9, R.id.fd);
        ReshapeEvent event = (ReshapeEvent) activity.stickerController.getCurrentEvent();
        int base = event.getRedoUndoAnnouncer().undoCount();
        assertEquals(0, base); // the mesh the tool opens on is no step to undo
        // a finger in the middle of the face frame: the tool gets it, not the frame above it
        float[] face = activity.beardFrameView.getPointArray();
        // The middle of the face frame, taking x from entries 0 and 4 and y from entries 1 and 3
        // of the point array.
        float x = (face[0] + face[4]) / 2, y = (face[1] + face[3]) / 2;
        long t = SystemClock.uptimeMillis();
        // Down, move and up within 100 ms, a drag 10 px right and 5 px down. It is sent through
        // ratioLayout so the touch takes the layout's normal dispatch path.
        activity.ratioLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 5, y, 0));
        activity.ratioLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 5, y + 5, 0));
        activity.ratioLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 5, y + 5, 0));
        shadowOf(getMainLooper()).idle();
        // One push is one undo step, and j8 must be visible after it.
        assertEquals(base + 1, event.getRedoUndoAnnouncer().undoCount());
        assertTrue(activity.undoButton.isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.j8).getVisibility());

        // With the eraser on, the next stroke pulls the mesh back as its own step.
        activity.onEraserToggle(true);
        stroke(activity, 0.5f);
        assertEquals(base + 2, event.getRedoUndoAnnouncer().undoCount());
        activity.undoButton.performClick();
        assertEquals(base + 1, event.getRedoUndoAnnouncer().undoCount());
        // With the pull undone, an ol click must show j1 again and hide j8.
        activity.findViewById(R.id.ol).performClick();
        assertEquals("no stroke left: the size tabs again", View.VISIBLE, activity.findViewById(R.id.j1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.j8).getVisibility());
    }

    @Test
    public void reshapeRestoreModeTakesTheSameShareOfEachGapBack() throws Exception {
        MainActivity activity = openTool(R.id.p9, R.id.fd);
        ReshapeEvent event = (ReshapeEvent) activity.stickerController.getCurrentEvent();
        // A non-square ratio scales x and y differently, which is where an uneven pull back would
        // show.
        assertTrue("a photo that is not square", activity.ratioLayout.getRatio() != 1);
        activity.brushListener.onPointCleared(0.45f, 0.45f);
        activity.brushListener.onPointCleared(0.5f, 0.5f);
        activity.brushListener.onPointChanged(0.5f, 0.5f);
        // the mesh point the push moved furthest
        PointWapper pushed = event.getOffscreenArrayPair().getPointAt(1, 1);
        // Rows and columns start at 1, so the mesh's first row and first column are skipped.
        for (int i = 1; i < event.getOffscreenArrayPair().getRows(); i++) {
            for (int j = 1; j < event.getOffscreenArrayPair().getCols(); j++) {
                PointWapper at = event.getOffscreenArrayPair().getPointAt(i, j);
                // The largest vertical move wins; on a tie the earlier point stays.
                if (Math.abs(at.getPoint().y - at.getSource().y) > Math.abs(pushed.getPoint().y - pushed.getSource().y)) {
                    pushed = at;
                }
            }
        }
        // Gaps before the pull. pushed is the live mesh point, so reading it again after the pull
        // gives its new position.
        float gapX = pushed.getPoint().x - pushed.getSource().x, gapY = pushed.getPoint().y - pushed.getSource().y;

        activity.onEraserToggle(true);
        // Two cleared points at one spot pull back without the finger moving.
        activity.brushListener.onPointCleared(0.5f, 0.5f);
        activity.brushListener.onPointCleared(0.5f, 0.5f);
        // the pull takes the point the same share of the way home on both axes
        assertEquals((pushed.getPoint().x - pushed.getSource().x) / gapX,
                (pushed.getPoint().y - pushed.getSource().y) / gapY, 1e-3);
    }

    private static void stroke(MainActivity activity, float y) {
        // A stroke from x 0.45 to 0.5 at the given height, then an idle so the posted work runs.
        activity.brushListener.onPointCleared(0.45f, y);
        activity.brushListener.onPointCleared(0.5f, y);
        activity.brushListener.onPointChanged(0.5f, y);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void cleanerMarksTheTouchedSpotInImagePixels() throws Exception {
        MainActivity activity = MainActivityTest.open(MainActivityTest.photo(400, 600));
        activity.findViewById(R.id.pn).performClick();
        // Item 1 of the dd list is tapped before the cleaner opens; the later coordinates and save
        // size assume the 1:1 crop it gives.
        ListTaps.tap((RecyclerView) activity.findViewById(R.id.dd), 1);
        activity.findViewById(R.id.p9).performClick();
        activity.findViewById(R.id.fi).performClick();
        assertEquals(View.VISIBLE, activity.touchView.getVisibility());
        List<GlQueneEvent> events = activity.stickerController.getEvents();
        // Opening the cleaner adds no CleanerEvent until the first touch.
        assertFalse("an untouched cleaner is no edit", events.get(events.size() - 1) instanceof CleanerEvent);
        activity.clean(0.25f, 0.75f);

        GlQueneEvent event = activity.stickerController.getEvents().get(activity.stickerController.getEvents().size() - 1);
        assertTrue(event instanceof CleanerEvent);
        ESInpaintNode node = activity.cleanerNodes.get(0);
        // 0.25 across the 400 px width is x 100.
        assertEquals(100f, node.getPointFX(), 0.5);
        assertEquals(400f, node.getPointFY(), 0.5); // a quarter down the 1:1 crop (rows 100..500), counted from the bottom
        // Radius 12 at zoom 1, the base the zoomed check halves.
        assertEquals(12f, node.getRadio(), 1e-3);
        assertEquals(1, event.getRedoUndoAnnouncer().undoCount());

        // zoomed in twice, the same touch marks a circle half as large
        activity.zoomLayout.zoomTo(2f, new PointF(0.5f, 0.5f));
        activity.clean(0.25f, 0.75f);
        assertEquals(6f, activity.cleanerNodes.get(1).getRadio(), 1e-3);
        // The second spot is a second step in the same event, not a new event.
        assertEquals(2, event.getRedoUndoAnnouncer().undoCount());

        // undo takes the last spot off what the save gets, and the next spot doesn't bring it back
        activity.undoButton.performClick();
        // Writing the event to a Parcel and reading it back gives a separate copy, which must list
        // one node after the undo.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(event, 0);
        parcel.setDataPosition(0);
        CleanerEvent saved = parcel.readParcelable(CleanerEvent.class.getClassLoader());
        assertEquals(1, saved.getNodeList(activity.photoBitmap).size());
        activity.clean(0.5f, 0.5f);
        // Two nodes, not three: the undone one stays off.
        assertEquals(2, activity.cleanerNodes.size());
        // a later visit adds its spot to the photo's one cleaner event
        activity.findViewById(R.id.fd).performClick();
        activity.findViewById(R.id.fi).performClick();
        activity.clean(0.75f, 0.25f);
        // Three steps: two spots, minus one undone, plus the 0.5 spot, plus this revisit's spot.
        assertEquals(3, event.getRedoUndoAnnouncer().undoCount());

        // the save inpaints the circles into the photo, cropped 1:1 as before the cleaner (the crop is laid out in the
        // view's pixels, so its height may be a pixel off)
        Bitmap photo = BitmapFactory.decodeFile(MainActivityTest.save(activity).getPath());
        assertEquals(400, photo.getWidth());
        assertEquals(400f, photo.getHeight(), 1f);
    }

    @Test
    public void enlargePinsTheCircleOnTheFirstStrength() throws Exception {
        // fj opens a strength slider whose circle is pinned at the first change.
        MainActivity activity = openTool(R.id.p9, R.id.fj);
        SeekBar strength = activity.panel(SeekBarFragment2.class).getView().findViewById(R.id.jy);
        drag(strength, 150);
        // Two drags, 150 then 175, must make one undo step.
        drag(strength, 175);
        MuscleEvent muscle = (MuscleEvent) activity.stickerController.getCurrentEvent();
        // The current event must be the same instance the activity keeps in muscleEvent.
        assertSame(activity.muscleEvent, muscle);
        assertEquals(1, muscle.getRedoUndoAnnouncer().undoCount());
    }
}
