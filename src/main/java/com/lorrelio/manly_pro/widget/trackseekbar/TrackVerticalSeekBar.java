/*
 * Vertical seek bar that, at construction, replaces its thumb and progress drawable with a light
 * thumb and a two-layer drawable: an empty background and a light progress layer. It reads max and
 * a start track into fields through the TrackSeekBar styleable, though the drawables built here
 * take no values from them.
 */
package com.lorrelio.manly_pro.widget.trackseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.lorrelio.manly_pro.R;
import com.lorrelio.manly_pro.common.DensityUtil;

public class TrackVerticalSeekBar extends VerticalSeekBar {

    static {
        DensityUtil.dpToPx(3.0F);
    }

    private int maxValue;
    private int startTrack;

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TrackSeekBar);
        try {
            // maxValue is the bar's own max at construction time, not an attribute value.
            maxValue = getMax();
            startTrack = array.getInt(6, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    public TrackVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initDrawables();
    }

    public TrackVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initDrawables();
    }

    /**
     * With no attribute set, readAttributes is skipped, so maxValue and startTrack stay 0.
     */
    public TrackVerticalSeekBar(Context context) {
        super(context);
        initDrawables();
    }

    private void initDrawables() {
        Drawable[] drawables = new Drawable[2];
        setThumb(new LightThumbDrawable());
        drawables[0] = new EmptyDrawable();
        drawables[1] = new LightSeekbarProgressDrawable();
        setProgressDrawable(new LayerDrawable(drawables));
    }


}
