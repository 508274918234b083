/*
 * Works out a width and height that keep a width-to-height ratio inside Android measure specs, so
 * a view's onMeasure can pass on the result. measure() stores both sizes in boxed fields, and the
 * getters read them back. The getters throw IllegalStateException until measure() has run once.
 * The ratio comes from the constructor or setAspectRatio unless a custom one is passed to
 * measure().
 */
package com.lorrelio.manly_pro.weight;

import android.view.View;

public class AspectRatioMeasurer {

    private double aspectRatio;
    /**
     * Null means nothing has been measured yet, and both getters check for that.
     */
    private Integer measuredWidth = null;
    private Integer measuredHeight = null;

    public AspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getMeasuredWidth() {
        if (measuredWidth != null)
            return measuredWidth;
        else
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
    }

    public int getMeasuredHeight() {
        if (measuredHeight != null)
            return measuredHeight;
        else
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec, double customAspectRatio) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED gives no limit, so the bound becomes Integer.MAX_VALUE. AT_MOST and EXACTLY
        // both use the spec size as the bound.
        int maxWidth = widthMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = heightMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {

            measuredWidth = maxWidth;
            measuredHeight = maxHeight;

        } else if (heightMode == View.MeasureSpec.EXACTLY) {

            // With the height fixed, width is the smaller of the allowed width and height times
            // ratio, and height is then taken from that width. Example: maxHeight 100, ratio 2,
            // maxWidth 150 gives width 150 and height 75.
            measuredWidth = (int) Math.ceil(Math.min((double) maxWidth, maxHeight * customAspectRatio));
            measuredHeight = (int) Math.ceil((double) (measuredWidth / customAspectRatio));

        } else if (widthMode == View.MeasureSpec.EXACTLY) {

            // This mirrors the fixed-height case: the height is capped, then the width is derived
            // from it, rounding up.
            measuredHeight = (int) Math.ceil(Math.min((double) maxHeight, maxWidth / customAspectRatio));
            measuredWidth = (int) Math.ceil((double) (measuredHeight * customAspectRatio));

        } else {

            // With neither side exact, the tighter bound wins. Example: bounds 300x100 and ratio 2
            // give 300 > 200, so height is 100 and width is 200.
            if (maxWidth > maxHeight * customAspectRatio) {
                measuredHeight = maxHeight;
                measuredWidth = (int) Math.ceil((double) (measuredHeight * customAspectRatio));
            } else {
                measuredWidth = maxWidth;
                measuredHeight = (int) Math.ceil((double) (measuredWidth / customAspectRatio));
            }

        }
    }
}
