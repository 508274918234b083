/*
 * Draws a wider thumb as a pill with a filled inside and an outline on top, both drawn from one
 * rounded rectangle. On each draw the fill picks its normal or pressed color from the drawable
 * state. The outline always uses the border color, plus any filter stored through setColorFilter.
 * The pill takes its size from the fixed 52 × 30 dp intrinsic dimensions, is centered horizontally
 * on the bounds, and is placed vertically by half the bounds height measured from y = 0.
 */
package com.lorrelio.manly_pro.weight.track_seek_bar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.ResUtil;

class CustomThumbDrawable2 extends Drawable {
    /**
     * Colors come from resources, with fixed fallbacks if the lookup throws.
     */
    private int pressedColor, normalColor, borderColor;
    private Paint paint, borderPaint;
    private Bitmap bitmap;
    private int bitmapResId;

    private final int height = DensityUtil.dpToPx(30f);
    private final int width = DensityUtil.dpToPx(52f);

    private ColorFilter colorFilter;

    private RectF mRect = new RectF();

    public CustomThumbDrawable2() {
        try {
            pressedColor = ResUtil.getColor(R.color.ei);
            normalColor = ResUtil.getColor(R.color.a3);
            borderColor = ResUtil.getColor(R.color.ei);
        } catch (Exception e) {
            pressedColor = 0xff198cff;
            normalColor = 0xffffffff;
            borderColor = 0xff198cff;
        }

        initPaint();
    }

    private void initPaint() {
        // No bitmap is found for bitmapResId, which is never set; draw uses only the paints, so
        // they and the bounds are set up all the same.
        bitmap = ResUtil.getBitmap(bitmapResId);
        if (bitmap == null) {
            Log.i("CustomThumbDrawable2", "---log---CustomThumbDrawable2 bitmap null>");
        }
        // Bounds start at the intrinsic size so the thumb can be drawn before any layout sets
        // them.
        setBounds(0, 0, width, height);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dpToPx(2f));
        paint.setAntiAlias(true);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(4f));
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    public void draw(Canvas canvas) {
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
        // Clears the filter left on the shared paint by the previous draw's outline pass, so the
        // fill is drawn without it.
        paint.setColorFilter(null);
        // The rect is inset by half the 2 dp stroke on every side. The outline is centered on the
        // rect edge, so 52 dp becomes 50 dp between stroke centers while the outer edge of the
        // outline still reaches 52 dp.
        mRect.left = getBounds().left + cx - (this.getIntrinsicWidth() / 2f) + paint.getStrokeWidth() / 2f;
        // Top and bottom use cy alone, without getBounds().top, so the vertical position ignores
        // any top offset of the bounds.
        mRect.top = cy - (this.getIntrinsicHeight() / 2f) + paint.getStrokeWidth() / 2f;
        mRect.right = getBounds().left + cx + (this.getIntrinsicWidth() / 2f) - paint.getStrokeWidth() / 2f;
        mRect.bottom = cy + (this.getIntrinsicHeight() / 2f) - paint.getStrokeWidth() / 2f;
        canvas.drawRoundRect(mRect, this.getIntrinsicWidth() / 2f, this.getIntrinsicWidth() / 2f, paint);

        // Second pass over the same rect in the border color; it comes after the fill so the
        // outline sits on top.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        if (colorFilter != null) {
            paint.setColorFilter(colorFilter);
        }
        canvas.drawRoundRect(mRect, this.getIntrinsicWidth() / 2f, this.getIntrinsicWidth() / 2f, paint);

    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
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
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }
}
