package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

/**
 * Stand-in for the discrete-scrollview library (not served): a horizontal RecyclerView that snaps
 * one item to the centre, reports the centred item and lets a transformer shape the items by
 * their distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {
    private ScaleTransformer transformer;
    private int itemTransitionTimeMillis = 150;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The orientation is always horizontal, while the library's view can also run vertically
        // through setOrientation.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
    }

    /**
     * The adapter position of the item nearest the centre, 0 when nothing is shown.
     */
    public int getCurrentItem() {
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(distanceFromCenter(child));
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest == null ? 0 : Math.max(0, getChildAdapterPosition(nearest));
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    /**
     * Scrolls the item to the centre, taking the transition time for each item passed.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return getWidth() > 0 ? (float) itemTransitionTimeMillis / getWidth() : super.calculateSpeedPerPixel(displayMetrics);
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    private float distanceFromCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2f - getWidth() / 2f;
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float position = child.getWidth() == 0 ? 0f : distanceFromCenter(child) / child.getWidth();
            transformer.transformItem(child, position);
        }
    }
}
