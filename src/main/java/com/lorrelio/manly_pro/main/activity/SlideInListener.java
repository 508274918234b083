/*
 * Moves the touch callback's view left as the animator runs from 0 to 1.
 */
package com.lorrelio.manly_pro.main.activity;

import android.animation.ValueAnimator;

class SlideInListener implements ValueAnimator.AnimatorUpdateListener {
    final TouchCallback callback;

    SlideInListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        // The callback's width is used, or the fallback when width is 0. For example, with width
        // 400 a value of 0.5 gives -200, and the slide ends at -400.
        callback.view.setTranslationX(-fraction * (callback.width == 0 ? callback.fallback : callback.width));
    }
}
