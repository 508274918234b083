/*
 * Holds a point, the float radio and two bitmap dimensions, and lets Android pass them between
 * components through a Parcel. writeToParcel and the Parcel constructor must keep the same order
 * (height, width, point, radio), because a Parcel stores values by position and not by name.
 * CREATOR is what the framework calls to rebuild an instance or to build an array of them.
 */
package com.caldalix.dlib;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class ESInpaintNode implements Parcelable {

    private int bitmapHeight;
    private int bitmapWidth;
    private PointF point;
    private float radio;

    public static final Creator<ESInpaintNode> CREATOR = new Creator<ESInpaintNode>() {
        @Override
        public ESInpaintNode createFromParcel(Parcel parcel) {
            return new ESInpaintNode(parcel);
        }

        @Override
        public ESInpaintNode[] newArray(int size) {
            return new ESInpaintNode[size];
        }
    };

    protected ESInpaintNode(Parcel parcel) {
        bitmapHeight = parcel.readInt();
        bitmapWidth = parcel.readInt();
        point = parcel.readParcelable(PointF.class.getClassLoader());
        radio = parcel.readFloat();
    }

    /**
     * Leaves point null and the numbers at zero until the setters are called.
     */
    public ESInpaintNode() {

    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public PointF getPoint() {
        return point;
    }

    /**
     * Throws NullPointerException when no point has been set, as on a node built with the
     * no-argument constructor; getPointFY behaves the same way.
     */
    public float getPointFX() {
        return getPoint().x;
    }

    public float getPointFY() {
        return getPoint().y;
    }

    public float getRadio() {
        return radio;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }


    public void setRadio(float radio) {
        this.radio = radio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(bitmapHeight);
        parcel.writeInt(bitmapWidth);
        // The flags argument is handed on to the PointF's own writer.
        parcel.writeParcelable(point, i);
        parcel.writeFloat(radio);
    }
}
