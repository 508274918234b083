/*
 * Progress ring that takes a whole-number percent and passes it on to the inherited fraction-based
 * setProgress.
 */
package com.lorrelio.manly_pro.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CycleRingProgressBar taking the progress in percent (0..100).
 */
public class RoundProgressBar extends CycleRingProgressBar {

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        // Dividing by 100f keeps the fraction: 37 becomes 0.37f, where integer division would give
        // 0.
        setProgress(percent / 100f);
    }
}
