/*
 * Width and height pair; the no-argument constructor leaves both at 0.
 */
package com.lorrelio.manly_pro.mesh;

public class Size2D {
    float height;
    float width;

    public Size2D() {
    }

    public Size2D(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
