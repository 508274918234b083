/*
 * Records brush strokes as a redo/undo list of PathProxy entries and uses them to mask where a
 * filtered layer shows through. The rectangles of each stroke are drawn into the renderer's half
 * frame by the crop pass. Before a new stroke starts, the teeth pass bakes the previous stroke's
 * mask into the temp frame and the light pass clears the half frame; the first stroke instead
 * reseeds the temp and full frames from the main input. glDuel composes the live stroke every
 * frame, and restore replays all stored strokes from that reseeded start. GL work is posted to the
 * renderer, while the stroke list changes at once on the calling thread.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.filter.BlendFilter;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.List;

public class FilteringEvent implements GlQueneEvent {


    private final RedoUndoProxy<PathProxy> mRedoUndoProxy = new RedoUndoProxy(false, null);


    /**
     * Not parceled, so instances built from a Parcel or from the list constructor need
     * setFreedomRender before any drawing method runs.
     */
    private FrameRenderer mFreedomRender;


    public FilteringEvent(FrameRenderer render) {
        mFreedomRender = render;
    }

    /**
     * A null list leaves the history empty; otherwise the given strokes are added in order, which
     * newCopy relies on.
     */
    public FilteringEvent(List<PathProxy> redoUndoProxies) {
        if (redoUndoProxies == null) {
            return;
        }
        mRedoUndoProxy.getItems().addAll(redoUndoProxies);
    }

    public static final Creator<FilteringEvent> CREATOR = new Creator<FilteringEvent>() {
        @Override
        public FilteringEvent createFromParcel(Parcel source) {
            return new FilteringEvent(source);
        }

        @Override
        public FilteringEvent[] newArray(int size) {
            return new FilteringEvent[size];
        }
    };

    /**
     * Reads back the PathProxy list written by writeToParcel; the renderer is not restored.
     */
    private FilteringEvent(Parcel parcel) {
        mRedoUndoProxy.getItems().addAll(parcel.createTypedArrayList(PathProxy.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mRedoUndoProxy.getItems());
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    private FrameRenderer getRender() {
        return mFreedomRender;
    }

    /**
     * Extends the current stroke, so doFilter must have recorded one first. The rectangle is built
     * from the two points with the renderer's current transform, and only its mask draw is posted.
     */
    public void addPoint(PointF from, PointF to) {
        final PathProxy.PathRect rect = getCurrentPath().addRect(from, to, getRender().getTransform());
        final BlendFilter blendFilter = getRender().getCropPass();
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                blendFilter.draw(getRender().getHalfFrame().getFrameBufferId(),
                        getRender().getHalfFrame().getViewPort(),
                        rect.getScale(),
                        TransformHelper.toNdc(rect.getVertex()),
                        1f
                );
            }
        });
    }

    /**
     * Starts a new stroke, and the branch depends on the stroke that was current before this one
     * is added. With none, the light pass clears the half frame and the main input is copied
     * through the temp frame into the full frame. With one, its mask, still in the half frame, is
     * baked into the temp frame and the half frame is cleared. Example: on the third stroke, the
     * second stroke's mask is baked in and the third starts on an empty half frame.
     */
    public PathProxy doFilter(float radius, PointF velocity, List<PointF> list, final CleanerEvent.CleanerCallback callback) {
        callback.onStarted();
        final PathProxy instance = new PathProxy(0, velocity, list, radius, mFreedomRender.getTransform());
        PathProxy pathProxy = mRedoUndoProxy.getCurrent();
        if (pathProxy == null) {
            getRender().postTask(new Runnable() {
                @Override
                public void run() {
                    getRender().getLightPass().draw(getRender().getHalfFrame().getFrameBufferId(), getRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                    DoubleBufferedTextures.drawBlit(getRender().getDrawer(), getRender().getMainFrame().getInputTexture(), getRender().getTempFrame().getInputTexture());
                    DoubleBufferedTextures.drawBlit(getRender().getDrawer(), getRender().getTempFrame().getInputTexture(), getRender().getFullFrame());
                }
            });
        } else {
            getRender().postTask(new Runnable() {
                @Override
                public void run() {
                    getRender().buildOverlayFrames();
                    int mOverlayTexture = getRender().getOverlayFrame().getInputTexture().getTextureId();
                    getRender().getTempFrame().drawWith(getRender().getDrawer());
                    getRender().getTeethPass().draw(
                            getRender().getTempFrame().getInputTexture().getFrameBufferId(),
                            mOverlayTexture,
                            getRender().getTempFrame().getOutputTextureId(),
                            getRender().getHalfFrame().getTextureId(),
                            getRender().getTempFrame().getInputTexture().getViewPort(),
                            MyGl.toFloatBuffer(MyGl.VERTICES),
                            MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

                    getRender().getTempFrame().reset();
                    getRender().getLightPass().draw(getRender().getHalfFrame().getFrameBufferId(), getRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});

                }
            });

        }

        // The stroke is recorded and onFinished fires on this thread once the task is posted; the
        // posted GL work is not waited on here.
        mRedoUndoProxy.add(instance);
        callback.onFinished();
        return instance;
    }

    public PathProxy getCurrentPath() {
        return mRedoUndoProxy.getCurrent();
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    @Override
    public void glDuel(DoubleBufferedTextures doubleBufferedTextures) {
        // Only the live stroke is drawn here; earlier strokes are already baked into the temp
        // frame's input texture, which the teeth pass reads.
        PathProxy pathProxy = mRedoUndoProxy.getCurrent();
        if (pathProxy == null) {
            return;
        }
        getRender().buildOverlayFrames();
        int mOverlayTexture = getRender().getOverlayFrame().getInputTexture().getTextureId();
        // Writes straight into the double buffer's input framebuffer, with no drawWith or reset
        // around it, unlike the posted paths.
        getRender().getTeethPass().draw(
                doubleBufferedTextures.getInputTexture().getFrameBufferId(),
                mOverlayTexture,
                getRender().getTempFrame().getInputTexture().getTextureId(),
                getRender().getHalfFrame().getTextureId(),
                getRender().getTempFrame().getInputTexture().getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

    }

    @Override
    public void restore() {
        // Rebuilds from scratch with the same steps doFilter uses: reseed from the main input,
        // zero the half frame, then replay every stroke stored when this is called, in order.
        final List<PathProxy> items = new ArrayList<PathProxy>(mRedoUndoProxy.getItems());
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                DoubleBufferedTextures.drawBlit(getRender().getDrawer(), getRender().getMainFrame().getInputTexture(), getRender().getTempFrame().getInputTexture());
                DoubleBufferedTextures.drawBlit(getRender().getDrawer(), getRender().getTempFrame().getInputTexture(), getRender().getFullFrame());
                getRender().markDirty();
                getRender().getLightPass().draw(getRender().getHalfFrame().getFrameBufferId(), getRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                for (int i = 0; i < items.size(); i++) {
                    PathProxy pathProxy = items.get(i);
                    // Stroke 0 is drawn onto the freshly cleared half frame, and each later stroke
                    // first bakes its predecessor into the temp frame. With three strokes: draw 0,
                    // bake 0 and clear, draw 1, bake 1 and clear, draw 2, which leaves stroke 2
                    // live for glDuel.
                    if (i > 0) {
                        getRender().buildOverlayFrames();
                        int mOverlayTexture = getRender().getOverlayFrame().getInputTexture().getTextureId();
                        getRender().getTempFrame().drawWith(getRender().getDrawer());
                        getRender().getTeethPass().draw(
                                getRender().getTempFrame().getInputTexture().getFrameBufferId(),
                                mOverlayTexture,
                                getRender().getTempFrame().getOutputTextureId(),
                                getRender().getHalfFrame().getTextureId(),
                                getRender().getTempFrame().getInputTexture().getViewPort(),
                                MyGl.toFloatBuffer(MyGl.VERTICES),
                                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

                        getRender().getTempFrame().reset();
                        getRender().getLightPass().draw(getRender().getHalfFrame().getFrameBufferId(), getRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                    }

                    glPrepareSimple(pathProxy);
                }


            }
        });

    }

    @Override
    public GlQueneEvent newCopy() {
        // The new list holds the same PathProxy objects rather than copies, and the new event gets
        // no renderer.
        List<PathProxy> pathProxyList = new ArrayList<>();

        for (PathProxy pathProxy : mRedoUndoProxy.getItems()) {
            pathProxyList.add(pathProxy);
        }

        return new FilteringEvent(pathProxyList);
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    public synchronized void redo() {
        // Read before redo() so the branch knows whether any stroke was applied. With none, the
        // frames are reseeded as in doFilter; otherwise the live mask is baked and cleared first.
        // Either way, the redone stroke is then drawn into the half frame.
        final PathProxy current = mRedoUndoProxy.getCurrent();
        final PathProxy pathProxy = mRedoUndoProxy.redo();

        if (current == null) {
            getRender().postTask(new Runnable() {
                @Override
                public void run() {
                    getRender().getLightPass().draw(getRender().getHalfFrame().getFrameBufferId(), getRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                    DoubleBufferedTextures.drawBlit(getRender().getDrawer(), getRender().getMainFrame().getInputTexture(), getRender().getTempFrame().getInputTexture());
                    DoubleBufferedTextures.drawBlit(getRender().getDrawer(), getRender().getTempFrame().getInputTexture(), getRender().getFullFrame());
                    getRender().markDirty();
                    glPrepareSimple(pathProxy);
                }
            });
        } else {
            getRender().postTask(new Runnable() {
                @Override
                public void run() {
                    getRender().buildOverlayFrames();
                    int mOverlayTexture = getRender().getOverlayFrame().getInputTexture().getTextureId();
                    getRender().getTempFrame().drawWith(getRender().getDrawer());
                    getRender().getTeethPass().draw(
                            getRender().getTempFrame().getInputTexture().getFrameBufferId(),
                            mOverlayTexture,
                            getRender().getTempFrame().getOutputTextureId(),
                            getRender().getHalfFrame().getTextureId(),
                            getRender().getTempFrame().getInputTexture().getViewPort(),
                            MyGl.toFloatBuffer(MyGl.VERTICES),
                            MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

                    getRender().getTempFrame().reset();
                    getRender().getLightPass().draw(getRender().getHalfFrame().getFrameBufferId(), getRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                    glPrepareSimple(pathProxy);
                }
            });

        }

    }

    /**
     * undo与你restore为一体,直接restore
     */
    public synchronized PathProxy undo() {
        // Synchronized with redo, so the two never move the list position at the same time;
        // restore then rebuilds the frames from the stored strokes.
        PathProxy pathProxy = mRedoUndoProxy.undo();
        restore();
        return pathProxy;

    }


    /**
     * Redraws every rectangle of one stroke into the half frame, the same draw that addPoint posts
     * one rectangle at a time. It issues GL calls directly and is called only from inside posted
     * tasks.
     */
    private void glPrepareSimple(PathProxy p) {
        BlendFilter blendFilter = getRender().getCropPass();
        for (PathProxy.PathRect rect : p.getRects()) {
            blendFilter.draw(getRender().getHalfFrame().getFrameBufferId(),
                    getRender().getHalfFrame().getViewPort(),
                    rect.getScale(),
                    TransformHelper.toNdc(rect.getVertex()),
                    1.0f
            );
        }

    }


}
