/*
 * Drives the editor's whole-photo tools end to end under Robolectric with native graphics. Each
 * test opens the editor on a made 400x600 photo, taps one tool's menu button, and works the tool
 * through list taps and seek-bar drags. The checks then read the state the edit leaves in
 * stickerController: its current event, its event list, and the TransformHelper or FrameRenderer
 * that follow it. Undo and redo are run after that, and for some tools the save intent is checked
 * too. The helpers keep the order every test relies on: open settles the activity before anything
 * is tapped, and drag goes through the bar's own listener.
 */
package com.lorrelio.manly_pro.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.main.fragment.RotateFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.AdjustToken;
import cn.beltevo.slamtexture.waaaaahhh.event.CenterFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.FilterToken;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.LineFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.RCToken;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The whole-photo tools (filter, crop, rotate, adjust, focus), each from its menu button on a made photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WholePhotoToolsTest {

    /**
     * Builds and settles the activity on a 400x600 photo, then clicks the given button. It settles
     * again afterwards so the opened panel's views can be found by id before the test touches
     * them.
     */
    private static MainActivity open(int button) throws Exception {
        MainActivity activity = MainActivityTest.open(MainActivityTest.photo(400, 600));
        activity.findViewById(button).performClick();
        MainActivityTest.settle(activity);
        return activity;
    }

    /**
     * Returns the event the sticker controller treats as current; the tests cast it to the token
     * type the opened tool is expected to make.
     */
    private static GlQueneEvent current(MainActivity activity) {
        return activity.stickerController.getCurrentEvent();
    }

    /**
     * Sets the bar, then calls its registered listener with fromUser true, so the handler sees the
     * change as a user's drag. A progress of 30 is read back as 0.3 by the filter and adjust
     * checks.
     */
    private static void drag(MainActivity activity, int progress) {
        SeekBar bar = (SeekBar) activity.intensitySeekBar.findViewById(R.id.ay);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * Makes a filter entity with the given id and copies a bundled filter asset to the file where
     * its download would land, so tapping its row applies it without any network.
     */
    private static MaterialsInfoEntity filter(MainActivity activity, int id) throws Exception {
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        entity.uniqueID = id;
        entity.type = MaterialsInfoEntity.TYPE_DATA_FILTER;
        entity.originalUrl = "http://127.0.0.1/filter/" + id + ".png";
        ListTaps.downloaded(activity, entity, "filter/filter13.png");
        return entity;
    }

    @Test
    public void filterGoesOnWithItsStrengthIsReplacedAndTheNoneRowTakesItOff() throws Exception {
        MainActivity activity = open(R.id.ba);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv);
        ((BaseListAdapter) list.getAdapter()).setCategory(Arrays.asList(filter(activity, 31), filter(activity, 32)), "All");
        shadowOf(getMainLooper()).idle();

        // The first tap makes a FilterToken for filter 31 at two thirds strength, which the bar
        // shows as 67 (0.667 of 100, rounded).
        ListTaps.tap(list, 1);
        FilterToken token = (FilterToken) current(activity);
        assertEquals(31, token.getCurrentFilter());
        assertEquals(2f / 3, token.getCurrentFilterProgress(), 1e-6);
        assertEquals(67, activity.intensitySeekBar.getProgress());

        // Dragging to 30 changes the strength of that same token to 0.3.
        drag(activity, 30);
        assertEquals(0.3f, token.getCurrentFilterProgress(), 1e-6);
        // Picking the other filter and coming back reuses the one token and restores filter 31
        // with its 0.3, leaving a single event in the list.
        ListTaps.tap(list, 2);
        ListTaps.tap(list, 1);
        assertSame(token, current(activity));
        assertEquals(31, token.getCurrentFilter());
        assertEquals("the strength is kept per filter", 0.3f, token.getCurrentFilterProgress(), 1e-6);
        assertEquals(1, activity.stickerController.getEvents().size());

        // Undo removes the only event, and redo puts back the very same token object.
        activity.undoButton.performClick();
        assertTrue(activity.stickerController.getEvents().isEmpty());
        activity.redoButton.performClick();
        assertSame(token, current(activity));

        // The none row removes the filter event altogether; with nothing left, the undo button is
        // no longer selected.
        ListTaps.tap(list, 0);
        assertTrue(activity.stickerController.getEvents().isEmpty());
        assertFalse(activity.undoButton.isSelected());
    }

    @Test
    public void cropRecordsTheRatioRectUndoesAndSavesIt() throws Exception {
        MainActivity activity = open(R.id.pn);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.dd);
        // Row 1 is 1:1. On the 400x600 photo the centred square is 400x400, so the rect spans the
        // full width and runs vertically from 100/600 = 1/6 to 500/600 = 5/6.
        ListTaps.tap(list, 1);

        RCToken token = (RCToken) current(activity);
        assertArrayEquals(new float[]{0, 1 / 6f, 1, 5 / 6f}, token.getAfterRect(), 0.005f);
        TransformHelper transform = activity.stickerController.frameRenderer.getTransform();
        assertEquals(1f, transform.getCropAspectRatio(), 0.01f);
        // The tapped ratio row is shown selected.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.de).isSelected());

        // Undo returns the aspect to the photo's own 400/600, and redo brings the square back.
        activity.undoButton.performClick();
        assertEquals(400 / 600f, transform.getCropAspectRatio(), 0.01f);
        activity.redoButton.performClick();
        assertEquals(1f, transform.getCropAspectRatio(), 0.01f);

        // Saving starts a service whose intent carries the same rect under cliprect.
        activity.findViewById(R.id.editor_save).performClick();
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertArrayEquals(new float[]{0, 1 / 6f, 1, 5 / 6f}, save.getFloatArrayExtra("cliprect"), 0.005f);
    }

    @Test
    public void rotateTurnsByNinetyRecordsItAndIsDone() throws Exception {
        MainActivity activity = open(R.id.pa);
        assertTrue("opening the wheel is no edit", activity.stickerController.getEvents().isEmpty());

        // Each click adds 90 degrees to one RCToken. After the first, the transform is turned 90
        // and its aspect becomes 600/400. After the second, the token holds 180 while the event
        // count stays at one.
        activity.findViewById(R.id.ho).performClick();
        RCToken token = (RCToken) current(activity);
        assertEquals(90f, token.getAfterDegree(), 0f);
        TransformHelper transform = activity.stickerController.frameRenderer.getTransform();
        assertEquals(90f, transform.getRotation(), 0f);
        assertEquals(600 / 400f, transform.getCropAspectRatio(), 0.01f);
        activity.findViewById(R.id.ho).performClick();
        assertEquals(180f, token.getAfterDegree(), 0f);
        assertEquals(1, activity.stickerController.getEvents().size());

        // After this click no RotateFragment panel remains open.
        activity.findViewById(R.id.hj).performClick();
        assertNull(activity.panel(RotateFragment.class));
        // a crop turns with the photo: 4:5 of the upright 400x600 is 400x500, a quarter turn more 500x400
        activity.findViewById(R.id.pn).performClick();
        // The crop is chosen before the next quarter turn; the saved file is then decoded so its
        // size can be checked within one pixel.
        ListTaps.tap((RecyclerView) activity.findViewById(R.id.dd), 2);
        activity.findViewById(R.id.pa).performClick();
        activity.findViewById(R.id.ho).performClick();
        Bitmap saved = BitmapFactory.decodeFile(MainActivityTest.save(activity).getPath());
        assertEquals(500, saved.getWidth(), 1);
        assertEquals(400, saved.getHeight(), 1);
    }

    @Test
    public void focusToolsBlurAroundTheCircleWithTheBarsStrength() throws Exception {
        // Opening the focus tool already makes a CenterFocusProxy current, before any option is
        // picked.
        MainActivity activity = open(R.id.pd);
        assertTrue(current(activity) instanceof CenterFocusProxy);
        // the radial option takes the circle as the expand view shows it
        activity.findViewById(R.id.bh).performClick();
        CenterFocusProxy radial = (CenterFocusProxy) current(activity);
        assertEquals(1, activity.stickerController.getEvents().size());
        TransformHelper transform = activity.stickerController.frameRenderer.getTransform();
        // The expand view's circle centre is in view coordinates; the token is expected to hold it
        // mapped through toImageCoords.
        float[] centre = {activity.expandView.getCircleCenter().x, activity.expandView.getCircleCenter().y};
        assertArrayEquals(transform.toImageCoords(centre), radial.getCenterPoint(), 1e-5f);
        // A full drag to 100 gives a strength of 0.4.
        drag(activity, 100);
        assertEquals(0.4f, radial.getK(), 1e-6);

        // Switching to the linear option replaces the radial event instead of adding one. The list
        // still has one entry: a LineFocusProxy that keeps 0.4, starts at the same centre, and has
        // a second point apart from the first.
        activity.findViewById(R.id.bj).performClick();
        List<GlQueneEvent> events = activity.stickerController.getEvents();
        assertEquals(1, events.size());
        LineFocusProxy linear = (LineFocusProxy) events.get(0);
        assertEquals(0.4f, linear.getK(), 1e-6);
        assertArrayEquals(transform.toImageCoords(centre), linear.getFirstPoint(), 1e-5f);
        assertFalse(Arrays.equals(linear.getFirstPoint(), linear.getSecondPoint()));
        // Clicking the tool's menu button again leaves the one event in place.
        activity.findViewById(R.id.pd).performClick();
        assertEquals(1, events.size());
    }

    @Test
    public void adjustSetsThePickedParameterInOneTokenThatTheEngineAndTheSaveFollow() throws Exception {
        // The adjust tool opens with the bar at its neutral 50.
        MainActivity activity = open(R.id.pf);
        assertEquals(50, activity.intensitySeekBar.getProgress());
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.tools_adjust_items);
        // Child 4 with the bar at 80 sets only index 4 of the eight parameters to 0.8; the other
        // seven stay at 0.5.
        items.getChildAt(4).performClick();
        drag(activity, 80);
        AdjustToken token = (AdjustToken) current(activity);
        float[] warm = {0.5f, 0.5f, 0.5f, 0.5f, 0.8f, 0.5f, 0.5f, 0.5f};
        assertArrayEquals(warm, token.getCurrentParams(), 1e-6f);
        // The renderer holds the same parameters as the token.
        FrameRenderer engine = activity.stickerController.frameRenderer;
        assertArrayEquals(warm, engine.getAdjustParams(), 1e-6f);
        // Another item edits index 0 of the same token to 0.3, and the edit still counts as one
        // event.
        items.getChildAt(0).performClick();
        drag(activity, 30);
        assertSame(token, current(activity));
        assertEquals(0.3f, engine.getAdjustParams()[0], 1e-6f);
        assertEquals(1, activity.stickerController.getEvents().size());

        // Undo resets the renderer to NEUTRAL_ADJUST and moves the bar back to 50; redo gives the
        // renderer the token's parameters again.
        activity.undoButton.performClick();
        assertTrue(activity.stickerController.getEvents().isEmpty());
        assertArrayEquals(MainActivity.NEUTRAL_ADJUST, engine.getAdjustParams(), 0f);
        assertEquals(50, activity.intensitySeekBar.getProgress());
        activity.redoButton.performClick();
        assertArrayEquals(token.getCurrentParams(), engine.getAdjustParams(), 0f);

        // The save intent carries the event list as parcelables. Restoring them into a new
        // FrameRenderer must give the same adjust parameters, so the saved image follows the edit.
        activity.findViewById(R.id.editor_save).performClick();
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        FrameRenderer saver = new FrameRenderer(null, null);
        saver.restoreEvents(save.<GlQueneEvent>getParcelableArrayListExtra("freedon_events"));
        assertArrayEquals(token.getCurrentParams(), saver.getAdjustParams(), 0f);
    }
}
