/*
 * Float-based 2D geometry helpers: distances, an even-odd point-in-polygon test, and scaling a
 * size against a bound. Polygons are flat arrays of alternating x and y values, and toFloatArray
 * and toPointList convert between that form and lists of PointF.
 */
package com.lorrelio.manly_pro.common;

import android.graphics.PointF;

import java.util.ArrayList;

public class GeometryUtils {
    /**
     * Euclidean distance; (0,0) to (3,4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Distance from (x,y) to the infinite line through (x1,y1) and (x2,y2): the line equation a*x
     * + b*y + c, divided by the length of (a,b). For point (0,1) and the line from (0,0) to (2,0),
     * this gives |-2| / 2 = 1.
     */
    public static float pointToLineDistance(float x, float y, float x1, float y1, float x2, float y2) {
        float a = y2 - y1;
        float b = x1 - x2;
        return (float) (Math.abs(x * a + y * b + (x2 * y1 - x1 * y2)) / Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)));
    }

    /**
     * Ray casting. Each edge from vertex j to vertex i that straddles the horizontal line at y and
     * crosses it to the right of x flips the result, and j starts at the last vertex to close the
     * polygon. For the square (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edge at x=10
     * counts, so the point is inside. A trailing odd value is ignored.
     */
    public static boolean isPointInPolygon(float[] poly, float x, float y) {
        if (poly == null) return false;
        int nvert = poly.length / 2;
        int i, j;
        boolean c = false;
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            // The straddle test comes first, and && stops there when it fails, so the division
            // only runs when the two y values differ.
            if (((poly[i * 2 + 1] > y) != (poly[j * 2 + 1] > y))
                    && (x < (poly[j * 2] - poly[i * 2])
                    * (y - poly[i * 2 + 1])
                    / (poly[j * 2 + 1] - poly[i * 2 + 1]) + poly[i * 2]))
                c = !c;
        }
        return c;
    }

    public static boolean isPointInPolygonVarargs(float x, float y, float... poly) {
        return isPointInPolygon(poly, x, y);
    }

    public static float[] toFloatArray(ArrayList<PointF> points) {
        // Returns null, not an empty array, for null or empty input.
        if (points == null || points.size() == 0) return null;
        int size = points.size();
        float[] array = new float[size * 2];
        for (int i = 0; i < points.size(); i++) {
            array[i * 2] = points.get(i).x;
            array[i * 2 + 1] = points.get(i).y;
        }
        return array;
    }

    public static ArrayList<PointF> toPointList(float[] array) {
        // Null, empty or odd-length input gives null rather than a partial list.
        if (array == null || array.length == 0 || array.length % 2 != 0) return null;
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < array.length / 2; i++) {
            points.add(new PointF(array[i * 2], array[i * 2 + 1]));
        }
        return points;
    }

    /**
     * Only scales up, keeping the aspect ratio, until the size covers the bound in both
     * directions. A size already at least as large on both sides comes back unchanged. For
     * example, 100x200 against 300x300 has ratio 0.5 < 1, so it becomes 300x600. Any zero argument
     * returns the original size, which also avoids dividing by zero.
     */
    public static float[] fitInside(float originalWidth, float originalHeight,
                                    float boundWidth, float boundHeight) {
        if (originalWidth == 0 || originalHeight == 0 || boundWidth == 0 || boundHeight == 0) {
            return new float[]{originalWidth, originalHeight};
        }

        float ratio1 = originalWidth / originalHeight;
        float ratio2 = boundWidth / boundHeight;

        if (originalWidth < boundWidth && originalHeight < boundHeight) {
            if (ratio1 < ratio2) {
                originalWidth = boundWidth;
                originalHeight = originalWidth / ratio1;
            } else {
                originalHeight = boundHeight;
                originalWidth = originalHeight * ratio1;
            }
        } else if (originalWidth < boundWidth) {
            originalWidth = boundWidth;
            originalHeight = originalWidth / ratio1;
        } else if (originalHeight < boundHeight) {
            originalHeight = boundHeight;
            originalWidth = originalHeight * ratio1;
        }

        return new float[]{originalWidth, originalHeight};
    }

    /**
     * The counterpart of fitInside: only scales down, until both sides fit within the bound. For
     * example, 600x300 against 300x300 has ratio 2 > 1, so it becomes 300x150. Sizes already
     * inside the bound are unchanged.
     */
    public static float[] fitOutside(float originalWidth, float originalHeight,
                                     float boundWidth, float boundHeight) {
        if (originalWidth == 0 || originalHeight == 0 || boundWidth == 0 || boundHeight == 0) {
            return new float[]{originalWidth, originalHeight};
        }

        float ratio1 = originalWidth / originalHeight;
        float ratio2 = boundWidth / boundHeight;

        if (originalWidth > boundWidth && originalHeight > boundHeight) {
            if (ratio1 > ratio2) {
                originalWidth = boundWidth;
                originalHeight = originalWidth / ratio1;
            } else {
                originalHeight = boundHeight;
                originalWidth = originalHeight * ratio1;
            }
        } else if (originalWidth > boundWidth) {
            originalWidth = boundWidth;
            originalHeight = originalWidth / ratio1;
        } else if (originalHeight > boundHeight) {
            originalHeight = boundHeight;
            originalWidth = originalHeight * ratio1;
        }

        return new float[]{originalWidth, originalHeight};
    }
}
