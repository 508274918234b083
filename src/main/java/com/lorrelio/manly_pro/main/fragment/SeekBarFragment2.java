/*
 * Hosts a seek bar centred on its midpoint and sends user drags to the FloatReceiver activity as a
 * value in [-1, 1]. Only changes with fromUser true are forwarded, so setting progress from code
 * never notifies the receiver. resetProgress puts the bar back at the centre, which maps to 0.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.FloatReceiver;
import com.lorrelio.manly_pro.weight.track_seek_bar.TrackSeekBar;

public class SeekBarFragment2 extends BaseFragment {

    private TrackSeekBar seekBar;

    private FloatReceiver seekListener;

    private void initSeekListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Normalises progress to [0, 1] before the shift below. With max 200: progress
                    // 50 gives 0.25, which maps to -0.5; 100 maps to 0; 200 maps to 1.
                    float fProgress = progress / ((float) seekBar.getMax());
                    // map progress to the range [-1, 1]
                    seekListener.onFloatReceive((fProgress * 2f) - 1);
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
        setLayoutId(R.layout.c7);
    }

    public void resetProgress() {
        if (isAdded()) {
            // 200 / 2 = 100, the neutral position. The isAdded guard skips the call when the
            // fragment is not attached.
            seekBar.setProgress(seekBar.getMax() / 2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FloatReceiver) {
            seekListener = (FloatReceiver) context;
        }
    }

    @Override
    protected void initViews(View rootView) {
        seekBar = (TrackSeekBar) findView(rootView, R.id.jy);

        // Set before the two midpoint calls so that getMax() / 2 there evaluates to 100.
        seekBar.setMax(200);
        seekBar.setStartTrack(seekBar.getMax() / 2);
        seekBar.setProgress(seekBar.getMax() / 2);
        initSeekListener();
    }
}
