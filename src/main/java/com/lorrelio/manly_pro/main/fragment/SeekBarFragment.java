/*
 * Hosts a centred slider whose user moves are converted to a value from -1 to 1 and sent to a
 * FloatCallback, with 0 at the midpoint.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.FloatCallback;
import com.lorrelio.manly_pro.weight.track_seek_bar.TrackSeekBar;

public class SeekBarFragment extends BaseFragment {
    private TrackSeekBar seekBar;

    private FloatCallback listener;

    private void bindSeekBar(){
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes such as resetProgress arrive with fromUser false and are
                // not forwarded. Example: progress 150 of 200 gives 0.75, so 0.5 is sent; 0 gives
                // -1 and 200 gives 1.
                if (fromUser){
                    // Map the progress to the range [-1, 1]
                    float percent = (float)progress / seekBar.getMax();
                    listener.onFloatSet(percent * 2 - 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.c4);
    }

    /**
     * Moves the thumb back to the midpoint, 100 of 200, which maps to 0. It is skipped while the
     * fragment is not added.
     */
    public void resetProgress() {
        if (isAdded()) seekBar.setProgress(seekBar.getMax() / 2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FloatCallback){
            listener = (FloatCallback) context;
        }
    }

    @Override
    protected void initViews(View v) {
        seekBar = findView(v, R.id.gd);
        // With max 200 and both the track start and the thumb at 100, the neutral point sits at
        // the centre.
        seekBar.setMax(200);
        seekBar.setStartTrack(seekBar.getMax() / 2);
        seekBar.setProgress(seekBar.getMax() / 2);

        bindSeekBar();
    }
}
