package com.lorrelio.manly_pro.camera;

import android.view.View;

/**
 * Computes a width and height honouring a width/height ratio within the parent's measure specs.
 * Call measure() before either getter.
 */
public class AspectRatioMeasurer {

    /**
     * The aspect ratio (width / height)
     */
    private double aspectRatio;

    /**
     * Width value after the last measuring phase
     */
    private Integer measuredWidth = null;

    /**
     * Height value after the last measuring phase
     */
    private Integer measuredHeight = null;

    /**
     * Constructor that requires an aspect ratio (width / height)
     *
     * @param aspectRatio The aspect ratio to use
     */
    public AspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }


    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * @return The measured width
     */
    public int getMeasuredWidth() {
        // Stays null until measure() has run at least once.
        if (measuredWidth == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredWidth;
    }

    /**
     * Measures with the current aspect ratio
     *
     * @param widthMeasureSpec  The original width measure spec
     * @param heightMeasureSpec The original height measure spec
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }


    public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
        // An UNSPECIFIED side stays at Integer.MAX_VALUE, so min() below always picks the side
        // computed from the other dimension.
        int width = Integer.MAX_VALUE;
        int height = Integer.MAX_VALUE;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != View.MeasureSpec.UNSPECIFIED) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        if(heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
            measuredWidth  = width;
            measuredHeight = height;
        } else  if (heightMode == View.MeasureSpec.EXACTLY) {
            // With height 1000 EXACTLY, an AT_MOST width of 900 and a ratio of 0.75, this gives
            // width min(900, 750) = 750 and height ceil(750 / 0.75) = 1000.
            measuredWidth = (int) Math.ceil(Math.min(width, height * aspectRatio));
            measuredHeight = (int) Math.ceil(measuredWidth / aspectRatio);
        } else if(widthMode == View.MeasureSpec.EXACTLY) {
            // With width 600 EXACTLY, an AT_MOST height of 1000 and a ratio of 0.75, this gives
            // height min(1000, 800) = 800 and width 600.
            measuredHeight = (int) Math.ceil(Math.min(height, width / aspectRatio));
            measuredWidth = (int) Math.ceil(measuredHeight * aspectRatio);
        } else {
            // Neither dimension is predetermined so we calculate one based on the other

            if (width > height * aspectRatio) { // Height is the predominant side
                measuredHeight = height;
                measuredWidth = (int) Math.ceil(measuredHeight * aspectRatio);
            } else {                            // Width is the predominant side
                measuredWidth = width;
                measuredHeight = (int) Math.ceil(measuredWidth / aspectRatio);
            }
        }
    }
    /**
     * @return The measured height
     */
    public int getMeasuredHeight() {
        if (measuredHeight == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredHeight;
    }
}
