/*
 * Holds eight adjustment parameters and, on each glDuel, runs the renderer's edge pass with them
 * over a full-screen quad. glDuel first calls drawWith on the double-buffered textures, then draws
 * their output texture through the edge pass into the input framebuffer. It keeps no undo history,
 * and restore does nothing.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;

public class PartAdjustToken implements GlQueneEvent, Parcelable {
    private final float[] mCurrentParams;
    private FrameRenderer mFreedomRender;

    public PartAdjustToken(FrameRenderer freedomRender) {
        // Each of the eight parameters starts at 0.5.
        mCurrentParams = new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};
        mFreedomRender = freedomRender;
    }

    /**
     * Returns the live array, so changes made by the caller alter what the next glDuel draws.
     */
    public float[] getCurrentParams() {
        return mCurrentParams;
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public void glDuel(DoubleBufferedTextures textures) {
        textures.drawWith(getFreedomRender().getDrawer());
        getFreedomRender().getEdgePass().draw(
                textures.getInputTexture().getFrameBufferId(),
                textures.getOutputTexture().getTextureId(),
                mCurrentParams,
                textures.getWidth(), textures.getHeight(),
                textures.getInputTexture().getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
    }


    @Override
    public GlQueneEvent newCopy() {
        // The copy gets its own parameter array but no renderer; setFreedomRender must be called
        // before glDuel.
        PartAdjustToken copy = new PartAdjustToken((FrameRenderer) null);
        System.arraycopy(mCurrentParams, 0, copy.mCurrentParams, 0, mCurrentParams.length);
        return copy;
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(this.mCurrentParams);
    }

    /**
     * Only the parameters are read back; the renderer stays null.
     */
    protected PartAdjustToken(Parcel in) {
        this.mCurrentParams = in.createFloatArray();
    }

    @Override
    public void restore() {

    }

    public static final Creator<PartAdjustToken> CREATOR = new Creator<PartAdjustToken>() {
        @Override
        public PartAdjustToken createFromParcel(Parcel source) {
            return new PartAdjustToken(source);
        }

        @Override
        public PartAdjustToken[] newArray(int size) {
            return new PartAdjustToken[size];
        }
    };
}
