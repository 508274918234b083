/*
 * Records a rotation angle and a crop rectangle as an undoable event that can be parceled. Its GL
 * hooks do nothing and it reports no renderer. getXYHelper lazily creates one TransformHelper and,
 * on every call, sets its size, then the rectangle, then the rotation from the stored values.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.Arrays;

/**
 * 旋转 剪切
 */
public class RCToken implements GlQueneEvent{
    /**
     * Not parceled; one cached instance is returned to every caller, and each later call
     * reconfigures it.
     */
    private transient TransformHelper mXYHelper;
    private float afterDegree;
    private float[] afterRect;

    public RCToken(float afterDegree, float[] afterRect) {
        this.afterDegree = afterDegree;
        this.afterRect = afterRect;
    }

    public float getAfterDegree() {
        return afterDegree;
    }

    public float[] getAfterRect() {
        return afterRect;
    }

    @Override
    public String toString() {
        return "RCToken{" +
                ", afterDegree=" + afterDegree +
                ", afterRect=" + Arrays.toString(afterRect) +
                '}';
    }

    /**
     * The same helper is returned each time, so a caller holding an earlier result sees it changed
     * by the next call with other dimensions.
     */
    public TransformHelper getXYHelper(int width, int height) {
        if (mXYHelper == null) {
            mXYHelper = new TransformHelper();
        }
        mXYHelper.setSize(new float[]{width, height});
        mXYHelper.setRectFromArray(afterRect);
        mXYHelper.setRotation(afterDegree);
        return mXYHelper;
    }

    public void setAfterDegree(float afterDegree) {
        this.afterDegree = afterDegree;
    }

    public void setAfterRect(float[] afterRect) {
        this.afterRect = afterRect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.afterDegree);
        // A null rectangle survives the round trip, because createFloatArray returns null for an
        // array written as null.
        dest.writeFloatArray(this.afterRect);
    }

    protected RCToken(Parcel in) {
        this.afterDegree = in.readFloat();
        // Reads in the same order writeToParcel writes.
        this.afterRect = in.createFloatArray();
    }

    public static final Parcelable.Creator<RCToken> CREATOR = new Parcelable.Creator<RCToken>() {
        @Override
        public RCToken createFromParcel(Parcel source) {
            return new RCToken(source);
        }

        @Override
        public RCToken[] newArray(int size) {
            return new RCToken[size];
        }
    };

    @Override
    public void restore() {

    }

    @Override
    public void glDuel(DoubleBufferedTextures outFrams) {

    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {

    }

    @Override
    public FrameRenderer getFreedomRender() {
        return null;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy shares the same rectangle array, so changing its elements affects both events;
        // the cached helper is not carried over.
        return new RCToken(afterDegree, afterRect);
    }
}
