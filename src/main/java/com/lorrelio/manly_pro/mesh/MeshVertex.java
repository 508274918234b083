/*
 * Pairs a vertex's rest position with its movable point; MeshDeformer.updateMesh resets point3D
 * from position before warping.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

public class MeshVertex {
    public Point3D point3D;
    public PointF position;

    MeshVertex(PointF from, Point3D to) {
        this.position = from;
        this.point3D = to;
    }

    @Override
    public String toString() {
        return "BCMeshVertex{from=" + this.position + ", to=" + this.point3D + '}';
    }
}
