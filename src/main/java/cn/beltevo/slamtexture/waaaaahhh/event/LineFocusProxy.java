/*
 * Applies a line-shaped focus effect: a dither pass, shaped by three points, mixes a blurred copy
 * of the frame with the sharp frame. The points arrive in view coordinates and are stored in image
 * coordinates through the TransformHelper, both in the constructor and in the setters. Each glDuel
 * rebuilds the renderer's blur chain at strength mK from the current input texture, and the dither
 * pass then writes into the input framebuffer. The event keeps no state outside that pass, so
 * restore has nothing to rebuild.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

public class LineFocusProxy implements GlQueneEvent {

    private FrameRenderer mFreedomRender;
    /**
     * Blur strength passed to updateBlur; it is set only through setProgress or copied from
     * another instance.
     */
    private float mK;

    private float[] mFirstPoint;
    private float[] mSecondPoint;
    private float[] mRadiusPoint;

    /**
     * Only the public constructor sets the helper; instances from a Parcel or newCopy have none,
     * so the point setters can be used only on instances made by that constructor.
     */
    private TransformHelper mHelper;


    public static final Parcelable.Creator<LineFocusProxy> CREATOR = new Parcelable.Creator<LineFocusProxy>() {
        @Override
        public LineFocusProxy createFromParcel(Parcel source) {
            return new LineFocusProxy(source);
        }

        @Override
        public LineFocusProxy[] newArray(int size) {
            return new LineFocusProxy[size];
        }
    };

    private LineFocusProxy() {
    }

    public LineFocusProxy(FrameRenderer freedomRender, float k, float[] point, float[] point1, float[] point2, TransformHelper helper) {
        mFreedomRender = freedomRender;
        setProgress(k);
        mHelper = helper;
        mFirstPoint = mHelper.toImageCoords(point);
        mSecondPoint = mHelper.toImageCoords(point1);
        mRadiusPoint = mHelper.toImageCoords(point2);

    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    /**
     * Reads the three point arrays and mK in writeToParcel's order; the renderer and the helper
     * stay null.
     */
    protected LineFocusProxy(Parcel in) {
        this.mFirstPoint = in.createFloatArray();
        this.mSecondPoint = in.createFloatArray();
        this.mRadiusPoint = in.createFloatArray();
        this.mK = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(mFirstPoint);
        dest.writeFloatArray(mSecondPoint);
        dest.writeFloatArray(mRadiusPoint);
        dest.writeFloat(mK);
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public void setFreedomRender(FrameRenderer mFreedomRender) {
        this.mFreedomRender = mFreedomRender;
    }

    public float[] getFirstPoint() {
        return mFirstPoint;
    }

    public void setFirstPoint(float[] firstPoint) {
        this.mFirstPoint = mHelper.toImageCoords(firstPoint);
    }

    public float[] getSecondPoint() {
        return mSecondPoint;
    }

    public void setSecondPoint(float[] secondPoint) {
        this.mSecondPoint = mHelper.toImageCoords(secondPoint);
    }

    public float[] getRadiusPoint() {
        return mRadiusPoint;
    }

    public void setRadiusPoint(float[] radiusPoint) {
        this.mRadiusPoint = mHelper.toImageCoords(radiusPoint);
    }

    @Deprecated
    public float getK() {
        return mK;
    }

    public void setProgress(float progress) {
        // Maps progress through MyGl.lerp, with 0.01 and 0.4 as the two ends.
        this.mK = MyGl.lerp(0.01f, 0.4f, progress);
    }


    @Override
    public void glDuel(DoubleBufferedTextures doubleBufferedTextures) {
        float k = getK();
        doubleBufferedTextures.drawWith(getFreedomRender().getDrawer());
        final float[] tempScale = this.tempScale;
        // The longer side gets scale 1 and the shorter side its ratio to the longer: 1920x1080
        // gives (1.0, 0.5625), 1080x1920 gives (0.5625, 1.0), and a square gives (1.0, 1.0).
        if (doubleBufferedTextures.getWidth() > doubleBufferedTextures.getHeight()) {
            tempScale[0] = 1.0f;
            tempScale[1] = doubleBufferedTextures.getHeight() / (float) doubleBufferedTextures.getWidth();

        } else {
            tempScale[0] = (float) doubleBufferedTextures.getWidth() / doubleBufferedTextures.getHeight();
            tempScale[1] = 1.0f;
        }
        // The blur is rebuilt from the input texture after drawWith, and its output is what the
        // dither pass mixes in.
        getFreedomRender().updateBlur(k, doubleBufferedTextures.getInputTexture().getTextureId());
        getFreedomRender().getDitherPass().draw(
                doubleBufferedTextures.getInputTexture().getFrameBufferId(),
                doubleBufferedTextures.getOutputTextureId(),
                getFreedomRender().getBlurChain().getOutputTextureId(),
                doubleBufferedTextures.getInputTexture().getViewPort(),
                getFirstPoint(),
                getSecondPoint(),
                getRadiusPoint(),
                tempScale);
        doubleBufferedTextures.reset();

    }

    /**
     * Reused on every glDuel so that no array is allocated per frame; transient keeps it out of
     * Java serialization.
     */
    private transient final float[] tempScale = new float[2];


    @Override
    public void restore() {

    }

    @Override
    public GlQueneEvent newCopy() {
        LineFocusProxy proxy = new LineFocusProxy();

        proxy.mK = getK();
        // The arrays are cloned so the copy's points do not change with this instance's; the
        // renderer and the helper are not copied.
        proxy.mFirstPoint = mFirstPoint.clone();
        proxy.mSecondPoint = mSecondPoint.clone();
        proxy.mRadiusPoint = mRadiusPoint.clone();
        return proxy;
    }
}
