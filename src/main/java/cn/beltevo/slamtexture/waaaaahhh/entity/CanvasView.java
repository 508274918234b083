/*
 * A touch surface that turns each touch event into a point normalized by the view size and reports
 * the stroke to a CanvasCallback. The callback gets the whole list on the second distinct point,
 * then each new consecutive pair. On ACTION_UP the view builds a Path from the points, scales it
 * to pixels with the matrix set in onSizeChanged and starts a new list. onDraw draws nothing
 * beyond the base View.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.beltevo.slamtexture.waaaaahhh.event.PathProxy;

import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {

    /**
     * Points of the current stroke in unit view coordinates; guarded by synchronizing on the list
     * itself.
     */
    private List<PointF> points = new ArrayList<PointF>();
    /**
     * Maps unit coordinates to view pixels; reset on each size change.
     */
    private Matrix matrix = new Matrix();
    private Paint p;
    private Path path = new Path();
    private int touchCount = 0;

    public CanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a 2-pixel, round-capped stroke paint on first use and reuses it afterwards.
     */
    private Paint getPaint() {
        if (p == null) {
            p = new Paint();
            p.setStrokeWidth(2.0f);
            p.setColor(0xff00aa88);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStyle(Paint.Style.STROKE);
        }

        return p;
    }

    public CanvasCallback getCanvasCallback() {
        return canvasCallback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrix.reset();
        matrix.setRectToRect(new RectF(0, 0, 1, 1), new RectF(0, 0, w, h), Matrix.ScaleToFit.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (points) {
            int action = event.getActionMasked();

            // Divides by the view size, so (0,0) is the top left and (1,1) the bottom right.
            PointF pointF = new PointF(event.getX() / (float) getWidth(), event.getY() / (float) getHeight());
            if (points.size() > 0) {
                PointF lastPoint = points.get(points.size() - 1);
                // A point equal to the previous one is dropped, and no callback fires for it.
                if (lastPoint.x != pointF.x || lastPoint.y != pointF.y) {
                    points.add(pointF);
                    // The second point hands over the whole list, and the callback holds the same
                    // live list that later points are appended to until ACTION_UP replaces it.
                    // From the third point on, only the newest pair is sent. canvasCallback must
                    // be set by then, because it is called here without a null check.
                    if (points.size() == 2) {
                        canvasCallback.onPoints(points);
                    } else if (points.size() > 2) {
                        canvasCallback.onSegment(points.get(points.size() - 2), points.get(points.size() - 1));
                    }
                }
            } else {
                // The first point of a stroke is only stored.
                points.add(pointF);
                if (points.size() == 2) {
                    canvasCallback.onPoints(points);
                } else if (points.size() > 2) {
                    canvasCallback.onSegment(points.get(points.size() - 2), points.get(points.size() - 1));
                }
            }
        }


        // Lifting the finger ends the stroke only when a callback is set; otherwise the points
        // carry over into the next touch.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (canvasCallback != null) {
                path.reset();
                for (int i = 0; i < points.size(); i++) {
                    PointF pointF = points.get(i);
                    if (i == 0) {
                        path.moveTo(pointF.x, pointF.y);
                    } else {
                        path.lineTo(pointF.x, pointF.y);
                    }
                }

                // Scales the unit-space path to pixels: (0.5,0.5) in a 200x100 view becomes
                // (100,50).
                path.transform(matrix);
                points = new ArrayList<PointF>();
            }
        }

        touchCount++;

        invalidate();

        // Consuming every event keeps move and up events coming for this gesture.
        return true;
    }

    private CanvasCallback canvasCallback;

    public void setCanvasCallback(CanvasCallback path) {
        this.canvasCallback = path;
    }

    /**
     * The proxy argument is ignored; the view only redraws.
     */
    public void setProxy(PathProxy currentProxy) {
        this.invalidate();
    }

    /**
     * Both methods receive unit view coordinates.
     */
    public interface CanvasCallback {
        void onSegment(PointF p0, PointF p1);

        void onPoints(List<PointF> points);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
