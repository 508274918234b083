/*
 * Draws a circular progress indicator. By default it shows a translucent dark disc, a white wedge
 * growing clockwise from the top, and a full white ring around them. With onlyRing set, only the
 * ring is drawn, and its arc follows progress. A progress of 1 maps to a 359.9-degree sweep.
 * Constructors build the paints first and then read layout attributes, which may replace the
 * default ring width. In edit mode both steps and all drawing are skipped.
 */
package com.lorrelio.manly_pro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.R;

public class CycleRingProgressBar extends View {

    private Paint backgroundPaint;

    private Paint progressPaint;

    private Paint ringPaint;

    /**
     * When true, the disc and wedge are skipped, and the ring sweep follows progress instead of
     * staying full.
     */
    private boolean onlyRing;

    // 当前进度
    private float progress;

    // 圆环宽度
    private float ringWidth;

    /**
     * Must run after initPaints because it writes ringPaint. Index 1 is the ring width (default 2
     * dp from initPaints), and index 0 is onlyRing. Exceptions are only logged, and ta is
     * recycled in every case.
     */
    private void loadAttributes(Context context, AttributeSet attr)
    {
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.CycleRingProgressBar);
        try
        {
            ringWidth = ta.getDimension(1, ringWidth);
            ringPaint.setStrokeWidth(ringWidth);

            onlyRing = ta.getBoolean(0, false);
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            ta.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Paints are never created in edit mode, so drawing has to stop here.
        if(isInEditMode()) return;

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Radius comes from the smaller half-side: a 200x100 view gives radius 50.
        int radius = Math.min(centerX, centerY);

        if(!onlyRing) canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        if(!onlyRing)
        {
            // The wedge starts at -90 degrees, the top, and sweeps clockwise. Progress 0.25 gives
            // 89.975 degrees, and useCenter true closes it into a pie slice.
            canvas.drawArc(new RectF(
                    getWidth() / 2 - radius ,
                    getHeight() / 2 - radius,
                    getWidth() / 2 + radius,
                    getHeight() / 2 + radius), -90, progress * 359.9f, true, progressPaint);
        }

        // The stroke is centred on the path, so the radius is pulled in by half the ring width.
        // With radius 50 and width 4, the path radius is 48 and the stroke covers 46 to 50,
        // staying inside the disc.
        float progressRadius = radius - ringWidth / 2;
        RectF oval = new RectF(
                centerX - progressRadius,
                centerY - progressRadius,
                centerX + progressRadius,
                centerY + progressRadius);

        // Android strokes width 0 as a hairline, so this check is what turns the ring off
        // completely for width 0.
        if(ringWidth > 0) {
            canvas.drawArc (
                    oval,
                    -90,
                    onlyRing ? progress * 359.9f :359.9f,
                    false,
                    ringPaint );
        }
    }

    /**
     * No invalidate here; the change shows on the next redraw, for example after setProgress.
     */
    public void setOnlyRing(boolean onlyRing)
    {
        this.onlyRing = onlyRing;
    }

    /**
     * 1 maps to a 359.9-degree sweep, and invalidate schedules the redraw.
     */
    public void setProgress(float currProgress)
    {
        this.progress = currProgress;
        invalidate();
    }

    /**
     * Only the field changes, which draw reads for the inset and the zero check. No redraw is
     * requested.
     */
    public void setRingWidth(float width)
    {
        this.ringWidth = width;
    }

    public CycleRingProgressBar(Context context) {
        super(context);

        if(isInEditMode()) return;

        initPaints();
    }

    public CycleRingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(isInEditMode()) return;

        initPaints();
        loadAttributes(context, attrs);
    }

    public CycleRingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(isInEditMode()) return;

        initPaints();
        loadAttributes(context, attrs);
    }

    protected void initPaints()
    {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#99000000"));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);

        // Default ring width of 2 dp in pixels, using the application context's density; a density
        // of 3 gives 6 pixels.
        ringWidth = 2 * ManlyApplication.getAppContext().getResources().getDisplayMetrics().density;
        ringPaint.setStrokeWidth(ringWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
    }

    @TargetApi(21)
    public CycleRingProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        if(isInEditMode()) return;

        initPaints();
        loadAttributes(context, attrs);
    }
}
