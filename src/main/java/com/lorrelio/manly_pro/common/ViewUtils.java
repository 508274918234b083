/*
 * Gives a view's on-screen position and the largest rectangle of a given width-to-height ratio
 * centered inside a view.
 */
package com.lorrelio.manly_pro.common;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    public static Point getLocationOnScreen(View view) {

        int[] location = new int[2];
        // A null view yields (0,0), the same as a view at the screen's top-left.
        if (view == null) {
            return new Point(0, 0);
        }
        view.getLocationOnScreen(location);

        return new Point((int) location[0], (int) location[1]);
    }

    public static float[] getCropRect(ViewGroup v, float filmScale) {
        float viewScale = (float) v.getWidth() / v.getHeight();

        float y = 0;
        float w;
        float h;
        float x;
        // For example, a 1080 by 1920 view (ratio 0.5625) with filmScale 1.0 takes the else
        // branch, giving x 0, y 420 and a width and height of 1080.
        if (viewScale > filmScale) {
            h = v.getHeight();
            w = filmScale * h;
            x = v.getWidth() / 2f - w / 2f;
        } else {
            w = v.getWidth();
            h = w / filmScale;
            y = v.getHeight() / 2f - h / 2f;
            x = 0;
        }
        return new float[]{x, y, w, h};
    }
}
