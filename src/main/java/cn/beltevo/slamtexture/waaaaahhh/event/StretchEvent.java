/*
 * Applies a stretch to the photo on the GL thread and keeps a stack of stretch snapshots so each
 * step can be undone, redone or replayed. Each step renders the current result into a newly
 * allocated FrameTexture, alternating between mFrameOne and mFrameTwo; the very first step reads
 * from the renderer's main frame instead. restore and restoreStatus reset the preview from the
 * main frame, then replay every Stretch on the stack in order and take the display vertices from
 * the top entry. glDuel draws whichever texture holds the latest result into the swap target, and
 * save bakes the cropped preview into main and preview frames of the original size.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class StretchEvent implements GlQueneEvent, Parcelable {
    /**
     * Ping-pong pair: each stretch step writes into a fresh frame in one slot, reading from the
     * frame in the other slot.
     */
    private FrameTexture mFrameOne;
    private FrameTexture mFrameTwo;

    /**
     * Stack of Stretch snapshots, one per saved step; restore and restoreStatus replay it from
     * bottom to top, and only it (with the view size) goes into the Parcel.
     */
    private final RedoUndoProxy<Stretch> mRedoUndoProxy = new RedoUndoProxy<>(true, null);
    private int mViewWidth;
    private int mViewHeight;

    private String TAG = "Str";
    /**
     * Set by glUpdateTextureFrame; it is false only when the source is the main frame's input
     * texture, so that texture is never released here.
     */
    private boolean shouldRelease;
    /**
     * Set true when a new position arrives through setPosVertex and cleared once
     * saveUndoRedoStatus records a snapshot.
     */
    private boolean needSaveStatus;
    /**
     * 若是绘制了,也就是移动或是放大到，需要记录位置信息
     */
    private boolean hasPosChanged;

    /**
     * Display coordinates after flipY or toTexCoordsFlipped; glDuel takes its vertex count from
     * this array.
     */
    private float[] mTextureVertex;
    /**
     * Position quad in NDC, read as eight (x, y) pairs by getPosVertexInContent and save.
     */
    private float[] mPosVertex;

    private transient FrameRenderer mFreedomRender;

    /**
     * Keeps references to the caller's arrays, not copies, and passes those same arrays to toNdc
     * and flipY.
     */
    public StretchEvent(FrameRenderer freedomRender, float[] posVertex, float[] textureVertex) {
        mFreedomRender = freedomRender;
        mPosVertex = posVertex;
        FrameRenderer.toNdc(posVertex);
        mTextureVertex = textureVertex;
        FrameRenderer.flipY(textureVertex);
    }

    /**
     * Allocates the output frame on the GPU and draws the whole input texture into its framebuffer
     * at full alpha, with posVertex.length / 2 vertices. Must run on the GL thread.
     */
    private void glWriteFrame(FrameTexture inputFrame, FrameTexture outputFrame, float[] textureVertex, float[] posVertex) {
        outputFrame.glInit();

        getFreedomRender().getDrawer().draw(
            outputFrame.getFrameBufferId(), inputFrame.getTextureId(), 1.0f,
            outputFrame.getViewPort(), MyGl.toFloatBuffer(textureVertex),
            MyGl.toFloatBuffer(posVertex), posVertex.length / 2);

        // Released only after the draw has read it, so that only the newest intermediate frame
        // stays allocated.
        if (shouldRelease) {
            inputFrame.glRelease();
        }
    }

    /**
     * 恢复状态
     */
    private void restoreStatus() {
        // Posted to the GL thread because it frees and redraws textures. Undo lands here after the
        // stack has already been popped.
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                if (mFrameOne != null) {
                    mFrameOne.glRelease();
                }
                if (mFrameTwo != null) {
                    mFrameTwo.glRelease();
                }
                // The preview is reset to the unstretched main image before the replay, so the
                // steps start from the original rather than stacking on the old result.
                DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                    getFreedomRender().getMainFrame().getInputTexture(),
                    getFreedomRender().getPreviewFrame().getInputTexture());

                // Iterates over a copy, so the loop reads a fixed snapshot of the stack.
                for (Stretch stretch : new ArrayList<>(mRedoUndoProxy.getStack())) {
                    glUpdateTextureFrame(stretch.width, stretch.height, stretch.textureVertex,
                        stretch.drawVertex);
                }

                // With an empty stack the display and position vertices keep their current values.
                if (!mRedoUndoProxy.getStack().empty()) {
                    Stretch stretch = mRedoUndoProxy.getStack().peek();
                    mTextureVertex = FrameRenderer.toTexCoordsFlipped(stretch.textureVertex.clone());
                    // restore之后把位移也保存上
                    mPosVertex = stretch.posVertex;
                }
            }
        });
    }

    public FrameTexture getFrameOne() {
        return mFrameOne;
    }

    public FrameTexture getFrameTwo() {
        return mFrameTwo;
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    /**
     * Prefers the newest stretched frame: mFrameOne first, then mFrameTwo. With neither set, it
     * falls back to the unstretched main frame.
     */
    public int getInputTexture() {
        if (mFrameOne != null && mFrameOne.getTextureId() != -1) {
            return mFrameOne.getTextureId();
        } else if (mFrameTwo != null && mFrameTwo.getFrameBufferId() != -1) {
            return mFrameTwo.getTextureId();
        } else {
            return getFreedomRender().getMainFrame().getInputTexture().getTextureId();
        }
    }

    public float[] getPosVertex() {
        return mPosVertex.clone();
    }

    /**
     * Turns the stored quad into one that spans x from -1 to 1. The rows are either kept as they
     * are or rescaled to the quad's own height. Needs at least 16 floats; index 15 is the y of the
     * eighth vertex and index 1 the y of the first.
     */
    public float[] getPosVertexInContent() {
        if (mPosVertex == null) {
            return null;
        }

        // 超出上边界时沿用原纵坐标，否则按纵向跨度归一化
        float[] mReviseTextureVertex;
        // Top edge above 1: the original y values are kept unchanged.
        if (mPosVertex[15] > 1.0f) {
            mReviseTextureVertex = new float[] {
                -1.0f, mPosVertex[1], 1.0f, mPosVertex[3],
                -1.0f, mPosVertex[5], 1.0f, mPosVertex[7],
                -1.0f, mPosVertex[9], 1.0f, mPosVertex[11],
                -1.0f, mPosVertex[13], 1.0f, mPosVertex[15],
            };
        } else {
            // Half the vertical span is used as the divisor. Example: y values of -0.5 and 0.5
            // give 0.5, so a middle y of 0.2 becomes 0.4, and the first and last rows are pinned
            // to -1 and 1.
            float imageScale =
                Math.abs(mPosVertex[15] - mPosVertex[1]) / 2.0f;
            mReviseTextureVertex = new float[] {
                -1.0f, -1.0f, 1.0f, -1.0f,
                -1.0f, mPosVertex[5] / imageScale, 1.0f, mPosVertex[7] / imageScale,
                -1.0f, mPosVertex[9] / imageScale, 1.0f, mPosVertex[11] / imageScale,
                -1.0f, 1.0f, 1.0f, 1.0f,
            };
        }

        return mReviseTextureVertex;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    public RedoUndoProxy<Stretch> getRedoUndoProxy() {
        return mRedoUndoProxy;
    }

    public float[] getTextureVertex() {
        return mTextureVertex.clone();
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    @Override
    public void glDuel(DoubleBufferedTextures flipSwap) {
        // Nothing is drawn until both vertex arrays exist, as is the case after unparceling and
        // before restore runs.
        if (mTextureVertex == null || mPosVertex == null) {
            return;
        }
        // The renderer's transform is applied only when sampling the untransformed main frame.
        // Stretched frames were already written with the transform, in the else branch of
        // glUpdateTextureFrame.
        FloatBuffer verb = getInputTexture() == getFreedomRender().getMainFrame().getInputTexture().getTextureId() ?
            MyGl.toFloatBuffer(getFreedomRender().getTransform().apply(mTextureVertex)) :
            MyGl.toFloatBuffer(mTextureVertex);
        getFreedomRender().getDrawer().draw(flipSwap.getInputTexture().getFrameBufferId(),
            getInputTexture(), 1.0f, flipSwap.getInputTexture().getViewPort(), MyGl.toFloatBuffer(mPosVertex), verb,
            mTextureVertex.length / 2);
    }

    public void glRelease() {
        if (mFrameOne != null) {
            mFrameOne.glRelease();
        }
        if (mFrameTwo != null) {
            mFrameTwo.glRelease();
        }
    }

    /**
     * Trace: first call with both frames empty reads the main input into a new mFrameOne. The next
     * call sees mFrameOne's framebuffer, writes into a new mFrameTwo and releases mFrameOne. Later
     * calls keep alternating in the same way, as long as a released frame reports a framebuffer id
     * of -1.
     */
    public void glUpdateTextureFrame(float width, float height, float[] textureVertex, float[] posVertex) {
        shouldRelease = true;
        if (mFrameOne != null && mFrameOne.getFrameBufferId() != -1) {
            mFrameTwo = FrameTexture.newInstance(width, height);
            glWriteFrame(mFrameOne, mFrameTwo, textureVertex, posVertex);

        } else if(mFrameTwo != null && mFrameTwo.getFrameBufferId() != -1) {
            mFrameOne = FrameTexture.newInstance(width, height);
            glWriteFrame(mFrameTwo, mFrameOne, textureVertex, posVertex);
        } else {
            // The main frame belongs to the renderer, so it must not be released. Its positions
            // also get the renderer transform here, unlike the later steps.
            shouldRelease = false;
            mFrameOne = FrameTexture.newInstance(width, height);
            glWriteFrame(getFreedomRender().getMainFrame().getInputTexture(), mFrameOne, textureVertex,
                getFreedomRender().getTransform().apply(posVertex));
        }
    }

    @Override
    public GlQueneEvent newCopy() {
        // The constructor converts the arrays again with toNdc and flipY, so the fields are then
        // overwritten with plain clones that keep the already converted values. Frames and the
        // undo stack are not copied.
        StretchEvent copy = new StretchEvent(mFreedomRender, mPosVertex.clone(), mTextureVertex.clone());
        copy.mPosVertex = mPosVertex.clone();
        copy.mTextureVertex = mTextureVertex.clone();
        return copy;
    }

    /**
     * hasPosChanged is cleared so a later undo pops the stack. The proxy advances at once, but the
     * snapshot is read and applied on the GL thread.
     */
    public void redo() {
        hasPosChanged = false;
        mRedoUndoProxy.redo();
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                Stretch stretch = mRedoUndoProxy.getCurrent();
                glUpdateTextureFrame(stretch.width, stretch.height, stretch.textureVertex, stretch.drawVertex);
                mTextureVertex = FrameRenderer.toTexCoordsFlipped(stretch.textureVertex.clone());
                mPosVertex = stretch.posVertex;
            }
        });
    }

    @Override
    public void restore() {
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                if (mFrameOne != null) {
                    mFrameOne.glRelease();
                }
                if (mFrameTwo != null) {
                    mFrameTwo.glRelease();
                }
                DoubleBufferedTextures.drawBlit(getFreedomRender().getDrawer(),
                    getFreedomRender().getMainFrame().getInputTexture(),
                    getFreedomRender().getPreviewFrame().getInputTexture());

                for (Stretch stretch : new ArrayList<>(mRedoUndoProxy.getStack())) {
                    // Fits each stored size inside the renderer. Example: a 1080x1920 renderer and
                    // a 540x1200 step give min(1.6, 2.0) = 1.6, so the frame is 864x1920.
                    float scale = Math.min(getFreedomRender().getHeight() / stretch.height,
                        getFreedomRender().getWidth() / stretch.width);

                    glUpdateTextureFrame(stretch.width * scale, stretch.height * scale, stretch.textureVertex,
                            stretch.drawVertex);
                }

                if (!mRedoUndoProxy.getStack().empty()) {
                    Stretch stretch = mRedoUndoProxy.getStack().peek();
                    mTextureVertex = FrameRenderer.toTexCoordsFlipped(stretch.textureVertex.clone());
                    // restore之后把位移也保存上
                    mPosVertex = stretch.posVertex;
                }
            }
        });
    }

    /**
     * Recomputes the display coordinates from the current position quad. When mPosVertex is null,
     * getPosVertexInContent returns null and that null is what gets passed on.
     */
    public void restoreVertex() {
        mTextureVertex = FrameRenderer.toTexCoordsFlipped(getPosVertexInContent());
    }

    /**
     * Crops the preview to the quad's corners and makes that crop the new main and preview
     * content, at originWidth x originHeight.
     */
    public void save(int originWidth, int originHeight) {

        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                // Uses vertices 0, 1, 6 and 7 (floats 0-3 and 12-15) and maps NDC to 0..1 with (v
                // + 1) / 2. For example, -1 becomes 0 and 0.5 becomes 0.75.
                float[] clipPosVertex = {
                    (mPosVertex[0] + 1) / 2,
                    (mPosVertex[1 ] + 1) / 2,
                    (mPosVertex[2 ] + 1) / 2,
                    (mPosVertex[3 ] + 1) / 2,
                    (mPosVertex[12] + 1) / 2,
                    (mPosVertex[13] + 1) / 2,
                    (mPosVertex[14] + 1) / 2,
                    (mPosVertex[15] + 1) / 2
                };

                // An offscreen copy is needed because the preview is both the source and, after
                // its init, the destination.
                FrameTexture frameTexture = FrameTexture.newInstance(originWidth, originHeight);
                frameTexture.glInit();
                getFreedomRender().getDrawer().draw(frameTexture.getFrameBufferId(),
                    getFreedomRender().getPreviewFrame().getInputTexture().getTextureId(), 1.0f,
                    frameTexture.getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES),
                    MyGl.toFloatBuffer(clipPosVertex), clipPosVertex.length / 2);

                // Both renderer frames are re-initialised at the original size only after the crop
                // has been captured into frameTexture.
                getFreedomRender().getMainFrame().init(originWidth, originHeight);
                getFreedomRender().getPreviewFrame().init(originWidth, originHeight);
                getFreedomRender().getDrawer().draw(getFreedomRender().getPreviewFrame().getInputTexture().getFrameBufferId(),
                    frameTexture.getTextureId(), 1.0f,
                    getFreedomRender().getPreviewFrame().getInputTexture().getViewPort(),
                    MyGl.toFloatBuffer(MyGl.VERTICES),
                    MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS),
                    MyGl.TEXTURE_COORDS.length / 2);

                // The temporary frame is freed once its content has been copied into the preview.
                frameTexture.glRelease();
            }
        });
    }

    /**
     * Records one step. The arguments go to Stretch in the order width, height, drawVertex,
     * textureVertex, posVertex, matching its constructor.
     */
    public void saveUndoRedoStatus(float width, float height, float[] textureVertex, float[] drawVertex, float[] posVertex) {
        needSaveStatus = false;
        Stretch stretch = new Stretch(width, height, drawVertex, textureVertex, posVertex);
        mRedoUndoProxy.add(stretch);
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * Marks an unsaved move, so the next undo discards it instead of popping a saved step. The
     * array is stored, passed to toNdc, and then a redraw is requested.
     */
    public void setPosVertex(float[] posVertex) {
        needSaveStatus = true;
        hasPosChanged = true;
        mPosVertex = posVertex;
        FrameRenderer.toNdc(posVertex);
        getFreedomRender().requestRender();
    }

    /**
     * A new texture state counts as saved, so hasPosChanged is reset.
     */
    public void setTextureVertex(float[] textureVertex) {
        hasPosChanged = false;
        mTextureVertex = textureVertex;
        FrameRenderer.flipY(textureVertex);
    }

    public void setViewHeight(int viewHeight) {
        mViewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        mViewWidth = viewWidth;
    }

    /**
     * After an unsaved move, undo only returns to the top snapshot. Otherwise it first drops one
     * step from the stack.
     */
    public void undo() {
        if (!hasPosChanged) {
            mRedoUndoProxy.undo();
        }
        hasPosChanged = false;
        restoreStatus();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the view size and the snapshot stack are written. Vertices, frames and the renderer
        // are rebuilt later through setFreedomRender and restore.
        dest.writeInt(this.mViewWidth);
        dest.writeInt(this.mViewHeight);
        dest.writeTypedList(this.mRedoUndoProxy.getStack());
    }

    /**
     * Must read in the same order as writeToParcel. The renderer stays null until setFreedomRender
     * is called.
     */
    protected StretchEvent(Parcel in) {
        this.mViewWidth = in.readInt();
        this.mViewHeight = in.readInt();
        this.mRedoUndoProxy.getStack().clear();
        this.mRedoUndoProxy.getStack().addAll(in.createTypedArrayList(Stretch.CREATOR));
    }

    public static final Creator<StretchEvent> CREATOR = new Creator<StretchEvent>() {
        @Override
        public StretchEvent createFromParcel(Parcel source) {
            return new StretchEvent(source);
        }

        @Override
        public StretchEvent[] newArray(int size) {
            return new StretchEvent[size];
        }
    };

    /**
     * One saved stretch step. drawVertex is what glUpdateTextureFrame renders with, textureVertex
     * becomes the display coordinates through toTexCoordsFlipped, and posVertex is the quad
     * position to restore.
     */
    public static class Stretch implements Parcelable {
        float width;
        float height;
        float[] drawVertex;
        float[] textureVertex;
        float[] posVertex;

        public float getHeight() {
            return height;
        }

        public float[] getPosVertex() {
            return posVertex;
        }

        public float getWidth() {
            return width;
        }

        public Stretch(float width, float height, float[] drawVertex, float[] textureVertex, float[] posVertex) {
            this.width = width;
            this.height = height;
            this.drawVertex = drawVertex;
            this.textureVertex = textureVertex;
            this.posVertex = posVertex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.width);
            dest.writeFloat(this.height);
            dest.writeFloatArray(this.drawVertex);
            dest.writeFloatArray(this.textureVertex);
            dest.writeFloatArray(this.posVertex);
        }

        protected Stretch(Parcel in) {
            this.width = in.readFloat();
            this.height = in.readFloat();
            this.drawVertex = in.createFloatArray();
            this.textureVertex = in.createFloatArray();
            this.posVertex = in.createFloatArray();
        }

        public static final Creator<Stretch> CREATOR = new Creator<Stretch>() {
            @Override
            public Stretch createFromParcel(Parcel source) {
                return new Stretch(source);
            }

            @Override
            public Stretch[] newArray(int size) {
                return new Stretch[size];
            }
        };
    }
}
