/*
 * A mask event that fills its area with a single ARGB colour through the renderer's skin pass,
 * using the double buffer's output texture and the full-frame texture. BaseMaskEvent supplies the
 * path data; this class adds the colour, which is parcelled after the superclass fields.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.List;

public class ColorMaskEvent extends BaseMaskEvent implements  Parcelable {
    /**
     * Packed colour int; it stays 0 until setColor is called.
     */
    private int mColor;

    public int getContentColor() {
        return mColor;
    }

    public ColorMaskEvent(FrameRenderer render) {
        super(render);
    }

    @Override
    public void glBlend(DoubleBufferedTextures textures) {
        // The top byte must be non-zero for anything to be drawn: 0x00FF0000 is skipped, while
        // 0x80FF0000 is drawn.
        if (((getContentColor() & 0xff000000) != 0)) {
            getFreedomRender().getSkinPass().draw(textures.getInputTexture().getFrameBufferId(), getContentColor(),
                    textures.getOutputTextureId(), getFreedomRender().getFullFrame().getTextureId()
                    , textures.getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES)
                    , MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
        }
    }

    @Override
    public GlQueneEvent newCopy() {
        // Only the path proxies are carried over, so the copy's colour is 0 and it draws nothing
        // until setColor is called on it.
        return new ColorMaskEvent(mProxies);
    }

    private ColorMaskEvent(List<PathProxy> pathProxies) {
        super(pathProxies);
    }

    public void setColor(int color) {
        mColor = color;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields; the Parcel constructor reads it back in the same
        // order.
        dest.writeInt(this.mColor);
    }


    private ColorMaskEvent(Parcel in) {
        super(in);
        this.mColor = in.readInt();
    }

    public static final Parcelable.Creator<ColorMaskEvent> CREATOR = new Parcelable.Creator<ColorMaskEvent>() {
        @Override
        public ColorMaskEvent createFromParcel(Parcel source) {
            return new ColorMaskEvent(source);
        }

        @Override
        public ColorMaskEvent[] newArray(int size) {
            return new ColorMaskEvent[size];
        }
    };
}
