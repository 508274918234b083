/*
 * Applies a colour filter, picked by integer id from the renderer's engine config, to the
 * double-buffered frame, and blends the result with the unfiltered image by a progress value.
 * glUpdateFilter builds a one-filter FilterGroup for the current id and caches the id it was built
 * for, so glDuel and restore rebuild only after the id changes. glDuel renders the filter into the
 * main frame's output texture, then a mix pass writes the blend back into the double buffer's
 * input framebuffer. Only the id and progress travel through a Parcel or newCopy, so the renderer
 * must be set again before drawing.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.gpuimageplus.FilterGroup;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterToken implements GlQueneEvent {


    public static final Parcelable.Creator<FilterToken> CREATOR = new Parcelable.Creator<FilterToken>() {
        @Override
        public FilterToken createFromParcel(Parcel source) {
            return new FilterToken(source);
        }

        @Override
        public FilterToken[] newArray(int size) {
            return new FilterToken[size];
        }
    };

    /**
     * Transient, so Java serialization skips it; the Parcel constructor leaves it null as well, so
     * setFreedomRender must run before glDuel or restore.
     */
    private transient FrameRenderer mFreedomRender;
    private Bitmap mLutBitmap;
    private int mCurrentFilter;
    /**
     * Blend weight handed to the mix pass; it starts at 1.0 and is stored as given, with no
     * clamping here.
     */
    private float mCurrentFilterProgress = 1.0f;

    private FilterGroup mFilterGroup;
    /**
     * Id the current mFilterGroup was built for. Because it starts at 0, a token whose id is 0
     * never builds a group, and glDuel then draws nothing.
     */
    private int mLastFilterId = 0;

    public FilterToken(FrameRenderer freedomRender, int currentFilter) {
        mFreedomRender = freedomRender;
        mCurrentFilter = currentFilter;
    }

    public FilterToken(FrameRenderer freedomRender, int currentFilter, Bitmap lutBitmap) {
        mFreedomRender = freedomRender;
        mCurrentFilter = currentFilter;
        mLutBitmap = lutBitmap;
    }

    /**
     * Used by newCopy: the copy has no renderer, bitmap or filter group, and builds its own group
     * on its first glUpdateFilter.
     */
    private FilterToken(int currentFilter, float currentFilterProgress) {
        this(null, currentFilter);
        mCurrentFilterProgress = currentFilterProgress;
    }

    protected FilterToken(Parcel in) {
        this.mCurrentFilter = in.readInt();
        this.mCurrentFilterProgress = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mCurrentFilter);
        dest.writeFloat(this.mCurrentFilterProgress);
    }


    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }


    @Override
    public void glDuel(DoubleBufferedTextures doubleBufferedTextures) {
        glUpdateFilter();
        // No group exists when the id is 0 or when the engine config returned no filter for it; in
        // both cases the frame is left untouched.
        if (mFilterGroup == null || !mFilterGroup.isInitialized()) {
            return;
        }

        MyGl.checkGlError("prepare");
        doubleBufferedTextures.drawWith(getFreedomRender().getDrawer());

        FrameTexture texture = getFreedomRender().getMainFrame().getOutputTexture();
        // A texture id of -1 marks an output texture not created yet, so it is created here before
        // its framebuffer id is read.
        if (texture.getTextureId() == -1) {
            texture.glInit();
        }
        mFilterGroup.setFrameBuffer(texture.getFrameBufferId());
        // Renders the filter from the double buffer's output texture into the main frame's output
        // framebuffer; the mix pass reads that texture next.
        mFilterGroup.onDraw(doubleBufferedTextures.getOutputTextureId(), MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

        // mix the filtered texture with the source by the current progress
        getFreedomRender().getFilterMixPass().draw(doubleBufferedTextures.getInputTexture().getFrameBufferId(),
                texture.getTextureId(),
                doubleBufferedTextures.getOutputTextureId(),
                mCurrentFilterProgress,
                doubleBufferedTextures.getInputTexture().getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
        doubleBufferedTextures.reset();
        MyGl.checkGlError("prepare");

    }

    @Override
    public void restore() {
        // Only re-syncs the filter group with the current id; the image itself changes on the next
        // glDuel.
        glUpdateFilter();

    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public GlQueneEvent newCopy() {
        return new FilterToken(mCurrentFilter, mCurrentFilterProgress);
    }

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * Rebuilds the filter group only when the id has changed. The old group is released with destroy()
     * before it is replaced.
     */
    public void glUpdateFilter() {
        if (mLastFilterId == mCurrentFilter) {
            return;
        }
        if (mFilterGroup != null) {
            mFilterGroup.destroy();
            mFilterGroup = null;
        }
        GPUImageFilter filter = getFreedomRender().getEngineConfig().getFilter(mCurrentFilter);
        if (filter == null) {
            // With no filter for the id, the cache goes back to 0, so the lookup is tried again on
            // every later call while that id stays set.
            mLastFilterId = 0;
            return;
        }
        mFilterGroup = new FilterGroup();
        mFilterGroup.addFilter(filter);
        mFilterGroup.ifNeedInit();
        // The group's output size is set only when a preview frame exists.
        if (getFreedomRender().getPreviewFrame() != null) {
            mFilterGroup.onOutputSizeChanged(getFreedomRender().getPreviewFrame().getWidth(), getFreedomRender().getPreviewFrame().getHeight());
        }
        mLastFilterId = mCurrentFilter;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FilterToken.class != obj.getClass()) {
            return false;
        }

        FilterToken filterEvent = (FilterToken) obj;

        if (mCurrentFilter != filterEvent.mCurrentFilter) {
            return false;
        }
        // Float.compare tells -0.0 from 0.0 and treats NaN as equal to itself, unlike ==.
        return Float.compare(filterEvent.mCurrentFilterProgress, mCurrentFilterProgress) == 0;
    }

    @Override
    public int hashCode() {
        int result = mCurrentFilter;
        // Both 0.0f and -0.0f compare equal to +0.0f here and hash as 0, so tokens equal under
        // Float.compare always share a hash.
        result = 31 * result + (mCurrentFilterProgress != +0.0f ? Float.floatToIntBits(mCurrentFilterProgress) : 0);
        return result;
    }

    public int getCurrentFilter() {
        return this.mCurrentFilter;
    }

    public void setCurrentFilter(int currentFilter) {
        // A new id takes effect on the next glUpdateFilter, which glDuel and restore both call
        // first.
        this.mCurrentFilter = currentFilter;
    }

    public float getCurrentFilterProgress() {
        return this.mCurrentFilterProgress;
    }

    public void setCurrentFilterProgress(float currentFilterProgress) {
        this.mCurrentFilterProgress = currentFilterProgress;
    }
}
