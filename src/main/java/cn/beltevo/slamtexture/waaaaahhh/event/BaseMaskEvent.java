/*
 * Records a mask as a stack of stroked paths with redo/undo, and paints it on the renderer's
 * thread through a chain of offscreen frames. The live path's strokes are drawn as rectangles into
 * the half frame. Starting a new path or redoing one uses the warp pass to fold the half frame
 * into the temp frame and then clears it, so the temp frame builds up the committed paths. glDuel
 * combines the temp and half frames into the full frame and then lets the subclass blend. Undo
 * rebuilds every frame from the remaining stack through restore, and a completion flag blocks redo
 * and undo while that rebuild runs.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class BaseMaskEvent implements GlQueneEvent, Parcelable {

    private transient FrameRenderer mFreedomRender;
    /**
     * mProxies below is this proxy's own stack, so pushes through the proxy, parceling and the
     * list constructor all act on one Stack.
     */
    private final transient RedoUndoProxy<PathProxy> mPathProxyRedoUndoProxy = new RedoUndoProxy<>(false, null);
    /**
     * The restore task clears this while it replays paths and sets it again when it finishes, and
     * redo and undo return null while it is false.
     */
    private boolean mPathProxyRedoUndoProxyComplete = true;
    /**
     * Reads the proxy field above, which is already set because field initializers run in
     * declaration order before any constructor body.
     */
    protected final Stack<PathProxy> mProxies = mPathProxyRedoUndoProxy.getStack();

    public BaseMaskEvent(FrameRenderer renderer) {
        setFreedomRender(renderer);
    }

    private FrameRenderer renderHandle() {
        return getFreedomRender();
    }

    /**
     * Pushes a path onto the stack without posting any drawing, unlike newPath.
     */
    public synchronized void add(PathProxy pathProxy) {
        mPathProxyRedoUndoProxy.add(pathProxy);
    }

    /**
     * The rectangle is added to the current path on the caller's thread with the renderer's
     * current transform. Only the crop-pass drawing into the half frame is deferred to the render
     * thread, and it uses the path's stroke width.
     */
    public void addPoint(PointF start, PointF end) {
        final PathProxy path = getCurrentPath();
        final PathProxy.PathRect rect = path.addRect(start, end, renderHandle().getTransform());
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                renderHandle().getCropPass().draw(
                        renderHandle().getHalfFrame().getFrameBufferId()
                        , renderHandle().getHalfFrame().getViewPort()
                        , rect.getScale()
                        , TransformHelper.toNdc(rect.getVertex())
                        , path.getStrokeWidth());
            }
        });
    }

    public PathProxy getCurrentPath() {
        return mPathProxyRedoUndoProxy.current();
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mPathProxyRedoUndoProxy;
    }

    /**
     * The warp pass merges the temp frame's input texture with the live strokes in the half frame
     * into the full frame. glFrame is then drawn, blended by the subclass and reset.
     */
    @Override
    public void glDuel(DoubleBufferedTextures glFrame) {
        renderHandle().getWarpPass().
                draw(renderHandle().getFullFrame().getFrameBufferId()
                , renderHandle().getTempFrame().getInputTexture().getTextureId()
                , renderHandle().getHalfFrame().getTextureId()
                , renderHandle().getFullFrame().getViewPort()
                , MyGl.toFloatBuffer(MyGl.VERTICES)
                , MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS)
        );
        glFrame.drawWith(renderHandle().getDrawer());
        glBlend(glFrame);
        glFrame.reset();
    }

    public abstract void glBlend(DoubleBufferedTextures glFrame);

    /**
     * An empty stack means this is the first path, so the temp input is cleared to opaque black
     * and the half and full frames to transparent. The new path is then pushed. The posted task
     * folds the strokes still in the half frame into the temp frame and clears the half frame,
     * which leaves it empty for the new path's rectangles from addPoint.
     */
    public void newPath(int type, float strokeWidth, PointF start, List<PointF> points) {
        if (!mPathProxyRedoUndoProxy.hasItems()) {
            mFreedomRender.postTask(new Runnable() {

                @Override
                public void run() {
                    renderHandle().getBlurCore().
                            clear(renderHandle().getTempFrame().getInputTexture().getFrameBufferId()
                            , renderHandle().getTempFrame().getInputTexture().getViewPort()
                            , new float[]{0, 0, 0, 1});
                    renderHandle().getBlurCore()
                            .clear(renderHandle().getHalfFrame().getFrameBufferId()
                            , renderHandle().getHalfFrame().getViewPort()
                            , new float[]{0, 0, 0, 0});
                    renderHandle().getBlurCore()
                            .clear(renderHandle().getFullFrame().getFrameBufferId()
                                    , renderHandle().getFullFrame().getViewPort()
                                    , new float[]{0, 0, 0, 0});
                }
            });
        }
        PathProxy pathProxy = new PathProxy(type, start, points, strokeWidth, mFreedomRender.getTransform());
        mPathProxyRedoUndoProxy.add(pathProxy);
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                renderHandle().getTempFrame().drawWith(renderHandle().getDrawer());
                renderHandle().getWarpPass().draw(
                        renderHandle().getTempFrame().getInputTexture().getFrameBufferId()
                        , renderHandle().getTempFrame().getOutputTextureId()
                        , renderHandle().getHalfFrame().getTextureId()
                        , renderHandle().getTempFrame().getInputTexture().getViewPort()
                        , MyGl.toFloatBuffer(MyGl.VERTICES)
                        , MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS)
                );
                renderHandle().getTempFrame().reset();
                renderHandle().getBlurCore().
                        clear(renderHandle().getHalfFrame().getFrameBufferId()
                        , renderHandle().getHalfFrame().getViewPort()
                        , new float[]{0, 0, 0, 0});
            }
        });
    }

    /**
     * Returns null and changes nothing while a restore is replaying. Otherwise the redone path
     * comes off the proxy, and the posted task commits the half frame into the temp frame as
     * newPath does. It then redraws the redone path's rectangles into the emptied half frame, so
     * that path becomes the live one.
     */
    public PathProxy redo() {
        if (!mPathProxyRedoUndoProxyComplete) {
            return null;
        }
        final PathProxy pathProxy = mPathProxyRedoUndoProxy.redo();
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                renderHandle().getTempFrame().drawWith(renderHandle().getDrawer());
                renderHandle().getWarpPass().draw(
                        renderHandle().getTempFrame().getInputTexture().getFrameBufferId()
                        , renderHandle().getTempFrame().getOutputTextureId()
                        , renderHandle().getHalfFrame().getTextureId()
                        , renderHandle().getTempFrame().getInputTexture().getViewPort()
                        , MyGl.toFloatBuffer(MyGl.VERTICES)
                        , MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS)
                );
                renderHandle().getTempFrame().reset();
                renderHandle().getBlurCore()
                        .clear(renderHandle().getHalfFrame().getFrameBufferId()
                        , renderHandle().getHalfFrame().getViewPort()
                        , new float[]{0, 0, 0, 0});

                for (PathProxy.PathRect rect : pathProxy.getRects()) {
                    renderHandle().getCropPass()
                            .draw(renderHandle().getHalfFrame().getFrameBufferId()
                                    , renderHandle().getHalfFrame().getViewPort()
                                    , rect.getScale()
                                    , TransformHelper.toNdc(rect.getVertex())
                                    , pathProxy.getStrokeWidth());

                }
            }
        });
        return pathProxy;
    }

    /**
     * Rebuilds every buffer on the render thread. It clears them, then for each path stacked when
     * this is called, bottom to top, draws its rectangles and folds them into the temp frame one
     * path at a time.
     */
    @Override
    public void restore() {
        // The stack is copied on the calling thread, so the render task replays the paths present
        // at call time even if the stack changes before the task runs.
        final List<PathProxy> proxies = new ArrayList<>(mPathProxyRedoUndoProxy.getStack());
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                renderHandle().getBlurCore().clear(renderHandle().getTempFrame().getInputTexture().getFrameBufferId(), renderHandle().getTempFrame().getInputTexture().getViewPort(), new float[]{0, 0, 0, 1});
                renderHandle().getBlurCore().clear(renderHandle().getHalfFrame().getFrameBufferId(), renderHandle().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                renderHandle().getBlurCore().clear(renderHandle().getFullFrame().getFrameBufferId(), renderHandle().getFullFrame().getViewPort(), new float[]{0, 0, 0, 0});
                // Replay starts here, and redo and undo refuse to act until the flag is set back
                // at the end of this task.
                mPathProxyRedoUndoProxyComplete = false;
                for (PathProxy proxy : proxies) {
                    for (PathProxy.PathRect rect : proxy.getRects()) {
                        renderHandle().getCropPass()
                        .draw(renderHandle().getHalfFrame().getFrameBufferId()
                                , renderHandle().getHalfFrame().getViewPort()
                                , rect.getScale()
                                , TransformHelper.toNdc(rect.getVertex())
                                , proxy.getStrokeWidth());
                    }
                    renderHandle().getTempFrame().drawWith(renderHandle().getDrawer());
                    renderHandle().getWarpPass().draw(
                            renderHandle().getTempFrame().getInputTexture().getFrameBufferId()
                            , renderHandle().getTempFrame().getOutputTextureId()
                            , renderHandle().getHalfFrame().getTextureId()
                            , renderHandle().getTempFrame().getInputTexture().getViewPort()
                            , MyGl.toFloatBuffer(MyGl.VERTICES)
                            , MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS)
                    );
                    renderHandle().getBlurCore()
                            .clear(renderHandle().getHalfFrame().getFrameBufferId()
                                    , renderHandle().getHalfFrame().getViewPort()
                                    , new float[]{0, 0, 0, 0});
                }
                mPathProxyRedoUndoProxyComplete = true;
            }
        });
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * Returns null and changes nothing while a restore is replaying. Taking a path off cannot be
     * reversed on the frames directly, so after popping, restore rebuilds every frame from the
     * paths left on the stack.
     */
    public PathProxy undo() {
        if (!mPathProxyRedoUndoProxyComplete) {
            return null;
        }
        PathProxy pathProxy = mPathProxyRedoUndoProxy.undo();
        restore();
        return pathProxy;
    }

    /**
     * Fills the stack with copies made by newCopy, so the given list is not shared. No renderer is
     * set, so setFreedomRender must be called before any method that posts drawing.
     */
    public BaseMaskEvent(List<PathProxy> list) {
        mPathProxyRedoUndoProxy.getStack().clear();
        for (PathProxy p : list) {
            mPathProxyRedoUndoProxy.getStack().add(p.newCopy());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the path stack is written, as a plain list; the renderer and the completion flag are
     * not parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ArrayList<PathProxy> pathProxies = new ArrayList<>();
        pathProxies.addAll(this.mProxies);
        dest.writeList(pathProxies);
    }

    /**
     * Reads the list straight into the proxy's stack through mProxies, and the renderer stays
     * unset until setFreedomRender is called.
     */
    protected BaseMaskEvent(Parcel in) {
        this.mProxies.clear();
        in.readList(this.mProxies, PathProxy.class.getClassLoader());
    }

}
