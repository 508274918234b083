/*
 * A smooth scroller whose pace comes from the owning SlowLayoutManager's speedFactor instead of
 * LinearSmoothScroller's default.
 */
package com.lorrelio.manly_pro.pro;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

class SpeedSmoothScroller extends LinearSmoothScroller {

    final SlowLayoutManager layoutManager;

    SpeedSmoothScroller(SlowLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel, worked as speedFactor divided by density: 0.03 / 3 = 0.01 ms per
        // pixel at density 3, which is 0.03 ms per dp on any screen; smaller values scroll faster.
        return layoutManager.speedFactor/ displayMetrics.density;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return super.computeScrollVectorForPosition(targetPosition);
    }
}
