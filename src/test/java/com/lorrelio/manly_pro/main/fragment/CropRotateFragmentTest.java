/*
 * Hosts CropFragment in a bare activity and checks its ratio list. The list must show the nine
 * labels in order, matching the CropMode values. Tapping a row must report its mode to the host,
 * and the row must show as selected after a rebind.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.widget.cropview.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropRotateFragmentTest {

    /** Stands where the editor hosts the crop tool: keeps the mode. */
    public static class Host extends FragmentActivity implements CropFragment.CropListener {
        /**
         * Starts as FREE; the fragment reports each tap through onModeSelected and reads the
         * choice back through getSelectedMode.
         */
        CropView.CropMode mode = CropView.CropMode.FREE;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout panel = new FrameLayout(this);
            // The container gets an id other than the list's own, so findViewById on the fragment
            // view finds the list.
            panel.setId(R.id.dd + 1);
            setContentView(panel);
        }

        @Override
        public void onModeSelected(CropView.CropMode mode) {
            this.mode = mode;
        }

        @Override
        public CropView.CropMode getSelectedMode() {
            return mode;
        }
    }

    private static void layout(View view) {
        ListTaps.layout(view);
    }

    @Test
    public void cropListsTheNineRatiosAndReportsTheTappedOne() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CropFragment fragment = new CropFragment();
        // commitNow creates the view at once, and idling the main looper lets posted work run
        // before the list is read.
        host.getSupportFragmentManager().beginTransaction().add(R.id.dd + 1, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.dd);
        layout(list);

        String[] labels = {"Free", "1:1", "4:5", "4:3", "2:1", "2:3", "16:9", "9:16", "3:4"};
        assertEquals(CropView.CropMode.values().length, list.getAdapter().getItemCount());
        assertEquals(labels.length, list.getAdapter().getItemCount());
        // Rows past the first screen may not be bound yet, so each one is scrolled to and laid out
        // before its holder is fetched. Position 6 is 16:9 and is tapped on the way.
        for (int i = 0; i < labels.length; i++) {
            list.scrollToPosition(i);
            layout(list);
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(labels[i], ((TextView) item.findViewById(R.id.de)).getText().toString());
            if (i == 6) {
                item.performClick();
            }
        }
        assertEquals(CropView.CropMode.RATIO_16_9, host.mode);

        // the chosen ratio shows as selected once the list binds again
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertTrue(list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.de).isSelected());
    }
}
