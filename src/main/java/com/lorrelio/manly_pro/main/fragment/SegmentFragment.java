/*
 * Manages a two-tab switch that keeps exactly one of its two views selected and reports the choice
 * to a SegmentListener. onAttach takes the listener from the parent fragment first, then from the
 * host context, and onDetach clears it. Shortly after the views are bound, the right tab is
 * selected and reported as the default.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;

public class SegmentFragment extends BaseFragment {

    private SegmentListener listener;
    private View tabLeft;
    private View tabRight;

    @Override
    public void initParams() {
        setLayoutId(R.layout.c3);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof SegmentListener){
            listener = (SegmentListener) getParentFragment();
        }else if (context instanceof SegmentListener){
            listener = (SegmentListener) context;
        }

        // In debug builds a missing listener fails at attach time instead of at the first tap.
        if (ManlyApplication.isDebug() && listener == null){
            throw new RuntimeException("click listener null");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that the delayed default selection, which checks for null, does nothing if it
        // fires after detach.
        listener = null;
        super.onDetach();
    }

    private void bindTabs(View v) {
        tabLeft = findView(v, R.id.pq);
        tabRight = findView(v, R.id.pb);

        // Select the right tab by default shortly after the views are bound
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tabRight.setSelected(true);
                tabLeft.setSelected(false);

                // The 50 ms delay leaves time for the fragment to be detached, so the listener may
                // already be null here.
                if (listener != null) {
                    listener.onTabRight();
                }
            }
        }, 50);

        // Each tab click sets both selection flags before notifying the listener, which keeps
        // exactly one tab selected.
        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabRight.setSelected(true);
                tabLeft.setSelected(false);

                listener.onTabRight();
            }
        });
        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabRight.setSelected(false);
                tabLeft.setSelected(true);

                listener.onTabLeft();
            }
        });
    }

    @Override
    protected void initViews(View v) {
        bindTabs(v);
    }

    public interface SegmentListener{
        void onTabRight();
        void onTabLeft();
    }
}
