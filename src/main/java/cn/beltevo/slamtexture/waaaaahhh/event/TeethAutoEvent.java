/*
 * Draws a teeth-whitening effect by blending the main frame through a mask of teeth regions,
 * scaled by mCurrentFilterProgress. Contours are stored as float arrays of a centre point followed
 * by the outline in NDC; the list is guarded by this object's lock. Replacing the contours posts a
 * release of the mask to the GL thread, and glDuel rebuilds the mask lazily from the list before
 * the vignette pass draws into the swap target. With no contours supplied, one full-screen region
 * is used.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.List;

public class TeethAutoEvent implements GlQueneEvent {
    /**
     * Strength passed to the vignette pass; it is also the only field that equals and hashCode
     * compare.
     */
    private float mCurrentFilterProgress = 1.0f;
    /**
     * Each entry holds one region: a centre pair followed by the outline pairs, already in NDC.
     */
    private List<float[]> mTeethFloatList;

    private transient FrameRenderer mFreedomRender;
    /**
     * 牙齿区域蒙版
     */
    private transient FrameTexture mNegativeFrame;

    public TeethAutoEvent(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
        init();
    }

    public TeethAutoEvent(FrameRenderer freedomRender, float progress) {
        mFreedomRender = freedomRender;
        mCurrentFilterProgress = progress;
        init();
    }

    private void glDrawNegativeFrame(FrameTexture frameTexture, float[] teethPos) {
        getFreedomRender().getVignettePass().drawMask(frameTexture.getFrameBufferId(),
            frameTexture.getViewPort(), MyGl.toFloatBuffer(teethPos.clone()), teethPos.length / 2);
    }

    /**
     * Rebuilds the mask only when it is missing or its framebuffer is -1, which is the case after
     * a release. It clears the mask at main-frame size, then draws every region in list order
     * while holding the lock.
     */
    private void glLoadNegativeFrame() {
        if (mNegativeFrame == null || mNegativeFrame.getFrameBufferId() == -1) {
            mNegativeFrame =
                FrameTexture.newInstance(mFreedomRender.getMainWidth(), mFreedomRender.getMainHeight());
            mNegativeFrame.glInit();
            getFreedomRender().getVignettePass().clear(mNegativeFrame.getFrameBufferId());
            synchronized (this) {
                if (mTeethFloatList != null) {
                    for (int i = 0; i < mTeethFloatList.size(); i++) {
                        glDrawNegativeFrame(mNegativeFrame, mTeethFloatList.get(i));
                    }
                }
            }
        }
    }

    private void init() {
        mTeethFloatList = new ArrayList<>();
        resetTeethContent();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two events are equal when their progress matches under Float.compare; the contour lists
        // do not take part.
        return obj != null
            && TeethAutoEvent.class == obj.getClass()
            && !(Float.compare(((TeethAutoEvent) obj).mCurrentFilterProgress,
            mCurrentFilterProgress) != 0);
    }

    public float getCurrentFilterProgress() {
        return mCurrentFilterProgress;
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public void glDuel(DoubleBufferedTextures flipSwap) {
        // The mask has to exist before the draw reads its texture id, so it is loaded first.
        glLoadNegativeFrame();
        getFreedomRender().getVignettePass().draw(flipSwap.getInputTexture().getFrameBufferId(),
            getFreedomRender().getMainFrame().getInputTexture().getTextureId(),
            mNegativeFrame.getTextureId(),
            flipSwap.getInputTexture().getViewPort(), mCurrentFilterProgress);
    }

    public void glRelease() {
        if (mNegativeFrame != null && mNegativeFrame.getTextureId() != -1) {
            mNegativeFrame.glRelease();
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: it depends only on progress, and a progress of 0.0f hashes to
        // 31.
        return 31
            + (mCurrentFilterProgress != 0.0f ? Float.floatToIntBits(mCurrentFilterProgress) : 0);
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy has the renderer, the progress and the contours.
        TeethAutoEvent copy = new TeethAutoEvent(mFreedomRender, mCurrentFilterProgress);
        synchronized (this) {
            // The default region added by the constructor is replaced. The float arrays themselves
            // are shared between the two lists, not cloned.
            copy.mTeethFloatList.clear();
            copy.mTeethFloatList.addAll(mTeethFloatList);
        }
        return copy;
    }

    public void resetTeethContent() {
        synchronized (this) {
            // The release runs later on the GL thread, so glDuel rebuilds the mask from the new
            // list on its next call.
            getFreedomRender().postTask(new Runnable() {
                @Override
                public void run() {
                    if (mNegativeFrame != null) {
                        mNegativeFrame.glRelease();
                    }
                }
            });
            mTeethFloatList.clear();
            float[] teethPos =
                { 0, 0, -1, -1, 1, -1, 1, 1, -1, 1, -1, -1, };
            mTeethFloatList.add(teethPos);
        }
    }

    public void setCurrentFilterProgress(float currentFilterProgress) {
        mCurrentFilterProgress = currentFilterProgress;
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    public void setTeethContent(List<List<PointF>> teethContourPoint) {
        // A null or empty input keeps the current regions and the current mask.
        if (teethContourPoint == null || teethContourPoint.size() == 0) {
            return;
        }
        synchronized (this) {
            getFreedomRender().postTask(new Runnable() {
                @Override
                public void run() {
                    if (mNegativeFrame != null) {
                        mNegativeFrame.glRelease();
                    }
                }
            });
            mTeethFloatList.clear();
            for (int i = 0; i < teethContourPoint.size(); i++) {
                List<PointF> teethContour = teethContourPoint.get(i);

                // Empty contours are skipped, so the list may end up with fewer regions than the
                // input, or with none.
                if (teethContour == null || teethContour.size() == 0) {
                    continue;
                }

                // Room for a centre pair plus one pair per point. For example, 20 points give 42
                // floats.
                float[] teeth = new float[(teethContour.size() * 2) + 2];
                // The centre is the midpoint of points 3 and 9, so any non-empty contour needs at
                // least 10 points.
                teeth[0] = (teethContour.get(3).x + teethContour.get(9).x) / 2;
                teeth[1] = (teethContour.get(3).y + teethContour.get(9).y) / 2;
                for (int j = 0; j < teethContour.size(); j++) {
                    teeth[(j + 1) * 2] = teethContour.get(j).x;
                    teeth[((j + 1) * 2) + 1] = teethContour.get(j).y;
                }

                mTeethFloatList.add(
                    FrameRenderer.toNdc(teeth));
            }
        }
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public void restore() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The renderer and mask are transient; after unparceling, the mask is rebuilt on the first
        // glDuel once a renderer is set.
        dest.writeFloat(this.mCurrentFilterProgress);
        dest.writeList(this.mTeethFloatList);
    }

    /**
     * Reads in the order written. init is not called, so the parceled list is used as it is.
     */
    protected TeethAutoEvent(Parcel in) {
        this.mCurrentFilterProgress = in.readFloat();
        this.mTeethFloatList = new ArrayList<float[]>();
        in.readList(this.mTeethFloatList, float[].class.getClassLoader());
    }

    public static final Creator<TeethAutoEvent> CREATOR = new Creator<TeethAutoEvent>() {
        @Override
        public TeethAutoEvent createFromParcel(Parcel source) {
            return new TeethAutoEvent(source);
        }

        @Override
        public TeethAutoEvent[] newArray(int size) {
            return new TeethAutoEvent[size];
        }
    };
}
