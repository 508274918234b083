/*
 * Holds a list of ESInpaintNode entries, runs them against a source bitmap through a native call
 * on a background thread, and shows the resulting bitmap as a texture on the GL thread. doCleaner,
 * redo and restore each change a RedoUndoProxy history of node lists and then start a worker
 * thread that calls cleanerNative and hands the result to setBitmap. The worker and glDuel share
 * the `bitmap` field under this object's lock: setBitmap stores a copy and requests a render, and
 * glDuel takes it, swaps the texture and draws it. redo and restore read the `bmp` field, so they
 * need an earlier doCleaner call.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;

import com.caldalix.dlib.ESInpaintNode;
import com.caldalix.dlib.PedestrianDet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanerEvent implements GlQueneEvent {

    /**
     * Supplies the drawer used in glDuel and receives the render request after each new bitmap.
     */
    private cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer mFreedomRender;

    public CleanerEvent(cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer mFreedomRender, File path) {
        this.mFreedomRender = mFreedomRender;
        this.path = path;
    }


    /**
     * Only stored and handed on by newCopy.
     */
    private File path;
    /**
     * History of node lists; doCleaner records each new list, and redo and restore move through
     * it.
     */
    private final RedoUndoProxy<List<ESInpaintNode>> mRedoUndoProxy = new RedoUndoProxy<>(false, null);
    /**
     * Bitmap waiting for the next glDuel, guarded by this object's lock; null means there is
     * nothing new to upload.
     */
    private Bitmap bitmap;

    /**
     * Created, initialised and released only inside glDuel, so all GL calls on it stay on the
     * render thread.
     */
    private BitmapFrameTexture mBitmapFrameTexture;

    /**
     * Mirrors the current history entry; it is what writeToParcel writes and getNodeList converts.
     */
    private final List<ESInpaintNode> list = new ArrayList<>();



    /**
     * A null or empty node list returns b itself, so the caller sees the unprocessed image.
     * Otherwise the nodes go to PedestrianDet.test as an array together with a mutable ARGB_8888
     * copy of b, and that call's result is returned.
     */
    public Bitmap cleanerNative(List<ESInpaintNode> p, Bitmap b) {
        if (p != null && p.size() > 0) {
            ESInpaintNode[] p2 = new ESInpaintNode[p.size()];
            Bitmap t = b.copy(Bitmap.Config.ARGB_8888, true);
            PedestrianDet mPedestrianDet = new PedestrianDet();
             Bitmap bmpc = mPedestrianDet.test(t, p.toArray(p2));
            return  bmpc;
        } else {
            return b;
        }
    }

    public void clearNode(){
        list.clear();
    }

    /**
     * Source bitmap copied on the first doCleaner call and used by every later redo and restore.
     */
    private Bitmap bmp;

    /**
     * onStarted runs on the calling thread and onFinished on the worker thread, after setBitmap
     * has queued the result. Inside the Runnable, `list` and `bmp` are this method's parameters,
     * not the fields.
     */
    public void doCleaner(final List<ESInpaintNode> list, final Bitmap bmp, final CleanerCallback callback) {
        this.list.clear();
        this.list.addAll(list);
        // Only the first call keeps a copy; the bitmaps passed to later calls are processed but
        // not stored.
        if(this.bmp == null)
            this.bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Log.e("msc","bmp.id = "+this.bmp.toString());
        // The history gets its own list, because this.list is cleared and refilled by later calls.
        List<ESInpaintNode> mna = new ArrayList<>();
        mna.addAll(list);
        mRedoUndoProxy.record(mna);
        callback.onStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = cleanerNative(list,bmp);
                Log.e("msc","test.id = "+b.toString());
                setBitmap(b);
                callback.onFinished();
            }
        }).start();
    }

    /**
     * Changes each stored node in place and returns the same node objects in a new list. X scales
     * by the bitmap width ratio, and y is scaled and flipped. Example: bmp 2000x1000, node bitmap
     * 1000x500, point (250, 100) becomes (500, 1000*(1-0.2)) = (500, 800).
     */
    public List<ESInpaintNode> getNodeList(Bitmap bmp){
        List<ESInpaintNode> mna = new ArrayList<>();
        for (ESInpaintNode n: list)
        {
            Log.e("msc",bmp.getWidth()+"  "+bmp.getHeight()+"  "+n.getBitmapWidth()+"  "+n.getBitmapHeight());
            //将坐标转换成真实坐标
            n.setPoint(new PointF(bmp.getWidth()*(n.getPointFX()/n.getBitmapWidth()),bmp.getHeight()*(1-(n.getPointFY()/n.getBitmapHeight()))));
            Log.e("msc",n.getRadio()+" ---> ");
            //将距离转换成实际距离
            n.setRadio(n.getRadio()*((float)bmp.getWidth()/n.getBitmapWidth()));
            Log.e("msc",n.getRadio()+"  ");
            mna.add(n);
        }
        return mna;
    }

    public static interface CleanerCallback {
        void onStarted();

        void onFinished();
    }

    @Override
    public cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    @Override
    public void glDuel(DoubleBufferedTextures textures) {
        // The pending bitmap is taken and cleared under the lock, so each bitmap from setBitmap is
        // uploaded once, even while a worker is storing the next one.
        Bitmap pending;
        synchronized (this) {
            pending = bitmap;
            bitmap = null;
        }
        // A new bitmap replaces the old texture; glRelease is called only when the texture has a
        // GL id.
        if (pending != null && mBitmapFrameTexture != null) {
            if (mBitmapFrameTexture.getTextureId() != -1)
                mBitmapFrameTexture.glRelease();
            mBitmapFrameTexture = null;
        }
        // With no texture and nothing pending there is nothing to draw.
        if (mBitmapFrameTexture == null) {
            if (pending == null)
                return;
            mBitmapFrameTexture = BitmapFrameTexture.newInstance(pending, mFreedomRender.getDrawer(), false, true);
        }

        if (mBitmapFrameTexture.needInit()) {
            mBitmapFrameTexture.glInit();
        }
        // Draws the bitmap texture as a full-screen quad into the input texture's frame buffer.
        mFreedomRender.getDrawer().draw(textures.getInputTexture().getFrameBufferId(),
                mBitmapFrameTexture.getTextureId()
                , textures.getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES)
                , MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy keeps only the renderer and path; nodes, history and bitmaps start empty.
        return new CleanerEvent(getFreedomRender(), path);
    }

    /**
     * Moves the history forward, makes the returned nodes the current list and reprocesses the
     * stored source bitmap on a worker thread.
     */
    public synchronized void redo() {
        Log.e("msc","bmp.id = "+bmp.toString());
        final  List<ESInpaintNode> list = mRedoUndoProxy.getCurrent();
        final List<ESInpaintNode>  nodes =  mRedoUndoProxy.redo();
        // the nodes that the parcel and getNodeList give follow the undo stack
        this.list.clear();
        this.list.addAll(nodes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = cleanerNative(nodes,bmp);
                setBitmap(b);
            }
        }).start();

    }

    @Override
    public void restore() {
        Log.e("msc","bmp.id = "+bmp.toString());
        // After undo, the current entry is null once the history is below its first record. The
        // list is then left empty, and cleanerNative returns the untouched source bitmap.
        mRedoUndoProxy.undo();
        final  List<ESInpaintNode> list = mRedoUndoProxy.getCurrent();
        // the nodes that the parcel and getNodeList give follow the undo stack: none below its bottom
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = cleanerNative(list,bmp);
                setBitmap(b);
            }
        }).start();
    }

    /**
     * Stores this bitmap so the next glDuel drops the current texture and uploads it.
     */
    public void setBitmap(Bitmap bmp) {
        // The copy is made outside the lock so the lock is held only for the assignment. If a
        // second call comes before glDuel, it replaces the first and only the latest result is
        // drawn.
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
        synchronized (this) {
            bitmap = copy;
        }
        getFreedomRender().requestRender();
    }

    @Override
    public void setFreedomRender(cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer render) {
        mFreedomRender = render;
    }

    /**
     * Returns the live node field after restore has updated it; the image processing is still
     * running on its worker thread.
     */
    public synchronized List<ESInpaintNode> undo() {
        restore();
        // the restored history state
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the node list; the renderer, path, history and bitmaps are not written.
        dest.writeList(this.list);
    }

    /**
     * The renderer and path stay null here, so setFreedomRender must be called before the event
     * draws.
     */
    protected CleanerEvent(Parcel in) {
        in.readList(this.list, ESInpaintNode.class.getClassLoader());
    }

    public static final Parcelable.Creator<CleanerEvent> CREATOR = new Parcelable.Creator<CleanerEvent>() {
        @Override
        public CleanerEvent createFromParcel(Parcel source) {
            return new CleanerEvent(source);
        }

        @Override
        public CleanerEvent[] newArray(int size) {
            return new CleanerEvent[size];
        }
    };
}
