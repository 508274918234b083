package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

public class LerpLandmark extends LandmarkConstraint {
    int end;
    float ratio;
    int start;

    public LerpLandmark(int i, int i2, int i3, float f) {
        this.start = i2;
        this.end = i3;
        this.ratio = f;
    }

    /**
     * A ratio of 0 gives the first point and 1 gives the second; values outside 0..1 extrapolate.
     * For example, (0,0), (10,20), 0.25 gives (2.5, 5).
     */
    public static PointF lerp(PointF pointF, PointF pointF2, float f) {
        return new PointF(pointF.x + ((pointF2.x - pointF.x) * f), pointF.y + ((pointF2.y - pointF.y) * f));
    }

    @Override
    public PointF caculate(PointProvider pointProvider) {
        return lerp(pointProvider.getPoint(this.start), pointProvider.getPoint(this.end), this.ratio);
    }
}
