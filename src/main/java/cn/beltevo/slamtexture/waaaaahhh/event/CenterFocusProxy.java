/*
 * Holds one focus effect, made of a center point, a radius point and a blur strength, and draws it
 * on every frame. glDuel blurs the frame, then the shadow pass's drawFocus mixes the sharp and
 * blurred images around the center. Points pass through a TransformHelper into image coordinates
 * when they are set. Only the points and the strength are parcelled or copied, so setFreedomRender
 * must supply a renderer before drawing. No undo history is kept, and restore does nothing.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.Arrays;

public class CenterFocusProxy implements GlQueneEvent {

    private FrameRenderer mFreedomRender;
    private float[] mCenterPoint;
    private float[] mRadiusPoint;
    private TransformHelper mHelper;

    /**
     * Blur strength passed to updateBlur. setProgress maps 0 to 1 onto 0.01 to 0.4, so a progress
     * of 0.5 gives 0.205.
     */
    private float mK;

    public static final Parcelable.Creator<CenterFocusProxy> CREATOR = new Parcelable.Creator<CenterFocusProxy>() {
        @Override
        public CenterFocusProxy createFromParcel(Parcel source) {
            return new CenterFocusProxy(source);
        }

        @Override
        public CenterFocusProxy[] newArray(int size) {
            return new CenterFocusProxy[size];
        }
    };

    /**
     * Used only by newCopy, which fills the fields directly.
     */
    private CenterFocusProxy() { }

    public CenterFocusProxy(FrameRenderer frameRenderer, float progress, float[] centerPoint, float[] radiusPoint, TransformHelper helper) {
        mFreedomRender = frameRenderer;
        setProgress(progress);
        mHelper = helper;
        mCenterPoint = mHelper.toImageCoords(centerPoint);
        mRadiusPoint = mHelper.toImageCoords(radiusPoint);
    }

    public float[] getCenterPoint() {
        return mCenterPoint;
    }

    public void setCenterPoint(float[] centerPoint) {
        mCenterPoint = mHelper.toImageCoords(centerPoint);
    }

    public float[] getRadiusPoint() {
        return mRadiusPoint;
    }

    public void setK(float k) {
        mK = k;
    }

    public void setProgress(float progress) {
        mK = MyGl.lerp(0.01f, 0.4f, progress);
    }

    @Deprecated
    public float getK() {
        return mK;
    }

    public void setRadiusPoint(float[] radiusPoint) {
        mRadiusPoint = mHelper.toImageCoords(radiusPoint);
    }

    /**
     * Reads in the same order that writeToParcel writes. The renderer and helper stay null.
     */
    protected CenterFocusProxy(Parcel in) {
        this.mCenterPoint = in.createFloatArray();
        this.mRadiusPoint = in.createFloatArray();
        this.mK = in.readFloat();
    }

    /**
     * Reused on every frame so glDuel does not allocate; glDuel is synchronized, so concurrent
     * calls do not overwrite it mid-draw.
     */
    private final transient float[] tempScale = new float[2];

    @Override
    synchronized public void glDuel(DoubleBufferedTextures mainFrame) {

        final float k = getK();

        mainFrame.drawWith(getFreedomRender().getDrawer());
        // aspect correction so the focus area stays round on non-square frames
        float[] scale = tempScale;
        // The longer side gets 1, so a 1920 by 1080 frame gives a scale of 1 by 0.5625.
        if (mainFrame.getWidth() > mainFrame.getHeight()) {
            scale[0] = 1f;
            scale[1] = (float) mainFrame.getHeight() / mainFrame.getWidth();
        } else {
            scale[0] = (float) mainFrame.getWidth() / mainFrame.getHeight();
            scale[1] = 1f;
        }
        // The blur reads the input texture, and the focus pass reads the output texture while
        // writing the input framebuffer, so drawWith comes before and reset comes after.
        getFreedomRender().updateBlur(k, mainFrame.getInputTexture().getTextureId());
        getFreedomRender().getShadowPass().drawFocus(mainFrame.getInputTexture().getFrameBufferId(), mainFrame.getOutputTextureId(), getFreedomRender().getBlurChain().getBlurredTextureId(), mainFrame.getInputTexture().getViewPort(),
                getCenterPoint(), getRadiusPoint(), scale);
        mainFrame.reset();
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        // This event has no undo stack.
        return null;
    }

    @Override
    public void setFreedomRender(FrameRenderer renderer) {
        mFreedomRender = renderer;
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy has no renderer or helper.
        CenterFocusProxy copy = new CenterFocusProxy();
        copy.mK = getK();
        copy.mCenterPoint = mCenterPoint.clone();
        copy.mRadiusPoint = mRadiusPoint.clone();
        return copy;
    }

    @Override
    public void restore() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(this.mCenterPoint);
        dest.writeFloatArray(this.mRadiusPoint);
        dest.writeFloat(this.mK);
    }

    @Override
    public String toString() {
        return "CenterFocusProxy{" +
                "mCenterPoint=" + Arrays.toString(mCenterPoint) +
                ", mRadiusPoint=" + Arrays.toString(mRadiusPoint) +
                ", mK=" + mK +
                '}';
    }
}
