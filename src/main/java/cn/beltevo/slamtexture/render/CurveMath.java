/*
 * Geometry helpers for intersecting two lines and sampling a quadratic Bezier curve.
 */
package cn.beltevo.slamtexture.render;

public class CurveMath {
    /**
     * Lines are A*x + B*y + C = 0, solved by Cramer's rule. It returns null when A1*B2 equals
     * A2*B1 (parallel lines, exact float test). For example, x - 2 = 0 and y - 3 = 0 give (2, 3).
     */
    public static float[] lineIntersection(float firstLineA, float firstLineB, float firstLineC, float secondLineA, float secondLineB, float secondLineC) {
        if(firstLineA * secondLineB == secondLineA * firstLineB) {
            return null;
        }
        float[] intersection = new float[2];
        intersection[0] = ((secondLineB * firstLineC) - (firstLineB * secondLineC)) / (secondLineA * firstLineB - firstLineA * secondLineB);
        intersection[1] = ((firstLineA * secondLineC) - (secondLineA * firstLineC)) / (secondLineA * firstLineB - firstLineA * secondLineB);
        return intersection;
    }

    /**
     * Uses the weights (1-t)^2, 2t(1-t) and t^2. At t = 0.5 that is 0.25 for each anchor and 0.5
     * for the control.
     */
    public static float[] quadraticBezierPoint(float firstAnchorX, float firstAnchorY, float secondAnchorX, float secondAnchorY, float controlX, float controlY, float t) {
        float[] position = new float[2];
        float proportionAtFirstAnchor = (1 - t) * (1 - t);
        float proportionAtControl = 2 * t * (1 - t);
        float proportionAtSecondAnchor = t * t;
        position[0] = firstAnchorX * proportionAtFirstAnchor + controlX * proportionAtControl + secondAnchorX * proportionAtSecondAnchor;
        position[1] = firstAnchorY * proportionAtFirstAnchor + controlY * proportionAtControl + secondAnchorY * proportionAtSecondAnchor;
        return position;
    }
}
