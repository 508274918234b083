/*
 * Inflates the confirm and cancel bar of the aspect ratio picker and forwards both buttons to the
 * host activity through RatioPickerListener. The host's aspect ratio chooses the bar's background
 * once, when the view is created, so a later ratio change does not recolor it.
 */
package com.lorrelio.manly_pro.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.click.DebouncedClickListener;

public class RatioPickerFragment extends BaseFragment {

    private View confirmButton;
    private View cancelButton;
    private RatioPickerListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that implements the interface is kept; with any other context, both
        // buttons do nothing.
        if (context instanceof RatioPickerListener) {
            listener = (RatioPickerListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bu, container, false);

        confirmButton = view.findViewById(R.id.d7);
        cancelButton = view.findViewById(R.id.c_);

        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });

        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // 16:9 gets a transparent background, other ratios a black one
        if (listener != null && listener.getAspectRatio() != 1.7777778F) {
            view.setBackgroundColor(Color.BLACK);
        } else {
            // Also reached when no listener is attached; the float comparison is exact, so only
            // that exact value leads here when a listener is present.
            view.setBackgroundColor(0x00FFFFFF);
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Dropped on detach so debounced clicks arriving later are ignored.
        listener = null;
        super.onDetach();
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    public void initParams() {

    }

    /**
     * Implemented by the host activity; getAspectRatio is read during onCreateView.
     */
    public interface RatioPickerListener {
        float getAspectRatio();

        void onCancel();

        void onComplete();
    }
}
