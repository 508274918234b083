/*
 * Builds 38 control points on a unit square, maps each one into a four-corner quad, and flattens
 * them through the static index table into a texture-coordinate array and a vertex array in the
 * range [-1, 1]. Each point carries a start (texture position), an end (placed position) and a
 * local position inside the quad. updateFromCorners re-places the ends from their local positions
 * for a new quad, and refreshNormalizedCoords and movePoints copy edited ends back into the vertex
 * array. resize rescales the layout for a new aspect ratio, and flipHorizontal mirrors texture x.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.MyGl;

import java.util.ArrayList;
import java.util.List;

public class BeardArrayPair implements Parcelable {
    /**
     * Written to the Parcel after the arrays; the corner fields are entries of it.
     */
    private final transient List<BeardPointWapper> points = new ArrayList<>();
    /**
     * Corner handles: the constructor makes these points 0, 36, 2 and 37 of points, the same
     * objects, so moving their ends moves those list entries.
     */
    private BeardPointWapper topLeft;
    private BeardPointWapper bottomLeft;
    private BeardPointWapper topRight;
    private BeardPointWapper bottomRight;
    /**
     * One (x, y) pair per meshIndices entry, read from each point's start; the constructor and
     * resize rebuild it, and flipHorizontal mirrors it in place.
     */
    private float[] texCoords;
    /**
     * Same layout as texCoords, taken from each point's end and mapped from [0, 1] to [-1, 1] by v
     * * 2 - 1; for example, an end x of 0.25 gives -0.5.
     */
    private float[] normalizedCoords;
    /**
     * Whether texture x is currently mirrored; resize reapplies the mirror from this flag because
     * it rebuilds texCoords from the starts, which flipHorizontal never changes.
     */
    private boolean flipped = false;
    /**
     * Size the layout was last built for; resize compares its aspect ratio with the new size.
     */
    private transient float width;
    private transient float height;

    /**
     * corners is read as eight floats: top-left, bottom-left, top-right and bottom-right, each as
     * x then y; an array with fewer than eight throws ArrayIndexOutOfBoundsException.
     */
    public BeardArrayPair(float[] corners, float width, float height) {
        this.width = width;
        this.height = height;
        {
            points.clear();
            float r = width / height;

            // Every vertical offset below is scaled by r, so the point rows keep their proportions
            // as the aspect ratio changes; with r = 1 the offset 188 puts a point at y = 1 -
            // 188/860 ≈ 0.781.
            float multi = r / (860.0f);
            // Start positions lie in a unit square with y = 1 on the top row; the order of the
            // list fixes each point's index, which meshIndices, resize, movePoints and the Parcel
            // constructor rely on.
            topLeft = new BeardPointWapper(new PointF(0.0f, 1.0f));
            points.add(topLeft);
            points.add(new BeardPointWapper(new PointF(0.5f, 1.0f)));
            topRight = new BeardPointWapper(new PointF(1.0f, 1.0f));
            points.add(topRight);

            points.add(new BeardPointWapper(new PointF(0.4360465f, 1.0f - 188.0f * multi)));
            points.add(new BeardPointWapper(new PointF(0.46744186f, 1.0f - 198.0f * multi)));
            points.add(new BeardPointWapper(new PointF(0.5f, 1.0f - 206.0f * multi)));
            points.add(new BeardPointWapper(new PointF(0.53023255f, 1.0f - 198.0f * multi)));
            points.add(new BeardPointWapper(new PointF(0.5604651f, 1.0f - 188.0f * multi)));

            points.add(new BeardPointWapper(new PointF(0.19302325f, (1.0f - (146.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.80697674f, (1.0f - (146.0f * multi)))));

            points.add(new BeardPointWapper(new PointF(0.20697674f, (1.0f - (216.0f * multi)))));

            points.add(new BeardPointWapper(new PointF(0.3604651f, (1.0f - (282.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.41860464f, (1.0f - (272.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.4627907f, (1.0f - (262.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.5f, (1.0f - (270.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.53720933f, (1.0f - (262.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.5813953f, (1.0f - (272.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.6395349f, (1.0f - (282.0f * multi)))));

            points.add(new BeardPointWapper(new PointF(0.7930232f, (1.0f - (216.0f * multi)))));


            points.add(new BeardPointWapper(new PointF(0.2255814f, (1.0f - (290.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.41860464f, (1.0f - (324.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.4627907f, (1.0f - (340.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.5f, (1.0f - (340.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.53720933f, (1.0f - (340.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.5813953f, (1.0f - (324.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.7744186f, (1.0f - (290.0f * multi)))));


            points.add(new BeardPointWapper(new PointF(0.26046512f, (1.0f - (356.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.31860465f, (1.0f - (412.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.3906977f, (1.0f - (456.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.5f, (1.0f - (470.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.60930234f, (1.0f - (456.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.68139535f, (1.0f - (412.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.73953485f, (1.0f - (356.0f * multi)))));


            // Points 33 to 37 lie on the left, right and bottom edges; movePoints refuses to
            // update them.
            points.add(new BeardPointWapper(new PointF(0.0f, (1.0f - (270.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(1.0f, (1.0f - (270.0f * multi)))));
            points.add(new BeardPointWapper(new PointF(0.5f, 0.0f)));
            bottomLeft = new BeardPointWapper(new PointF(0.0f, 0.0f));
            points.add(bottomLeft);
            bottomRight = new BeardPointWapper(new PointF(1.0f, 0.0f));
            points.add(bottomRight);


            float leftTopX = corners[0];
            float leftTopY = corners[1];

            float leftBottomX = corners[2];
            float leftBottomY = corners[3];

            float rightTopX = corners[4];
            float rightTopY = corners[5];

            float rightBottomX = corners[6];
            float rightBottomY = corners[7];

            // center is the fraction of the way down the given left and right sides at which the
            // mapped area ends; with r = 2 it is about 0.915, and with r below about 1.83 it
            // exceeds 1 and reaches past the given bottom corners.
            float center = 1.8297873f / r;

            float centerLTx = MyGl.lerp(leftTopX, leftBottomX, center);
            float centerLTy = MyGl.lerp(leftTopY, leftBottomY, center);

            float centerRTx = MyGl.lerp(rightTopX, rightBottomX, center);
            float centerRTy = MyGl.lerp(rightTopY, rightBottomY, center);


            // The placement quad: the given top corners plus the two shortened side points
            // standing in as its bottom, in the same corner order as the input.
            float[] adjustCorners = new float[]{leftTopX, leftTopY, centerLTx, centerLTy, rightTopX, rightTopY, centerRTx, centerRTy};


            for (final BeardPointWapper texPoint : points) {
                final float x = texPoint.getStart().x;
                final float y = texPoint.getStart().y;

                // Bilinear placement: on each side, y blends from the shortened bottom (y = 0) to
                // the top corner (y = 1), and then x blends between the two sides; for example,
                // start (0.5, 1) lands midway between the top corners.
                float xL = MyGl.lerp(centerLTx, leftTopX, y);
                float yL = MyGl.lerp(centerLTy, leftTopY, y);

                float xR = MyGl.lerp(centerRTx, rightTopX, y);
                float yR = MyGl.lerp(centerRTy, rightTopY, y);

                float destX = MyGl.lerp(xL, xR, x);
                float destY = MyGl.lerp(yL, yR, x);

                texPoint.getEnd().set(destX, destY);

                // Stores the end relative to the same quad so that updateFromCorners can later
                // re-place the point in a new quad.
                texPoint.updateLocalPoint(adjustCorners);
            }


        }

        // Each meshIndices entry becomes one vertex, so both arrays hold two floats per entry, in
        // table order.
        int[] ms = meshIndices;
        texCoords = new float[ms.length * 2];
        normalizedCoords = new float[ms.length * 2];
        for (int mi = 0; mi < ms.length; mi++) {
            int pi = ms[mi];
            texCoords[mi * 2] = points.get(pi).getStart().x;
            texCoords[mi * 2 + 1] = points.get(pi).getStart().y;

            if (flipped) {
                texCoords[mi * 2 + 1] = 1.0f - texCoords[mi * 2 + 1];
            }

            normalizedCoords[mi * 2] = points.get(pi).getEnd().x * 2.0f - 1.0f;
            normalizedCoords[mi * 2 + 1] = points.get(pi).getEnd().y * 2.0f - 1.0f;
        }
    }


    /**
     * Re-places every point from its local position into the quad given by vectors, using the same
     * eight-float corner order as the constructor, then rebuilds normalizedCoords; texCoords are
     * left unchanged.
     */
    public void updateFromCorners(float[] vectors) {
        float leftTopX = vectors[0];
        float leftTopY = vectors[1];

        float leftBottomX = vectors[2];
        float leftBottomY = vectors[3];

        float rightTopX = vectors[4];
        float rightTopY = vectors[5];

        float rightBottomX = vectors[6];
        float rightBottomY = vectors[7];

        for (int i = 0; i < points.size(); i++) {
            BeardPointWapper bw = points.get(i);
            final float x = bw.getLocalPoint().x;
            final float y = bw.getLocalPoint().y;

            // Unlike the constructor, this blends between the full bottom and top corners, so a
            // local y of 0 reaches the given bottom edge.
            float xL = MyGl.lerp(leftBottomX, leftTopX, y);
            float yL = MyGl.lerp(leftBottomY, leftTopY, y);

            float xR = MyGl.lerp(rightBottomX, rightTopX, y);
            float yR = MyGl.lerp(rightBottomY, rightTopY, y);

            float destX = MyGl.lerp(xL, xR, x);
            float destY = MyGl.lerp(yL, yR, x);

            bw.getEnd().set(destX, destY);
        }

        int[] ms = meshIndices;
        for (int mi = 0; mi < ms.length; mi++) {
            int pi = ms[mi];
            normalizedCoords[mi * 2] = points.get(pi).getEnd().x * 2.0f - 1.0f;
            normalizedCoords[mi * 2 + 1] = points.get(pi).getEnd().y * 2.0f - 1.0f;
        }
    }


    /**
     * Returns the four corner ends in the constructor's input order (top-left, bottom-left,
     * top-right, bottom-right), with each y mirrored as 1 - y; for example, an end y of 0.2 is
     * reported as 0.8.
     */
    public float[] getCorners() {
        return new float[]{topLeft.getEnd().x, 1.0f - topLeft.getEnd().y,
                bottomLeft.getEnd().x, 1.0f - bottomLeft.getEnd().y,
                topRight.getEnd().x, 1.0f - topRight.getEnd().y,
                bottomRight.getEnd().x, 1.0f - bottomRight.getEnd().y};
    }


    /**
     * Returns the live list: changing an end through it does not reach the vertex array until
     * refreshNormalizedCoords or movePoints runs.
     */
    public List<BeardPointWapper> getPoints() {
        return points;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public float[] getNormalizedCoords() {
        return normalizedCoords;
    }

    /**
     * Rebuilds all of normalizedCoords from the current ends; use it after editing many points or
     * when the edited indices are not known.
     */
    public void refreshNormalizedCoords() {
        int[] ms = meshIndices;
        for (int mi = 0; mi < ms.length; mi++) {
            int pi = ms[mi];
            normalizedCoords[mi * 2] = points.get(pi).getEnd().x * 2.0f - 1.0f;
            normalizedCoords[mi * 2 + 1] = points.get(pi).getEnd().y * 2.0f - 1.0f;
        }
    }

    /**
     * Point indices, each expanded in order into one vertex; every value must stay within 0 to 37,
     * the indices of points, or building the arrays throws.
     */
    private static final int[] meshIndices = new int[]{

            0, 33, 8, 33, 10, 8, 33, 10, 19, 33, 19, 26, 33, 36, 26,

            27, 36, 26, 27, 28, 36, 36, 28, 35, 35, 28, 29,

            0, 1, 8, 30, 35, 29, 30, 37, 35, 30, 31, 37, 37, 31, 32, 37, 34, 32, 34,
            25, 32, 18, 25, 34, 18, 9, 34, 9, 1,

            2, 3, 1, 8, 3, 10, 8, 3, 10, 11, 10, 19, 11, 26, 27, 11, 26, 19, 11, 20,
            27, 11, 12, 20, 11, 3, 12, 11, 27, 28, 20, 29, 28, 20, 21, 29,

            20, 21, 22, 29, 29, 22, 23, 24, 29, 23, 24, 30, 29, 24, 31, 17, 24, 30, 31,
            32, 31, 17, 32, 25, 17, 18, 25, 17, 9, 7, 18, 9, 1, 7, 9, 34, 2, 17, 7, 16, 18,
            7, 17, 24, 16, 17, 3, 1, 4, 4, 1, 5, 6, 1, 5, 6, 7, 1, 3, 13, 12, 3, 4, 13, 13, 4,
            5, 14, 13, 5, 15, 14, 5, 6, 15, 5, 6, 7, 15, 15, 7, 16, 15, 16, 24, 15, 24, 23, 12,

            13, 20, 21, 13, 20, 21, 13, 22, 15, 22, 14, 15, 22, 23, 22, 13, 14};


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The four corners are written here and again inside points, so they appear twice in the
        // stream.
        dest.writeParcelable(topLeft, flags);
        dest.writeParcelable(bottomLeft, flags);
        dest.writeParcelable(topRight, flags);
        dest.writeParcelable(bottomRight, flags);
        dest.writeFloatArray(normalizedCoords);
        dest.writeFloatArray(texCoords);
        dest.writeByte(flipped ? (byte) 1 : (byte) 0);
        dest.writeTypedList(points);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    /**
     * Adapts the layout to a new size w by h; r is the old aspect ratio over the new one, so going
     * from 1.0 to 0.5 gives r = 2.
     */
    public void resize(float w, float h) {
        float r = (this.width / this.height) / (w / h);

        this.width = w;
        this.height = h;

        float tx = 0;
        float ty = 0;

        tx = topLeft.getEnd().x;
        ty = topLeft.getEnd().y;
        // Each bottom corner is moved along its side, measured from the top corner, by factor r,
        // so r = 2 doubles the side's length and r = 0.5 halves it.
        float lx = MyGl.lerp(topLeft.getEnd().x, bottomLeft.getEnd().x, r);
        float ly = MyGl.lerp(topLeft.getEnd().y, bottomLeft.getEnd().y, r);
        bottomLeft.getEnd().set(lx, ly);

        tx = topRight.getEnd().x;
        ty = topRight.getEnd().y;
        float rx = MyGl.lerp(topRight.getEnd().x, bottomRight.getEnd().x, r);
        float ry = MyGl.lerp(topRight.getEnd().y, bottomRight.getEnd().y, r);
        bottomRight.getEnd().set(rx, ry);

        float mx = MyGl.lerp(lx, rx, 0.5f);
        float my = MyGl.lerp(ly, ry, 0.5f);

        // Point 35, the bottom middle, is set to the midpoint of the new bottom corners; the top
        // row keeps its ends.
        points.get(35).getEnd().set(mx, my);
        // All other points keep their ends, but the distance of their start y and local y from the
        // top is divided by r: with r = 2, y = 0.5 becomes 0.75. Points 0 to 2 and 35 to 37 are
        // skipped, so their starts stay where they are.
        for (int i = 0; i < points.size(); i++) {
            if (i == 0 || i == 1 || i == 2) {
                continue;
            }
            if (i >= 35 && i <= 37) {
                continue;
            }

            PointF pointF = points.get(i).getStart();
            float x = pointF.x;
            float y = 1.0f - (1.0f - pointF.y) / r;

            pointF.set(x, y);

            PointF p = points.get(i).getLocalPoint();
            float px = p.x;
            float py = 1.0f - (1.0f - p.y) / r;
            p.set(px, py);
        }

        // Both arrays are rebuilt from scratch, so an earlier flipHorizontal survives only because
        // flipped is reapplied below.
        int[] ms = meshIndices;
        texCoords = new float[ms.length * 2];
        normalizedCoords = new float[ms.length * 2];

        for (int mi = 0; mi < ms.length; mi++) {
            int pi = ms[mi];
            texCoords[mi * 2] = points.get(pi).getStart().x;
            texCoords[mi * 2 + 1] = points.get(pi).getStart().y;

            if (flipped) {
                texCoords[mi * 2] = 1.0f - texCoords[mi * 2];
            }


            normalizedCoords[mi * 2] = points.get(pi).getEnd().x * 2.0f - 1.0f;
            normalizedCoords[mi * 2 + 1] = points.get(pi).getEnd().y * 2.0f - 1.0f;
        }

    }

    /**
     * Copies the current ends of the given points into normalizedCoords, touching only the
     * vertices that reference them. Indices 0 to 2 and 33 to 37 throw a RuntimeException; the
     * check runs while the first table entry (point 0) is processed, so in that case nothing is
     * updated. An empty argument list does nothing, and a duplicate index writes the same values
     * twice.
     */
    public void movePoints(int... indices) {
        int[] ms = meshIndices;
        for (int mi = 0; mi < ms.length; mi++) {
            final int pi = ms[mi];
            for (int index : indices) {
                // 边界不可以动
                if (index == 0 || index == 1 || index == 2) {
                    throw new RuntimeException("do not move edge");
                }
                if (index >= 33 && index <= 37) {
                    throw new RuntimeException("do not move edge");
                }
                if (index == pi) {
                    normalizedCoords[mi * 2] = points.get(pi).getEnd().x * 2.0f - 1.0f;
                    normalizedCoords[mi * 2 + 1] = points.get(pi).getEnd().y * 2.0f - 1.0f;
                }
            }
        }
    }

    /**
     * Toggles flipped and mirrors each x in texCoords as 1 - x in place; calling it twice restores
     * the original values.
     */
    public void flipHorizontal() {
        flipped = ! flipped;
        for (int mi = 0; mi < texCoords.length; mi += 2) {
            texCoords[mi] = 1.0f - texCoords[mi];
        }
    }


    /**
     * A control point with a third position, localPoint, which holds its coordinates relative to a
     * placement quad, alongside the start and end kept by the base class.
     */
    public static class BeardPointWapper extends PointWapper {

        private PointF localPoint;

        public BeardPointWapper(PointF left) {
            super(left);
            // localPoint starts as a copy of the start position until updateLocalPoint replaces
            // it.
            localPoint = new PointF(getStart().x, getStart().y);
        }

        public PointF getLocalPoint() {
            return localPoint;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(this.localPoint, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected BeardPointWapper(Parcel in) {
            super(in);
            this.localPoint = in.readParcelable(PointF.class.getClassLoader());
        }

        public static final Parcelable.Creator<BeardPointWapper> CREATOR = new Parcelable.Creator<BeardPointWapper>() {
            @Override
            public BeardPointWapper createFromParcel(Parcel source) {
                return new BeardPointWapper(source);
            }

            @Override
            public BeardPointWapper[] newArray(int size) {
                return new BeardPointWapper[size];
            }
        };

        /**
         * Inverts the quad mapping for the end position: it solves end - bottomLeft = x0 *
         * (bottomRight - bottomLeft) + y0 * (topLeft - bottomLeft) by Cramer's rule, treating the
         * quad as a parallelogram. For the unit square (top-left (0,1), bottom-left (0,0),
         * top-right (1,1), bottom-right (1,0)), an end of (0.3, 0.6) gives a local point of (0.3,
         * 0.6).
         */
        public void updateLocalPoint(float[] vectors) {
            float leftTopX = vectors[0];
            float leftTopY = vectors[1];

            float leftBottomX = vectors[2];
            float leftBottomY = vectors[3];

            float rightTopX = vectors[4];
            float rightTopY = vectors[5];

            float rightBottomX = vectors[6];
            float rightBottomY = vectors[7];

            float a = rightBottomX - leftBottomX;
            float b = rightBottomY - leftBottomY;
            float c = leftTopX - leftBottomX;
            float d = leftTopY - leftBottomY;

            float destX = getEnd().x - leftBottomX;

            float destY = getEnd().y - leftBottomY;

            // If the bottom and left edges are parallel or have zero length, allIndex is 0 and the
            // float divisions give Infinity or NaN.
            float allIndex = a * d - c * b;
            float xi = c * destY - destX * d;
            float yi = a * destY - b * destX;

            float x0 = xi / -allIndex;
            float y0 = yi / allIndex;
            this.localPoint.set(x0, y0);
        }
    }


    /**
     * Reads in the write order. The corner fields are then pointed at their entries of points
     * (0, 2, 36 and 37), as the constructor has them.
     */
    protected BeardArrayPair(Parcel in) {
        // The separate corner copies read here are replaced below by the list entries.
        this.topLeft = in.readParcelable(BeardPointWapper.class.getClassLoader());
        this.bottomLeft = in.readParcelable(BeardPointWapper.class.getClassLoader());
        this.topRight = in.readParcelable(BeardPointWapper.class.getClassLoader());
        this.bottomRight = in.readParcelable(BeardPointWapper.class.getClassLoader());
        this.normalizedCoords = in.createFloatArray();
        this.texCoords = in.createFloatArray();
        this.flipped = in.readByte() != 0;
        in.readTypedList(points, BeardPointWapper.CREATOR);
        this.width = in.readFloat();
        this.height = in.readFloat();
        // Pointing the corners at the list's own objects makes getCorners, resize and edits
        // through getPoints all act on the same points; the indices assume the 38-point layout
        // that the constructor builds.
        topLeft = points.get(0);
        topRight = points.get(2);
        bottomLeft = points.get(36);
        bottomRight = points.get(37);
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the read order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<BeardArrayPair> CREATOR = new Parcelable.Creator<BeardArrayPair>() {
        @Override
        public BeardArrayPair createFromParcel(Parcel source) {
            return new BeardArrayPair(source);
        }

        @Override
        public BeardArrayPair[] newArray(int size) {
            return new BeardArrayPair[size];
        }
    };
}
