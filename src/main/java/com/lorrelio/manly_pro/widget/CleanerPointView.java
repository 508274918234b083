/*
 * Draws a white outlined marker circle inside a rounded white border. The marker's position is
 * given as fractions of the view's width and height. Every constructor builds the single Paint
 * through initPaint, and onDraw reuses it. Each setter stores a new fraction and calls invalidate,
 * so the next draw moves the marker.
 */
package com.lorrelio.manly_pro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CleanerPointView extends View {

    /**
     * Fraction of the width for the marker centre; 0.5 by default, so the marker starts centred.
     */
    private float radioX = 0.5f;

    private float radioY = 0.5f;

    private Paint paint;

    public CleanerPointView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Y is flipped so radioY counts up from the bottom: in a 100-pixel-high view, radioY 0.25
        // puts the centre at y 75. The circle radius is a fixed 20 pixels.
        canvas.drawCircle(getWidth() * radioX, getHeight() * (1 - radioY), 20, paint);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            // The stroke is centred on the path, so the 4-pixel inset is half of the 8-pixel
            // stroke and keeps the whole border line inside the view bounds.
            canvas.drawRoundRect(4, 4 , getWidth() - 4, getHeight() -4,30, 30, paint);
        }
        else
        {
            // 低于 API 21 时只能用 RectF 版本的 drawRoundRect。
            RectF rect = new RectF(4, 4 , getWidth() - 4, getHeight() -4);
            canvas.drawRoundRect(rect, 30, 30, paint);
        }
    }

    public void setRadioX(float radioX)
    {
        this.radioX = radioX;
        invalidate();
    }

    public void setRadioY(float radioY)
    {
        this.radioY = radioY;
        invalidate();
    }

    public CleanerPointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CleanerPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
}
