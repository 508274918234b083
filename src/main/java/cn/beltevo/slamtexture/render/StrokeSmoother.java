/*
 * Turns raw input points into positions spaced about stepSize apart for a PointSink, rounding
 * corners with quadratic curves. addPoint keeps up to three inputs plus lastPoint, the last
 * position sent. Each new input extends the stroke to the midpoint of the two newest inputs,
 * bending toward the input before it. finish adds the last straight piece.
 */
package cn.beltevo.slamtexture.render;

import android.support.annotation.FloatRange;

public class StrokeSmoother {
    /**
     * Marks an empty slot. isInvalid treats this value and anything below it as unset.
     */
    private static final float UNSET_VALUE = -7E5f;

    public static boolean containsInvalid(float[] point) {
        for (float value : point) {
            if (isInvalid(value)) {
                return true;
            }
        }
        return false;
    }

    public interface PointSink {
        void lineTo(float x, float y);
    }

    private float stepSize;
    private final float[] firstPoint = new float[]{UNSET_VALUE, UNSET_VALUE};
    private final float[] secondPoint = new float[]{UNSET_VALUE, UNSET_VALUE};
    private final float[] thirdPoint = new float[]{UNSET_VALUE, UNSET_VALUE};
    private final float[] lastPoint = new float[]{UNSET_VALUE, UNSET_VALUE};
    private final float[] scratch = new float[2];

    public StrokeSmoother(float stepSize) {
        this.stepSize = stepSize;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public synchronized void addPoint(PointSink sink, float x, float y) {
        // points are joined by quadratic curves through the midpoints of consecutive input points;
        // an invalid coordinate ends the stroke
        if (isInvalid(x) || isInvalid(y)) {
            finish(sink);
            return;
        }
        boolean hasLast = !containsInvalid(lastPoint);
        // A point equal to the last emitted position is dropped. After the second input that
        // position is a midpoint, not the previous input.
        if (hasLast && lastPoint[0] == x && lastPoint[1] == y) return;

        if (containsInvalid(firstPoint)) {
            firstPoint[0] = x;
            firstPoint[1] = y;
            lastPoint[0] = x;
            lastPoint[1] = y;
            sink.lineTo(lastPoint[0], lastPoint[1]);
            return;
        } else if (containsInvalid(secondPoint)) {
            secondPoint[0] = x;
            secondPoint[1] = y;
            midpoint(scratch, firstPoint, secondPoint);
            drawLine(sink, firstPoint, scratch);
            lastPoint[0] = scratch[0];
            lastPoint[1] = scratch[1];
            sink.lineTo(lastPoint[0], lastPoint[1]);
            return;
        } else if (containsInvalid(thirdPoint)) {
            thirdPoint[0] = x;
            thirdPoint[1] = y;
            midpoint(scratch, secondPoint, thirdPoint);
            drawSegment(sink, lastPoint, scratch, secondPoint);
            lastPoint[0] = scratch[0];
            lastPoint[1] = scratch[1];
            sink.lineTo(lastPoint[0], lastPoint[1]);
            return;
        } else {
            firstPoint[0] = secondPoint[0];
            firstPoint[1] = secondPoint[1];
            secondPoint[0] = thirdPoint[0];
            secondPoint[1] = thirdPoint[1];
            thirdPoint[0] = UNSET_VALUE;
            thirdPoint[1] = UNSET_VALUE;
            addPoint(sink, x, y);
        }
    }

    public void finish(PointSink sink) {
        // Picks the newest input. With only the first set, nothing is drawn. Stored points are
        // left unchanged.
        float[] last = containsInvalid(thirdPoint) ? secondPoint : thirdPoint;
        if (!containsInvalid(last)) {
            drawLine(sink, lastPoint, last);
            lastPoint[0] = last[0];
            lastPoint[1] = last[1];
            sink.lineTo(lastPoint[0], lastPoint[1]);
        }
    }

    private void midpoint(float[] result, float[] a, float[] b) {
        result[0] = (a[0] + b[0]) / 2;
        result[1] = (a[1] + b[1]) / 2;
    }

    /**
     * When the ends and control are collinear (zero cross product), the piece is drawn as two
     * straight runs with middle emitted between them.
     */
    private void drawSegment(PointSink sink, float[] previous, float[] next, float[] middle) {
        if (previous[0] == next[0] && previous[1] == next[1]) return;
        float m1 = middle[0] - previous[0];
        float m2 = middle[1] - previous[1];
        float l1 = middle[0] - next[0];
        float l2 = middle[1] - next[1];
        if (m1 * l2 == m2 * l1) {
            drawLine(sink, previous, middle);
            sink.lineTo(middle[0], middle[1]);
            drawLine(sink, middle, next);
        } else {
            drawCurve(sink, previous, next, middle);
        }
    }


    /**
     * Emits interior points only. A run of length 10 with stepSize 2 gives round(5) - 1 = 4 points
     * at 0.2, 0.4, 0.6 and 0.8, and runs under 1.5 * stepSize give none.
     */
    private void drawLine(PointSink sink, float[] previous, float[] next) {
        if (previous[0] == next[0] && previous[1] == next[1]) return;
        float distance = (float) Math.hypot(previous[0] - next[0], previous[1] - next[1]);
        int numberOfPoints = Math.round(distance / stepSize) - 1;
        float step = 1.0f / (numberOfPoints + 1);
        for (int i = 1; i <= numberOfPoints; ++i) {
            sink.lineTo(
                    MyGl.lerp(previous[0], next[0], i * step),
                    MyGl.lerp(previous[1], next[1], i * step)
            );
        }
    }

    private void drawCurve(PointSink sink, float[] previous, float[] next, float[] middle) {
        if (previous[0] == next[0] && previous[1] == next[1]) return;
        float distance = (float) Math.hypot(previous[0] - next[0], previous[1] - next[1]);
        float plDistance = (float) Math.hypot(previous[0] - middle[0], previous[1] - middle[1]);
        float plcDistance = (float) Math.hypot(middle[0] - next[0], middle[1] - next[1]);
        // Estimates length as the mean of chord and control polygon. From (5,0) to (10,5) with
        // control (10,0) and stepSize 2, (5 + 5 + 7.07) / 2 / 2 rounds to 4, giving 3 points at
        // 0.25, 0.5 and 0.75, with at least one point even on short curves.
        int approxLength = Math.round((plcDistance + plDistance + distance) / 2f / stepSize) - 1;
        int numberOfPoints = Math.max(1, approxLength);
        float step = 1.0f / (numberOfPoints + 1);
        for (int i = 1; i <= numberOfPoints; ++i) {
            sink.lineTo(
                    quadraticValue(previous[0], next[0], middle[0], i * step),
                    quadraticValue(previous[1], next[1], middle[1], i * step)
            );
        }
    }

    public static boolean isInvalid(final float value) {
        return value <= UNSET_VALUE;
    }

    public float quadraticValue(final float v1, final float v2, final float vc, @FloatRange(from = 0.0, to = 1.0) final float alpha) {
        final float oneMinusAlpha = 1 - alpha;
        return oneMinusAlpha * oneMinusAlpha * v1 + 2 * alpha * oneMinusAlpha * vc + alpha * alpha * v2;
    }
}
