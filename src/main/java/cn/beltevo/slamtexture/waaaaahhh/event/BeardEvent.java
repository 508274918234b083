/*
 * Places a bitmap over an editable point mesh and draws it onto a frame with the smooth pass,
 * keeping an undo/redo history of the point positions. Edits move points through set, updatePoint,
 * update or sketch. save snapshots every point coordinate onto one stack; undo moves the top
 * snapshot to the redo stack and reapplies the one below, and redo moves it back. The texture is
 * loaded lazily on the render thread from the bitmap id, and parceling keeps only the id, the
 * mesh, the mask color and the mask flag.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.BeardArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BeardEvent implements GlQueneEvent, Parcelable{

    private transient FrameRenderer mFreedomRender;
    private transient Texture mTexture;
    private transient Bitmap mBitmap;
    private BeardArrayPair mBeardArrayPair;
    private int mBmpId;
    private float[] mMaskColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    private boolean mHasColorOrAlphaMask = false;

    /**
     * Takes the first snapshot at once, so the undo stack starts with a base state that undoSize
     * does not count.
     */
    public BeardEvent(FrameRenderer renderer, int plistId, int width, int height, float[] normalizedCoords) {
        mFreedomRender = renderer;
        mBmpId = plistId;
        mBeardArrayPair = new BeardArrayPair(normalizedCoords, width, height);
        save();
    }

    /**
     * Leaves the renderer unset and both history stacks empty, so setFreedomRender must be called
     * before drawing.
     */
    public BeardEvent(int bmpId, BeardArrayPair beardArrayPair) {
        mBmpId = bmpId;
        mBeardArrayPair = beardArrayPair;
    }

    /**
     * Declared after the constructors but initialized before any constructor body runs, so save in
     * the first constructor can push onto it.
     */
    private final transient Stack<float[]> mStack = new Stack<>();
    private final transient Stack<float[]> mRedos = new Stack<>();

    /**
     * Packs each point as x at index 2i and y at 2i+1 into an array sized like the normalized
     * coords, so three points give x0,y0,x1,y1,x2,y2.
     */
    private synchronized float[] cache() {
        float[] xys = new float[mBeardArrayPair.getNormalizedCoords().length];
        List<BeardArrayPair.BeardPointWapper> points = mBeardArrayPair.getPoints();
        int length = points.size();
        for (int i = 0; i < length; i++) {
            xys[i * 2] = points.get(i).getPoint().x;
            xys[i * 2 + 1] = points.get(i).getPoint().y;
        }
        return xys;
    }

    private BeardArrayPair getBeardArrayPair() {
        return mBeardArrayPair;
    }

    /**
     * Writes a snapshot from cache back into the points in the same layout, then rebuilds the
     * normalized coords from them and requests a frame.
     */
    private synchronized void restore(float[] tmp){
        List<BeardArrayPair.BeardPointWapper> points = mBeardArrayPair.getPoints();
        int length = points.size();
        for (int i = 0; i < length; i++) {
            PointF point = points.get(i).getPoint();
            point.set(tmp[i * 2], tmp[i * 2 + 1]);
        }
        mBeardArrayPair.refreshNormalizedCoords();
        getFreedomRender().requestRender();
    }

    public void flip() {
        mBeardArrayPair.flipHorizontal();
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    public float[] getLTRBArray() {
        // The corners are Y-flipped, mapped to view coordinates with the renderer's transform, and
        // flipped back.
        return MyGl.flipTexCoordsYStrict(getFreedomRender().getTransform().toViewCoords(MyGl.flipTexCoordsYStrict(getBeardArrayPair().getCorners())));
    }

    public float[] getMaskColor() {
        return mMaskColor;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public void glDuel(final DoubleBufferedTextures glFrame) {
        glLoadTexture();
        glFrame.drawWith(getFreedomRender().getDrawer());
        // The blur is refreshed from the input texture after glFrame is drawn, and the blur
        // chain's output feeds the smooth pass below.
        getFreedomRender().updateBlur(0.3f, glFrame.getInputTexture().getTextureId());

        List<float[]> points = new ArrayList<>();

        // The corners hold four x,y pairs, and each y becomes 1 - y, so a corner at (0.2, 0.3) is
        // passed as (0.2, 0.7).
        float[] corner = mBeardArrayPair.getCorners();
        points.add(new float[]{corner[0], 1-corner[1]});
        points.add(new float[]{corner[2], 1-corner[3]});
        points.add(new float[]{corner[4], 1-corner[5]});
        points.add(new float[]{corner[6], 1-corner[7]});

        // Draws into glFrame's input framebuffer with the normalized coords as vertices of two
        // floats each, so eight coords give four vertices. The event itself is passed in as well.
        getFreedomRender().getSmoothPass().draw(glFrame.getInputTexture().getFrameBufferId()
                , glFrame.getOutputTextureId()
                , getFreedomRender().getBlurChain().getOutputTextureId()
                , mTexture.getTextureId()
                , this
                , getFreedomRender().getMainFrame().getInputTexture().getViewPort()
                , mBeardArrayPair.getNormalizedCoords()
                , mBeardArrayPair.getTexCoords()
                , mBeardArrayPair.getNormalizedCoords().length / 2
                , points
        );
    }

    public void glLoadTexture() {
        // Reloads when there is no texture or its id is -1, and prefers a pending bitmap over
        // loading by id; that bitmap is dropped once uploaded. If no bitmap is obtained, the
        // texture is left as it was.
        if (mTexture == null || mTexture.getTextureId() == -1) {
            Bitmap bmp = mBitmap == null ? getFreedomRender().getEngine().loadBitmap(mBmpId) : mBitmap;
            if (bmp != null) {
                BitmapFrameTexture texture = BitmapFrameTexture.newInstance(bmp, getFreedomRender().getDrawer(), false, false);
                mTexture = texture;
                texture.glInit();
                mBitmap = null;
            }
        }
    }

    public boolean isHasColorOrAlphaMask() {
        return mHasColorOrAlphaMask;
    }

    /**
     * The copy shares this event's mesh object, has no renderer and starts with empty history.
     */
    @Override
    public GlQueneEvent newCopy() {
        return new BeardEvent(mBmpId, mBeardArrayPair);
    }

    /**
     * The popped snapshot is applied and then pushed back onto the undo stack, the mirror of undo.
     */
    public void redo() {
        float[] bapFloatArray = mRedos.pop();
        restore(bapFloatArray);
        mStack.push(bapFloatArray);
    }

    public int redoSize() {
        return mRedos.size();
    }

    @Override
    public void restore() {

    }

    /**
     * The old texture is captured and the field nulled. The posted render task then releases the
     * old texture, and glLoadTexture, finding no texture, loads the new id.
     */
    public synchronized void replace(int bmpId, int width, int height) {
        final Texture texture = mTexture;
        mTexture = null;
        mBmpId = bmpId;
        mBeardArrayPair.resize(width, height);
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                texture.glRelease();
                glLoadTexture();
            }
        });
    }

    public void save() {
        // A new snapshot discards the redo history.
        mRedos.clear();
        float[] bapFloatArray = cache();
        mStack.push(bapFloatArray);
    }

    public void set(int index, float x, float y) {
        // y is stored as 1 - y, unlike updatePoint, which stores y as given.
        mBeardArrayPair.getPoints().get(index).getPoint().set(x, 1-y);
    }

    public void setAlpha(float alpha) {
        mMaskColor[3] = alpha;
    }

    @Override
    public void setFreedomRender(FrameRenderer render) {
        mFreedomRender = render;
    }

    public void setHasColorOrAlphaMask(boolean hasColorOrAlphaMask) {
        mHasColorOrAlphaMask = hasColorOrAlphaMask;
    }

    /**
     * Unpacks an ARGB int into 0..1 channels, so 0x80FF0000 gives red 1, green 0, blue 0 and alpha
     * 128/255, about 0.502.
     */
    public void setMaskColor(int color) {
        setMaskColorWithoutAlpha(color);
        setAlpha(Color.alpha(color) / 255f);
        setHasColorOrAlphaMask(true);
    }

    public void setMaskColorWithoutAlpha(int color) {
        mMaskColor[0] = Color.red(color) / 255f;
        mMaskColor[1] = Color.green(color) / 255f;
        mMaskColor[2] = Color.blue(color) / 255f;
        setHasColorOrAlphaMask(true);
    }

    public synchronized void sketch(float[] corners) {
        // The corners come in view coordinates and are converted to image coordinates before the
        // mesh is refit.
        mBeardArrayPair.updateFromCorners(getFreedomRender().getTransform().toImageCoords(corners));
        getFreedomRender().requestRender();
    }

    public void undo() {
        float[] bapFloatArray = mStack.pop();
        // The new top, the previous state, is applied, and the popped snapshot goes to the redo
        // stack.
        restore(mStack.peek());
        mRedos.push(bapFloatArray);
    }

    public int undoSize() {
        // The bottom snapshot is the base state and cannot be undone, so after the constructor and
        // one save the stack holds two and this returns 1.
        return mStack.size() - 1;
    }

    public void update(int... index) {
        mBeardArrayPair.movePoints(index);
        getFreedomRender().requestRender();
    }

    public void updateBeardArrayPair(float widthPer, float heightPer, float[] newCoords) {
        // Ignored unless a mesh already exists and both sizes are positive.
        if (mBeardArrayPair != null && (widthPer > 0 && heightPer > 0)) {
            mBeardArrayPair = new BeardArrayPair(newCoords, widthPer, heightPer);
        }
    }

    public synchronized void updatePoint(int index, float x, float y) {
        // the first three points are skipped
        BeardArrayPair.BeardPointWapper w = getBeardArrayPair().getPoints().get(index + 3);
        w.getPoint().set(x, y);
        // After the point is set, its local position is recomputed against the mesh's Y-flipped
        // corners.
        w.updateLocalPoint(MyGl.flipTexCoordsYStrict(getBeardArrayPair().getCorners()));
    }

    public void updateVertex() {
        getBeardArrayPair().refreshNormalizedCoords();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The renderer, texture and history
        // stacks are not parceled, so an unparceled event starts with empty history.
        dest.writeInt(this.mBmpId);
        dest.writeParcelable(this.mBeardArrayPair, flags);
        dest.writeFloatArray(this.mMaskColor);
        dest.writeByte(this.mHasColorOrAlphaMask ? (byte) 1 : (byte) 0);
    }

    protected BeardEvent(Parcel in) {
        this.mBmpId = in.readInt();
        this.mBeardArrayPair = in.readParcelable(BeardArrayPair.class.getClassLoader());
        this.mMaskColor = in.createFloatArray();
        this.mHasColorOrAlphaMask = in.readByte() != 0;
    }

    public static final Creator<BeardEvent> CREATOR = new Creator<BeardEvent>() {
        @Override
        public BeardEvent createFromParcel(Parcel source) {
            return new BeardEvent(source);
        }

        @Override
        public BeardEvent[] newArray(int size) {
            return new BeardEvent[size];
        }
    };
}
