package com.caldalix.dlib;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Stand-in for the native dlib face detector's result (the library is not served): one face and
 * its landmarks in picture pixels, in dlib's 68-point order.
 */
public class VisionDetRet {
    private final ArrayList<Point> faceLandmarks;

    public VisionDetRet(ArrayList<Point> faceLandmarks) {
        this.faceLandmarks = faceLandmarks;
    }

    public ArrayList<Point> getFaceLandmarks() {
        return faceLandmarks;
    }
}
