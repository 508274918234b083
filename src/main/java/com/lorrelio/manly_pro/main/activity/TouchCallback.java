/*
 * Handles touch moves and releases for the cleaning tool. Each valid move point is sent to the
 * filtering event, whose start and finish callbacks hide and restore views through
 * CleanerStateCallback. On release, it reveals the preview again, slides the touched view away or
 * back when the touch is in a bottom corner, and computes a magnified preview rectangle around the
 * touch point. That rectangle goes to the preview renderer after coordinate mapping.
 */
package com.lorrelio.manly_pro.main.activity;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.beltevo.slamtexture.render.StrokeSmoother;
import cn.beltevo.slamtexture.waaaaahhh.event.FilteringEvent;

import com.lorrelio.debug.TouchView;
import com.lorrelio.manly_pro.widget.CleanerPointView;

import java.util.ArrayList;
import java.util.List;

class TouchCallback implements TouchView.OnMoveListener {
    final MainActivity activity;
    final View view;
    final int width;
    final int fallback;
    final float ratio;
    final CleanerPointView pointView;
    final FilteringEvent filter;

    TouchCallback(MainActivity activity, View view, int width, int fallback, float ratio, CleanerPointView pointView, FilteringEvent filter) {
        this.activity = activity;
        this.view = view;
        this.width = width;
        this.fallback = fallback;
        this.ratio = ratio;
        this.pointView = pointView;
        this.filter = filter;
    }

    @Override
    public void onPointChanged(float x, float y) {
        Log.e("msc", "x = " + x + "  y = " + y);
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(x, y));
        PointF pointF = null;
        // The list is filled before this check, but an invalid x or y returns before anything
        // reaches the filter.
        if (!StrokeSmoother.isInvalid(x) && !StrokeSmoother.isInvalid(y)) {
            pointF = new PointF(x, y);
        }
        if (pointF == null) {
            return;
        }
        // The filter point is shifted right by 0.06 divided by the display's parent scale. For
        // example, a scale of 2 moves it by 0.03.
        PointF adjusted = new PointF(pointF.x + 0.06F / activity.stickerController.getDisplayView().getParentScale(), pointF.y);
        filter.doFilter(1.0F, adjusted, list, new CleanerStateCallback(this));
        // doFilter is called while the list holds only the touch point. Only after that is a
        // second point, 0.005 to the left, added so that addPoint receives a short segment.
        list.add(new PointF(x - 0.005F, y));
        filter.addPoint(list.get(0), list.get(1));
    }

    @Override
    public void onPointCleared(float x, float y) {
        if (!activity.stickerController.previewView.isShown()) {
            activity.stickerController.previewView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }

        // A release with y above 0.6 and x above 0.75 slides the view away, but only when
        // canSlideAway is set. The two flags are swapped, so only the opposite corner can bring
        // the view back.
        if (y > 0.6 && x > 0.75 && activity.canSlideAway) {
            activity.canSlideAway = false;
            activity.slidAway = true;
            Log.e("msc", "width = " + width);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.addUpdateListener(new SlideInListener(this));
            animator.setDuration(300L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }

        // A release with y above 0.6 and x below 0.25 slides the view back, but only after a slide
        // away. This restores the flags for the next slide away.
        if (y > 0.6 && x < 0.25 && activity.slidAway) {
            activity.canSlideAway = true;
            activity.slidAway = false;
            Log.e("msc", "width = " + x);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.addUpdateListener(new SlideOutListener(this));
            animator.setDuration(300L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }

        float scale = activity.stickerController.getDisplayView().getParentScale();
        // The half-size of the preview window shrinks as the display is zoomed. With scale 1,
        // ratio 1 and a touch at (0.5, 0.5), left is 0.375, right is 0.625, top is 0.625 and
        // bottom is 0.375.
        float delta = 0.125F / scale;
        float left = x - delta;
        float right = x + delta;
        float top = y + delta * ratio;
        float bottom = y - delta * ratio;
        pointView.setRadioX(0.5F);
        pointView.setRadioY(0.5F);

        if (left > 1.0F) {
            left = 1.0F;
        } else if (left <= 0.0F) {
            left = 0.0F;
        }

        if (right >= 1.0F) {
            right = 1.0F;
        } else if (right < 0.0F) {
            right = 0.0F;
        }

        if (top >= 1.0F) {
            top = 1.0F;
        } else if (top < 0.0F) {
            top = 0.0F;
        }

        if (bottom > 1.0F) {
            bottom = 1.0F;
        } else if (bottom <= 0.0F) {
            bottom = 0.0F;
        }

        // The marker sits at 0.5 within the preview except near the edges, where it follows the
        // touch. For example, x 0.1 gives 0.2 and x 0.9 gives 0.8; y is handled the same way.
        if (x < 0.25F) {
            pointView.setRadioX(x * 2.0F);
        }

        if (x > 0.75) {
            pointView.setRadioX(0.5F + 2.0F * (x - 0.75F));
        }

        if (y > 0.75F) {
            pointView.setRadioY(0.5F + 2.0F * (y - 0.75F));
        }

        if (y < 0.25F) {
            pointView.setRadioY(2.0F * y);
        }

        // at the image edges the preview area is pinned to a fixed size
        float offset = 0.25F * scale * ratio;
        // These run after clamping, and their order matters. If left clamped to 0, right becomes
        // 0.25, so the right check below no longer fires. The vertical pin uses 0.25 times scale
        // times ratio; for example, scale 1 and ratio 1 with top at 1 give a bottom of 0.75.
        if (left <= 0.0F) right = 0.25F;
        if (right >= 1.0F) left = 0.75F;
        if (top >= 1.0F) bottom = 1.0F - offset;
        if (bottom <= 0.0F) top = offset;

        // The corners go in this order: left-top, left-bottom, right-top, right-bottom. They are
        // mapped through the renderer's coordinate mapper before the preview render receives them,
        // and requestRender then redraws the preview.
        float[] points = new float[]{
                left, top,
                left, bottom,
                right, top,
                right, bottom
        };
        float[] transformed = activity.stickerController.getRenderer().getCoordinateMapper().map(points);
        activity.stickerController.previewView.getPreviewRender().setPointArray(transformed);
        activity.stickerController.previewView.requestRender();
    }
}
