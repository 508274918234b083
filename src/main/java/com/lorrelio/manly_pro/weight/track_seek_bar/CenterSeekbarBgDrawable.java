/*
 * Draws the seek bar's background track as one thick, round-capped line across the vertical middle
 * of its bounds. Each end is inset by TrackSeekBar.radius so the line ends where the progress
 * layer's span ends; TrackSeekBar.applyTheme puts it in the bottom layer.
 */
package com.lorrelio.manly_pro.weight.track_seek_bar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lorrelio.manly_pro.common.DensityUtil;

public class CenterSeekbarBgDrawable extends Drawable {

    private Paint paint;

    public CenterSeekbarBgDrawable() {
        this(0x26000000);
    }

    public CenterSeekbarBgDrawable(int color) {
        paint = new Paint();
        paint.setStrokeWidth(DensityUtil.dpToPx(4f));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // Integer division halves the height before it is added, so a bounds height of 13 puts the
        // line at top + 6.
        float mCenterY = rect.top + rect.height() / 2;
        canvas.drawLine(rect.left + TrackSeekBar.radius, mCenterY, rect.right - TrackSeekBar.radius, mCenterY, paint);

    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicHeight() {
        return TrackSeekBar.radius * 2;
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }
}
