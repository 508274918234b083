/*
 * A mask event that blends the main frame's input texture into the working result. It draws
 * through the renderer's teeth pass with the content texture, the double buffer's output texture
 * and the renderer's full-frame texture, writing into the input texture's frame buffer. Path data
 * and parcel fields come from BaseMaskEvent; this class adds no state of its own.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.List;

public class ClearMaskEvent extends BaseMaskEvent implements Parcelable {
    /**
     * Read from the renderer on every call, so it follows whatever the main frame currently holds.
     */
    public FrameTexture getContentTexture() {
        return getFreedomRender().getMainFrame().getInputTexture();
    }

    public ClearMaskEvent(FrameRenderer render) {
        super(render);
    }

    @Override
    public void glBlend(DoubleBufferedTextures textures) {
        getFreedomRender().getTeethPass().draw(textures.getInputTexture().getFrameBufferId(),
                getContentTexture().getTextureId()
                , textures.getOutputTextureId(), getFreedomRender().getFullFrame().getTextureId()
                , textures.getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES)
                , MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

    }

    @Override
    public GlQueneEvent newCopy() {
        // Hands the current mProxies to the new event through the path-proxy constructor.
        return new ClearMaskEvent(mProxies);
    }


    public ClearMaskEvent(List<PathProxy> pathProxies) {
        super(pathProxies);
    }

    protected ClearMaskEvent(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields beyond BaseMaskEvent's are written, so the Parcel constructor only calls
        // super.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ClearMaskEvent> CREATOR = new Parcelable.Creator<ClearMaskEvent>() {
        @Override
        public ClearMaskEvent createFromParcel(Parcel source) {
            return new ClearMaskEvent(source);
        }

        @Override
        public ClearMaskEvent[] newArray(int size) {
            return new ClearMaskEvent[size];
        }
    };

}
