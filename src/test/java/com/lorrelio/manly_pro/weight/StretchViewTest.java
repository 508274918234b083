/*
 * Tests StretchView at 1000 by 1000 through the vertices it reports and the order of its listener
 * calls. Position vertices are normalised x,y pairs for four rows, running from the bottom of the
 * limit band up to its top. Texture vertices place the band edges relative to the limit band.
 * setStretchProgress grows the band about its centre and pushes the limits out by the same amount.
 * A drag moves the band but keeps it inside the limits, and releasing the drag resets the stretch.
 */
package com.lorrelio.manly_pro.weight;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StretchViewTest {

    private StretchView view;
    private final List<String> calls = new ArrayList<>();
    /**
     * The last vertex array passed to onStretchProgress.
     */
    private float[] progressVertices;

    @Before
    public void setUp() {
        view = new StretchView(RuntimeEnvironment.getApplication());
        view.setOnStatusResetListener(new StretchView.StretchListener() {
            @Override
            public void onStretchStart(float[] vertices) {
                calls.add("start");
            }

            @Override
            public void onStretchProgress(float[] vertices) {
                progressVertices = vertices;
            }

            @Override
            public void onStretchReset() {
                calls.add("reset");
            }

            @Override
            public void onLayoutComplete() {
                calls.add("layout");
            }
        });
        // Measuring and laying out at 1000 by 1000 makes the listener's first recorded call
        // "layout".
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
    }

    @Test
    public void bandStartsInTheMiddleAndStretchesAboutItsCentre() {
        // Limit band 10%..90%, selection a quarter of it, centred: 0.4..0.6.
        assertArrayEquals(new float[]{0.1f, 0.9f, 0.9f, 0.9f, 0.1f, 0.6f, 0.9f, 0.6f,
                0.1f, 0.4f, 0.9f, 0.4f, 0.1f, 0.1f, 0.9f, 0.1f}, view.getPosVertex(), 1e-4f);
        // The band edges relative to the limit band are (0.6 - 0.1) / 0.8 = 0.625 and (0.4 - 0.1)
        // / 0.8 = 0.375.
        assertEquals(0.625f, view.getTextureVertex()[5], 1e-4f);
        assertEquals(0.375f, view.getTextureVertex()[9], 1e-4f);

        view.setStretchProgress(0.5f);
        // The same progress is set twice, and the call list must still hold only one "start".
        view.setStretchProgress(0.5f);

        // The band grows by half its height (200 -> 300), and the limits move out with it.
        assertEquals(0.35f, progressVertices[9], 1e-4f);
        // Index 9 is the band's lower edge, 5 its upper edge, 13 the lower limit and 1 the upper
        // limit. Each limit moves out by 50 px, the same amount as each band edge.
        assertEquals(0.65f, progressVertices[5], 1e-4f);
        assertEquals(0.05f, progressVertices[13], 1e-4f);
        assertEquals(0.95f, progressVertices[1], 1e-4f);
        assertEquals("[layout, start]", calls.toString());
    }

    @Test
    public void draggingTheBandMovesItWithinTheLimitsAndEndsTheStretch() {
        // At progress 0.2 the band is 240 px tall (0.38 to 0.62), and the limits move out by 20 px
        // to 0.08 and 0.92.
        view.setStretchProgress(0.2f);
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 100, 0));

        // The band (height 240) stops at the top of the limit band (80).
        assertEquals(0.08f, view.getPosVertex()[9], 1e-4f);
        assertEquals(0.32f, view.getPosVertex()[5], 1e-4f);
        assertEquals("[layout, start, reset]", calls.toString());
    }
}
