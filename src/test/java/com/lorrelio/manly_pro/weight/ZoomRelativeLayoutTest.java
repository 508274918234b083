/*
 * Tests ZoomRelativeLayout at 400 by 400, holding one child of the same size that records the
 * coordinates of each touch it receives. Touches are dispatched to the layout, and the recorded
 * points are checked after a zoom and again after a pan, so they must be mapped back to unzoomed
 * child coordinates. Because the child returns false, it never takes a gesture, which leaves
 * one-finger drags free to pan the layout.
 */
package com.lorrelio.manly_pro.weight;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ZoomRelativeLayoutTest {

    private ZoomRelativeLayout layout;
    /**
     * The last point the child received, in its own coordinates.
     */
    private final PointF childDown = new PointF();

    @Before
    public void setUp() {
        StickerView.mode = StickerView.Mode.SIZE;
        layout = new ZoomRelativeLayout(RuntimeEnvironment.getApplication());
        View child = new View(layout.getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                childDown.set(event.getX(), event.getY());
                // Not consuming the event lets the layout take the drag that follows a touch-down.
                return false;
            }
        };
        layout.addView(child, new ViewGroup.LayoutParams(400, 400));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);
    }

    private void dispatch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        // The event is obtained fresh for each dispatch and not used again, so it is returned to
        // the pool.
        event.recycle();
    }

    @Test
    public void touchesReachTheChildrenInImageCoordinatesThroughZoomAndPan() {
        // Zooming by 2 about the origin maps the screen point (100,60) to (50,30) in child
        // coordinates.
        layout.zoomTo(2, new PointF(0, 0));
        assertEquals(2f, layout.getCurrentScale(), 0f);

        dispatch(MotionEvent.ACTION_DOWN, 100, 60);
        dispatch(MotionEvent.ACTION_UP, 100, 60);
        assertEquals(50f, childDown.x, 0.01f);
        assertEquals(30f, childDown.y, 0.01f);

        // A one-finger drag that no child takes pans the zoomed photo.
        dispatch(MotionEvent.ACTION_DOWN, 200, 200);
        dispatch(MotionEvent.ACTION_MOVE, 160, 200);
        dispatch(MotionEvent.ACTION_UP, 160, 200);
        // Dragging 40 px to the left pans the photo by -40 on x.
        assertEquals(-40f, layout.getZoomTransX(), 0.01f);

        dispatch(MotionEvent.ACTION_DOWN, 100, 60);
        // After the pan, x maps as (100 + 40) / 2 = 70, while y stays at 60 / 2 = 30.
        assertEquals(70f, childDown.x, 0.01f);
        assertEquals(30f, childDown.y, 0.01f);
    }
}
