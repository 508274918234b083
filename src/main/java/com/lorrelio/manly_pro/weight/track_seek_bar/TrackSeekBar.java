/*
 * Seek bar whose filled track starts at a chosen start position instead of the left end, drawn
 * with the drawables in this package. applyTheme picks a thumb and a two-layer track (background,
 * then fill from the start point) by the theme value and installs them. setMax and setStartTrack
 * recompute the start ratio and rebuild through applyTheme. Colors and the theme come from XML
 * attributes when the view is inflated, or from fixed defaults with the one-argument constructor.
 */
package com.lorrelio.manly_pro.weight.track_seek_bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.ResUtil;

public class TrackSeekBar extends AppCompatSeekBar {
    /**
     * Shared inset in pixels that both track drawables use for line ends and the start dot, so the
     * two layers line up.
     */
    public static final int radius = DensityUtil.dpToPx(3f);
    private int bgColor;
    private int progressColor;
    private int thumbColor, thumbPressedColor, thumbBorderColor;
    private int startTrack, max, theme;
    private float startRatio;
    private Drawable thumbDrawable;


    private final int defaultProgressColor = Color.parseColor("#198cff");
    private final int defaultBgColor = Color.parseColor("#26000000");
    private final int defaultThumbColor = Color.parseColor("#ffffff");
    private final int defaultSelectedColor = Color.parseColor("#198cff");
    private final int defaultStartColor = Color.parseColor("#198cff");

    public TrackSeekBar(Context context) {
        super(context);
        progressColor = defaultProgressColor;
        bgColor = defaultBgColor;
        thumbColor = defaultThumbColor;
        thumbPressedColor = defaultSelectedColor;
        thumbBorderColor = defaultStartColor;
        applyTheme();
    }

    /**
     * Horizontal thumb center in view coordinates, which PopSeekBar uses to place its tip. Thumb
     * bounds are measured inside the padded area shifted by the thumb offset, so the padding is
     * added and the offset subtracted.
     */
    public float getTrumbCenterX() {
        if (thumbDrawable == null) {
            return getPaddingLeft();
        }
        return getPaddingLeft() - getThumbOffset() +
                thumbDrawable.getBounds().left +
                thumbDrawable.getIntrinsicWidth() / 2;
    }

    @Override public synchronized void setMax(int max) {
        super.setMax(max);
        this.max = max;
        // The ratio is rebuilt only when a start is set, since a start of 0 gives ratio 0 for any
        // max.
        if (startTrack != 0) {
            this.startRatio = (float) this.startTrack / this.max;
            applyTheme();
        }
    }

    public void setStartTrack(int trackStart) {
        this.startTrack = trackStart;
        // The ratio is taken against the stored max; 30 of 100 gives 0.3, which the progress
        // drawable uses to place its start point.
        this.startRatio = (float) this.startTrack / this.max;
        applyTheme();
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // A reference is kept here because getTrumbCenterX reads the thumb's bounds.
        this.thumbDrawable = thumb;
    }

    public TrackSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyTheme();
    }

    public TrackSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyTheme();
    }

    public void applyTheme() {
        LayerDrawable d;
        Drawable[] drawables = new Drawable[2];
        Log.e("msc", "mSbTheme = " + theme);
        switch (theme) {
            case 0:
                setThumb(new CustomThumbDrawable(thumbColor, thumbPressedColor, thumbBorderColor));
                setThumbOffset(0);
                drawables[0] = new CenterSeekbarBgDrawable(bgColor);
                drawables[1] = new CenterSeekbarProgressDrawable(startRatio, progressColor);
                break;
            case 2:
                setThumb(new CustomThumbDrawable(Color.WHITE, Color.WHITE));
                setThumbOffset(0);
                drawables[0] = new CenterSeekbarBgDrawable(Color.WHITE);
                drawables[1] = new CenterSeekbarProgressDrawable(startRatio, ResUtil.getColor(R.color.at), ResUtil.getColor(R.color.ap));
                break;
            default:
                setThumb(new CustomThumbDrawable(ResUtil.getColor(R.color.d8), ResUtil.getColor(R.color.d8)));
                drawables[0] = new CenterSeekbarBgDrawable(0xffe0e0e0);
                drawables[1] = new CenterSeekbarProgressDrawable(startRatio, ResUtil.getColor(R.color.d8));
        }
        d = new LayerDrawable(drawables);
        setProgressDrawable(d);
        // change the progress back and forth so the new drawables get redrawn
        int p = getProgress();
        // Moving to p - 1, or to 1 when p is 0, always gives a different value, so the second call
        // registers as a change.
        setProgress(p != 0 ? p - 1 : 1);
        setProgress(p);
        try {
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                com.lorrelio.manly_pro.R.styleable.TrackSeekBar);
        try {
            // max is the seek bar's value at the time the attributes are parsed; the start ratio
            // below uses it until setMax changes it.
            max = this.getMax();
            startTrack = array.getInt(6, 0);
            this.startRatio = (float) this.startTrack / this.max;
            theme = array.getInt(2, 0);
            progressColor = array.getColor(1, defaultProgressColor);
            bgColor = array.getColor(0, defaultBgColor);
            thumbColor = array.getColor(4, defaultThumbColor);
            thumbPressedColor = array.getColor(5, defaultSelectedColor);
            thumbBorderColor = array.getColor(3, defaultStartColor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the typed array is released even when a read throws.
            array.recycle();
        }
    }
}
