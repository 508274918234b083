package com.lorrelio.manly_pro.main.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorrelio.manly_pro.weight.AspectRatioMeasurer;

/**
 * The photo's frame inside the zoomable canvas: keeps the photo's width / height ratio, so its
 * children (the GL view, face frames, stickers) share the photo's 0..1 space.
 */
public class RatioLayout extends RelativeLayout {
    private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(1);
    private double ratio = 1;

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
        measurer.setAspectRatio(ratio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        super.onMeasure(MeasureSpec.makeMeasureSpec(measurer.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measurer.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
}
