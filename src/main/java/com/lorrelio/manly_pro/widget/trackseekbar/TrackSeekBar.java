/*
 * Seek bar whose look is picked by a theme number read from XML attributes. The constructors read
 * colors, the theme and a start track value, then applyTheme builds a thumb and a two-layer
 * progress drawable: a background plus a progress layer that is given startRatio. startRatio is
 * startTrack divided by max, so setMax and setStartTrack recompute it and rebuild the drawables.
 * The overridden setThumb keeps its own reference to the thumb so that getTrumbCenterX can measure
 * it.
 */
package com.lorrelio.manly_pro.widget.trackseekbar;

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
import com.lorrelio.manly_pro.weight.track_seek_bar.CenterSeekbarBgDrawable;
import com.lorrelio.manly_pro.weight.track_seek_bar.CenterSeekbarProgressDrawable;
import com.lorrelio.manly_pro.weight.track_seek_bar.CustomThumbDrawable;

public class TrackSeekBar extends AppCompatSeekBar {

    public static final int strokeWidth = DensityUtil.dpToPx(3.0F);
    private final int defaultProgressColor = Color.parseColor("#198cff");
    private final int defaultBackgroundColor = Color.parseColor("#26000000");

    private int max;
    private int theme;
    private int startTrack;
    /**
     * Fraction of max given by startTrack; with a max of 0 the float division gives NaN or
     * Infinity instead of throwing.
     */
    private float startRatio;

    private int progressColor;
    private int backgroundColor;
    private int thumbColor;
    private int thumbRingColor;
    private int thumbShadowColor;

    private final int defaultThumbColor = Color.parseColor("#ffffff");
    private final int defaultRingColor = Color.parseColor("#198cff");
    private final int defaultShadowColor = Color.parseColor("#198cff");

    public TrackSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyTheme();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Indices below are positions in the TrackSeekBar styleable array; if reading fails, the
        // exception is printed and later fields keep their defaults, and the array is recycled
        // either way.
        TypedArray array = context.obtainStyledAttributes(attrs, com.lorrelio.manly_pro.R.styleable.TrackSeekBar);
        try {
            // max comes from the bar itself rather than from the attributes, so startRatio here
            // uses whatever max the superclass constructor left.
            max = getMax();
            startTrack = array.getInt(6, 0);
            startRatio = startTrack / (float) max;

            theme = array.getInt(2, 0);
            progressColor = array.getColor(1, defaultProgressColor);
            backgroundColor = array.getColor(0, defaultBackgroundColor);
            thumbColor = array.getColor(4, defaultThumbColor);
            thumbRingColor = array.getColor(5, defaultRingColor);
            thumbShadowColor = array.getColor(3, defaultShadowColor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    private Drawable thumb;

    /**
     * Example: padding 10, offset 0, thumb bounds left 40 and intrinsic width 21 give 10 + 40 + 10
     * = 60, because the halving is integer division; with no thumb yet, only the padding is
     * returned.
     */
    public float getTrumbCenterX() {
        if (thumb == null)
            return getPaddingLeft();
        else
            return getPaddingLeft() - getThumbOffset() + thumb.getBounds().left + thumb.getIntrinsicWidth() / 2;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        this.max = max;
        // A startTrack of 0 gives a ratio of 0 at any max, so nothing needs rebuilding then.
        if (startTrack != 0) {
            startRatio = this.startTrack / (float) max;
            applyTheme();
        }
    }

    /**
     * startRatio uses the max current at this call. A later setMax recomputes it from startTrack.
     */
    public void setStartTrack(int startTrack) {
        this.startTrack = startTrack;
        startRatio = this.startTrack / (float) max;
        applyTheme();
    }

    @Override
    public void setThumb(Drawable thumb) {
        // Every thumb set here, including those from applyTheme, becomes the one that
        // getTrumbCenterX measures.
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    public TrackSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyTheme();
    }

    /**
     * Each call replaces both the thumb and the progress drawable with new instances built from
     * the current theme, colors and startRatio.
     */
    public void applyTheme() {
        Drawable[] drawables = new Drawable[2];
        Log.e("msc", "mSbTheme = " + theme);
        switch (theme) {
            case 0:
                setThumb(new CustomThumbDrawable(this.thumbColor, this.thumbRingColor, this.thumbShadowColor));
                setThumbOffset(0);
                drawables[0] = new CenterSeekbarBgDrawable(this.backgroundColor);
                drawables[1] = new CenterSeekbarProgressDrawable(startRatio, this.progressColor);
                break;
            case 2:
                setThumb(new CustomThumbDrawable(Color.WHITE, Color.WHITE));
                setThumbOffset(0);
                drawables[0] = new CenterSeekbarBgDrawable(Color.WHITE);
                drawables[1] = new CenterSeekbarProgressDrawable(startRatio, ResUtil.getColor(R.color.at),
                        ResUtil.getColor(R.color.ap));
                break;
            // Theme 1 and any unknown value share this branch, which leaves the thumb offset
            // unchanged, unlike themes 0 and 2.
            case 1:
            default:
                setThumb(new CustomThumbDrawable(ResUtil.getColor(R.color.d8), ResUtil.getColor(R.color.d8)));
                drawables[0] = new CenterSeekbarBgDrawable(0xffe0e0e0);
                drawables[1] = new CenterSeekbarProgressDrawable(startRatio, ResUtil.getColor(R.color.d8));
                break;
        }

        setProgressDrawable(new LayerDrawable(drawables));
        // change the progress and set it back so the new drawable picks up the current level
        int progress = getProgress();
        // Example: progress 50 is set to 49 and then back to 50; progress 0 is set to 1 and then
        // back to 0, so the value always differs for one step.
        setProgress(progress != 0 ? progress - 1 : 1);
        setProgress(progress);

        try {
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
