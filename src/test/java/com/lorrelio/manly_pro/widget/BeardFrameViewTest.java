/*
 * Drives BeardFrameView frames inside a FrameLayout with hand-made touch events. A drag on the
 * focused frame shifts every corner by the drag offset and reports the new points to the shared
 * callback, while a drag on an unfocused frame changes nothing. A tap hands focus to the tapped
 * frame, records it in StickerFocusHelper's static field and reports that frame's face floats.
 */
package com.lorrelio.manly_pro.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lorrelio.manly_pro.widget.focus.StickerFocusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeardFrameViewTest {

    /**
     * Four x, y corners of a 200 by 200 square from (100, 100) to (300, 300); with scales of 1 the
     * points start equal to it.
     */
    private static final float[] FRAME = {100, 100, 300, 100, 100, 300, 300, 300};

    private FrameLayout container;
    private float[] sketched;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // focusedView is static and outlives a test, so it is cleared before each one.
        StickerFocusHelper.focusedView = null;
    }

    private BeardFrameView addFrame(boolean needAct) {
        BeardFrameView view = new BeardFrameView(container.getContext());
        view.setNeedAct(needAct);
        view.setScaledPoints(1, 1, FRAME);
        view.setBeardCallback(new BeardFrameView.BeardCallback() {
            @Override
            public void onPointsChanged(float[] pointArray) {
                sketched = pointArray;
            }
        });
        container.addView(view, new FrameLayout.LayoutParams(400, 400));
        return view;
    }

    private static void touch(BeardFrameView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragInsideTheFocusedFrameMovesItAndResketches() {
        BeardFrameView view = addFrame(true);
        assertTrue(view.getFaceViewFocusHelper().isFocused());

        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 250, 220);
        touch(view, MotionEvent.ACTION_UP, 250, 220);

        // The drag from (200, 200) to (250, 220) adds (50, 20) to every corner, so (100, 100)
        // becomes (150, 120) and (300, 300) becomes (350, 320).
        float[] moved = {150, 120, 350, 120, 150, 320, 350, 320};
        assertArrayEquals(moved, view.getPointArray(), 0.01f);
        assertArrayEquals(moved, sketched, 0.01f);
    }

    @Test
    public void tapMovesTheFocusAndOnlyTheFocusedFrameDrags() {
        BeardFrameView first = addFrame(true);
        BeardFrameView second = addFrame(false);
        final float[][] clicked = new float[1][];
        second.setFaceFloats(new float[]{1, 2});
        second.setOnBeardClickListener(new BeardFrameView.OnBeardClickListener() {
            @Override
            public void onBeardClick(float[] floatArray) {
                clicked[0] = floatArray;
            }
        });
        assertTrue(first.getFaceViewFocusHelper().isFocused());

        // Both frames write to the same field, so it is cleared to count only the drags below.
        sketched = null;
        touch(second, MotionEvent.ACTION_DOWN, 200, 200);
        touch(second, MotionEvent.ACTION_MOVE, 260, 200);
        touch(second, MotionEvent.ACTION_UP, 260, 200);
        assertNull(sketched);
        assertArrayEquals(FRAME, second.getPointArray(), 0f);

        // A down and up at one spot with no move is a tap; it moves focus and hands the floats set
        // earlier to the click listener.
        touch(second, MotionEvent.ACTION_DOWN, 200, 200);
        touch(second, MotionEvent.ACTION_UP, 200, 200);

        assertTrue(second.getFaceViewFocusHelper().isFocused());
        assertFalse(first.getFaceViewFocusHelper().isFocused());
        assertSame(second, StickerFocusHelper.focusedView);
        assertArrayEquals(new float[]{1, 2}, clicked[0], 0f);

        // The first frame lost focus to the tap, so this drag leaves its points alone.
        touch(first, MotionEvent.ACTION_DOWN, 200, 200);
        touch(first, MotionEvent.ACTION_MOVE, 260, 200);
        assertArrayEquals(FRAME, first.getPointArray(), 0f);
    }
}
