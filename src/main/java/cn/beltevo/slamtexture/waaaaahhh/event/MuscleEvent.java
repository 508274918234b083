/*
 * Applies local radial "muscle" warps to an image on the renderer's GL thread and keeps them on an
 * undo/redo stack so they can be replayed. pin maps a touch position to image coordinates, pushes
 * a zero-strength Muscle and builds a mesh grid around it. bibibi then posts a task that moves the
 * grid points inside the affected area and requests a render, and glDuel draws the saved full
 * frame through that warped mesh. restore replays every Muscle in stack order on top of the main
 * frame and blocks undo and redo while it runs. Only the stack and ratio are parceled; the
 * renderer and grid must be set again.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;
import android.util.Log;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.FrameTimer;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.OffscreenArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.PointWapper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class MuscleEvent implements GlQueneEvent, Parcelable {
    /**
     * Renderer whose GL thread runs every posted task; null after newCopy or unparceling until
     * setFreedomRender is called.
     */
    private transient FrameRenderer mFreedomRender;
    /**
     * Mesh grid for the most recent Muscle, rebuilt by pin, redo and each restore step; null
     * before that and after restore empties the stack, which makes glDuel return at once.
     */
    private transient OffscreenArrayPair mOffscreenArrayPair;
    /**
     * Scratch set reused to collect the grid points moved in one pass; cleared before and after
     * each pass.
     */
    private final transient Set<PointWapper> mUpdatedPoints = new HashSet<>();
    private transient FrameTimer tagLog = new FrameTimer("me");

    /**
     * Aspect factor: y offsets are divided by it before measuring distance and multiplied back
     * afterwards, and the grid's half-height is radius times it, so the affected ellipse fits the
     * grid rectangle.
     */
    private float mRatio;
    private final RedoUndoProxy<Muscle> mMuscleRedoUndoProxy = new RedoUndoProxy<>(false, null);
    /**
     * False while a restore task is replaying on the GL thread; undo and redo return null during
     * that time.
     */
    private boolean mMuscleRedoUndoProxyComplete = true;


    public MuscleEvent(FrameRenderer freedomRender, float ratio) {
        mFreedomRender = freedomRender;
        mRatio = ratio;
    }

    /**
     * Rebuilds an event from an existing list of muscles, as newCopy does; the Muscle objects
     * themselves are shared and no renderer is set.
     */
    public MuscleEvent(Stack<Muscle> mData, float ratio) {
        mMuscleRedoUndoProxy.getStack().clear();
        mMuscleRedoUndoProxy.getStack().addAll(mData);
        mRatio = ratio;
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
        return mMuscleRedoUndoProxy;
    }

    @Override
    public void glDuel(DoubleBufferedTextures textures) {
        // No grid exists until pin or redo runs, so there is nothing to draw.
        if (mOffscreenArrayPair == null) {
            return;
        }

        // Copies the full-frame snapshot into the preview input first, so areas outside the mesh
        // keep the unwarped image.
        DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                getFreedomRender().getFullFrame(), getFreedomRender().getPreviewFrame().getInputTexture());

        // Samples the full-frame texture through the warped mesh into the given textures' input
        // framebuffer; the vertex array holds x,y pairs, so its length over 2 is the vertex count.
        getFreedomRender().getDrawer().drawMesh(textures.getInputTexture().getFrameBufferId(),
                getFreedomRender().getFullFrame().getTextureId(), textures.getInputTexture().getViewPort(),
                MyGl.toFloatBuffer(mOffscreenArrayPair.getVertices()),
                MyGl.toFloatBuffer(mOffscreenArrayPair.getTextureCoords()),
                mOffscreenArrayPair.getVertices().length / 2);

    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy carries only the muscle stack and ratio; it has no renderer or grid yet.
        return new MuscleEvent(mMuscleRedoUndoProxy.getStack(), mRatio);
    }

    /**
     * Strength 0 would leave every target at its source, so it is skipped; the posted task reads
     * mOffscreenArrayPair, so pin or redo must have built the grid first.
     */
    public synchronized void bibibi(@FloatRange(from = -1, to = 1) final float muscleStrength) {
        if (muscleStrength == 0) {
            return;
        }
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                // Works on the top of the stack, the Muscle from the latest pin or redo, and
                // stores the strength there so restore and redo can replay it.
                final Muscle muscle = (Muscle) mMuscleRedoUndoProxy.peek();
                if (muscle == null) {
                    return;
                }
                //计算坐标
                muscle.strength = muscleStrength;
                mUpdatedPoints.clear();
                PointF source, store, center = muscle.center;
                PointF deviation = new PointF();
                PointWapper pointWapper = null;
                float hypot;
                float spring;
                // Both loops start at 1, so row 0 and column 0 of the grid are never moved.
                for (int i = 1; i < mOffscreenArrayPair.getRowCount(); i++) {
                    for (int j = 1; j < mOffscreenArrayPair.getColumnCount(); j++) {

                        pointWapper = mOffscreenArrayPair.getPoint(i, j);
                        source = pointWapper.getSource();
                        store = pointWapper.getTarget();

                        deviation.set(source.x - center.x,
                                (source.y - center.y) / mRatio);

                        hypot = (float) Math.hypot(deviation.x, deviation.y);
                        //检查受力范围
                        if (hypot > muscle.radius || hypot == 0) {
                            continue;
                        }
                        //计算受力距离

                        spring = (float) (1 + Math.cos(Math.PI * (hypot / muscle.radius))) * 0.3f;

                        // Multiplying y by mRatio undoes the division above, so both axes move by
                        // the same fraction of their real offset.
                        store.set(source.x + deviation.x * spring * muscleStrength,
                                source.y + muscleStrength * deviation.y * spring * mRatio);

                        mUpdatedPoints.add(pointWapper);

                    }
                }
                mOffscreenArrayPair.applyPoints(mUpdatedPoints);
                mUpdatedPoints.clear();
                getFreedomRender().requestRender();


            }
        });
    }

    public synchronized int pin(PointF pos, float radius) {
        // Grid resolution grows with radius: radius 0.2 gives ceil(30 × 0.6) = 18 rows and
        // columns.
        final int squareSize = (int) Math.ceil(30 * (0.5f + radius / 2));
        PointF center = new PointF(pos.x, pos.y);
        // The centre is stored in image coordinates, the same space the grid vertices and restore
        // use.
        float[] tmp = getFreedomRender().getTransform()
                .toImageCoords(new float[]{center.x, center.y});
        center.set(tmp[0], tmp[1]);
        // New muscles start at strength 0; a following bibibi call sets their strength.
        mMuscleRedoUndoProxy.push(new Muscle(radius, center, 0));

        Log.d("pinaa", pos.toString() + "@" + radius);


        float wapper = radius * mRatio;
        // Corners of a rectangle around the centre with half-width radius and half-height radius ×
        // mRatio.
        float[] vertices = new float[]{
                center.x - radius, center.y + wapper,
                center.x - radius, center.y - wapper,
                center.x + radius, center.y + wapper,
                center.x + radius, center.y - wapper,
        };
        mOffscreenArrayPair = new OffscreenArrayPair(squareSize, squareSize, vertices, vertices);
        // On the GL thread, snapshots the current preview into the full frame, giving glDuel the
        // image to warp for this muscle.
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                        getFreedomRender().getPreviewFrame().getInputTexture(), getFreedomRender().getFullFrame());
            }
        });
        // Returns the stack size after the push, counting this Muscle.
        return mMuscleRedoUndoProxy.size();
    }


    public Muscle undo() {
        if (!mMuscleRedoUndoProxyComplete) {
            return null;
        }
        final Muscle pop = mMuscleRedoUndoProxy.undo();
        // The image is rebuilt from the main frame by replaying the remaining muscles, not by
        // reversing the last warp.
        restore();
        return pop;
    }

    public Muscle redo() {
        if (!mMuscleRedoUndoProxyComplete) {
            return null;
        }
        final Muscle pop = mMuscleRedoUndoProxy.redo();
        // Rebuilds the grid and snapshot as pin does for this Muscle, then reapplies its saved
        // strength through bibibi; a saved strength of 0 leaves it unwarped.
        final float wapper = pop.radius * mRatio;
        final PointF center = pop.center;
        float[] vertices = new float[]{
                center.x - pop.radius, center.y + wapper,
                center.x - pop.radius, center.y - wapper,
                center.x + pop.radius, center.y + wapper,
                center.x + pop.radius, center.y - wapper,
        };
        final int squareSize = (int) Math.ceil(30 * (0.5f + pop.radius / 2));
        mOffscreenArrayPair = new OffscreenArrayPair(squareSize, squareSize, vertices, vertices);
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                        getFreedomRender().getPreviewFrame().getInputTexture(), getFreedomRender().getFullFrame());
            }
        });
        bibibi(pop.strength);
        return pop;
    }

    @Override
    public void restore() {
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {

                // Blocks undo and redo until the replay below finishes.
                mMuscleRedoUndoProxyComplete = false;//不允许undo和redo
                //加载图片 原图
                DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                        getFreedomRender().getMainFrame().getInputTexture(),
                        getFreedomRender().getPreviewFrame().getInputTexture());

                // With no muscles left, the snapshot is refreshed from the original image and the
                // grid is dropped, so glDuel draws nothing.
                if (mMuscleRedoUndoProxy.getStack().isEmpty()) {
                    DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                            getFreedomRender().getPreviewFrame().getInputTexture(), getFreedomRender().getFullFrame());
                    mOffscreenArrayPair = null;
                    mMuscleRedoUndoProxyComplete = true;
                    return;
                }
                // Iterates over a copy of the stack in push order, so each warp lands on the
                // result of the previous one.
                for (Muscle muscleParam : new ArrayList<>(mMuscleRedoUndoProxy.getStack())) {
                    // Snapshot of the image so far, which glDuel then warps back into the preview.
                    DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                            getFreedomRender().getPreviewFrame().getInputTexture(), getFreedomRender().getFullFrame());

                    mUpdatedPoints.clear();
                    PointWapper pointWapper = null;

                    PointF source;

                    PointF store;

                    float width;

                    PointF center;

                    PointF deviation = new PointF();

                    float hypot;

                    float spring;
                    final float muscleStrength = muscleParam.strength;
                    final float muscleRadius = muscleParam.radius;
                    width = muscleRadius * mRatio;
                    center = muscleParam.center;
                    float[] vertices = new float[]{
                            center.x - muscleRadius, center.y + width,
                            center.x - muscleRadius, center.y - width,
                            center.x + muscleRadius, center.y + width,
                            center.x + muscleRadius, center.y - width,
                    };
                    int squareSize = (int) Math.ceil(30 * (0.5f + muscleRadius / 2));
                    // Each step builds a fresh grid; after the loop the last muscle's grid remains
                    // for later bibibi calls.
                    mOffscreenArrayPair = new OffscreenArrayPair(squareSize, squareSize, vertices, vertices);

                    for (int i = 1; i < mOffscreenArrayPair.getRowCount(); i++) {
                        for (int j = 1; j < mOffscreenArrayPair.getColumnCount(); j++) {
                            pointWapper = mOffscreenArrayPair.getPoint(i, j);
                            source = pointWapper.getSource();
                            store = pointWapper.getTarget();

                            deviation.set(
                                    source.x - center.x,
                                    (source.y - center.y) / mRatio);

                            hypot = (float) Math.hypot(
                                    deviation.x,
                                    deviation.y);
                            //检查受力范围
                            if (hypot > muscleRadius || hypot == 0) {
                                continue;
                            }
                            //计算受力距离

                            spring = (float) (1 + Math.cos(Math.PI * (hypot / muscleRadius))) * 0.3f;

                            store.set(source.x + deviation.x * spring * muscleStrength,
                                    source.y + deviation.y * muscleStrength * spring * mRatio);

                            mUpdatedPoints.add(pointWapper);

                        }
                    }

                    mOffscreenArrayPair.applyPoints(mUpdatedPoints);
                    mUpdatedPoints.clear();

                    // Blits the snapshot into the preview and draws the warped mesh over it,
                    // making the preview the base for the next muscle.
                    glDuel(getFreedomRender().getPreviewFrame());
                }
                mMuscleRedoUndoProxyComplete = true;//允许undo和redo
            }
        });
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * One recorded warp: radius and centre in image coordinates, and the strength that bibibi
     * stores.
     */
    public static class Muscle implements Parcelable {
        public static final Creator<Muscle> CREATOR = new Creator<Muscle>() {
            @Override
            public Muscle createFromParcel(Parcel in) {
                return new Muscle(in);
            }

            @Override
            public Muscle[] newArray(int size) {
                return new Muscle[size];
            }
        };
        float radius;
        PointF center;
        float strength;

        Muscle(float radius, PointF center, float strength) {
            this.radius = radius;
            this.center = center;
            this.strength = strength;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.radius);
            dest.writeParcelable(this.center, flags);
            dest.writeFloat(this.strength);
        }


        protected Muscle(Parcel in) {
            radius = in.readFloat();
            center = in.readParcelable(PointF.class.getClassLoader());
            strength = in.readFloat();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeFloat(this.mRatio);
        // Only the ratio and the stack are written; the renderer and grid have to be set again
        // after reading.
        dest.writeTypedList(mMuscleRedoUndoProxy.getStack());
    }

    protected MuscleEvent(Parcel in) {
        mRatio = in.readFloat();
        mMuscleRedoUndoProxy.getStack().clear();
        mMuscleRedoUndoProxy.getStack().addAll(in.createTypedArrayList(Muscle.CREATOR));

    }

    public static final Creator<MuscleEvent> CREATOR = new Creator<MuscleEvent>() {
        @Override
        public MuscleEvent createFromParcel(Parcel in) {
            return new MuscleEvent(in);
        }

        @Override
        public MuscleEvent[] newArray(int size) {
            return new MuscleEvent[size];
        }
    };
}
