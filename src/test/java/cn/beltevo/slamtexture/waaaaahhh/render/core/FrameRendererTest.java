/*
 * Tests FrameRenderer on the calling thread, with no render thread. frame() does by hand what the
 * thread does for each frame: update first, then draw only when dirty. The frame source and filter
 * provider record the times they are asked for, so each test can count how often frames are loaded
 * and filters looked up. Other tests check the undo and redo counts that BrushEvent reports. The
 * last two check that restoreEvents rebuilds events from a parcelled list, or copies live ones,
 * all bound to the restoring renderer.
 */
package cn.beltevo.slamtexture.waaaaahhh.render.core;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcel;

import cn.beltevo.slamtexture.render.FilterProvider;
import cn.beltevo.slamtexture.render.FrameBitmapSource;
import cn.beltevo.slamtexture.waaaaahhh.event.BgSetEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.BrushEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.FilterToken;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameRendererTest {
    /**
     * Frame times passed to loadFrame and times passed to getFilter, kept in call order.
     */
    private final List<Integer> loadedFrames = new ArrayList<>();
    private final List<Integer> askedFilters = new ArrayList<>();
    private FrameRenderer renderer;

    @Before
    public void setUp() {
        // Each load returns a fresh 40x30 bitmap and getFilter returns null, so the tests see only
        // which calls were made.
        renderer = new FrameRenderer(new FrameBitmapSource() {
            @Override
            public Bitmap loadFrame(int frameTime) {
                loadedFrames.add(frameTime);
                return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            }

            @Override
            public int saveFrame(File imageFile, int byteSize, int frameLength) {
                return 1;
            }
        }, new FilterProvider() {
            @Override
            public GPUImageFilter getFilter(int time) {
                askedFilters.add(time);
                return null;
            }
        });
        // A 400x300 background in an 800x800 view is scaled by 2 to fit the width, giving the
        // 800x600 main size the first test checks.
        renderer.setBackground(null, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 0, 0);
        renderer.onViewChanged(800, 800);
        renderer.setSurfaceSize(800, 800);
    }

    /** One frame as the render thread draws it. */
    private void frame() {
        renderer.updateFrame();
        if (renderer.isDirty()) {
            renderer.draw();
        }
    }

    @Test
    public void photoAndEventDrawOnTheNextFrame() {
        assertEquals(800, renderer.getMainWidth());
        assertEquals(600, renderer.getMainHeight());
        // The first frame draws the background and clears the dirty flag.
        frame();
        assertFalse(renderer.isDirty());

        // BgSetEvent 7 and FilterToken 5 take effect only when requestRender marks the renderer
        // dirty and the next frame draws.
        renderer.getEvents().add(new BgSetEvent(7, renderer));
        renderer.getEvents().add(new FilterToken(renderer, 5));
        renderer.requestRender();
        frame();
        assertEquals(Arrays.asList(7), loadedFrames);
        assertEquals(Arrays.asList(5), askedFilters);
        assertFalse(renderer.isDirty());

        // Nothing changed: no draw. A new request redraws only the current event.
        frame();
        // A frame that does not draw asks for no filter.
        assertEquals(1, askedFilters.size());
        renderer.requestRender();
        frame();
        // The redraw reuses loaded frame 7 and only looks up the filter again.
        assertEquals(Arrays.asList(7), loadedFrames);
        assertEquals(2, askedFilters.size());
    }

    @Test
    public void undoAndRedoMoveThePathAndReportCounts() {
        // Slots hold the redo count, can-redo, the undo count and can-undo, with the two flags
        // stored as 1 or 0.
        final int[] counts = new int[4];
        BrushEvent brush = new BrushEvent(renderer);
        brush.getRedoUndoAnnouncer().setListener(new RedoUndoAnnouncer.Listener() {
            public void onRedoCount(int count) {
                counts[0] = count;
            }

            public void onCanRedo(boolean can) {
                counts[1] = can ? 1 : 0;
            }

            public void onUndoCount(int count) {
                counts[2] = count;
            }

            public void onCanUndo(boolean can) {
                counts[3] = can ? 1 : 0;
            }
        });
        renderer.getEvents().add(brush);
        List<PointF> points = Arrays.asList(new PointF(0.2f, 0.2f), new PointF(0.4f, 0.4f));
        brush.newPath(0, 0.1f, new PointF(0.1f, 0.1f), points);
        brush.newPath(5, 0.1f, new PointF(0.5f, 0.5f), points);
        // Two paths, of kinds 0 and 5, give two undos and no redo.
        assertEquals("[0, 0, 2, 1]", Arrays.toString(counts));

        brush.undo();
        // One undo moves the newest path to the redo side: 1 redo and 1 undo. The path of kind 0
        // becomes current.
        assertEquals("[1, 1, 1, 1]", Arrays.toString(counts));
        assertEquals(0, brush.getCurrentPath().getKind());
        brush.redo();
        assertEquals("[0, 0, 2, 1]", Arrays.toString(counts));
        assertEquals(5, brush.getCurrentPath().getKind());
        // Undo and redo leave nothing pending once a frame has run.
        frame();
        assertFalse(renderer.isDirty());
    }

    @Test
    public void restoreEventsFromAParcelledList() throws Exception {
        BrushEvent brush = new BrushEvent(renderer);
        brush.newPath(0, 0.1f, new PointF(0.1f, 0.1f), Arrays.asList(new PointF(0.2f, 0.2f), new PointF(0.3f, 0.3f)));
        brush.setCurrentFilterProgress(0.8f);
        ArrayList<GlQueneEvent> events = new ArrayList<GlQueneEvent>(Arrays.asList(
                new BgSetEvent(3, renderer), new FilterToken(renderer, 9), brush));
        // The list goes through a real Bundle and Parcel round trip. The class loader must be set
        // before getParcelableArrayList so the test's event classes can be found.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("freedon_events", events);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        read.setClassLoader(getClass().getClassLoader());

        // The restoring renderer needs no sources; it only adopts the events.
        FrameRenderer other = new FrameRenderer(null, null);
        other.restoreEvents(read.<GlQueneEvent>getParcelableArrayList("freedon_events"));
        List<GlQueneEvent> restored = other.getEvents();
        assertEquals(3, restored.size());
        assertEquals(3, ((BgSetEvent) restored.get(0)).getBmpId());
        assertEquals(9, ((FilterToken) restored.get(1)).getCurrentFilter());
        assertEquals(1, ((BrushEvent) restored.get(2)).getCurrentPath().getRects().size());
        // mCurrentFilterProgress is private, so reflection reads it to check that 0.8f survived
        // the parcel exactly.
        Field strength = BrushEvent.class.getDeclaredField("mCurrentFilterProgress");
        strength.setAccessible(true);
        assertEquals(0.8f, strength.getFloat(restored.get(2)), 0f);
        // Each restored event must point at the renderer that restored it, not at the one it was
        // made with.
        for (GlQueneEvent event : restored) {
            assertSame(other, event.getFreedomRender());
        }
    }

    @Test
    public void liveEventsAreCopiedNotTaken() {
        FilterToken token = new FilterToken(renderer, 4);
        FrameRenderer saver = new FrameRenderer(null, null);
        // Restoring a live token leaves that token bound to renderer and stores a separate copy
        // with filter 4 in saver.
        saver.restoreEvents(new ArrayList<GlQueneEvent>(Arrays.asList(token)));
        assertSame(renderer, token.getFreedomRender());
        assertTrue(saver.getEvents().get(0) != token);
        assertEquals(4, ((FilterToken) saver.getEvents().get(0)).getCurrentFilter());
    }
}
