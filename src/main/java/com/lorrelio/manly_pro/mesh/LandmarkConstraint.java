package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

/**
 * Base for points derived from other points, which caculate reads through a PointProvider.
 */
public abstract class LandmarkConstraint {
    public int level;

    /**
     * Euclidean distance, so (0,0) to (3,4) gives 5.
     */
    public float distance(PointF pointF, PointF pointF2) {
        return (float) Math.hypot((double) (pointF.x - pointF2.x), (double) (pointF.y - pointF2.y));
    }

    public abstract PointF caculate(PointProvider pointProvider);

    public void relate(int i, MeshSource meshSource, int i2) {
        if (this.level >= i2) {
            meshSource.getMesh();
            throw null;
        }
    }

    public PointF tran(Point3D point3D) {
        return new PointF(point3D.x, point3D.y);
    }
}
