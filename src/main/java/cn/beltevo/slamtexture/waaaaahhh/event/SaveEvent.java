/*
 * Checkpoint event that captures the rendered frame and the renderer's transform state.
 * glCreateSaveEvent runs on the GL thread: it reads the fix texture's framebuffer into a bitmap,
 * saves it to the screen file, and records size, rotation, adjust params and clip rect. glDuel
 * later replays the checkpoint. It uses a live texture if there is one, uploads a loaded bitmap,
 * or else starts loadResource, whose LoadCallback posts a RestoreTask that calls glDuel again.
 * Every glDuel ends in glClearCache, so the texture and bitmap never outlive one replay.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.annotation.WorkerThread;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SaveEvent implements GlQueneEvent {

    /**
     * Transient GL and bitmap caches filled by glDuel or loadResource and dropped by glClearCache.
     */
    private transient Bitmap mBitmap;
    private transient Texture mTexture;
    private List<GlQueneEvent> mMergedEvents = new ArrayList<>();
    private File mScreenFile;
    private File mSavedFile;
    private transient FrameRenderer mFreedomRender;

    public float[] getAdjustParams() {
        return mAdjustParams;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float[] getClipRect() {
        return mClipRect;
    }

    public float getDegree() {
        return mDegree;
    }

    private float mAdjustParams[];
    private float mDegree;
    private float mClipRect[];
    private float mWidth;
    private float mHeight;
    /**
     * Only setViewSizeChanged assigns it, and only to true, so once it is set every later restore
     * notifies the listener.
     */
    private boolean isViewSizeChanged;
    private ViewSizeListener mViewSizeChangedListener;

    public SaveEvent(List<GlQueneEvent> mergedEvents, File screenFile, File savedFile, float[] adjust_params, float degree, float[] clip_rect) {
        mMergedEvents = mergedEvents;
        mScreenFile = screenFile;
        mSavedFile = savedFile;
        // The arrays are cloned so that later changes on the renderer's side leave this snapshot
        // unchanged.
        mAdjustParams = adjust_params.clone();
        mDegree = degree;
        mClipRect = clip_rect.clone();
    }


    public File getSavedFile() {
        return mSavedFile;
    }

    public File getScreenFile() {
        return mScreenFile;
    }

    public static SaveEvent glCreateSaveEvent(FrameRenderer renderer, List<GlQueneEvent> list, FrameTexture fixTexture, File cropDirectory) {
        List<GlQueneEvent> merged = new LinkedList<>();
        // Locks the shared list while copying it and calls announce(null) on each event's
        // announcer. An empty list returns null before any pixels are read.
        synchronized (list) {
            for (GlQueneEvent event : list) {
                merged.add(event);
                if (event.getRedoUndoAnnouncer() != null) {
                    event.getRedoUndoAnnouncer().announce(null);
                }
            }
        }
        if (merged.size() == 0) {
            return null;
        }
        Bitmap drawBitmap = glGetBmp(fixTexture);
        File screen = new File(cropDirectory, (System.currentTimeMillis() % 10000000) + "@screen@" + Math.round(Math.random() * 100) + ".png");
        File saved = new File(cropDirectory, (System.currentTimeMillis() % 10000000) + "@saved@" + Math.round(Math.random() * 100) + ".png");

        TransformHelper transform = renderer.getTransform();
        SaveEvent event = new SaveEvent(merged, screen, saved, renderer.getAdjustParams(),
                renderer.getTransform().getRotation(),
                new float[]{transform.getSrcRect().left, transform.getSrcRect().top,
                        transform.getSrcRect().right, transform.getSrcRect().bottom});
        event.mFreedomRender = renderer;
        // Width and height are not constructor arguments, so they are filled in from the fix
        // texture here.
        event.mWidth = fixTexture.getWidth();
        event.mHeight = fixTexture.getHeight();
        // Only the screen bitmap is written here; the saved file is only named.
        event.getFreedomRender().getGlResources().saveBitmap(drawBitmap, screen);
        return event;
    }

    public void setViewSizeChanged() {
        isViewSizeChanged = true;
    }

    @Override
    public void glDuel(DoubleBufferedTextures buffers) {
        // A texture id of -1 counts as no texture, so the event falls through to the bitmap upload
        // or the async load.
        if (mTexture != null && mTexture.getTextureId() != -1) {
            glRestoreTexture(buffers.getInputTexture());
        } else {
            if (mBitmap != null) {
                BitmapFrameTexture texture = BitmapFrameTexture.newInstance(mBitmap,
                        getFreedomRender().getDrawer(), false, true);
                mTexture = texture;
                texture.glInit();
                // The bitmap is dropped once it has been uploaded, because the texture now holds
                // the pixels.
                mBitmap = null;
                glRestoreTexture(buffers.getInputTexture());
            } else {
                // When the load reports what -1, LoadCallback posts a RestoreTask that re-enters
                // glDuel, which then takes the bitmap branch.
                loadResource(new LoadCallback(this, buffers));
            }
        }
        // Runs on every branch, so each replay uploads its texture again.
        glClearCache();
    }

    private void glRestoreTexture(FrameTexture inputTexture) {
        // Renderer state is restored before drawing the full-screen quad into the input
        // framebuffer.
        restoreGlobal();
        getFreedomRender().getDrawer().drawTexture(inputTexture.getFrameBufferId(), mTexture.getTextureId(),
                inputTexture.getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS)
        );
        // Fires only when a listener exists and the size-changed flag is set, and passes the crop
        // aspect ratio.
        if (mViewSizeChangedListener != null && isViewSizeChanged) {
            mViewSizeChangedListener.onSizeChanged(getFreedomRender().getTransform().getCropAspectRatio());
        }

    }

    private static Bitmap glGetBmp(FrameTexture fixTexture) {
        // One int per RGBA pixel. Width and height are rounded the same way for the buffer, the
        // read and the bitmap, so all three sizes agree.
        IntBuffer buffer = IntBuffer.allocate(Math.round(fixTexture.getWidth()) *
                Math.round(fixTexture.getHeight()));
        // fbo未绑定，读回的是背景数据
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fixTexture.getFrameBufferId());
        GLES20.glReadPixels(0, 0, Math.round(fixTexture.getWidth()),
                Math.round(fixTexture.getHeight()), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        Bitmap drawBitmap = Bitmap.createBitmap(Math.round(fixTexture.getWidth()),
                Math.round(fixTexture.getHeight()), Bitmap.Config.ARGB_8888);
        drawBitmap.copyPixelsFromBuffer(buffer);
        return drawBitmap;
    }

    @WorkerThread
    public void loadResource(final Handler.Callback callback) {
        // If a texture or bitmap is already cached, it returns without calling the callback, so no
        // restore is posted.
        if (mTexture != null && mTexture.getTextureId() != -1) {
            return;
        }
        if (mBitmap != null) {
            return;
        }
        getFreedomRender().getGlResources().loadBitmap(mScreenFile, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The bitmap is stored before the callback is forwarded, so a glDuel triggered by
                // the callback sees it.
                mBitmap = msg.obj == null ? null : (Bitmap) msg.obj;
                callback.handleMessage(msg);
                return false;
            }
        });
    }

    @Override
    public GlQueneEvent newCopy() {
        // The list is shared and the arrays are cloned by the constructor. Width, height, renderer
        // and listener are not copied.
        return new SaveEvent(mMergedEvents, mScreenFile, mSavedFile, mAdjustParams, mDegree, mClipRect);
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public void setFreedomRender(FrameRenderer renderer) {
        mFreedomRender = renderer;
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public void restore() {
    }

    public void restoreGlobal() {

        // Applied in order: size, rotation, adjust params, then clip rect.
        getFreedomRender().getTransform().setSize(
                new float[]{getWidth(), getHeight()});
        getFreedomRender().getTransform().setRotation(mDegree);
        getFreedomRender().setAdjustParams(mAdjustParams);
        getFreedomRender().getTransform().setRectFromArray(mClipRect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor field by field.
        dest.writeList(this.mMergedEvents);
        dest.writeSerializable(this.mScreenFile);
        dest.writeSerializable(this.mSavedFile);
        dest.writeFloatArray(this.mAdjustParams);
        dest.writeFloat(this.mDegree);
        dest.writeFloatArray(this.mClipRect);
        dest.writeFloat(this.mWidth);
        dest.writeFloat(this.mHeight);
    }

    protected SaveEvent(Parcel in) {
        this.mMergedEvents = in.readArrayList(GlQueneEvent.class.getClassLoader());
        this.mScreenFile = (File) in.readSerializable();
        this.mSavedFile = (File) in.readSerializable();
        this.mAdjustParams = in.createFloatArray();
        this.mDegree = in.readFloat();
        this.mClipRect = in.createFloatArray();
        this.mWidth = in.readFloat();
        this.mHeight = in.readFloat();
    }

    public static final Creator<SaveEvent> CREATOR = new Creator<SaveEvent>() {
        @Override
        public SaveEvent createFromParcel(Parcel source) {
            return new SaveEvent(source);
        }

        @Override
        public SaveEvent[] newArray(int size) {
            return new SaveEvent[size];
        }
    };

    public void setViewSizeChangedListener(ViewSizeListener viewSizeChangedListener) {
        mViewSizeChangedListener = viewSizeChangedListener;
    }

    public void glClearCache() {
        // Releases GL memory only for a valid id, but clears both caches in every case.
        if (mTexture != null && mTexture.getTextureId() != -1) {
            mTexture.glRelease();
        }
        mTexture = null;
        mBitmap = null;
    }

    public interface ViewSizeListener {
        void onSizeChanged(float aspectRatio);
    }
}
