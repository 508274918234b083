/*
 * A fragment that shows a seek bar mirroring a 0 to 1 value held by its host. onAttach keeps the
 * host as the callback only if it implements SeekCallback. onCreateView sets the bar from that
 * value and reports each later change back as a fraction. onDetach drops the callback.
 */
package com.lorrelio.manly_pro.camera;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.weight.track_seek_bar.PopSeekBar;

public class PopSeekBarFragment extends BaseFragment {
    private SeekCallback callback;
    private PopSeekBar seekBar;

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement SeekCallback, the bar starts at its default and changes
        // are not reported.
        if (context instanceof SeekCallback) {
            callback = (SeekCallback) context;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bo, container, false);
        seekBar = (PopSeekBar) findView(root, R.id.n0);

        if (callback != null) {
            // Scales the host's fraction to bar units, e.g. 0.25 with max 100 gives 25; the cast
            // truncates.
            seekBar.setProgress((int) (callback.getProgress() * seekBar.getMax()));
        }

        // The listener is attached after the initial setProgress, so restoring the value is not
        // echoed back to the host. Changes are reported whether or not fromUser is set, e.g. 50 of
        // 100 gives 0.5.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (callback != null) {
                    callback.onSliderMoved(progress / (float) seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // With no callback or an exact 16:9 ratio the dark theme is applied; any other ratio gets
        // a transparent background.
        if (callback == null || callback.getAspectRatio() == 16f / 9) {
            PotoCameraActivity.uiThemeDark(root);
        } else {
            root.setBackgroundColor(0);
        }

        return root;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to a host it has left.
        callback = null;
        super.onDetach();
    }

    @Override
    public void initParams() {

    }


    public interface SeekCallback {
        float getProgress();
        float getAspectRatio();
        void onSliderMoved(float progress);
    }

}
