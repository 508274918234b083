/*
 * Rotation controls: a wheel whose scroll degrees go to a RotateListener, a button that advances
 * the listener's current rotation by 90 and applies it to the wheel, and a close button that calls
 * onDone. The listener is resolved in onAttach and cleared in onDetach. initViews reads
 * listener.getRotation() to seed the wheel, so a listener must be attached before the views are
 * built.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.widget.RotateWheelView;

public class RotateFragment extends BaseFragment {

    private ImageView closeButton;

    private ImageView rotateButton;

    private RotateWheelView wheel;

    private RotateListener listener;

    @Override
    public void initParams() {
        setLayoutId(R.layout.ca);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes priority; the activity is used only when the parent does not
        // implement RotateListener.
        if (getParentFragment() instanceof RotateListener) {
            listener = (RotateListener) getParentFragment();
        } else if (context instanceof RotateListener) {
            listener = (RotateListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initViews(View rootView) {
        rotateButton = (ImageView) findView(rootView, R.id.ho);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 90 to the current rotation without wrapping: 270 becomes 360, not 0.
                float angle = listener.getRotation() + 90;
                // wheel is assigned later in initViews, but clicks can only arrive after initViews
                // has returned.
                wheel.setRotate(angle);
            }
        });

        closeButton = (ImageView) findView(rootView, R.id.hj);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });

        wheel = (RotateWheelView) findView(rootView, R.id.m_);
        // Starts the wheel at the rotation the listener already holds.
        wheel.setRotate(listener.getRotation());
        wheel.setScrollingListener(new RotateWheelView.ScrollingListener() {
            @Override
            public void onScroll(float degree) {
                if (listener != null) {
                    listener.onRotate(degree);
                }
            }
        });
    }

    public interface RotateListener {
        float getRotation();

        void onRotate(float value);

        void onDone();
    }
}
