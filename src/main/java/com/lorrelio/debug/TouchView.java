/*
 * Turns one-finger drags into listener callbacks with coordinates given as fractions of the view
 * size, y flipped. onTouchEvent builds a StrokeSmoother per gesture and feeds it move positions.
 * The smoother calls lineTo back, because this view is its PointSink. lineTo and the end of the
 * gesture both report through OnMoveListener, and until setMoveCallback is called, the default
 * listener ignores every call.
 */
package com.lorrelio.debug;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.beltevo.slamtexture.render.StrokeSmoother;

import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.weight.ZoomRelativeLayout;

public class TouchView extends View implements StrokeSmoother.PointSink {
    /**
     * Step size given to each new StrokeSmoother; setDistance keeps it at 1 or more.
     */
    private float distance = 15;
    /**
     * -1 means no gesture is in progress. Otherwise it holds the action index taken at touch-down.
     */
    private int activePointerId = -1;
    private StrokeSmoother touchTracker;
    private PointF lastTouch = new PointF();

    public TouchView(Context context) {
        super(context);
        init();
    }

    public TouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private OnMoveListener moveListener = new OnMoveListener() {
        @Override
        public void onPointChanged(float x, float y) {

        }

        @Override
        public void onPointCleared(float x, float y) {

        }
    };

    private void init() {
        ScreenUtils.getScreenWidth();
    }

    public interface OnMoveListener {


        void onPointChanged(float x, float y);

        void onPointCleared(float x, float y);

    }

    private float limitX(float x) {
        return x;
    }

    private float limitY(float y) {
        return y;
    }

    public float getParentScale() {
        // Returns the current scale of the grandparent when that is a ZoomRelativeLayout, and 1
        // otherwise.
        if (getParent() != null && getParent().getParent() instanceof ZoomRelativeLayout) {
            return ((ZoomRelativeLayout) getParent().getParent()).getCurrentScale();
        }
        return 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTracker = new StrokeSmoother(distance);
            activePointerId = event.getActionIndex();
            lastTouch.set(event.getX(), event.getY());

        } else {
            // Without a tracked gesture, later events return false, so the rest of that gesture is
            // not delivered here.
            if (activePointerId < 0) {
                return false;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // lastTouch is set only at touch-down, so this skips moves that are still at the down
            // position.
            if (lastTouch.x != event.getX() || lastTouch.y != event.getY()) {
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    touchTracker.addPoint(this, limitX(event.getX(activePointerId)), limitY(event.getY(activePointerId)));
                }
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || event.getActionMasked() == MotionEvent.ACTION_UP) {
            // When the tracked pointer ends, onPointCleared first gets -700000 for both
            // coordinates. onPointChanged then gets the lift position as fractions with y flipped:
            // on a 1000x2000 view, (250, 500) gives (0.25, 0.75).
            if (event.getActionIndex() == activePointerId) {
                activePointerId = -1;
                moveListener.onPointCleared(-700000, -700000);
                moveListener.onPointChanged(event.getX() / getWidth(), 1 - event.getY() / getHeight());
                invalidate();
                return false;
            }
        }
        invalidate();
        return true;
    }

    public void setDistance(float distance) {
        // Zero, negatives and any value below 1 throw, and the current distance is left unchanged.
        if (distance < 1) {
            throw new RuntimeException("no zero distance");
        }
        this.distance = distance;
        // Also updates the smoother of a gesture already in progress; later gestures pick up the
        // new field value.
        if (touchTracker != null) {
            touchTracker.setStepSize(this.distance);
        }
    }


    public void setMoveCallback(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void lineTo(float endX, float endY) {
        // Called by the smoother for each step. It forwards the point as a fraction of the view
        // size, with y flipped.
        moveListener.onPointCleared(endX / getWidth(), 1 - endY / getHeight());
    }
}
