/*
 * Checks that a PopSeekBar with a range shows the value mapped onto that range as text while its
 * listener still gets the raw progress.
 */
package com.lorrelio.manly_pro.weight.track_seek_bar;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PopSeekBarTest {

    @Test
    public void bubbleShowsTheProgressOnTheRangeAndChangesReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopSeekBar bar = new PopSeekBar(activity);
        activity.setContentView(bar);
        // A one-element array lets the anonymous listener write back; starting at -1 makes the
        // assert fail if the callback never runs.
        final int[] reported = {-1};
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                reported[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bar.setRange(10, 60);
        bar.setProgress(30);

        assertEquals(30, reported[0]);
        // 30 on the default 0 to 100 bar, spread over 10 to 60, gives 10 + 0.30 × 50 = 25.
        assertEquals("25", ((TextView) bar.findViewById(R.id.ax)).getText().toString());
    }
}
