/*
 * Draws a round color swatch inside the view's padded area. The swatch is a disc filled with one
 * color or a diagonal two-color gradient, with a ring on top whose width and colors follow the
 * selected state. Paints are created on first use and reused. onSizeChanged works out the padded
 * size and radius that every draw step uses, and rebuilds the gradient because its end points are
 * pixel positions. setColor and setGradientColors change the fill paint and redraw.
 */
package com.lorrelio.manly_pro.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.ResUtil;

/**
 * 颜色原型选择器控件
 */
public class ColorCircleViewPlus extends View {

    private Paint paint;
    private Paint boardPaint;
    private Paint tempPaint;
    private Paint edgePaint;

    private float width, height;
    private float radius;

    /**
     * Both colors start equal, and equal colors mean no gradient, so the disc is a solid fill
     * until setGradientColors gets two different colors.
     */
    private int startColor, endColor;  //渐变圆起点颜色/终点颜色
    private LinearGradient gradient;

    private boolean isWhite = false;

    public ColorCircleViewPlus(Context context) {
        super(context);
    }

    public ColorCircleViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCircleViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorCircleViewPlus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every branch fills a disc at radius-4. For white, a 1px grey outline is drawn first and the
     * fill then goes over it at the same radius, so the fill covers the outline's inner half.
     */
    private void drawBody(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (isWhite) {
            canvas.drawCircle(width/2, height/2, radius-4, getEdgePaint());
            canvas.drawCircle(width/2, height/2, radius-4, getPaint());
        } else {
            getPaint().setStyle(Paint.Style.FILL);
            canvas.drawCircle(width/2, height/2, radius-4, getPaint());
        }

    }

    /**
     * Called after drawBody so the ring sits on top of the disc. The shared board paint is
     * re-colored and re-sized before every ring, because the rings in both branches use it.
     */
    private void drawBoard(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if(isSelected()){
            // 边界
            getBoardPaint().setColor(ResUtil.getResources().getColor(R.color.am));
            getBoardPaint().setStrokeWidth(DensityUtil.dpToPx(3f));
            // The 3dp stroke is centered at radius-1.5dp, so it spans radius-3dp to radius and its
            // outer edge meets the circle's edge exactly.
            canvas.drawCircle(width/2, height/2, radius-DensityUtil.dpToPx(1.5f), getBoardPaint());
            getBoardPaint().setColor(ResUtil.getResources().getColor(R.color.a3));
            getBoardPaint().setStrokeWidth(DensityUtil.dpToPx(1.5f));
            // The 1.5dp stroke at radius-3.5dp spans radius-4.25dp to radius-2.75dp, overlapping
            // the inner edge of the thick ring.
            canvas.drawCircle(width/2, height/2, radius-DensityUtil.dpToPx(3.5f), getBoardPaint());
        }else{
            getBoardPaint().setColor(ResUtil.getResources().getColor(R.color.a3));
            getBoardPaint().setStrokeWidth(DensityUtil.dpToPx(1.5f));
            canvas.drawCircle(width/2, height/2, radius-4, getBoardPaint());
        }
    }

    private Paint getTempPaint() {
        if (tempPaint == null) {
            tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tempPaint.setStyle(Paint.Style.FILL);
            tempPaint.setColor(ResUtil.getColor(R.color.am));
        }
        return tempPaint;
    }

    private Paint getBoardPaint() {
        if (boardPaint == null) {
            boardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boardPaint.setStyle(Paint.Style.STROKE);
            boardPaint.setStrokeWidth(DensityUtil.dpToPx(3f));
            boardPaint.setColor(ResUtil.getResources().getColor(R.color.am));
        }
        return boardPaint;
    }

    private Paint getEdgePaint() {
        if (edgePaint == null) {
            edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            edgePaint.setStyle(Paint.Style.STROKE);
            edgePaint.setStrokeWidth(1);
            edgePaint.setColor(0xffaeaeae);
        }
        return edgePaint;
    }


    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
        }
        return paint;
    }

    public void setColor(int color) {
        startColor = color;
        endColor = color;
        // This is an exact ARGB match, so only opaque white sets isWhite; 0xfffffffe or a
        // translucent white does not.
        if (color == 0xffffffff) {
            isWhite = true;
        }else{
            isWhite = false;
        }

        getPaint().setColor(color);
        // A gradient shader left on the paint would draw instead of the solid color, so it is
        // removed.
        getPaint().setShader(null);
        invalidate();
    }

    public void setGradientColors(int start, int end) {
        // Equal colors go through setColor, which also updates isWhite. updateGradient would leave
        // gradient null for them anyway.
        if (start == end) {
            setColor(start);
            return;
        }

        startColor = start;
        endColor = end;

        // Before the first layout, width and height are 0 and this gradient collapses to the
        // origin. onSizeChanged rebuilds it with the real size.
        updateGradient();
        getPaint().setShader(gradient);
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clips to the padded box and moves the origin to its corner, because width, height and
        // radius are measured without padding. restoreToCount undoes both changes.
        int saveCount = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop()
                , getRight() - getLeft() - getPaddingRight()
                , getBottom() - getTop() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        drawBody(canvas);
        drawBoard(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth() - getPaddingLeft() - getPaddingRight();
        height = getHeight() - getPaddingTop() - getPaddingBottom();
        //半径
        radius = Math.min(width, height) / 2;
        getPaint().setStrokeWidth(radius * 15 / 40);

        getTempPaint().setStrokeWidth(radius * 15 / 40);

        // With a single color the gradient stays null, and the solid paint set by setColor is
        // kept.
        updateGradient();
        if (gradient != null) {
            getPaint().setShader(gradient);
            invalidate();
        }
    }

    private void updateGradient() {
        if (startColor == endColor) {
            gradient = null;
            return;
        }

        float centreX = width/2;
        float centreY = height/2;

        // These are 1∓1/√2, about 0.293 and 1.707. For 100×100 content the centre is 50, so the
        // line runs from (14.6,14.6) to (85.4,85.4). Those are the points where a radius-50 circle
        // meets its top-left to bottom-right diagonal, so the whole color range falls across the
        // disc.
        float startScale = (float) (1-1 / Math.sqrt(2));
        float endScale = (float) (1+1 / Math.sqrt(2));

        /**
         * 线形渐变
         * @param x0 : The x-coordinate for the start of the gradient line
         * @param y0 : The y-coordinate for the start of the gradient line
         * @param x1 : The x-coordinate for the end of the gradient line
         * @param y1 : The y-coordinate for the end of the gradient line
         * @param color0 : The color at the start of the gradient line.
         * @param color1 : The color at the end of the gradient line.
         * @param tile : The Shader tiling mode
         */
        gradient = new LinearGradient(startScale *centreX, startScale*centreY
                , endScale*centreX, endScale*centreY
                , startColor, endColor, Shader.TileMode.CLAMP); //固定起点终点颜色
    }
}
