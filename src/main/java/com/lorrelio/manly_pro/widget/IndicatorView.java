package com.lorrelio.manly_pro.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dashes of the camera's pose carousel: the same view as the home banner's.
 */
public class IndicatorView extends HomeIndicatorView {

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
