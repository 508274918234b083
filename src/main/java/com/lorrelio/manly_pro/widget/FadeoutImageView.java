/*
 * An image view that wipes its bitmap away from left to right and then removes itself from the
 * layout. startFade makes the view visible and runs a linear 0-to-1 animation of 200ms after a
 * 100ms delay. Each frame stores the fraction in progress and redraws, and onDraw crops that
 * fraction off the left side. When the animation ends or is cancelled, the view becomes GONE. The
 * wipe applies only to images set through setImageBitmap or setImageURI; the other setters clear
 * the stored bitmap, so normal ImageView drawing is used.
 */
package com.lorrelio.manly_pro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * 淡出的ImageView
 */

public class FadeoutImageView extends AppCompatImageView {
    /**
     * Source for the custom wipe drawing; while it is null, the superclass draws the drawable as
     * usual.
     */
    private Bitmap bitmap;

    private Paint paint;

    /**
     * Fraction of the width already wiped, from 0 to 1.
     */
    private float progress;
    /**
     * Kept as fields and reset in onDraw so no rectangles are allocated per frame.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    private ValueAnimator fadeAnimator;

    public FadeoutImageView(Context context) {
        super(context);

        initFadeAnimator();
    }

    private void initFadeAnimator() {
        paint = new Paint();
        fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration(200);
        fadeAnimator.setStartDelay(100);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Both rectangles lose the same fraction on the left, and the bitmap is stretched over
            // the full view bounds without regard to scale type. For example, progress 0.25 on a
            // 400px bitmap in a 200px view maps source x 100–400 onto view x 50–200.
            srcRect.set((int) (bitmap.getWidth() * progress), 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set((int) (getWidth() * progress), 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
        // Takes the bitmap from the drawable super just loaded; that drawable must be a
        // BitmapDrawable, otherwise the cast throws.
        bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /**
     * 开始擦除
     */
    public void startFade() {
        setVisibility(VISIBLE);
        // A call while the wipe is running only makes the view visible again; the animation is not
        // restarted.
        if (fadeAnimator != null && !fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }
    }


    public FadeoutImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initFadeAnimator();
    }

    public FadeoutImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFadeAnimator();
    }
}
