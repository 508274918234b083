/*
 * Draws the filled part of a track that grows from a fixed start point instead of the left end, so
 * the fill can run either left or right of that point. The start comes from the ratio given at
 * construction. The moving end comes from the drawable level, which a ProgressBar sets in
 * proportion to progress over max. A round-capped line joins the two, with a dot at the start
 * point.
 */
package com.lorrelio.manly_pro.weight.track_seek_bar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.home.ImageSizeUtils;

public class CenterSeekbarProgressDrawable extends Drawable {
    private float progress;
    private Paint paint;

    public CenterSeekbarProgressDrawable(float progress, int color) {
        this.progress = progress;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dpToPx(4f));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
    }

    public CenterSeekbarProgressDrawable(float progress, int color, int endColor) {
        this.progress = progress;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dpToPx(4f));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The gradient runs from x = 0 to the screen width in canvas coordinates, so the colors
        // seen depend on where the line sits, not on its own length.
        Shader mShader = new LinearGradient(0, 0, ImageSizeUtils.getScreenWidth(), 0,
                color, endColor, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        float mCenterY = rect.top + rect.height() / 2;
        // Maps a 0..1 ratio onto the span between the two radius insets; left 0, width 106, radius
        // 3 and progress 0.5 give 3 + 100 × 0.5 = 53.
        int centerX = (int) (rect.left + TrackSeekBar.radius
                + (rect.width() - TrackSeekBar.radius * 2) * progress);

        // level runs from 0 to 10000
        int levelX = (int) (rect.left + TrackSeekBar.radius
                + (rect.width() - TrackSeekBar.radius * 2) * getLevel() / 10000f);

        // With a start ratio of 0 no dot is drawn; any other ratio marks the start with a circle
        // the size of the track radius.
        if (progress != 0)
            canvas.drawCircle(centerX, mCenterY, TrackSeekBar.radius, paint);
        canvas.drawLine(centerX, mCenterY, levelX, mCenterY, paint);
    }

    @Override
    protected boolean onLevelChange(int leve) {
        return super.onLevelChange(leve);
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
