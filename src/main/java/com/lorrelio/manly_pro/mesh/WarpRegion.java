/*
 * Weighs how strongly a point should follow a warp, using six anchor points in normalized
 * coordinates. After scaling by a size, the region is rotated so that the E-to-F axis points along
 * +y. The spans from E and F to A, B, C and D give half-axes for an elliptic cap above E, a band
 * between E and F, and a cap below F. computeWeight combines a position-dependent weight with a
 * cosine falloff, and it caches the transform until the size changes.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.Matrix;
import android.graphics.PointF;

public class WarpRegion {
    private Matrix originatingTransform;

    /**
     * Holds the horizontal reach from E to A in rotated space, despite the Y in its name;
     * rightMidPointYOffset does the same toward B.
     */
    private float leftMidPointYOffset;
    /**
     * Weight near E; in the mouth regions it is 0.7, larger than maxWeight.
     */
    private float minWeight;
    private float rightMidPointYOffset;
    private float bottomMidPointYOffset;
    private float topMidPointYOffset;

    private Matrix scaleMatrix;

    private PointF pointA;
    private PointF pointB;
    private PointF pointC;
    private PointF pointD;
    private PointF pointE;
    private PointF pointF;

    private Point3D scaledA;
    private Point3D scaledB;
    private Point3D scaledC;
    private Point3D scaledD;
    private Point3D scaledE;
    private Point3D scaledF;

    /**
     * Anchors after scale and rotation, null until the first computeWeight call with a size other
     * than 0 by 0.
     */
    private Point3D transformedA;
    private Point3D transformedB;
    private Point3D transformedC;
    private Point3D transformedD;
    private Point3D transformedE;
    private Point3D transformedF;
    private float maxWeight;
    /**
     * Starts at 0 by 0, so the first call with a nonzero size builds the transform; after that it
     * refers to the caller's Size2D object, so a change made to that object in place is not seen
     * as a new size.
     */
    private Size2D lastScale;

    /**
     * weightNearE is the weight scale near E and weightNearF the scale near F. Points are stored as
     * given, and scaling to the size happens in computeWeight.
     */
    public WarpRegion(PointF pointA, PointF pointB, PointF pointC, PointF pointD, PointF pointE, PointF pointF, float weightNearE, float weightNearF) {
        // Scaled copies are taken right away, so later changes to the PointF objects do not reach
        // the weights.
        this.pointB = pointB;
        this.pointA = pointA;
        this.pointC = pointC;
        this.pointD = pointD;
        this.pointE = pointE;
        this.pointF = pointF;
        this.minWeight = weightNearE;
        this.maxWeight = weightNearF;
        this.scaledA = new Point3D(this.pointA.x, this.pointA.y, 0.0f);
        this.scaledB = new Point3D(this.pointB.x, this.pointB.y, 0.0f);
        this.scaledC = new Point3D(this.pointC.x, this.pointC.y, 0.0f);
        this.scaledD = new Point3D(this.pointD.x, this.pointD.y, 0.0f);
        this.scaledE = new Point3D(this.pointE.x, this.pointE.y, 0.0f);
        this.scaledF = new Point3D(this.pointF.x, this.pointF.y, 0.0f);
        this.lastScale = new Size2D(0.0f, 0.0f);
        this.originatingTransform = new Matrix();
        this.scaleMatrix = new Matrix();
    }

    public float computeWeight(PointF point, Size2D size2D) {
        double distance;
        float weight;
        if (!(this.lastScale.width == size2D.width && this.lastScale.height == size2D.height)) {
            this.scaleMatrix.reset();
            this.scaleMatrix.setScale(size2D.width, size2D.height);

            Point3D eScaled = FaceLandmarkEditor.transformPoint(this.scaleMatrix, this.scaledE);
            Point3D fScaled = FaceLandmarkEditor.transformPoint(this.scaleMatrix, this.scaledF);

            // Angle of the E-to-F direction. Rotating by 90 degrees minus it turns that direction
            // to +y, so with E=(0,0) and F=(1,0), F maps to (0,1) and ends below E with the same
            // x.
            double atan2 = (float) Math.atan2(fScaled.y - eScaled.y, fScaled.x - eScaled.x);

            this.originatingTransform.reset();
            this.originatingTransform.setRotate((float) Math.toDegrees((float) ((-atan2) + 1.5707963267948966d)));
            // preConcat applies the scale before the rotation.
            this.originatingTransform.preConcat(this.scaleMatrix);
            this.transformedC = FaceLandmarkEditor.transformPoint(this.originatingTransform, this.scaledC);
            this.transformedD = FaceLandmarkEditor.transformPoint(this.originatingTransform, this.scaledD);
            this.transformedA = FaceLandmarkEditor.transformPoint(this.originatingTransform, this.scaledA);
            this.transformedB = FaceLandmarkEditor.transformPoint(this.originatingTransform, this.scaledB);
            this.transformedE = FaceLandmarkEditor.transformPoint(this.originatingTransform, this.scaledE);
            this.transformedF = FaceLandmarkEditor.transformPoint(this.originatingTransform, this.scaledF);
            // Top and bottom are the vertical spans from E to C and from F to D; left and right
            // are the horizontal spans from E to A and to B.
            this.topMidPointYOffset = Math.abs(this.transformedC.y - this.transformedE.y);
            this.bottomMidPointYOffset = Math.abs(this.transformedD.y - this.transformedF.y);
            this.leftMidPointYOffset = Math.abs(this.transformedA.x - this.transformedE.x);
            this.rightMidPointYOffset = Math.abs(this.transformedB.x - this.transformedE.x);
        }
        this.lastScale = size2D;

        // The query point goes through the same scale and rotation as the anchors, so it must use
        // the same normalized units.
        Point3D pointOfInterest = FaceLandmarkEditor.transformPoint(this.originatingTransform, new Point3D(point.x, point.y, 0.0f));

        float sideReach = pointOfInterest.x > this.transformedF.x ? this.rightMidPointYOffset : this.leftMidPointYOffset;
        // Below F the code uses the squared elliptic distance around F, capped at 1. With side
        // reach 10 and bottom 20, a point 5 right of F and 10 below it gives 0.25 + 0.25 = 0.5.
        if (pointOfInterest.y > this.transformedF.y) {
            weight = this.maxWeight;
            distance = Math.min(1.0d, Math.pow((pointOfInterest.x - this.transformedF.x) / sideReach, 2.0d) + Math.pow((pointOfInterest.y - this.transformedF.y) / this.bottomMidPointYOffset, 2.0d));
        } else if (pointOfInterest.y < this.transformedE.y) {
            weight = this.minWeight;
            distance = Math.min(1.0d, Math.pow((pointOfInterest.x - this.transformedE.x) / sideReach, 2.0d) + Math.pow((pointOfInterest.y - this.transformedE.y) / this.topMidPointYOffset, 2.0d));
        } else {
            // between E and F the weight blends linearly from minWeight to maxWeight
            weight = this.minWeight + (this.maxWeight - this.minWeight) * (pointOfInterest.y - this.transformedE.y) / (this.transformedF.y - this.transformedE.y);
            // In the band only the horizontal offset counts, squared and not capped, and the clamp
            // in phase handles values over 1. With 0.7 near E and 0.5 near F, E at y 0, F at y 10
            // and the point at y 5, the weight is 0.6.
            distance = Math.pow(Math.abs(this.transformedE.x - pointOfInterest.x) / (pointOfInterest.x < this.transformedE.x ? this.leftMidPointYOffset : this.rightMidPointYOffset), 2.0d);
        }
        // Cosine falloff: result = (cos(π·phase) + 1) / 4 with phase = 1 - (1 - distance)·weight.
        // On the axis with weight 1 this gives 0.5, at distance = 1 it gives 0, and weight 0.5 on
        // the axis gives 0.25. Results therefore lie in 0..0.5 for weights in 0..1.
        double phase = 1.0f - Math.min(1.0f, Math.max(0.0f, 1.0f - (float) distance)) * weight;
        // Distance 1 gives phase 1 and exactly 0, which applyOffset skips. Distance 0.25 with
        // weight 1 gives phase 0.25 and (cos(π/4) + 1) / 4 ≈ 0.427.
        return (float) ((Math.cos(phase * Math.PI) + 1.0d) * 0.5d / 2.0d);
    }
}
