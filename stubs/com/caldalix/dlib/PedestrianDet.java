package com.caldalix.dlib;

import android.graphics.Bitmap;

/**
 * Stand-in for the native dlib inpainting call (the library is not served): it fills each circle
 * from the pixels around it. Every pixel inside takes the colours just outside the circle on its
 * row and on its column, each weighted by how near it lies.
 */
public class PedestrianDet {

    /**
     * Inpaints the mutable bitmap in place and returns it.
     */
    public Bitmap test(Bitmap bitmap, ESInpaintNode[] nodes) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (ESInpaintNode node : nodes) {
            float cx = node.getPointFX();
            float cy = node.getPointFY();
            float r = node.getRadio();
            int top = Math.max(0, (int) Math.floor(cy - r));
            int bottom = Math.min(height - 1, (int) Math.ceil(cy + r));
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = top; y <= bottom; y++) {
                float dy = y - cy;
                if (dy * dy > r * r) {
                    continue;
                }
                float half = (float) Math.sqrt(r * r - dy * dy);
                int x0 = clamp(Math.round(cx - half) - 1, width);
                int x1 = clamp(Math.round(cx + half) + 1, width);
                for (int x = x0 + 1; x < x1; x++) {
                    float dx = x - cx;
                    float halfV = (float) Math.sqrt(Math.max(0f, r * r - dx * dx));
                    int y0 = clamp(Math.round(cy - halfV) - 1, height);
                    int y1 = clamp(Math.round(cy + halfV) + 1, height);
                    int row = mix(pixels[y * width + x0], pixels[y * width + x1], (x - x0) / (float) Math.max(1, x1 - x0));
                    int column = mix(pixels[y0 * width + x], pixels[y1 * width + x], (y - y0) / (float) Math.max(1, y1 - y0));
                    float rowSpan = Math.max(1, x1 - x0);
                    float columnSpan = Math.max(1, y1 - y0);
                    bitmap.setPixel(x, y, mix(row, column, rowSpan / (rowSpan + columnSpan)));
                }
            }
        }
        return bitmap;
    }

    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
    }

    private static int mix(int a, int b, float t) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xff;
            int cb = (b >>> shift) & 0xff;
            result |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return result;
    }
}
