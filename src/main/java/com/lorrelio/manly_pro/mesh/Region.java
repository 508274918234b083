/*
 * Box given by an origin and a size; both start allocated, so create only writes their fields.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

public class Region {
    PointF origin = new PointF();
    Size2D size = new Size2D();

    public static Region create(float x, float y, float width, float height) {
        Region region = new Region();
        region.origin.x = x;
        region.origin.y = y;
        region.size.width = width;
        region.size.height = height;
        return region;
    }
}
