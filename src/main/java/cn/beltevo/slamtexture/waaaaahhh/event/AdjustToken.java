/*
 * Carries an array of adjustment parameters as a queue event that draws nothing: its GL, restore
 * and renderer hooks do nothing, and it reports no redo/undo announcer and no renderer. Copying
 * and parceling move only the parameter array.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

public class AdjustToken implements GlQueneEvent{

    private float[] mCurrentParams;

    public float[] getCurrentParams() {
        return mCurrentParams;
    }

    public AdjustToken(float[] currentParams) {
        mCurrentParams = currentParams;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public void glDuel(final DoubleBufferedTextures glFrame) {

    }

    @Override
    public void restore() {

    }

    @Override
    public FrameRenderer getFreedomRender() {
        return null;
    }

    @Override
    public void setFreedomRender(FrameRenderer render) {

    }

    /**
     * The copy holds the same array reference, so a write to one token's parameters shows through
     * the other.
     */
    @Override
    public GlQueneEvent newCopy() {
        return new AdjustToken(mCurrentParams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a single float array, and the Parcel constructor must read it back with
     * createFloatArray in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(this.mCurrentParams);
    }

    protected AdjustToken(Parcel in) {
        this.mCurrentParams = in.createFloatArray();
    }

    public static final Parcelable.Creator<AdjustToken> CREATOR = new Parcelable.Creator<AdjustToken>() {
        @Override
        public AdjustToken createFromParcel(Parcel source) {
            return new AdjustToken(source);
        }

        @Override
        public AdjustToken[] newArray(int size) {
            return new AdjustToken[size];
        }
    };

}
