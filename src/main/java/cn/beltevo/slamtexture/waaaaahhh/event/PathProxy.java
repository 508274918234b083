/*
 * Turns a stroked polyline into a list of rotated quads in image coordinates, one per pair of
 * consecutive points, along with a stroke width, colour and kind. The main constructor maps every
 * point through the TransformHelper, corrects for the image's aspect ratio and uses the distance
 * from the start to the first point as the padding of every quad. addRect appends one more quad
 * with that same padding. PathRect does the geometry, storing four corners and an end-pad scale,
 * and the whole path is parceled as width, colour, quads and kind.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;

import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.render.MyGl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PathProxy implements Parcelable {

    /**
     * Only setStrokeWidth rescales this by kind; the colour constructor leaves it at 0.05.
     */
    @FloatRange(from = 0, to = 1)
    float strokeWidth = 0.05f;

    @ColorInt
    int color = Color.BLACK;

    private final ArrayList<PathRect> rects = new ArrayList<>();
    private int kind;

    /**
     * Padding used by every PathRect; it is neither parceled nor copied, so it is 0 after
     * unparceling or newCopy, and addRect then builds quads with no padding.
     */
    private transient float totalLength = 0;

    public PathRect addRect(PointF pre, PointF pos, TransformHelper transform) {
        float width = transform.getWidth();
        float height = transform.getHeight();
        // Scales the longer side to 1: a 1920 × 1080 view gives {1, 0.5625}.
        float[] ratio = new float[2];
        if (width > height) {
            ratio[0] = 1;
            ratio[1] = height / width;
        } else {
            ratio[0] = width / height;
            ratio[1] = 1;
        }
        PointF one = TransformHelper.toPointF(transform.toImageCoords(TransformHelper.toFloatArray(pre)));
        PointF two = TransformHelper.toPointF(transform.toImageCoords(TransformHelper.toFloatArray(pos)));

        PathRect pathRect = new PathRect(one, two, totalLength, ratio);
        rects.add(pathRect);
        return pathRect;
    }

    private PathProxy() {
    }

    public PathProxy(PointF start, List<PointF> points
            , @ColorInt int color, TransformHelper transform) {
        // setStrokeWidth is not called on this path, so the stroke width stays 0.05.
        this(4, start, points, transform);
        setColor(color);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public PathProxy(int kind, PointF start, List<PointF> points, @FloatRange(from = 0, to = 1) float strokeFactor
            , TransformHelper transform) {
        this(kind, start, points, transform);
        // Called after delegation because setStrokeWidth depends on kind already being set.
        setStrokeWidth(strokeFactor);
    }

    public PathProxy(int kind, PointF start, List<PointF> points,
                     TransformHelper transform) {

        // points must hold at least one entry; a single entry yields a padding but no quads.
        PointF one = TransformHelper.toPointF(transform.toImageCoords(TransformHelper.toFloatArray(start)));

        PointF two = TransformHelper.toPointF(transform.toImageCoords(TransformHelper.toFloatArray(points.get(0))));

        float width = transform.getWidth();
        float height = transform.getHeight();

        float[] ratio;
        if (width > height) {
            ratio = new float[]{1, height / width};
        } else {
            ratio = new float[]{width / height, 1};
        }
        // Only this first pair is aspect-corrected here, for measuring; the loop passes plain
        // image points and PathRect applies the ratio itself.
        two.x *= ratio[0];
        two.y *= ratio[1];
        one.x *= ratio[0];
        one.y *= ratio[1];
        // The distance from the start to the first point, e.g. 0.1, becomes the padding on every
        // side of each quad.
        totalLength = (float) Math.hypot(one.x - two.x, one.y - two.y);

        for (int i = 1; i < points.size(); i++) {
            one = TransformHelper.toPointF(transform.toImageCoords(
                    TransformHelper.toFloatArray(points.get(i - 1))));
            two = TransformHelper.toPointF(transform.toImageCoords(
                    TransformHelper.toFloatArray(points.get(i))));

            PathRect pathRect = new PathRect(one, two, totalLength, ratio);
            rects.add(pathRect);
        }
        this.kind = kind;
    }

    public void setStrokeWidth(float strokeFactor) {
        // Kind 0 passes the factor to MyGl.lerp with bounds 0.01 and 0.4, kind 1 with 0.001 and
        // 0.1; any other kind stores the factor unchanged.
        if (kind == 0) {
            strokeWidth = MyGl.lerp(0.01f, 0.4f, strokeFactor);
        } else if (kind == 1) {
            strokeWidth = MyGl.lerp(0.001f, 0.1f, strokeFactor);
        } else {
            this.strokeWidth = strokeFactor;
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public List<PathRect> getRects() {
        return rects;
    }

    public int getKind() {
        return kind;
    }

    public static class PathRect implements Serializable, Parcelable {
        private float[] vertex;
        private float scale;

        public float getScale() {
            return scale;
        }

        public float[] getVertex() {
            return vertex;
        }

        public PathRect(PointF two, PointF one, float totalLength, float[] ratio) {

            // Works in aspect-corrected space so the rotation below keeps right angles.
            float[] points = {two.x * ratio[0], two.y * ratio[1],
                    one.x * ratio[0], one.y * ratio[1],};

            // Segment angle in degrees, which Matrix.setRotate expects; rotating by -m lays the
            // segment along +x, so points[2] ≥ points[0].
            float m = (float) (Math.atan2(points[3] - points[1], points[2] - points[0]) * 180 / Math.PI);

            Matrix matrix = new Matrix();
            matrix.setRotate(-m);
            matrix.mapPoints(points);

            // Axis-aligned box in rotated space, extended by totalLength past both ends and on
            // both sides; corner order is bottom-left, bottom-right, top-left, top-right.
            float[] square = {
                    points[0] - totalLength, points[1] - totalLength,//左下
                    points[2] + totalLength, points[3] - totalLength,//右下
                    points[0] - totalLength, points[1] + totalLength,//左上
                    points[2] + totalLength, points[3] + totalLength,//右上

            };

            // Box length along the segment: with totalLength 0.1 and a segment of 0.3, length is
            // 0.5 and scale 0.4, the share taken by the two end pads; if both are 0, scale is NaN.
            float length = 2 * totalLength + Math.abs(points[0] - points[2]);
            scale = 2 * totalLength / length;

            Matrix inverseMatrix = new Matrix();
            matrix.invert(inverseMatrix);

            // Rotates the corners back and divides out the ratio, returning them to image
            // coordinates.
            inverseMatrix.mapPoints(square);
            for (int i = 0; i < square.length; i += 2) {
                square[i] /= ratio[0];
                square[i + 1] /= ratio[1];
            }

            vertex = square;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloatArray(this.vertex);
            dest.writeFloat(this.scale);
        }


        protected PathRect(Parcel in) {
            this.vertex = in.createFloatArray();
            this.scale = in.readFloat();
        }

        public static final Creator<PathRect> CREATOR = new Creator<PathRect>() {
            @Override
            public PathRect createFromParcel(Parcel source) {
                return new PathRect(source);
            }

            @Override
            public PathRect[] newArray(int size) {
                return new PathRect[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order must match the Parcel constructor: width, colour, quads, kind.
        dest.writeFloat(this.strokeWidth);
        dest.writeInt(this.color);
        dest.writeTypedList(this.rects);
        dest.writeInt(this.kind);
    }

    protected PathProxy(Parcel in) {

        this.strokeWidth = in.readFloat();
        this.rects.clear();

        this.color = in.readInt();
        this.rects.addAll(in.createTypedArrayList(PathRect.CREATOR));
        this.kind = in.readInt();
    }

    public static final Creator<PathProxy> CREATOR = new Creator<PathProxy>() {
        @Override
        public PathProxy createFromParcel(Parcel source) {
            return new PathProxy(source);
        }

        @Override
        public PathProxy[] newArray(int size) {
            return new PathProxy[size];
        }
    };

    public PathProxy newCopy() {
        PathProxy newProxy = new PathProxy();
        // The copy shares the same PathRect objects, and totalLength is not copied.
        newProxy.rects.addAll(this.rects);
        newProxy.kind = this.kind;
        newProxy.strokeWidth = this.strokeWidth;
        newProxy.color = this.color;
        return newProxy;
    }
}
