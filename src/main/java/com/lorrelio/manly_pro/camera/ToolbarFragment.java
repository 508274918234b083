/*
 * Inflates the camera's top bar with close, mode and flash buttons and forwards each debounced
 * click to the host activity through ToolbarListener. The host's aspect ratio chooses the
 * background once, when the view is created. The listener is set only when the attaching context
 * implements the interface and is cleared on detach, so each click handler checks it for null.
 */
package com.lorrelio.manly_pro.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.click.DebouncedClickListener;

public class ToolbarFragment extends BaseFragment {
    private ToolbarListener listener;
    private View modeButton;
    private View flashButton;
    private View closeButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves listener null, which makes the buttons do nothing.
        if (context instanceof ToolbarListener) {
            listener = (ToolbarListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c8, container, false);

        modeButton = view.findViewById(R.id.qn);
        flashButton = view.findViewById(R.id.qm);
        closeButton = view.findViewById(R.id.ql);

        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        modeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onModeClicked();
                }
            }
        });

        flashButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onFlashClicked();
                }
            }
        });

        Log.e("msc", "mPickedListener.theme() = " + listener.getAspectRatio());

        // 16:9 gets a transparent background, other ratios a black one
        if (listener != null && listener.getAspectRatio() != 1.7777778F) {
            view.setBackgroundColor(Color.BLACK);
        } else {
            // Also reached when listener is null; the ratio is compared as an exact float, so only
            // that exact value leads here when a listener is present.
            view.setBackgroundColor(0x00FFFFFF);
        }

        return view;
    }

    @Override
    public void onDetach() {
        // Cleared so clicks delivered after detach reach no host.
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
     * Implemented by the host activity; getAspectRatio is read during onCreateView to pick the
     * background.
     */
    public interface ToolbarListener {
        void onFlashClicked();

        void onModeClicked();

        float getAspectRatio();

        void onCancel();
    }
}
