/*
 * Draws a seek bar thumb as a filled pill: a rounded rectangle over its whole bounds, with a
 * corner radius of half the width, so a 14 × 32 dp box gets fully round ends. The color is chosen
 * on every draw from the current drawable state, and switches to the pressed color while
 * state_pressed is present. isStateful returning true is what makes the framework pass those state
 * changes in. The bounds are preset to the 14 × 32 dp intrinsic size when the object is built.
 */
package com.lorrelio.manly_pro.weight.track_seek_bar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.ResUtil;

public class CustomThumbDrawable extends Drawable {
    /**
     * Resource defaults; only the no-argument constructor keeps them, because the other
     * constructors overwrite both colors.
     */
    private int pressedColor = ResUtil.getColor(R.color.d8), normalColor = ResUtil.getColor(R.color.ex);
    private Paint paint;

    public CustomThumbDrawable(@ColorInt int backgroundColor, @ColorInt int pressedColor) {
        ResUtil.getColor(R.color.d8);
        this.normalColor = backgroundColor;
        this.pressedColor = pressedColor;
        initPaint();
    }

    public CustomThumbDrawable(@ColorInt int backgroundColor, @ColorInt int pressedColor, @ColorInt int borderColor) {
        ResUtil.getColor(R.color.d8);
        this.normalColor = backgroundColor;
        this.pressedColor = pressedColor;
        initPaint();
    }

    private void initPaint() {
        int w = DensityUtil.dpToPx(14f);
        int h = DensityUtil.dpToPx(32f);
        setBounds(0, 0, w, h);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dpToPx(2f));
        paint.setAntiAlias(true);
    }


    public CustomThumbDrawable() {
        ResUtil.getColor(R.color.d8);
        initPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        // Resetting to the normal color first makes a released thumb go back to it; a pressed
        // entry anywhere in the state array then overrides it.
        paint.setColor(normalColor);
        for (int i : getState()) {
            if (i == android.R.attr.state_pressed) {
                paint.setColor(pressedColor);
            }
        }
        int cx = getBounds().width() / 2;
        int cy = getBounds().height() / 2;
        paint.getStrokeWidth();
        paint.setStyle(Paint.Style.FILL);
        paint.setColorFilter(null);
        canvas.drawRoundRect(new RectF(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom),
                (getBounds().right - getBounds().left) / 2, (getBounds().right - getBounds().left) / 2, paint);

    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int getIntrinsicHeight() {
        return DensityUtil.dpToPx(32f);
    }

    @Override
    public int getIntrinsicWidth() {
        return DensityUtil.dpToPx(14f);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }
}
