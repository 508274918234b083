/*
 * Ordered list of 2D landmark points that can grow with derived points. Each derived point is
 * computed once from the current list by a LandmarkConstraint, and its rule is recorded under the
 * new point's index.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.List;

public class Landmarks implements PointProvider {
    private HashMap<Integer, LandmarkConstraint> landmarkRules;
    private List<PointF> points;

    /**
     * Keeps the caller's list itself, so it must be mutable and later additions show up in it.
     */
    public Landmarks(List<PointF> list) {
        this.points = list;
        this.landmarkRules = new HashMap<Integer, LandmarkConstraint>();
    }

    @Override
    public PointF getPoint(int i) {
        return this.points.get(i);
    }

    public List<PointF> getPoints() {
        return this.points;
    }

    /**
     * With 68 points present the new point gets index 68; its rule can read any earlier point,
     * derived ones included.
     */
    public int addDerivedPoint(LandmarkConstraint landmarkConstraint) {
        this.points.add(landmarkConstraint.caculate(this));
        this.landmarkRules.put(this.points.size() - 1, landmarkConstraint);
        return this.points.size() - 1;
    }

    public void addPoint(PointF pointF) {
        this.points.add(pointF);
    }
}
