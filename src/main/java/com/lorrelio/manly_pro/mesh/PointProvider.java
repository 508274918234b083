/*
 * Index-based source of 2D points; Landmarks implements it, and constraints read their inputs
 * through it.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

public interface PointProvider {
    PointF getPoint(int i);
}
