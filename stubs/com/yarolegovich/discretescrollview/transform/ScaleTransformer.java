package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for the discrete-scrollview library's scale transformer: the centred item has full
 * size and the others shrink with their distance (in item widths) down to the minimum scale.
 */
public class ScaleTransformer {
    private float minScale = 0.8f;

    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
