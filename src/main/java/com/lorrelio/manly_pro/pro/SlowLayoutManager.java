/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a SpeedSmoothScroller, which takes its
 * pace from this manager's speedFactor; all other scrolling behaves as in LinearLayoutManager.
 */
package com.lorrelio.manly_pro.pro;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class SlowLayoutManager extends LinearLayoutManager {

    /**
     * Read by SpeedSmoothScroller as milliseconds per dp; 0.03 here.
     */
    float  speedFactor = 0.03f;
    SlowLayoutManager(ProActivity context, Context context2,
                      int orientation, boolean reverseLayout) {
        super(context2, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new SpeedSmoothScroller(this ,recyclerView.getContext() );
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
