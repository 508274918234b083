/*
 * Builds a mask of paired left and right fan shapes and blends it over the main and overlay frames
 * on the render pass. setPouchContent turns point lists into NDC outlines through
 * getPouchFanFloats, and resetPouchContent swaps them for one full-frame default shape; both post
 * a release of the mask frame to the renderer's task queue before changing the lists. On glDuel,
 * glLoadNegativeFrame rebuilds the mask only when it is null or its frame buffer id is -1, then
 * drawMain mixes it in using the progress value. The renderer must be set before any of these run,
 * and the Parcel constructor leaves it unset.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.beltevo.slamtexture.render.CurveMath;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.List;

public class PouchEvent implements GlQueneEvent {
    private final transient String TAG = "PouchEvent";

    /**
     * Not parceled; resetPouchContent and setPouchContent call postTask on it, so it must be
     * non-null before either runs.
     */
    private transient FrameRenderer mFreedomRender;
    /**
     * Offscreen mask frame sized to the main frame, created lazily by glLoadNegativeFrame and
     * released by glRelease or by tasks posted from the content setters.
     */
    private transient FrameTexture mNegativeFrame;
    /**
     * Blend amount passed to drawMain; it is the only field that hashCode and equals compare.
     */
    private float mCurrentFilterProgress = 1f;
    /**
     * Each entry is one flattened outline of x,y pairs in NDC, with the hub first; entry i pairs
     * with entry i of the right list, and glLoadNegativeFrame walks both by the left size, so both
     * lists must grow together.
     */
    private List<float[]> mLeftEyesFloats;
    private List<float[]> mRightEyesFloats;

    /**
     * init fills both lists with the default shape, which needs the renderer already assigned
     * above it.
     */
    public PouchEvent(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
        init();
    }

    public PouchEvent(FrameRenderer freedomRender, float currentFilterProgress) {
        mFreedomRender = freedomRender;
        mCurrentFilterProgress = currentFilterProgress;
        init();
    }

    /**
     * Returns before init() when data is null or empty or any entry is not 24 floats long; both
     * eye lists then stay empty and no fan is drawn.
     */
    public PouchEvent(FrameRenderer freedomRender, float currentFilterProgress, List<float[]> data) {
        mFreedomRender = freedomRender;
        mCurrentFilterProgress = currentFilterProgress;
        // The lists are created before validation, so an early return leaves them empty rather
        // than null.
        mLeftEyesFloats = new ArrayList<>();
        mRightEyesFloats = new ArrayList<>();
        if (data == null || data.size() == 0) {
            Log.e(TAG, "---log---eyesFloats wrong !>");
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == null || data.get(i).length != 24) {
                Log.e(TAG, "---log---eyesFloats child wrong !>");
                return;
            }
        }
        init();
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; renderer and mask frame are not
     * restored, so setFreedomRender must be called before use.
     */
    protected PouchEvent(Parcel in) {
        mCurrentFilterProgress = in.readFloat();
        mLeftEyesFloats = new ArrayList<>();
        in.readList(mLeftEyesFloats, float[].class.getClassLoader());
        mRightEyesFloats = new ArrayList<>();
        in.readList(mRightEyesFloats, float[].class.getClassLoader());
    }

    /**
     * Appends one left and one right fan per 16-float entry (eight NDC points, p0..p7) and skips
     * any other length; callers clear the lists first. Points p0..p3 shape the left fan and p4..p7
     * the right.
     */
    private void getPouchFanFloats(List<float[]> z) {
        if (z == null) {
            return;
        }

        for (float[] i : z) {
            if (i == null || i.length != 16) {
                continue;
            }
            Matrix matrix = new Matrix();

            // The chord p0-p3 is stretched 1.5x about the point two thirds along it; for p0=(0,0)
            // and p3=(0.3,0) the pivot is (0.2,0) and the ends become (-0.1,0) and (0.35,0).
            float[] la = new float[]{i[0], i[1], i[6], i[7]};
            matrix.setScale(1.5f, 1.5f, i[0] + (i[6] - i[0]) / 3f * 2, i[1] + (i[7] - i[1]) / 3f * 2);
            matrix.mapPoints(la);

            // The right chord p4-p7 pivots at one third instead, so its stretch mirrors the left
            // one.
            float[] ra = new float[]{i[8], i[9], i[14], i[15]};
            matrix.setScale(1.5f, 1.5f, i[8] + (i[14] - i[8]) / 3f, i[9] + (i[15] - i[9]) / 3f);
            matrix.mapPoints(ra);

            // Dividing y by width/height puts both axes in the same pixel units, so the 90-degree
            // turn below stays a right angle on screen; y is scaled back when the control point is
            // taken.
            float scalRatio = mFreedomRender.getMainWidth() / (float) mFreedomRender.getMainHeight();
            float[] laRotated = new float[]{la[0], la[1] / scalRatio, la[2], la[3] / scalRatio};

            // Turning the chord 90 degrees about its midpoint and stretching by 1.4 moves its
            // first end off the chord; that point becomes the Bézier control point. For the
            // square-frame example above, the midpoint is (0.125,0) and the control point lands at
            // (0.125,-0.315).
            matrix.setRotate(90, laRotated[0] + (laRotated[2] - laRotated[0]) / 2, laRotated[1] + (laRotated[3] - laRotated[1]) / 2);
            matrix.postScale(1.4f, 1.4f, laRotated[0] + (laRotated[2] - laRotated[0]) / 2, laRotated[1] + (laRotated[3] - laRotated[1]) / 2);
            matrix.mapPoints(laRotated);

            float[] cpCoord = new float[]{laRotated[0], laRotated[1] * scalRatio};
            // One curve segment per 2.5 pixels of chord, since an NDC span of 2 equals the main
            // width. Width 1000 and chord 0.45 give 90 segments, so the array holds 97 points: the
            // hub, p0..p3, 91 curve points and a closing point.
            int bezierLineFoldNum = (int) (mFreedomRender.getMainWidth() * (la[2] - la[0]) / 5f);
            int tempIndex = (bezierLineFoldNum + 1 + 6) * 2;
            float[] finalLa = new float[tempIndex];

            //orignCenter
            float[] centerFloats = CurveMath.quadraticBezierPoint(la[2], la[3], la[0], la[1], cpCoord[0], cpCoord[1], 0.5f);
            // Slot 0 is the hub, halfway between p1 and the curve point at t=0.5.
            finalLa[0] = i[2] + (centerFloats[0] - i[2]) / 2f;
            finalLa[1] = i[3] + (centerFloats[1] - i[3]) / 2f;

            // Slots 1 to 4 keep p0..p3 as given.
            finalLa[2] = i[0];
            finalLa[3] = i[1];

            finalLa[4] = i[2];
            finalLa[5] = i[3];

            finalLa[6] = i[4];
            finalLa[7] = i[5];

            finalLa[8] = i[6];
            finalLa[9] = i[7];
            // The curve samples fill slots 5 through 5 plus the segment count, evenly spaced in t
            // from 0 to 1.
            for (int ii = 0; ii <= bezierLineFoldNum; ii++) {
                float sValue = ii / (float) bezierLineFoldNum;
                float[] floats = CurveMath.quadraticBezierPoint(la[2], la[3], la[0], la[1], cpCoord[0], cpCoord[1], sValue);

                finalLa[(ii + 5) * 2] = floats[0];
                finalLa[(ii + 5) * 2 + 1] = floats[1];
            }
            // Repeating p0 as the last point closes the outline.
            finalLa[finalLa.length - 2] = i[0];
            finalLa[finalLa.length - 1] = i[1];

            float[] raRotated = new float[]{ra[0], ra[1] / scalRatio, ra[2], ra[3] / scalRatio};

            matrix.setRotate(90, raRotated[0] + (raRotated[2] - raRotated[0]) / 2, raRotated[1] + (raRotated[3] - raRotated[1]) / 2);
            matrix.postScale(1.4f, 1.4f, raRotated[0] + (raRotated[2] - raRotated[0]) / 2, raRotated[1] + (raRotated[3] - raRotated[1]) / 2);
            matrix.mapPoints(raRotated);

            float[] cpCoord1 = new float[]{raRotated[0], raRotated[1] * scalRatio};
            int bezierLineFoldNum1 = (int) (mFreedomRender.getMainWidth() * (ra[2] - ra[0]) / 5f);
            int tempIndexR = (bezierLineFoldNum1 + 1 + 6) * 2;
            float[] finalRa = new float[tempIndexR];

            float[] centerFloatsR = CurveMath.quadraticBezierPoint(ra[2], ra[3], ra[0], ra[1], cpCoord1[0], cpCoord1[1], 0.5f);
            // The right hub uses p6, mirroring the left's use of p1.
            finalRa[0] = i[12] + (centerFloatsR[0] - i[12]) / 2f;
            finalRa[1] = i[13] + (centerFloatsR[1] - i[13]) / 2f;

            finalRa[2] = i[8];
            finalRa[3] = i[9];

            finalRa[4] = i[10];
            finalRa[5] = i[11];

            finalRa[6] = i[12];
            finalRa[7] = i[13];

            finalRa[8] = i[14];
            finalRa[9] = i[15];
            for (int ii = 0; ii <= bezierLineFoldNum1; ii++) {
                float sValue = ii / (float) bezierLineFoldNum1;
                float[] floats = CurveMath.quadraticBezierPoint(ra[2], ra[3], ra[0], ra[1], cpCoord1[0], cpCoord1[1], sValue);

                finalRa[(ii + 5) * 2] = floats[0];
                finalRa[(ii + 5) * 2 + 1] = floats[1];
            }
            finalRa[finalRa.length - 2] = i[8];
            finalRa[finalRa.length - 1] = i[9];

            // Both are added in the same pass, so left and right indexes stay paired.
            mLeftEyesFloats.add(finalLa);
            mRightEyesFloats.add(finalRa);
        }
    }

    /**
     * Draws one pair into the mask: first a thin blurred strip along each edge of both outlines,
     * then each outline filled by drawNegative.
     */
    private void glDrawNegativeFrame(FrameTexture negativeFrame, float[] leftEyesFloats, float[] rightEyesFloats) {
        float bcImgRatio = mFreedomRender.getTransform().getWidth();
        float bcImgRatio1 = mFreedomRender.getTransform().getHeight();
        float[] floats;
        // Aspect factors with the longer side set to 1; a 1200x800 transform gives {1, 0.667}.
        if (bcImgRatio > bcImgRatio1) {
            floats = new float[]{1.0f, bcImgRatio1 / bcImgRatio};
        } else {
            floats = new float[]{bcImgRatio / bcImgRatio1, 1.0f};
        }
        {
            PointF fTemp = new PointF();
            PointF eTemp = new PointF();
            float[] clone = FrameRenderer.toTexCoordsFlipped(leftEyesFloats.clone());
            // Edges run from point 1 to the last point; the hub at point 0 is never part of a
            // strip.
            for (int i = 1; i < clone.length / 2 - 1; i++) {
                fTemp.set(clone[i * 2], clone[i * 2 + 1]);
                eTemp.set(clone[(i + 1) * 2], clone[(i + 1) * 2 + 1]);
                // Each strip is 0.01 wide and joins points i and i+1.
                PathProxy.PathRect prRect = new PathProxy.PathRect(fTemp, eTemp, 0.01f, floats);
                getFreedomRender().getHairPass().drawBlurred(negativeFrame.getFrameBufferId(), negativeFrame.getViewPort(), prRect.getScale(), MyGl.toFloatBuffer(TransformHelper.toNdc(prRect.getVertex())), 1f);
            }
        }

        {
            PointF fTemp = new PointF();
            PointF eTemp = new PointF();
            float[] clone = FrameRenderer.toTexCoordsFlipped(rightEyesFloats.clone());
            for (int i = 1; i < clone.length / 2 - 1; i++) {
                fTemp.set(clone[i * 2], clone[i * 2 + 1]);
                eTemp.set(clone[(i + 1) * 2], clone[(i + 1) * 2 + 1]);
                PathProxy.PathRect prRect = new PathProxy.PathRect(fTemp, eTemp, 0.01f, floats);
                getFreedomRender().getHairPass().drawBlurred(negativeFrame.getFrameBufferId(), negativeFrame.getViewPort(), prRect.getScale(), MyGl.toFloatBuffer(TransformHelper.toNdc(prRect.getVertex())), 1f);
            }
        }

        // The vertex count is the number of x,y pairs in the outline.
        getFreedomRender().getHairPass().drawNegative(negativeFrame.getFrameBufferId(), negativeFrame.getViewPort(), MyGl.toFloatBuffer(leftEyesFloats.clone()), leftEyesFloats.length / 2);
        getFreedomRender().getHairPass().drawNegative(negativeFrame.getFrameBufferId(), negativeFrame.getViewPort(), MyGl.toFloatBuffer(rightEyesFloats.clone()), rightEyesFloats.length / 2);
    }

    /**
     * Synchronized with the content setters and newCopy, so the lists cannot change mid-build; the
     * mask is rebuilt from all pairs only after it has been released.
     */
    private synchronized void glLoadNegativeFrame() {
        if (mNegativeFrame == null || mNegativeFrame.getFrameBufferId() == -1) {
            mNegativeFrame = FrameTexture.newInstance(mFreedomRender.getMainWidth(), mFreedomRender.getMainHeight());
            mNegativeFrame.glInit();
            getFreedomRender().getHairPass().bindAndClear(mNegativeFrame.getFrameBufferId());

            if (mLeftEyesFloats != null && mRightEyesFloats != null) {
                for (int i = 0; i < mLeftEyesFloats.size(); i++) {
                    glDrawNegativeFrame(mNegativeFrame, mLeftEyesFloats.get(i), mRightEyesFloats.get(i));
                }
            }
        }
    }

    /**
     * Replaces both lists, then resetPouchContent puts in the default shape.
     */
    private void init() {
        mLeftEyesFloats = new ArrayList<>();
        mRightEyesFloats = new ArrayList<>();
        resetPouchContent();
    }

    @Override
    public void restore() {

    }

    @Override
    public void glDuel(DoubleBufferedTextures outFrams) {
        // The mask must exist before drawMain samples its texture.
        glLoadNegativeFrame();

        // The overlay frames are rebuilt before their texture id is read.
        getFreedomRender().buildOverlayFrames();
        int textureId = getFreedomRender().getOverlayFrame().getInputTexture().getTextureId();

        getFreedomRender().getHairPass().drawMain(outFrams.getInputTexture().getFrameBufferId(), getFreedomRender().getMainFrame().getInputTexture().getTextureId(), mNegativeFrame.getTextureId(), textureId, outFrams.getInputTexture().getViewPort(), mCurrentFilterProgress);
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    public void glRelease() {
        if (mNegativeFrame != null && mNegativeFrame.getTextureId() != -1) {
            mNegativeFrame.glRelease();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor.
        dest.writeFloat(this.mCurrentFilterProgress);
        dest.writeList(mLeftEyesFloats);
        dest.writeList(mRightEyesFloats);
    }

    public float getCurrentFilterProgress() {
        return mCurrentFilterProgress;
    }

    public void setCurrentFilterProgress(float currentFilterProgress) {
        mCurrentFilterProgress = currentFilterProgress;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    /**
     * The copy has the renderer, the progress and the eye fans.
     */
    @Override
    public synchronized GlQueneEvent newCopy() {
        // The constructor's init fills the copy with the default shape, so the lists are cleared
        // before copying. The copy shares the same float arrays and has no mask frame yet, so it
        // builds its own on its first glDuel.
        PouchEvent copy = new PouchEvent(mFreedomRender, mCurrentFilterProgress);
        copy.mLeftEyesFloats.clear();
        copy.mLeftEyesFloats.addAll(mLeftEyesFloats);
        copy.mRightEyesFloats.clear();
        copy.mRightEyesFloats.addAll(mRightEyesFloats);
        return copy;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result
                + ((mCurrentFilterProgress != 0.0f) ? Float
                .floatToIntBits(mCurrentFilterProgress) : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        PouchEvent other = (PouchEvent) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        if (Float.compare(other.mCurrentFilterProgress, mCurrentFilterProgress) != 0) return false;

        return true;
    }

    /**
     * The release runs later on the render queue, while the lists change at once. The default
     * outline is the hub at the centre, then the four NDC corners, ending back at (-1,-1), so the
     * mask covers the whole frame. The same array is placed in both lists.
     */
    public synchronized void resetPouchContent() {
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                if (mNegativeFrame != null) {
                    mNegativeFrame.glRelease();
                }
            }
        });
        mLeftEyesFloats.clear();
        mRightEyesFloats.clear();
        float[] defaultFloats = new float[]{0, 0, -1, -1, 1f, -1f, 1f, 1f, -1f, 1f, -1f, -1f};

        mLeftEyesFloats.add(defaultFloats);
        mRightEyesFloats.add(defaultFloats);
    }

    public synchronized void setPouchContent(List<List<PointF>> data) {
        // Null or empty input leaves the current fans and mask untouched.
        if (data == null || data.size() == 0) {
            return;
        }

        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                if (mNegativeFrame != null) {
                    mNegativeFrame.glRelease();
                }
            }
        });
        mLeftEyesFloats.clear();
        mRightEyesFloats.clear();
        List<float[]> fanDatas = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Empty point lists are skipped; the rest are flattened and converted to NDC, and
            // getPouchFanFloats then keeps only those of exactly eight points.
            if (data.get(i) == null || data.get(i).size() == 0) {
                continue;
            }
            float[] floats = new float[data.get(i).size() * 2];
            for (int j = 0; j < data.get(i).size(); j++) {
                floats[j * 2] = data.get(i).get(j).x;
                floats[j * 2 + 1] = data.get(i).get(j).y;
            }
            fanDatas.add(FrameRenderer.toNdc(floats));
        }

        getPouchFanFloats(fanDatas);
    }

    /**
     * Rebuilds events through the Parcel constructor, without a renderer.
     */
    public static final Parcelable.Creator<PouchEvent> CREATOR = new Parcelable.Creator<PouchEvent>() {
        @Override
        public PouchEvent createFromParcel(Parcel in) {
            return new PouchEvent(in);
        }

        @Override
        public PouchEvent[] newArray(int size) {
            return new PouchEvent[size];
        }
    };
}
