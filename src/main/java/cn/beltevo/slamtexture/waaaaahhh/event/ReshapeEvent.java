/*
 * Mesh-warp edit event over a grid of points held in an OffscreenArrayPair. mash moves interior
 * grid points near a drag end point, and glDuel draws the warped mesh from the input framebuffer
 * into the output texture. Both hold the lock on the coords array. save pushes a snapshot of the
 * interior points onto the redo/undo proxy. undo and redo move the proxy and then call restore,
 * which writes that snapshot back and applies it to every pair. Only the array pair is parceled.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.FrameTimer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.MiArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.OffscreenArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.PointWapper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

public class ReshapeEvent implements GlQueneEvent, Parcelable {
    /**
     * Holds snapshots shaped [rows-1][cols-1][2]. Being transient, it is not parceled, so parceled
     * or copied events start with empty history.
     */
    private final transient RedoUndoProxy<float[][][]> mRedoUndoProxy = new RedoUndoProxy<>(true, null);

    /**
     * Reused for each mash call: it is cleared and then refilled with the points that call moved.
     */
    private final transient Set<PointWapper> mUpdatedPoints = new HashSet<>();
    private OffscreenArrayPair mOffscreenArrayPair;
    private transient FrameRenderer mFreedomRender;
    private transient FrameTimer mTag = new FrameTimer("me");
    /**
     * Image aspect ratio. mash divides vertical distances by it and multiplies vertical pushes by
     * it; it stays 0 unless the renderer constructor sets it.
     */
    private transient float mRatio;

    /**
     * Picks grid columns and rows whose product is about 800 and whose ratio matches imageRatio.
     * For example, ratio 2 gives sqrt(1600)=40 by sqrt(400)=20, and ratio 0.5 gives 20 by 40.
     */
    private int[] caculateSize(float imageRatio) {
        double w = Math.pow(800 * imageRatio, 0.5);
        double h = Math.pow(800 / imageRatio, 0.5);
        return new int[]{(int) Math.round(w), (int) Math.round(h)};
    }

    /**
     * 单调递减：0 时为 0.6，1 时为 0
     */
    private float method(float x) {
        // Falloff weight: x=0.5 gives (0+1)*0.3 = 0.3.
        return (float) (Math.cos(x * Math.PI) + 1) * 0.3f;
    }


    public ReshapeEvent(FrameRenderer renderer, float imageRatio) {
        int[] size = caculateSize(imageRatio);
        mFreedomRender = renderer;
        mRatio = imageRatio;
        mOffscreenArrayPair = new OffscreenArrayPair(size[0], size[1], OffscreenArrayPair.DEFAULT_TYPE);
        // The first snapshot is pushed at construction, so the history starts from the untouched
        // grid.
        save();
    }

    /**
     * Used by newCopy and parceling. The renderer must be set through setFreedomRender before
     * glDuel or mash.
     */
    public ReshapeEvent(OffscreenArrayPair offscreenArrayPair) {
        mOffscreenArrayPair = offscreenArrayPair;
    }

    @Override
    public void setFreedomRender(FrameRenderer renderer) {
        mFreedomRender = renderer;
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    public OffscreenArrayPair getOffscreenArrayPair() {
        return mOffscreenArrayPair;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    /**
     * 在此方法内完成绘制
     */
    @Override
    public void glDuel(DoubleBufferedTextures buffers) {
        buffers.drawWith(getFreedomRender().getDrawer());

        FloatBuffer v;
        FloatBuffer t;
        // Same lock as mash, so drawing never reads a mesh that is half updated. The buffer
        // positions are reset to 0 before drawing, and the vertex count is length/2 because each
        // vertex has x and y.
        synchronized (mOffscreenArrayPair.getCoords()) {
            v = mOffscreenArrayPair.getVertexBuffer();
            v.position(0);
            t = mOffscreenArrayPair.getTexCoordBuffer();
            t.position(0);
            getFreedomRender().getDrawer().drawMesh(buffers.getInputTexture().getFrameBufferId(),
                    buffers.getOutputTextureId(),
                    buffers.getInputTexture().getViewPort(),
                    v, t, mOffscreenArrayPair.getCoords().length / 2);
        }
        buffers.reset();
    }

    @Override
    public void restore() {
        // Snapshot cell [i][j] maps to grid point (i+1, j+1), mirroring save. Row 0 and column 0
        // are never written. applyChanges runs on every pair even when the proxy holds no
        // snapshot.
        final int r = mOffscreenArrayPair.getRows();
        final int c = mOffscreenArrayPair.getCols();
        if (mRedoUndoProxy.get() != null) {
            float[][][] redoUndoProxy = mRedoUndoProxy.get();
            for (int i = 0; i < r - 1; i++) {
                for (int j = 0; j < c - 1; j++) {
                    mOffscreenArrayPair.getPointAt(i + 1, j + 1).getPoint().set(redoUndoProxy[i][j][0],
                            redoUndoProxy[i][j][1]);
                }
            }
        }
        for (MiArrayPair pair : mOffscreenArrayPair.getPairs()) {
            pair.applyChanges();
        }
    }

    /**
     * The proxy must move before restore, because restore reads the proxy's current value.
     */
    public void undo() {
        mRedoUndoProxy.undo();
        restore();
    }

    public void redo() {
        mRedoUndoProxy.redo();
        restore();
    }

    /**
     * Copies interior points only. For example, a 3x3 grid yields a 2x2 snapshot covering points
     * (1,1) to (2,2). The local array shadows the field, hence the this. on push.
     */
    public void save() {
        int r = mOffscreenArrayPair.getRows();
        int c = mOffscreenArrayPair.getCols();
        float[][][] mRedoUndoProxy = new float[r - 1][c - 1][2];
        for (int i = 0; i < r - 1; i++) {
            for (int j = 0; j < c - 1; j++) {
                PointWapper pointAt = mOffscreenArrayPair.getPointAt(i + 1, j + 1);
                PointF p = pointAt.getPoint();
                mRedoUndoProxy[i][j][0] = p.x;
                mRedoUndoProxy[i][j][1] = p.y;
            }
        }
        this.mRedoUndoProxy.push(mRedoUndoProxy);
    }

    /**
     * 根据起点和终点拖动半径范围内的网格点
     *
     * @param startPoint 起点，会被转换为图像坐标
     * @param endPoint   终点，会被转换为图像坐标
     * @param radiusUV   影响半径
     * @param maxScale   推力大小 正数：沿拖动方向推动； 0 或负数：向原始位置恢复
     */
    public void mash(PointF startPoint, PointF endPoint, float radiusUV, float maxScale) {
        // The conversion overwrites the caller's startPoint and endPoint with image coordinates.
        synchronized (mOffscreenArrayPair.getCoords()) {
            /*修正一下坐标*/
            float[] coords = getFreedomRender().getTransform().toImageCoords(new float[]{startPoint.x, startPoint.y});
            startPoint.set(coords[0], coords[1]);
            float[] end = getFreedomRender().getTransform().toImageCoords(new float[]{endPoint.x, endPoint.y});
            endPoint.set(end[0], end[1]);

            /*每个方向的位移最多为 15*/
            float deltaX = endPoint.x - startPoint.x;
            float deltaY = endPoint.y - startPoint.y;

            // Caps each component at 15 and keeps its sign: a deltaX of -40 becomes -40*15/40 =
            // -15.
            if (Math.abs(deltaX) > 15f) {
                deltaX *= 15f / Math.abs(deltaX);
            }
            if (Math.abs(deltaY) > 15f) {
                deltaY *= 15f / Math.abs(deltaY);
            }
            /*重新收集即将改变的点*/
            mUpdatedPoints.clear();
            // Indexes start at 1, so row 0 and column 0 are never moved, matching save and
            // restore.
            for (int i = 1; i < mOffscreenArrayPair.getRows(); i++) {
                for (int j = 1; j < mOffscreenArrayPair.getCols(); j++) {
                    PointWapper pointAt = mOffscreenArrayPair.getPointAt(i, j);
                    PointF point = pointAt.getPoint();
                    // Vertical distance counts divided by mRatio. With a ratio of 2, a dy of 0.2
                    // counts as 0.1.
                    float distance = (float) Math.hypot(point.x - endPoint.x, (point.y - endPoint.y) / mRatio);
                    if (distance > radiusUV) {// 超出半径不会有改变
                        continue;
                    }
                    // Because distance is at most radiusUV, percent lies in [0,1], and the weight
                    // falls from 0.6 at the end point to 0 at the radius edge.
                    float percent = distance / radiusUV;// 0.0 - 1.0
                    float dx = method(percent);
                    // A positive scale pushes along the clamped drag. Otherwise the point moves
                    // the weight's share of its gap back to the source point: at the centre, 60%
                    // of the gap closes.
                    if (maxScale > 0) {
                        point.offset(dx * deltaX * maxScale, dx * deltaY * mRatio * maxScale);
                    } else {
                        PointF origin = pointAt.getSource();
                        float deltaXX = origin.x - point.x;
                        float deltaYY = origin.y - point.y;
                        point.offset(dx * deltaXX, dx * deltaYY);
                    }

                    // Keeps every moved point inside the [-1,1] range.
                    if (point.x > 1f) {
                        point.x = 1f;
                    } else if (point.x < -1f) {
                        point.x = -1f;
                    }
                    if (point.y > 1f) {
                        point.y = 1f;
                    } else if (point.y < -1f) {
                        point.y = -1f;
                    }
                    mUpdatedPoints.add(pointAt);
                }
            }
            mOffscreenArrayPair.updatePoints(mUpdatedPoints);
        }

        // Called outside the lock so the render request does not hold the coords monitor.
        getFreedomRender().requestRender();
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy gets a pair built from the current coords and texture coords. It carries no
        // renderer, ratio or history.
        return new ReshapeEvent(new OffscreenArrayPair(mOffscreenArrayPair.getCoords(),
                mOffscreenArrayPair.getTexCoords()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the pair is written. Transient state is rebuilt empty by the Parcel constructor.
        dest.writeParcelable(this.mOffscreenArrayPair, flags);
    }

    protected ReshapeEvent(Parcel in) {
        this.mOffscreenArrayPair = in.readParcelable(OffscreenArrayPair.class.getClassLoader());
    }

    public static final Creator<ReshapeEvent> CREATOR = new Creator<ReshapeEvent>() {
        @Override
        public ReshapeEvent createFromParcel(Parcel source) {
            return new ReshapeEvent(source);
        }

        @Override
        public ReshapeEvent[] newArray(int size) {
            return new ReshapeEvent[size];
        }
    };
}
