package com.caldalix.dlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native dlib face detector (the library and its model are not served; the model
 * path is kept but not read). It answers one face whose 68 landmarks are an average face, built
 * from plain curves in dlib's point order (jaw 0-16, brows 17-26, nose 27-35, eyes 36-47, mouth
 * 48-67), laid on the middle of the given picture. A picture that can't be read has no face.
 */
public class FaceDet {
    private final String modelPath;

    public FaceDet(String modelPath) {
        this.modelPath = modelPath;
    }

    public List<VisionDetRet> detect(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return detect(options.outWidth, options.outHeight);
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        return bitmap == null ? Collections.<VisionDetRet>emptyList() : detect(bitmap.getWidth(), bitmap.getHeight());
    }

    private List<VisionDetRet> detect(int width, int height) {
        if (width <= 0 || height <= 0) {
            return Collections.emptyList();
        }
        // The face box: half the shorter side wide, 1.2 times that tall, centred.
        float size = Math.min(width, height) * 0.5f;
        float left = (width - size) / 2f;
        float top = (height - size * 1.2f) / 2f;
        ArrayList<Point> points = new ArrayList<>();
        for (float[] p : averageFace()) {
            points.add(new Point(Math.round(left + p[0] * size), Math.round(top + p[1] * size * 1.2f)));
        }
        List<VisionDetRet> faces = new ArrayList<>();
        faces.add(new VisionDetRet(points));
        return faces;
    }

    /**
     * The 68 points in a unit face box (x right, y down).
     */
    private static List<float[]> averageFace() {
        List<float[]> face = new ArrayList<>();
        // jaw: a half ellipse from the right temple of the picture's left side, under the chin
        for (int i = 0; i <= 16; i++) {
            double a = Math.PI * i / 16;
            face.add(new float[]{(float) (0.5 - 0.5 * Math.cos(a)), (float) (0.35 + 0.6 * Math.sin(a))});
        }
        // brows: two arcs of five points
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 5; i++) {
                float t = i / 4f;
                face.add(new float[]{0.12f + side * 0.46f + t * 0.3f, (float) (0.28 - 0.05 * Math.sin(Math.PI * t))});
            }
        }
        // nose bridge (4) and nostrils (5)
        for (int i = 0; i < 4; i++) {
            face.add(new float[]{0.5f, 0.36f + i * 0.07f});
        }
        for (int i = 0; i < 5; i++) {
            face.add(new float[]{0.42f + i * 0.04f, i == 2 ? 0.6f : 0.58f});
        }
        // eyes: six points round each
        for (int side = 0; side < 2; side++) {
            float cx = side == 0 ? 0.3f : 0.7f;
            for (int i = 0; i < 6; i++) {
                double a = Math.PI - Math.PI * i / 3;
                face.add(new float[]{(float) (cx + 0.1 * Math.cos(a)), (float) (0.38 - 0.035 * Math.sin(a))});
            }
        }
        // outer lips (12) and inner lips (8)
        for (int i = 0; i < 12; i++) {
            double a = Math.PI - Math.PI * i / 6;
            face.add(new float[]{(float) (0.5 + 0.18 * Math.cos(a)), (float) (0.75 - 0.07 * Math.sin(a))});
        }
        for (int i = 0; i < 8; i++) {
            double a = Math.PI - Math.PI * i / 4;
            face.add(new float[]{(float) (0.5 + 0.12 * Math.cos(a)), (float) (0.75 - 0.025 * Math.sin(a))});
        }
        return face;
    }
}
