/*
 * Holds one vertex's index, coordinate arrays and face indices as public fields, and carries them
 * through an Android Parcel by writing and reading the four fields in the same order.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceLiteVertexProxy implements Parcelable {
    // 顶点索引
    public int vertexIndex = -1;
    // 顶点坐标
    public float[] vertices;
    // 纹理坐标
    public float[] textureCoords;
    // 顶点的面索引
    public int[] faceIndices;

    public FaceLiteVertexProxy() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null arrays survive the round trip: writeFloatArray and writeIntArray record them as
        // null, and the create methods read them back as null.
        dest.writeInt(this.vertexIndex);
        dest.writeFloatArray(this.vertices);
        dest.writeFloatArray(this.textureCoords);
        dest.writeIntArray(this.faceIndices);
    }

    protected FaceLiteVertexProxy(Parcel in) {
        this.vertexIndex = in.readInt();
        this.vertices = in.createFloatArray();
        this.textureCoords = in.createFloatArray();
        this.faceIndices = in.createIntArray();
    }

    public static final Creator<FaceLiteVertexProxy> CREATOR = new Creator<FaceLiteVertexProxy>() {
        @Override
        public FaceLiteVertexProxy createFromParcel(Parcel source) {
            return new FaceLiteVertexProxy(source);
        }

        @Override
        public FaceLiteVertexProxy[] newArray(int size) {
            return new FaceLiteVertexProxy[size];
        }
    };
}
