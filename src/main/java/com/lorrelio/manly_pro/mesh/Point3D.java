/*
 * Mutable 3D point used as a vertex's movable position; x and y have setters, and z is set through
 * the package-private constructor.
 */
package com.lorrelio.manly_pro.mesh;

public class Point3D {
    public float x;
    public float y;
    public float z;

    Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "BCPoint3D{x=" + this.x + ", y=" + this.y + ", z=" + this.z + '}';
    }
}
