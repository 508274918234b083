/*
 * Derives a point on the line through two existing landmarks, picked by index, at a fixed ratio.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

public class LerpLandmark extends LandmarkConstraint {
    int end;
    float ratio;
    int start;

    public LerpLandmark(int i, int start, int end, float ratio) {
        this.start = start;
        this.end = end;
        this.ratio = ratio;
    }

    /**
     * Ratio 0 gives from and 1 gives to, so from (0,0) to (10,20) at 0.25 gives (2.5, 5).
     */
    public static PointF lerp(PointF from, PointF to, float ratio) {
        return new PointF(from.x + ((to.x - from.x) * ratio), from.y + ((to.y - from.y) * ratio));
    }

    @Override
    public PointF caculate(PointProvider pointProvider) {
        return lerp(pointProvider.getPoint(this.start), pointProvider.getPoint(this.end), this.ratio);
    }
}
