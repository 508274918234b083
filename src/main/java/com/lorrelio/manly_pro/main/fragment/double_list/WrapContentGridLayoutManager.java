/*
 * Grid layout manager for lists whose data can change during a layout pass: an
 * IndexOutOfBoundsException from the pass is logged and swallowed so the next pass can lay out the
 * new data, and predictive item animations are turned off.
 */
package com.lorrelio.manly_pro.main.fragment.double_list;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * GridLayoutManager that, like WrapContentLinearLayoutManager, drops a layout pass that meets
 * changed data instead of crashing.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive animations would
     * run against the old item positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
