/*
 * Checks that EraserView keeps the view held in right invisible until the view under R.id.ed is
 * clicked, that both clicks reach the listener, and that reset makes right invisible again.
 */
package com.lorrelio.manly_pro.widget;

import android.view.View;

import com.alphatech.ManlyAndroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {

    @Test
    public void leftTapRevealsTheSecondOptionAndResetFoldsItAway() {
        EraserView view = new EraserView(RuntimeEnvironment.getApplication());
        final List<String> chosen = new ArrayList<>();
        view.setOnEraserClickListener(new EraserView.EraserClickListener() {
            @Override
            public void onLeftSelected() {
                chosen.add("left");
            }

            @Override
            public void onRightSelected() {
                chosen.add("right");
            }
        });
        View right = view.findViewById(R.id.eb);
        assertEquals(View.INVISIBLE, right.getVisibility());

        view.findViewById(R.id.ed).performClick();
        // Runs whatever the click queued on the main looper before the visibility is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // Each click reached the listener once, in the order they were made.
        assertEquals("[left, right]", chosen.toString());

        view.reset();
        // Same as above for the work queued by reset.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, right.getVisibility());
    }
}
