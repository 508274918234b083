/*
 * Draws a centred row of indicatorCount short, horizontal, round-capped lines. The line at
 * selectedIndex is painted with activePaint and the rest with inactivePaint. Lines are spaced
 * lineLength plus 10dp apart, centre to centre, which leaves a 10dp gap between neighbours. onDraw
 * handles even and odd counts separately, working outward from the view's centre in mirrored
 * pairs. Callers set the count first and then the selection, because setSelectedNum checks the
 * index against the current count; both setters trigger a redraw.
 */
package com.lorrelio.manly_pro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrelio.manly_pro.common.DensityUtil;

public class HomeIndicatorView extends View
{
    private Paint activePaint;
    private Paint inactivePaint;
    private int indicatorCount;
    private int selectedIndex;
    // The line length
    private float lineLength = DensityUtil.dpToPx(30f);
    /**
     * Used as the paints' stroke width, so it sets the thickness of every line.
     */
    private float strokeWidth = DensityUtil.dpToPx(2f);
    /**
     * Centre-to-centre distance between neighbouring lines.
     */
    private float spacing = lineLength + DensityUtil.dpToPx(10f);

    public HomeIndicatorView(Context context) {
        super(context);

        DensityUtil.dpToPx(3.5f);
        DensityUtil.dpToPx(3f);
        initPaints();
    }

    public HomeIndicatorView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        DensityUtil.dpToPx(3.5f);
        DensityUtil.dpToPx(3f);
        initPaints();
    }

    public HomeIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        DensityUtil.dpToPx(3.5f);
        DensityUtil.dpToPx(3f);
        initPaints();
    }

    @TargetApi(21)
    public HomeIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        DensityUtil.dpToPx(3.5f);
        DensityUtil.dpToPx(3f);
        initPaints();
    }

    private void initPaints()
    {
        activePaint = new Paint();
        activePaint.setAntiAlias(true);
        activePaint.setStrokeWidth(strokeWidth);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(Color.parseColor("#ff009eff"));
        activePaint.setStyle(Paint.Style.FILL);

        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(true);
        inactivePaint.setStrokeWidth(strokeWidth);
        inactivePaint.setStrokeCap(Paint.Cap.ROUND);
        inactivePaint.setColor(Color.parseColor("#33000000"));
        inactivePaint.setStyle(Paint.Style.FILL);
    }

    public float getIndicatorCount()
    {
        return indicatorCount;
    }

    protected void onDraw(Canvas canvas)
    {
        if(indicatorCount < 1)
            return;
        // getWidth() / 2 is integer division, so on an odd width the centre is rounded down by
        // half a pixel.
        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        int half = indicatorCount / 2;
        int left = 0, right = 0;
        // With an even count, no line sits on the centre and pair i is drawn at ±spacing*(i+0.5).
        // For example, with count 4, i=0 draws index 1 at cx-0.5s and index 2 at cx+0.5s, and i=1
        // draws index 0 at cx-1.5s and index 3 at cx+1.5s.
        if(indicatorCount % 2 == 0)
        {
            for(int i = 0; i < half; ++i)
            {
                int startIndex = half - 1;
                left = startIndex - i;
                right = half + i;
                boolean isSelectedLeftLine = left == this.selectedIndex;
                canvas.drawLine(cx - spacing * (i + 0.5f) - (lineLength / 2), cy,
                        cx - spacing * (i + 0.5f) + (lineLength / 2), cy,
                        isSelectedLeftLine ? activePaint : inactivePaint);
                boolean isSelectedRightLine = right == this.selectedIndex;
                canvas.drawLine(cx + spacing * (i + 0.5f) - (lineLength / 2), cy,
                        cx + spacing * (i + 0.5f) + (lineLength / 2), cy,
                        isSelectedRightLine ? activePaint : inactivePaint);
            }
        }
        else
        {
            // A count of 1 draws one active line regardless of selectedIndex.
            if(half == 0)
            {
                canvas.drawLine(cx - lineLength / 2, cy, cx + lineLength / 2, cy, activePaint);
            }
            else
            {
                // The centre line has index half and is drawn twice when i is 0, with the same
                // paint both times. For example, count 3 draws index 1 at cx, then index 0 at
                // cx-spacing and index 2 at cx+spacing.
                for(int i = 0; i <= half; ++i)
                {
                    left = half - i;
                    right = half + i;
                    boolean isSelectedLeftLine = left == this.selectedIndex;
                    canvas.drawLine(cx - spacing * i - (lineLength / 2), cy,
                            cx - spacing * i + (lineLength / 2), cy,
                            isSelectedLeftLine ? activePaint : inactivePaint);
                    boolean isSelectedRightLine = right == this.selectedIndex;
                    canvas.drawLine(cx + spacing * i - (lineLength / 2), cy,
                            cx + spacing * i + (lineLength / 2), cy,
                            isSelectedRightLine ? activePaint : inactivePaint);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        getWidth();
        getHeight();
    }

    /**
     * The current selection is kept as it is; call setSelectedNum afterwards to check it against
     * the new count.
     */
    public void setIndicatorCount(int count)
    {
        this.indicatorCount = count;
        invalidate();
    }

    /**
     * An index past the last line wraps to 0 (for example, 5 with a count of 4). A negative index
     * is stored as given and then matches no line in the loops, so those lines all draw inactive.
     */
    public void setSelectedNum(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        if(selectedIndex > (this.indicatorCount - 1))
            this.selectedIndex = 0;
        invalidate();
    }
}
