/*
 * Abstract base for rules that compute a derived landmark from points a PointProvider already
 * holds. Subclasses supply caculate, and Landmarks.addDerivedPoint calls it once when appending
 * the result.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

public abstract class LandmarkConstraint {
    public int level;

    /**
     * Straight-line distance, so (0,0) to (3,4) gives 5.
     */
    public float distance(PointF from, PointF to) {
        return (float) Math.hypot(from.x - to.x, from.y - to.y);
    }

    public abstract PointF caculate(PointProvider pointProvider);

    public void relate(int i, MeshSource meshSource, int i2) {
        if (this.level >= i2) {
            meshSource.getMesh();
            throw null;
        }
    }

    /**
     * Keeps x and y and drops z.
     */
    public PointF tran(Point3D point3D) {
        return new PointF(point3D.x, point3D.y);
    }
}
