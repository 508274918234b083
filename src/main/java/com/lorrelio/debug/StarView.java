/*
 * Debug overlay that draws point data, given as fractions of the view size, over its own view. It
 * draws white segments for an OffscreenArrayPair, white lines for a mesh of joints linked by index
 * groups, and black dots for test points. Each setter stores its data and invalidates, and onDraw
 * reads that data on the next frame. Nothing is drawn until setDraw(true) is called.
 */
package com.lorrelio.debug;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.beltevo.slamtexture.waaaaahhh.event.model.MiArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.OffscreenArrayPair;

import com.lorrelio.manly_pro.mesh.MeshVertex;

import java.util.List;
import java.util.Vector;

public class StarView extends View {
    private Paint paint;
    private boolean drawEnabled = false;
    private OffscreenArrayPair pair;

    public StarView(Context context) {
        super(context);
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public StarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Creates the shared Paint on first use, and white is set only at that point. colorPaint
     * reuses the same object, so a color set there stays for later getPaint calls.
     */
    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
        }
        return paint;
    }

    private Paint colorPaint(int color) {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
        }
        paint.setColor(color);
        return paint;
    }

    public OffscreenArrayPair getPair() {
        return pair;
    }

    private PointF getPairPoint(MiArrayPair pair, int index) {
        return pair.getPoint(index);
    }

    // Pair points use a bottom-up y axis, so y is flipped for the canvas.
    private void drawSegment(Canvas p, PointF point1, PointF point2) {
        // Each coordinate is multiplied by the view size. On a 400x800 view, point (0.5, 0.25)
        // maps to (200, 600).
        p.drawLine(point1.x * getWidth(), (1 - point1.y) * getHeight(), point2.x * getWidth(), (1 - point2.y) * getHeight(), getPaint());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns early when drawing is off, or when pair and connections are both null. In that
        // case test points are not drawn either, even if they are set.
        if (pair == null&&connections==null || !drawEnabled) {
            return;
        }
        canvas.drawColor(0);

        if (pair != null) {
            for (MiArrayPair pair1 : pair.getPairs()) {

                // Each pair adds two lines, both starting at its point 0: one to point 2 and one
                // to point 6.
                drawSegment(canvas, getPairPoint(pair1, 0), getPairPoint(pair1, 2));
                drawSegment(canvas, getPairPoint(pair1, 0), getPairPoint(pair1, 6));

            }
        }
        if (connections!=null&&joints!=null){

            // connections holds groups of six joint indices, so a 12-entry array gives two groups.
            // Each group draws four lines within the group, 0-1, 0-4, 3-4 and 2-1, and its index 5
            // is not read. Unlike pair points, joint y is not flipped.
            for (int i=0;i<connections.length/6;i++) {
                canvas.drawLine(joints.get(connections[i*6]).point3D.x * getWidth(), joints.get(connections[i*6]).point3D.y * getHeight(), joints.get(connections[i*6 + 1]).point3D.x * getWidth(), joints.get(connections[i*6+1]).point3D.y * getHeight(), getPaint());
                canvas.drawLine(joints.get(connections[i*6]).point3D.x * getWidth(), joints.get(connections[i*6]).point3D.y * getHeight(), joints.get(connections[i*6 + 4]).point3D.x * getWidth(), joints.get(connections[i*6+4]).point3D.y * getHeight(), getPaint());
                canvas.drawLine(joints.get(connections[i*6 + 3]).point3D.x * getWidth(), joints.get(connections[i*6+3]).point3D.y * getHeight(), joints.get(connections[i*6 + 4]).point3D.x * getWidth(), joints.get(connections[i*6+4]).point3D.y * getHeight(), getPaint());
                canvas.drawLine(joints.get(connections[i*6 + 2]).point3D.x * getWidth(), joints.get(connections[i*6+2]).point3D.y * getHeight(), joints.get(connections[i*6 + 1]).point3D.x * getWidth(), joints.get(connections[i*6+1]).point3D.y * getHeight(), getPaint());
            }
        }
        if (testPoints!=null){
            for (int i=0;i<testPoints.size();++i) {
                // Each test point is a dot of radius 6 pixels, drawn black through colorPaint.
                canvas.drawCircle(testPoints.get(i).x*getWidth(),testPoints.get(i).y*getHeight(),6,colorPaint(0xff000000));
            }
        }
    }

    private List<PointF> testPoints;
    /**
     * Read only in onDraw, and only when both joints and connections are non-null. Every index in
     * connections must be within joints, or get throws.
     */
    Vector<MeshVertex> joints;
    int[] connections;

    public void setDraw(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
        invalidate();
    }

    public void setPair(OffscreenArrayPair pair) {
        this.pair = pair;
        invalidate();
    }
    public void setTestData(List<PointF> testPoints) {
        this.testPoints = testPoints;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down only forces a redraw, and the event still goes to the default View
        // handling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
