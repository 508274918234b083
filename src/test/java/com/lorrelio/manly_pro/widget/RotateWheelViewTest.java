/*
 * Checks that dragging a RotateWheelView reports degrees to its listener counted from the rotation
 * set before, and that setRotate also reports the new value.
 */
package com.lorrelio.manly_pro.widget;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorrelio.manly_pro.common.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RotateWheelViewTest {

    @Test
    public void draggingTheWheelTurnsOneDegreePerTickFromTheSetRotation() {
        RotateWheelView wheel = new RotateWheelView(RuntimeEnvironment.getApplication());
        wheel.setRotate(30);
        final List<Float> degrees = new ArrayList<>();
        wheel.setScrollingListener(new RotateWheelView.ScrollingListener() {
            @Override
            public void onScroll(float degree) {
                degrees.add(degree);
            }
        });

        // A tick is 8 dp in pixels, so the drag distances hold at whatever density the test runs.
        float tick = DensityUtil.dpToPx(8);
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 10, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500 - 10 * tick, 10, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500 - 5 * tick, 10, 0));
        // Ten ticks left of the down point give 30 + 10 = 40; coming back to five ticks gives 35,
        // one degree per tick.
        assertEquals(40f, degrees.get(0), 1e-3f);
        assertEquals(35f, degrees.get(1), 1e-3f);

        // The 90 degree button moves the wheel, and the wheel tells the listener.
        wheel.setRotate(35 + 90);
        // setRotate reports the new value as is, here 125.
        assertEquals(125f, degrees.get(2), 0f);
    }
}
