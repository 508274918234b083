/*
 * Keeps an undo and redo stack of brush paths and turns them into GL work on a FrameRenderer. The
 * half frame is a mask that each path's rects are stamped into, the temp frame holds the image
 * with finished paths baked in, and the full frame gets a copy of the starting image from the main
 * frame. Starting a new path bakes the previous path's effect through the mask into the temp frame
 * and clears the mask, while glDuel previews the top path each frame without baking it. undo and
 * restore rebuild the temp frame by replaying the stack from the main frame, and redo bakes the
 * top path and stamps the next one. Paths and points are recorded on the calling thread, and all
 * drawing is posted to the renderer with postTask.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.filter.BlendFilter;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BrushEvent implements GlQueneEvent {

    /**
     * Transient and not written to the parcel, so it is null after the parcel or collection
     * constructors until setFreedomRender runs.
     */
    private transient FrameRenderer mFreedomRender;
    /**
     * Progress handed to updateBeautyFilter when a kind 5 path is baked or previewed; it defaults
     * to 0.5 and is parcelled, but newCopy does not carry it.
     */
    private float mCurrentFilterProgress = 0.5f;

    /**
     * Ordered stack of paths: its current item is the path being stamped and previewed, and the
     * items below it have already been baked into the temp frame.
     */
    private final RedoUndoProxy<PathProxy> mRedoUndoProxy;

    public static final Parcelable.Creator<BrushEvent> CREATOR = new Parcelable.Creator<BrushEvent>() {
        @Override
        public BrushEvent createFromParcel(Parcel source) {
            return new BrushEvent(source);
        }

        @Override
        public BrushEvent[] newArray(int size) {
            return new BrushEvent[size];
        }
    };

    /**
     * The stack starts empty, so the first newPath call takes the reset branch.
     */
    public BrushEvent(FrameRenderer freedomRender) {
        this.mRedoUndoProxy = new RedoUndoProxy<>(false, null);
        mFreedomRender = freedomRender;
    }

    private FrameRenderer getRenderer() {
        return mFreedomRender;
    }

    /**
     * Starts a stroke of the given kind and stroke width; the path captures the renderer's
     * transform as it is at this moment.
     */
    public PathProxy newPath(int kind, float strokeWidth, PointF point, List<PointF> list) {
        return newPath(new PathProxy(kind, point, list, strokeWidth, mFreedomRender.getTransform()));
    }

    /**
     * Starts a path that carries a color instead of a kind and stroke width; getColor is what the
     * eye pass blends when the top path is kind 4.
     */
    public PathProxy newColorPath(int color, PointF point, List<PointF> list) {
        return newPath(new PathProxy(point, list, color, mFreedomRender.getTransform()));
    }

    /**
     * The previous top is read before the add, so the posted task bakes that older path and not
     * proxy. The add happens at once on the calling thread, while the GL work runs whenever the
     * renderer executes the task.
     */
    private PathProxy newPath(PathProxy proxy) {
        final PathProxy current = mRedoUndoProxy.getCurrent();

        // Empty stack: clear the mask to transparent, then copy the main frame into the temp frame
        // and on into the full frame, so both start from the unedited image.
        if (current == null) {
            getRenderer().postTask(new Runnable() {
                @Override
                public void run() {
                    getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                    DoubleBufferedTextures.drawBlit(getRenderer().getDrawer(), getRenderer().getMainFrame().getInputTexture(), getRenderer().getTempFrame().getInputTexture());
                    DoubleBufferedTextures.drawBlit(getRenderer().getDrawer(), getRenderer().getTempFrame().getInputTexture(), getRenderer().getFullFrame());
                }
            });
        } else {
            getRenderer().postTask(new Runnable() {
                @Override
                public void run() {
                    // bake the effect of the previous path into the temp frame
                    final int inputTextureId;
                    // Each kind picks the texture that holds its effect. Kinds 1 and 0 blur the
                    // temp frame, using the stroke width as the blur amount, and kind 2 reuses the
                    // full frame's texture, so masked areas revert to the copy made at the last
                    // reset.
                    if (current.getKind() == 1) {
                        getRenderer().updateBgBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
                        inputTextureId = getRenderer().getBgTexture().getTextureId();
                    } else if (current.getKind() == 0) {
                        getRenderer().updateBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
                        inputTextureId = getRenderer().getBlurChain().getResultTextureId();
                    } else if (current.getKind() == 2) {
                        inputTextureId = getRenderer().getFullFrame().getTextureId();
                    } else if (current.getKind() == 4) {
                        getRenderer().getTempFrame().drawWith(getRenderer().getDrawer());
                        getRenderer().getEyePass().drawMasked(getRenderer().getTempFrame().getInputTexture().getFrameBufferId(), current.getColor(), getRenderer().getTempFrame().getOutputTextureId(), getRenderer().getHalfFrame().getTextureId(), getRenderer().getTempFrame().getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
                        getRenderer().getTempFrame().reset();
                        reloadClearMask(proxy);
                        getRenderer().markDirty();
                        getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                        return;
                    } else if (current.getKind() == 5) {
                        getRenderer().updateBeautyFilter(mCurrentFilterProgress);
                        inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                        Log.e("msc", "mEffectTexture = " + inputTextureId);
                    } else if (current.getKind() == 8) {
                        getRenderer().applyTeethAuto();
                        inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                    } else if (current.getKind() == 9) {
                        getRenderer().applyPouchEffect();
                        inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                    } else if (current.getKind() == 6) {
                        getRenderer().applyPolishFilter();
                        inputTextureId = getRenderer().getPolishFrame().getInputTexture().getTextureId();
                    } else if (current.getKind() == 7) {
                        getRenderer().applyShadowFilter();
                        inputTextureId = getRenderer().getShadowFrame().getInputTexture().getTextureId();
                    } else {
                        return;
                    }
                    // The pass reads the temp frame's output texture while it writes into the same
                    // frame's input framebuffer, so drawWith runs first and reset runs after. The
                    // half frame is the mask that limits the effect to the stroked area.
                    getRenderer().getTempFrame().drawWith(getRenderer().getDrawer());
                    getRenderer().getTeethPass().drawMasked(getRenderer().getTempFrame().getInputTexture().getFrameBufferId(), inputTextureId, getRenderer().getTempFrame().getOutputTextureId(), getRenderer().getHalfFrame().getTextureId(), getRenderer().getTempFrame().getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
                    getRenderer().getTempFrame().reset();
                    reloadClearMask(proxy);
                    // Clearing the mask leaves it empty for the new path's rects, which addPoint
                    // stamps next.
                    getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                }
            });
        }
        mRedoUndoProxy.add(proxy);
        return proxy;
    }

    private void reloadClearMask(PathProxy proxy) {
        if (proxy.getKind() == 2) {
            return;
        }
        if (proxy.getKind() == 5) {
            return;
        }
        if (proxy.getKind() == 8) {
            return;
        }
        if (proxy.getKind() == 9) {
            return;
        }
        if (proxy.getKind() == 6) {
            return;
        }
        if (proxy.getKind() == 7) {
            return;
        }
    }

    private void glBlend(DoubleBufferedTextures buffers) {
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    /**
     * Per-frame preview of the top path. It draws the temp frame, blended with the path's effect
     * through the mask, into the given buffers' input framebuffer. The temp frame is not changed,
     * so nothing is baked until the next newPath, redo or replay.
     */
    @Override
    public void glDuel(DoubleBufferedTextures buffers) {
        PathProxy current = getCurrentPath();
        if (current == null) {
            return;
        }

        final int inputTextureId;
        if (current.getKind() == 1) {
            getRenderer().updateBgBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
            inputTextureId = getRenderer().getBgTexture().getTextureId();
        } else if (current.getKind() == 0) {
            getRenderer().updateBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
            inputTextureId = getRenderer().getBlurChain().getResultTextureId();
        } else if (current.getKind() == 2) {
            inputTextureId = getRenderer().getFullFrame().getTextureId();
        } else if (current.getKind() == 4) {
            getRenderer().getEyePass().drawMasked(buffers.getInputTexture().getFrameBufferId(), current.getColor(), getRenderer().getTempFrame().getInputTexture().getTextureId(), getRenderer().getHalfFrame().getTextureId(), getRenderer().getTempFrame().getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
            glBlend(buffers);
            return;
        } else if (current.getKind() == 5) {
            getRenderer().updateBeautyFilter(mCurrentFilterProgress);
            inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
        } else if (current.getKind() == 8) {
            getRenderer().applyTeethAuto();
            inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
        } else if (current.getKind() == 9) {
            getRenderer().applyPouchEffect();
            inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
        } else if (current.getKind() == 6) {
            getRenderer().applyPolishFilter();
            inputTextureId = getRenderer().getPolishFrame().getInputTexture().getTextureId();
        } else if (current.getKind() == 7) {
            getRenderer().applyShadowFilter();
            inputTextureId = getRenderer().getShadowFrame().getInputTexture().getTextureId();
        } else {
            return;
        }
        getRenderer().getTeethPass().drawMasked(buffers.getInputTexture().getFrameBufferId(), inputTextureId, getRenderer().getTempFrame().getInputTexture().getTextureId(), getRenderer().getHalfFrame().getTextureId(),
                getRenderer().getTempFrame().getInputTexture().getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

        glBlend(buffers);
    }

    /**
     * Returns null when the stack has no current path, the case that newPath and glDuel check for.
     */
    public PathProxy getCurrentPath() {
        return mRedoUndoProxy.getCurrent();
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    @Override
    public void setFreedomRender(FrameRenderer renderer) {
        mFreedomRender = renderer;
    }

    /**
     * Copies the list but shares the same PathProxy objects with this event. The copy has no
     * renderer and keeps the default filter progress of 0.5.
     */
    @Override
    public GlQueneEvent newCopy() {
        List<PathProxy> proxies = new ArrayList<PathProxy>();
        for (PathProxy proxy: mRedoUndoProxy.getItems()) {
            proxies.add(proxy);
        }
        return new BrushEvent(proxies);
    }

    /**
     * Rebuilds the temp frame by replaying the stack. For items A, B and C, it bakes A before
     * stamping B and bakes B before stamping C. C is left stamped but unbaked in the mask, so
     * glDuel previews it as the live path.
     */
    @Override
    public void restore() {
        // The stack is copied when the task is posted, so it replays the paths held at that point.
        final List<PathProxy> items = new ArrayList<PathProxy>(mRedoUndoProxy.getItems());
        getRenderer().postTask(new Runnable() {
            @Override
            public void run() {
                // Same reset as an empty-stack newPath, plus markDirty. With an empty stack the
                // loop below does nothing and the mask stays clear.
                DoubleBufferedTextures.drawBlit(getRenderer().getDrawer(), getRenderer().getMainFrame().getInputTexture(), getRenderer().getTempFrame().getInputTexture());
                DoubleBufferedTextures.drawBlit(getRenderer().getDrawer(), getRenderer().getTempFrame().getInputTexture(), getRenderer().getFullFrame());
                getRenderer().markDirty();
                getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});

                // replay every path: apply the previous path's effect, then stamp this path's mask
                for (int i = 0; i < items.size(); i++) {
                    PathProxy proxy = items.get(i);
                    // The first path has nothing before it to bake, so it is only stamped.
                    if (i > 0) {
                        PathProxy current = items.get(i - 1);
                    final int inputTextureId;
                    if (current.getKind() == 1) {
                        getRenderer().updateBgBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
                        inputTextureId = getRenderer().getBgTexture().getTextureId();
                    } else if (current.getKind() == 0) {
                        getRenderer().updateBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
                        inputTextureId = getRenderer().getBlurChain().getResultTextureId();
                    } else if (current.getKind() == 2) {
                        inputTextureId = getRenderer().getFullFrame().getTextureId();
                    } else if (current.getKind() == 4) {
                        getRenderer().getTempFrame().drawWith(getRenderer().getDrawer());
                        getRenderer().getEyePass().drawMasked(getRenderer().getTempFrame().getInputTexture().getFrameBufferId(), current.getColor(), getRenderer().getTempFrame().getOutputTextureId(), getRenderer().getHalfFrame().getTextureId(), getRenderer().getTempFrame().getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
                        getRenderer().getTempFrame().reset();
                        getRenderer().markDirty();
                        reloadClearMask(proxy);
                        getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                        glPrepareSimple(proxy);
                        continue;
                    } else if (current.getKind() == 5) {
                        getRenderer().updateBeautyFilter(mCurrentFilterProgress);
                        inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                    } else if (current.getKind() == 8) {
                        getRenderer().applyTeethAuto();
                        inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                    } else if (current.getKind() == 9) {
                        getRenderer().applyPouchEffect();
                        inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                    } else if (current.getKind() == 6) {
                        getRenderer().applyPolishFilter();
                        inputTextureId = getRenderer().getPolishFrame().getInputTexture().getTextureId();
                    } else if (current.getKind() == 7) {
                        getRenderer().applyShadowFilter();
                        inputTextureId = getRenderer().getShadowFrame().getInputTexture().getTextureId();
                    } else {
                        glPrepareSimple(proxy);
                        continue;
                    }
                    getRenderer().getTempFrame().drawWith(getRenderer().getDrawer());
                    getRenderer().getTeethPass().drawMasked(getRenderer().getTempFrame().getInputTexture().getFrameBufferId(), inputTextureId, getRenderer().getTempFrame().getOutputTextureId(), getRenderer().getHalfFrame().getTextureId(), getRenderer().getTempFrame().getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
                    getRenderer().getTempFrame().reset();
                    reloadClearMask(proxy);
                    getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                    }
                    // Stamps this path's rects into the freshly cleared mask, so the next
                    // iteration, or glDuel, can blend through it.
                    glPrepareSimple(proxy);
                }
            }
        });
    }

    /**
     * Redraws every stored rect of proxy into the half frame mask, the same draw that addPoint
     * posts for a single rect. Replay and redo use it to rebuild a path's mask.
     */
    private void glPrepareSimple(PathProxy proxy) {
        // kind 4 paths are stamped with the light pass, all others with the crop pass
        BlendFilter filter;
        if (proxy.getKind() == 4) {
            filter = getRenderer().getLightPass();
        } else {
            filter = getRenderer().getCropPass();
        }
        for (final PathProxy.PathRect rect: proxy.getRects()) {
            filter.draw(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), rect.getScale(), TransformHelper.toNdc(rect.getVertex()), 1f);
        }
    }

    /**
     * Appends a rect to the current path and posts its mask stamp. A path must already have been
     * started with newPath or newColorPath, because getCurrentPath is used here without a null
     * check. The rect and the filter are chosen on the calling thread and captured by the posted
     * task.
     */
    public void addPoint(PointF point, PointF rotateVector) {
        final PathProxy.PathRect rect = getCurrentPath().addRect(point, rotateVector, getRenderer().getTransform());
        final BlendFilter blendFilter;
        if (getCurrentPath().getKind() == 4) {
            blendFilter = getRenderer().getLightPass();
        } else {
            blendFilter = getRenderer().getCropPass();
        }
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                blendFilter.draw(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), rect.getScale(), TransformHelper.toNdc(rect.getVertex()), 1f);
            }
        });
    }

    /**
     * Pops the top path, then replays what remains with restore, so the popped path's effect no
     * longer appears in the rebuilt temp frame. Returns the popped path.
     */
    public synchronized PathProxy undo() {
        PathProxy path = mRedoUndoProxy.pop();
        restore();
        return path;
    }

    /**
     * current is the top path, and next is whatever getNext returns. The posted task bakes current
     * into the temp frame and stamps next into the cleared mask, the same step that newPath
     * performs.
     */
    public synchronized void redo() {
        final PathProxy current = mRedoUndoProxy.getCurrent();
        final PathProxy next = mRedoUndoProxy.getNext();
        // No current path: reset the temp and full frames from the main frame, then stamp next
        // into the mask.
        if (current == null) {
            getRenderer().postTask(new Runnable() {
                @Override
                public void run() {
                    getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                    DoubleBufferedTextures.drawBlit(getRenderer().getDrawer(), getRenderer().getMainFrame().getInputTexture(), getRenderer().getTempFrame().getInputTexture());
                    DoubleBufferedTextures.drawBlit(getRenderer().getDrawer(), getRenderer().getTempFrame().getInputTexture(), getRenderer().getFullFrame());
                    getRenderer().markDirty();
                    glPrepareSimple(next);
                }
            });
            return;
        }
        getRenderer().postTask(new Runnable() {
            @Override
            public void run() {
                final int inputTextureId;
                if (current.getKind() == 1) {
                    getRenderer().updateBgBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
                    inputTextureId = getRenderer().getBgTexture().getTextureId();
                } else if (current.getKind() == 0) {
                    getRenderer().updateBlur(current.getStrokeWidth(), getRenderer().getTempFrame().getInputTexture().getTextureId());
                    inputTextureId = getRenderer().getBlurChain().getResultTextureId();
                } else if (current.getKind() == 2) {
                    inputTextureId = getRenderer().getFullFrame().getTextureId();
                } else if (current.getKind() == 4) {
                    getRenderer().getTempFrame().drawWith(getRenderer().getDrawer());
                    getRenderer().getEyePass().drawMasked(getRenderer().getTempFrame().getInputTexture().getFrameBufferId(), current.getColor(), getRenderer().getTempFrame().getOutputTextureId(), getRenderer().getHalfFrame().getTextureId(), getRenderer().getTempFrame().getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
                    DoubleBufferedTextures.drawBlit(getRenderer().getDrawer(), getRenderer().getTempFrame().getInputTexture(), getRenderer().getFullFrame());
                    getRenderer().markDirty();
                    reloadClearMask(next);
                    getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                    glPrepareSimple(next);
                    return;
                } else if (current.getKind() == 5) {
                    getRenderer().updateBeautyFilter(mCurrentFilterProgress);
                    inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                } else if (current.getKind() == 8) {
                    getRenderer().applyTeethAuto();
                    inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                } else if (current.getKind() == 9) {
                    getRenderer().applyPouchEffect();
                    inputTextureId = getRenderer().getBeautyFrame().getInputTexture().getTextureId();
                } else if (current.getKind() == 6) {
                    getRenderer().applyPolishFilter();
                    inputTextureId = getRenderer().getPolishFrame().getInputTexture().getTextureId();
                } else if (current.getKind() == 7) {
                    getRenderer().applyShadowFilter();
                    inputTextureId = getRenderer().getShadowFrame().getInputTexture().getTextureId();
                } else {
                    return;
                }
                getRenderer().getTempFrame().drawWith(getRenderer().getDrawer());
                getRenderer().getTeethPass().drawMasked(getRenderer().getTempFrame().getInputTexture().getFrameBufferId(), inputTextureId, getRenderer().getTempFrame().getOutputTextureId(), getRenderer().getHalfFrame().getTextureId(), getRenderer().getTempFrame().getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
                reloadClearMask(next);
                getRenderer().getTempFrame().reset();
                getRenderer().getBlurCore().clear(getRenderer().getHalfFrame().getFrameBufferId(), getRenderer().getHalfFrame().getViewPort(), new float[]{0f, 0f, 0f, 0f});
                glPrepareSimple(next);
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The path list and the filter progress are written. The renderer is not carried across.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: the typed list first, then the progress.
        dest.writeTypedList(mRedoUndoProxy.getItems());
        dest.writeFloat(mCurrentFilterProgress);
    }

    /**
     * A null collection leaves the stack empty, and the renderer stays null until setFreedomRender
     * is called.
     */
    public BrushEvent(Collection<PathProxy> pathProxyList) {
        this.mRedoUndoProxy = new RedoUndoProxy<>(false, null);
        if (pathProxyList == null) {
            return;
        }
        mRedoUndoProxy.getItems().addAll(pathProxyList);
    }

    /**
     * Reads the same typed list and filter progress that writeToParcel writes.
     */
    private BrushEvent(Parcel in) {
        this.mRedoUndoProxy = new RedoUndoProxy<>(false, null);
        mRedoUndoProxy.getItems().addAll(in.createTypedArrayList(PathProxy.CREATOR));
        mCurrentFilterProgress = in.readFloat();
    }

    /**
     * This value is read only when a kind 5 path is baked or previewed, so a change shows at the
     * next glDuel, bake or replay.
     */
    public void setCurrentFilterProgress(float currentFilterProgress) {
        this.mCurrentFilterProgress = currentFilterProgress;
    }
}
