/*
 * Horizontal dial that turns sideways drags into a degree value. Each tickSpacing pixels of drag
 * change the value by one degree, and setRotate stores the value, reports it to the listener and
 * redraws. onDraw lays one tick per degree around the view's center, so the current degree sits
 * under the white center line. The degree is not clamped, so the ruler runs past any range in both
 * directions.
 */
package com.lorrelio.manly_pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrelio.manly_pro.common.DensityUtil;

/**
 * Rotation dial: a ruler of one tick per degree that the user drags sideways. Dragging left turns
 * the degree up; each change, and each setRotate, goes to the ScrollingListener.
 */
public class RotateWheelView extends View {

    /**
     * One degree takes 8 dp both on the ruler and in drag distance.
     */
    private final float tickSpacing = DensityUtil.dpToPx(8);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degree;
    private float lastX;
    private ScrollingListener scrollingListener;

    public interface ScrollingListener {
        void onScroll(float degree);
    }

    public RotateWheelView(Context context) {
        super(context);
    }

    public RotateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    public void setRotate(float degree) {
        this.degree = degree;
        if (scrollingListener != null) {
            scrollingListener.onScroll(degree);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastX is moved after each step so every move adds only its own delta. For
                // example, at 24 px per degree, a 48 px drag to the left gives +2 and a drag to
                // the right lowers the degree.
                setRotate(degree + (lastX - event.getX()) / tickSpacing);
                lastX = event.getX();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        paint.setStrokeWidth(DensityUtil.dpToPx(1));
        paint.setColor(Color.GRAY);
        // The first tick is the floor of the degree shown at the left edge. For example, with a
        // 240 px width, 24 px spacing and degree 3.5: first is floor(3.5 - 5) = -2, the loop runs
        // to d = 9, and tick d is drawn at 120 + (d - 3.5) * 24.
        int first = (int) Math.floor(degree - centerX / tickSpacing);
        for (int d = first; d <= degree + centerX / tickSpacing + 1; d++) {
            float x = centerX + (d - degree) * tickSpacing;
            // Every tenth degree reaches up to 40% of the height, and the others to 70%.
            canvas.drawLine(x, bottom, x, bottom * (d % 10 == 0 ? 0.4f : 0.7f), paint);
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dpToPx(2));
        canvas.drawLine(centerX, bottom, centerX, bottom * 0.2f, paint);
        paint.setTextSize(bottom * 0.3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The label is the rounded degree, drawn three ticks to the right of the center line.
        canvas.drawText(Math.round(degree) + "°", centerX + tickSpacing * 3, bottom * 0.3f, paint);
    }
}
