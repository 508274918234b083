/*
 * Draws one background bitmap, chosen by id, across the whole of a frame's input buffer. Each
 * glDuel creates a texture, draws it with the renderer's drawer and releases it again. Copies and
 * parcels carry only the bitmap id and need setFreedomRender before drawing.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

public class BgSetEvent implements GlQueneEvent, Parcelable {

    private int mBmpId;
    private Bitmap mBitmap;
    private transient BitmapFrameTexture mBitmapFrameTexture;
    private transient FrameRenderer mFreedomRender;

    public BgSetEvent(int bmpId, FrameRenderer mFreedomRender) {
        mBmpId = bmpId;
        this.mFreedomRender = mFreedomRender;
    }

    public BgSetEvent(int bmpId) {
        mBmpId = bmpId;
    }

    public int getBmpId() {
        return mBmpId;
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
    public void glDuel(DoubleBufferedTextures glFrame) {
        glDuel(glFrame, MyGl.TEXTURE_COORDS);
    }

    /**
     * A bitmap already held is used once and the field is cleared; otherwise the bitmap is loaded
     * from the engine by id, which every later call repeats. The texture coordinates map the
     * bitmap onto the full-frame vertices, and the one-argument glDuel passes the default
     * MyGl.TEXTURE_COORDS.
     */
    public void glDuel(DoubleBufferedTextures glFrame, float[] textureCoords) {
        if (mBitmapFrameTexture == null) {
            Bitmap binded = mBitmap;
            if (binded != null) {
                mBitmap = null;
            } else {
                binded = mFreedomRender.getEngine().loadBitmap(mBmpId);
            }
            mBitmapFrameTexture = BitmapFrameTexture.newInstance(binded, mFreedomRender.getDrawer(), false);
        }
        // A fresh texture is initialized here on the GL thread before its id is used for drawing.
        if (mBitmapFrameTexture.needInit()) {
            mBitmapFrameTexture.glInit();
        }

        mFreedomRender.getDrawer().draw(
                glFrame.getInputTexture().getFrameBufferId()
                , mBitmapFrameTexture.getTextureId()
                , glFrame.getInputTexture().getViewPort()
                , MyGl.toFloatBuffer(MyGl.VERTICES)
                , MyGl.toFloatBuffer(textureCoords)
        );
        // The texture is released and nulled after each draw, so the next call starts again from
        // the null branch above.
        mBitmapFrameTexture.glRelease();
        mBitmapFrameTexture = null;
    }

    @Override
    public void restore() {

    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy keeps only the id and has no renderer or pending bitmap.
        return new BgSetEvent(mBmpId);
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
        dest.writeInt(this.mBmpId);
    }

    /**
     * Reads only the id, matching writeToParcel, and leaves the renderer unset.
     */
    protected BgSetEvent(Parcel in) {
        this.mBmpId = in.readInt();
    }

    public static final Creator<BgSetEvent> CREATOR = new Creator<BgSetEvent>() {
        @Override
        public BgSetEvent createFromParcel(Parcel source) {
            return new BgSetEvent(source);
        }

        @Override
        public BgSetEvent[] newArray(int size) {
            return new BgSetEvent[size];
        }
    };
}
