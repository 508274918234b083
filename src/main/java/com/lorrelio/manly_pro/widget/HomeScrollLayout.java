/*
 * A container that the user drags up and down by changing its own translationY, between a rest
 * position restY and a fully expanded position -scrollRange. dispatchTouchEvent watches every
 * gesture and starts dragging after a 5dp movement; onInterceptTouchEvent then takes the gesture
 * from the children, and moveDrag follows the finger. On release, settleAnimator snaps the view
 * either to rest or to expanded. settled blocks all touches while that animation runs, and
 * canScroll turns dragging off once the view is expanded. setDefaultTranslationY places the rest
 * position, and the listener callbacks report pull-down distance, upward progress and the final
 * state.
 */
package com.lorrelio.manly_pro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.common.ResUtil;

public class HomeScrollLayout extends RelativeLayout {

    private ScrollListener scrollListener;
    // state value
    private boolean tracking;
    private boolean dragging;
    /**
     * False only while settleAnimator runs; during that time every touch event is consumed and
     * nothing reaches the children.
     */
    private boolean settled = true;
    private float downX;
    private float downY;
    private float lastTouchY;
    private final float touchSlop = DensityUtil.dpToPx(5f);
    /**
     * Read once from a dimension resource when the class is initialised; the expanded translation
     * is its negative.
     */
    public static final float scrollRange = ResUtil.getDimension(R.dimen.dn);
    private ValueAnimator settleAnimator;
    /**
     * Rest translation set by setDefaultTranslationY; it stays 0 until then.
     */
    private float restY;
    /**
     * Translation after the previous move step, used to detect the step that crosses back above
     * restY.
     */
    private float lastTranslationY;
    private boolean canScroll = true;


    public HomeScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAnimator();
    }

    public HomeScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimator();
    }


    /* CONSTRUCTOR */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeScrollLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAnimator();
    }


    private void releaseDrag(MotionEvent ev) {
        tracking = false;

        settled = false;
        dragging = false;

        float currentY = getTranslationY();
        float toY;
        boolean expanded;
        // Snaps back unless the view was lifted more than 50dp above rest; any release below rest
        // also snaps back. For example, with restY at 100 and 50dp as 50px, a release at 60
        // returns to 100, while a release at 40 goes to -scrollRange.
        if (currentY - restY > -DensityUtil.dpToPx(50f)) {
            toY = restY;
            expanded = false;
        } else {
            toY = -scrollRange;
            expanded = true;
        }

        settleAnimator.setDuration(200);
        settleAnimator.setFloatValues(currentY, toY);
        settleAnimator.start();

        // listener
        if (scrollListener != null) {
            // onSettled fires as the animation starts, not when it ends.
            scrollListener.onSettled(expanded);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!settled) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragging = false;
            }
            return true;
        }
        // With scrolling off, events go straight to normal dispatch, so the children receive them
        // unchanged.
        if (!canScroll) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragging = false;
            }
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(ev);
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // A tap that never passed the slop ends without releaseDrag, so no animation
                // starts.
                if (tracking && dragging) {
                    releaseDrag(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return super.dispatchTouchEvent(ev);
                }

                if (!dragging) {
                    // The slop is measured as straight-line distance in screen coordinates, so a
                    // sideways move also starts a vertical drag.
                    if (GeometryUtils.distance(ev.getRawX(), ev.getRawY(), downX, downY) > touchSlop){
                        dragging = true;
                    }
                }

                if (dragging) {
                    moveDrag(ev);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void initAnimator() {
        settleAnimator = new ValueAnimator();
        settleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                // While the view animates back from a pull below rest, this reports the shrinking
                // pull distance so a listener can follow it down to 0.
                if (y >= restY && scrollListener != null) {
                    float delta = y - restY;
                    scrollListener.onScroll(delta, delta);
                }
                setTranslationY(y);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settled = true;

                // Ending within 1px of -scrollRange disables dragging until setCanScroll(true) is
                // called.
                if (getTranslationY() + scrollRange < 1) {
                    canScroll = false;
                }
            }
        });
    }

    private void recordTouchDown(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        lastTouchY = ev.getRawY();

        tracking = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag has started, the children lose the rest of the gesture.
        return dragging;
    }



    private void moveDrag(MotionEvent ev) {

        // listener
        if (scrollListener != null) {
            // Called on every move step of a drag, not only the first.
            scrollListener.onDragStart();
        }

        float deltaY = ev.getRawY() - lastTouchY;
        float translationY = getTranslationY();
        float toY = translationY + deltaY;

        if (toY > restY) {
            // Below rest, only a third of the finger's movement is applied. At translation restY,
            // a 30px downward move gives toY = restY + 30 - 20 = restY + 10.
            toY -= deltaY / 3 * 2;

            // listener
            if (scrollListener != null) {
                float delta = toY - restY;
                // The second argument is the smaller of the pull distance and this step's finger
                // movement.
                scrollListener.onScroll(delta, delta > deltaY ? deltaY : delta);
            }

        } else {

            if (lastTranslationY > restY) {
                // listener
                if (scrollListener != null) {
                    // The step that crosses back above rest reports the removal of the previous
                    // pull.
                    scrollListener.onScroll(0, restY - lastTranslationY);
                }
            } else{
                // listener
                if (scrollListener != null) {
                    // Upward progress runs from 0 at rest to 1 at expanded. For example, restY
                    // 100, scrollRange 200 and toY -50 give 150/300 = 0.5; overshoot past expanded
                    // is capped at 1.
                    float progress = (restY-toY)/(restY+scrollRange);
                    scrollListener.onProgress(progress > 1 ? 1 : progress);
                }
            }

        }

        setTranslationY(toY);

        lastTranslationY = toY;
        lastTouchY = ev.getRawY();

        // Clamps at the expanded position so a drag never goes above it.
        if (toY <= -scrollRange) {
            setTranslationY(-scrollRange);
            lastTranslationY = -scrollRange;
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Ignores values of 0 or less. Rest lies scrollRange above the given value; for example, 300
     * with scrollRange 200 gives restY 100.
     */
    public void setDefaultTranslationY(float translationY) {
        if (translationY <= 0) {
            return;
        }
        float y = translationY - scrollRange;
        restY = y;
        setTranslationY(y);
        lastTranslationY = y;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(float scrollY, float translationY);

        void onSettled(boolean expanded);

        void onProgress(float progress);

        void onDragStart();
    }

}
