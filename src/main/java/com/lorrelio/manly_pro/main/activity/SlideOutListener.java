/*
 * Moves the touch callback's view back into place as the animator runs from 0 to 1, reversing
 * SlideInListener.
 */
package com.lorrelio.manly_pro.main.activity;

import android.animation.ValueAnimator;

class SlideOutListener implements ValueAnimator.AnimatorUpdateListener {
    final TouchCallback callback;

    SlideOutListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // With width 400, value 0 gives -400, value 0.5 gives -200 and value 1 gives 0. A width of
        // 0 falls back to the callback's fallback.
        callback.view.setTranslationX(-(1.0F - value) * (callback.width == 0 ? callback.fallback : callback.width));
    }
}
