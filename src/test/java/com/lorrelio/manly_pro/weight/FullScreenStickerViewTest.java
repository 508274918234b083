/*
 * Tests FullScreenStickerView inside a 1000 by 1000 frame. The sticker reports its four corner
 * points through StickerCallback, and each test checks those points as the sticker is fitted,
 * dragged and scaled. A second test shows focus moving between two stickers through
 * StickerFocusHelper. Before each test, the static StickerView.mode is set to SIZE and the static
 * StickerFocusHelper.focusedView is cleared, so one test's static state does not carry into the
 * next.
 */
package com.lorrelio.manly_pro.weight;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;

import com.lorrelio.manly_pro.widget.focus.StickerFocusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenStickerViewTest {

    private FrameLayout container;
    /**
     * Holds the last point array passed to onPointArrayChanged, as x,y pairs.
     */
    private float[] reported;

    @Before
    public void setUp() {
        StickerView.mode = StickerView.Mode.SIZE;
        StickerFocusHelper.focusedView = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private FullScreenStickerView addSticker(float width, float height) {
        FullScreenStickerView view = new FullScreenStickerView(container.getContext());
        view.setStickerCallback(new FullScreenStickerView.StickerCallback() {
            @Override
            public GlQueneEvent getGlEvent() {
                // No GL event is supplied, since these tests check only the reported points.
                return null;
            }

            @Override
            public void onPointArrayChanged(float[] points) {
                reported = points;
            }
        });
        // Focus-on-attach and the fit size are set before the view is added. Idling afterwards
        // runs any work posted during attach and layout.
        view.focusWhenAttached();
        view.setFitSize(width, height);
        container.addView(view, new FrameLayout.LayoutParams(1000, 1000));
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private static void touch(FullScreenStickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stickerFitsHalfTheViewMovesAndScalesFromACorner() {
        FullScreenStickerView view = addSticker(2000, 1000);
        // A 2000 by 1000 sticker is fitted to half the 1000-wide view, so it is 500 wide and 250
        // tall. Centred at (500,500), it spans x 250 to 750 and y 375 to 625.
        assertArrayEquals(new float[]{250, 375, 250, 625, 750, 375, 750, 625}, reported, 0.01f);
        assertTrue(view.getStickerFocusHelper().isFocused());

        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_MOVE, 520, 490);
        touch(view, MotionEvent.ACTION_UP, 520, 490);
        // Dragging from the centre by (+20,-10) shifts every corner by exactly that offset.
        assertArrayEquals(new float[]{270, 365, 270, 615, 770, 365, 770, 615}, reported, 0.01f);

        // Dragging a corner scales about the centre: (770,615) to (895,677.5) is 1.5 times.
        touch(view, MotionEvent.ACTION_DOWN, 770, 615);
        // With the centre at (520,490), the corner's offset grows from (250,125) to (375,187.5).
        // The box becomes 750 by 375, spanning x 145 to 895 and y 302.5 to 625 + 52.5.
        touch(view, MotionEvent.ACTION_MOVE, 895, 677.5f);
        assertArrayEquals(new float[]{145, 302.5f, 145, 677.5f, 895, 302.5f, 895, 677.5f}, reported, 0.05f);
    }

    @Test
    public void tappingAnotherStickerMovesTheFocus() {
        FullScreenStickerView first = addSticker(200, 200);
        // The sticker added last takes focus from the earlier one. A tap on the first sticker then
        // takes the focus back.
        FullScreenStickerView second = addSticker(200, 200);
        assertTrue(second.getStickerFocusHelper().isFocused());
        assertFalse(first.getStickerFocusHelper().isFocused());

        touch(first, MotionEvent.ACTION_DOWN, 500, 500);
        touch(first, MotionEvent.ACTION_UP, 500, 500);

        assertTrue(first.getStickerFocusHelper().isFocused());
        assertFalse(second.getStickerFocusHelper().isFocused());
    }
}
