/*
 * Draws one textured quad, a sticker, into the renderer's double buffers as a queued GL event, and
 * keeps the quad editable, undoable and copyable. Its four corners live in a MiArrayPair. update,
 * restore and scale move them; cache flattens them into an eight-float snapshot that save records
 * in the undo proxy, and undo and redo feed snapshots back through restore. When run, glDuel loads
 * any missing texture for the current mode, then either draws the guide image over the preview
 * frame or draws the sticker through a filter chosen by mType. Parceling carries only the ids,
 * quad, mask colour, mask flag and type, so a copy needs setFreedomRender before it can draw.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.FrameTimer;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.MiArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.PointWapper;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.filter.BaseFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.MaskedQuadFilter;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.List;

public class StickerEvent implements GlQueneEvent, Parcelable {
    /**
     * Transient GL and renderer state is never written to the parcel, so a copy starts with null
     * textures, a null renderer and isGuide false.
     */
    private transient  Texture mTexture;
    private transient  Texture mGuideTexture;

    private transient boolean isGuide = false;
    private transient FrameRenderer mFreedomRender;
    private transient Bitmap mGuideBmp;

    public static final int NORMAL = 0;
    public static final int TATTOO_BLACK=1; //黑色纹身
    public static final int TATTOO_COLOUR=2;//彩色纹身
    public static final int MUSCLE = 3;     //隆肌纹身
    public static final int TATTOO_3=4;     //3d纹身
    public static final int SCREEN = 5;
    public static final int HAIR = 6;     //美发

    /**
     * RGBA channels in 0..1, opaque white by default; getMaskColor returns this array itself, so
     * callers read and write the live values.
     */
    private float[] mMaskColor = new float[]{1,1,1,1};

    /**
     * Only ever set to true in this class, by setMaskColor and its RGB helper; setAlpha alone
     * leaves it unchanged.
     */
    private boolean mHasColorOrAlphaMask = false;

    private int mType=NORMAL;

    /**
     * History of eight-float snapshots from cache(). The main constructor seeds it with the
     * starting position, while a parcel-built instance gets a fresh proxy with nothing recorded.
     */
    private final transient RedoUndoProxy<float[]> mRedoUndoProxy = new RedoUndoProxy<>(true,null);

    @Override
    public void setFreedomRender(FrameRenderer freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * baseTextureDimensions must hold at least eight floats, read as x,y pairs straight into
     * vertex slots 0 to 3 in order; texture slots get (0,1),(0,0),(1,1),(1,0) to match. save()
     * comes last because cache() reads mMiArrayPair, which is still null until it is built.
     */
    public StickerEvent(FrameRenderer freedomRender,int type,int bmpId, float[] baseTextureDimensions) {
        mFreedomRender = freedomRender;
        mType=type;

        List<PointWapper> verList = new ArrayList<>();
        verList.add( new PointWapper(new PointF(baseTextureDimensions[0],baseTextureDimensions[1])));
        verList.add( new PointWapper(new PointF(baseTextureDimensions[2],baseTextureDimensions[3])));
        verList.add( new PointWapper(new PointF(baseTextureDimensions[4],baseTextureDimensions[5])));
        verList.add( new PointWapper(new PointF(baseTextureDimensions[6],baseTextureDimensions[7])));

        List<PointWapper> textureList = new ArrayList<>();
        textureList.add( new PointWapper(new PointF(0,1)));
        textureList.add( new PointWapper(new PointF(0,0)));
        textureList.add( new PointWapper(new PointF(1,1)));
        textureList.add( new PointWapper(new PointF(1,0)));

        mBmpId = bmpId;

        mMiArrayPair = new MiArrayPair(verList,textureList);

        save();
    }

    /**
     * Field initializers run before every constructor body, so the timer also exists in
     * parcel-built copies even though it is declared here.
     */
    private FrameTimer timer=new FrameTimer("frameh st");

    @Override
    public void glDuel(DoubleBufferedTextures buffers) {
        timer.logStep("sticker start");

        // Loads the texture for the current mode if it is missing; when loading fails, the null or
        // -1 checks below make this pass return early.
        glLoadTexture();
        timer.logStep("sticker load texture");

        if(isGuide()){
            timer.logStep("sticker guide start");

            // Returns before touching the buffers, so nothing is drawn this pass while the guide
            // image is not loaded.
            if(mGuideTexture==null || mGuideTexture.getTextureId()==-1){
                return;
            }
            // Guide pass: after drawWith, the preview frame is drawn into the target, then the
            // slim pass draws the guide texture over the quad. The vertex count is the vertex
            // array length / 2, two floats per vertex, so four corners give 4.
            buffers.drawWith(getFreedomRender().getDrawer());
            timer.logStep("sticker prepare preview");
            getFreedomRender().getDrawer().draw(buffers.getTarget().getFrameBufferId(),getFreedomRender().getPreviewFrame().getSource(),0.5f,buffers.getTarget().getViewPort(),
                    MyGl.toFloatBuffer(MyGl.VERTICES),MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
            getFreedomRender().getSlimPass().draw(buffers.getTarget().getFrameBufferId(),buffers.getSource(),mGuideTexture.getTextureId(),0.5f,buffers.getTarget().getViewPort(),
                    mMiArrayPair.getVertexArray(),mMiArrayPair.getTextureArray(),mMiArrayPair.getVertexArray().length/2);
            buffers.reset();
            getFreedomRender().getPreviewFrame().reset();
            timer.logStep("sticker guide end");
        }else{
            timer.logStep("sticker start");
            buffers.drawWith(getFreedomRender().getDrawer());
            timer.logStep("sticker prepare previewframe");

            // Unlike the guide branch, this return comes after drawWith, so the buffers are
            // already prepared when the sticker texture is missing.
            if(mTexture==null || mTexture.getTextureId()==-1){
                return;

            }

            // Each effect type takes its own pass from the renderer; NORMAL and any unknown value
            // fall through to the sharpen pass.
            BaseFilter useFilter;

            if(mType==TATTOO_BLACK){
                useFilter= getFreedomRender().getMaskPass();
            }else if(mType==TATTOO_COLOUR){
                useFilter = getFreedomRender().getColorPass();
            }
            else if (mType == MUSCLE) {
                 useFilter = getFreedomRender().getLutPass();
            }
            else if(mType==TATTOO_3){
                useFilter = getFreedomRender().getMosaicPass();
            }
            else if (mType == SCREEN) {
                useFilter = getFreedomRender().getBeautyPass();
            }
            else if(mType==HAIR){
                useFilter= getFreedomRender().getSmoothPass();
            }

            else{
                useFilter = getFreedomRender().getSharpenPass();
            }

            // Masked filters also get the blur chain's source, which is refreshed by updateBlur
            // with the target texture first. They also get the corners as separate points in slot
            // order 0, 2, 1, 3, the same order cache() and update() use.
            if (useFilter instanceof MaskedQuadFilter) {
                getFreedomRender().updateBlur(0.01f, buffers.getTarget().getTextureId());
                List<float[]> list = new ArrayList<>();
                List<PointWapper> todList = mMiArrayPair.getVertexList();
                list.add(new float[]{todList.get(0).getPoint().x, todList.get(0).getPoint().y});
                list.add(new float[]{todList.get(2).getPoint().x, todList.get(2).getPoint().y});
                list.add(new float[]{todList.get(1).getPoint().x, todList.get(1).getPoint().y});
                list.add(new float[]{todList.get(3).getPoint().x, todList.get(3).getPoint().y});

                ((MaskedQuadFilter) useFilter).drawSticker(buffers.getTarget().getFrameBufferId(), buffers.getSource(),
                        getFreedomRender().getBlurChain().getSource(), mTexture.getTextureId(), this, getFreedomRender().getMainFrame().getTarget().getViewPort(),
                        mMiArrayPair.getVertexArray(), mMiArrayPair.getTextureArray(), mMiArrayPair.getVertexArray().length / 2, list);
            } else {
                useFilter.draw(buffers.getTarget().getFrameBufferId(), buffers.getSource(), mTexture.getTextureId(), this, getFreedomRender().getMainFrame().getTarget().getViewPort(),
                        mMiArrayPair.getVertexArray(), mMiArrayPair.getTextureArray(), mMiArrayPair.getVertexArray().length / 2);
            }

            timer.logStep("sticker draw");

            buffers.reset();
        }
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    private MiArrayPair mMiArrayPair;
    /**
     * Flattens the four vertex points into x,y pairs in slot order 0, 2, 1, 3: corners A, B, C, D
     * give {Ax,Ay,Cx,Cy,Bx,By,Dx,Dy}. It synchronizes with restore and update, so a snapshot never
     * mixes old and new corners.
     */
    public synchronized float[] cache(){
        float[] cache=new float[8];

        List<PointWapper> list= mMiArrayPair.getVertexList();
        
        PointF leftFlipTop=list.get(0).getPoint();
        PointF rightFlipTop=list.get(1).getPoint();
        PointF rightFlipBottom=list.get(2).getPoint();
        PointF leftFlipBottom=list.get(3).getPoint();

        cache[0]=leftFlipTop.x;
        cache[1]=leftFlipTop.y;
        cache[2]=rightFlipBottom.x;
        cache[3]=rightFlipBottom.y;
        cache[4]=rightFlipTop.x;
        cache[5]=rightFlipTop.y;
        cache[6]=leftFlipBottom.x;
        cache[7]=leftFlipBottom.y;

        return cache;
    }

    /**
     * Inverse of cache(): writes the pairs back in the same 0, 2, 1, 3 order, so restore(cache())
     * leaves the quad unchanged; the array needs at least eight floats. It rebuilds the flattened
     * vertex array and requests a render, but records nothing in history.
     */
    public synchronized void restore(float[] cache){
        List<PointWapper> vertexList= mMiArrayPair.getVertexList();

        PointF leftFlipTop=vertexList.get(0).getPoint();
        PointF rightFlipTop=vertexList.get(1).getPoint();
        PointF rightFlipBottom=vertexList.get(2).getPoint();
        PointF leftFlipBottom=vertexList.get(3).getPoint();

        leftFlipTop.set(cache[0],cache[1]);
        rightFlipBottom.set(cache[2],cache[3]);
        rightFlipTop.set(cache[4],cache[5]);
        leftFlipBottom.set(cache[6],cache[7]);
        
        mMiArrayPair.updateVertexArray();
        getFreedomRender().requestRender();
    }

    /**
     * Bitmap id loaded in guide mode when mGuideBmp is null; it is parceled, while the guide flag
     * is not.
     */
    private int mGuideId;

    public int getGuideId() {
        return mGuideId;
    }

    public void setGuideId(int guideId) {
        mGuideId = guideId;
    }

    /**
     * The flag flips at once, but the texture load is posted to the renderer. Until that task or
     * the next glDuel loads it, the guide branch returns without drawing.
     */
    public void setGuide(boolean guide) {

        isGuide = guide;

        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                glLoadTexture();
            }
        });
    }

    public boolean isGuide() {
        return isGuide;
    }

    /**
     * 加载纹理
     */
    public void glLoadTexture() {

        // Each branch loads only when its texture is null or has id -1, so repeated calls from
        // glDuel and setGuide do nothing once loaded. A null bitmap leaves the texture unset, and
        // the load is retried on the next call.
        if (isGuide) {
            if(mGuideTexture==null || mGuideTexture.getTextureId()==-1){
                // A bitmap held in mGuideBmp takes precedence over loading by id and is dropped
                // once uploaded.
                Bitmap bitmap = mGuideBmp == null ? getFreedomRender().getEngine().loadBitmap(mGuideId) : mGuideBmp;
                if(bitmap!=null){
                    BitmapFrameTexture texture = BitmapFrameTexture.newInstance(bitmap,getFreedomRender().getDrawer(),false,false);
                    mGuideTexture = texture;
                    texture.glInit();
                    mGuideBmp = null;
                }
            }
        } else {
            if(mGuideTexture!=null && mGuideTexture.getTextureId()==-1){
                mGuideBmp = null;
                mGuideTexture.glRelease();
            }

            if(mTexture==null || mTexture.getTextureId()==-1) {
                Bitmap bitmap = getFreedomRender().getEngine().loadBitmap(mBmpId);
                if (bitmap != null) {
                    BitmapFrameTexture texture = BitmapFrameTexture.newInstance(bitmap, getFreedomRender().getDrawer(), false, false);
                    mTexture = texture;
                    texture.glInit();
                }
            }
        }
    }


    /**
     * Releases textures that hold an id other than -1 but keeps the references; glLoadTexture
     * rebuilds them only if getTextureId then reports -1.
     */
    public void glRelease() {
        mGuideBmp=null;
        if(mTexture!=null && mTexture.getTextureId()!=-1){
            mTexture.glRelease();
        }

        if(mGuideTexture!=null && mGuideTexture.getTextureId()!=-1){
            mGuideTexture.glRelease();
        }
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    /**
     * The interface's no-argument restore does nothing here; undo and redo go through
     * restore(float[]) instead.
     */
    @Override
    public void restore() {

    }

    /**
     * Id of the sticker bitmap; replace changes it, and glLoadTexture reads it whenever mTexture
     * has to be rebuilt.
     */
    private int mBmpId;

    /**
     * The id changes at once, but the old texture is captured here and released inside the posted
     * task, so a glDuel that runs first still draws the old texture. Nulling mTexture in the task
     * forces glLoadTexture to load newId.
     */
    public synchronized void replace(final int newId){
        final Texture oldTexture =mTexture;
        mBmpId = newId;

        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                mTexture = null;
                if(oldTexture!=null){
                    oldTexture.glRelease();
                }
                glLoadTexture();
            }
        });
    }

    /**
     * Swaps the texture coordinates of slots 0 and 1 and of slots 2 and 3, mirroring v:
     * (0,1),(0,0),(1,1),(1,0) becomes (0,0),(0,1),(1,0),(1,1), and a second call restores them.
     * Vertices and undo history are untouched, and no render is requested.
     */
    public void flip(){
        List<PointWapper> vertexList= mMiArrayPair.getTextureList();

        PointF leftFlipTop=vertexList.get(0).getPoint();
        float tempX = leftFlipTop.x;
        float tempY = leftFlipTop.y;

        PointF rightFlipTop=vertexList.get(1).getPoint();
        leftFlipTop.set(rightFlipTop.x,rightFlipTop.y);
        rightFlipTop.set(tempX,tempY);

        PointF leftFlipBottom=vertexList.get(2).getPoint();
        PointF rightFlipBottom=vertexList.get(3).getPoint();

        tempX = leftFlipBottom.x;
        tempY = leftFlipBottom.y;


        leftFlipBottom.set(rightFlipBottom.x,rightFlipBottom.y);
        rightFlipBottom.set(tempX,tempY);

        mMiArrayPair.updateTextureArray();
    }
    
    /**
     * Callers call this after a change they want undoable, because update, restore and scale do
     * not record on their own.
     */
    public void save(){
        float[] cache = cache();

        mRedoUndoProxy.record(cache);
    }

    /**
     * dimensions holds eight pixel values in slot order 0, 2, 1, 3. Each x is divided by
     * maskBmpWidth and each y becomes 1 - y / baseBmpHeight, putting the origin at bottom-left
     * before the renderer transform maps it. For example, (250, 200) with width 1000 and height
     * 800 becomes (0.25, 0.75). A zero width or height yields infinite or NaN floats rather than
     * an exception.
     */
    public synchronized void update(float[] dimensions,float maskBmpWidth,float baseBmpHeight){
        //这里有坐标转换。
        //原点放到左下角
        List<PointWapper> vertexList= mMiArrayPair.getVertexList();

        PointF leftFlipTop=vertexList.get(0).getPoint();
        float[] left_top = getFreedomRender().getTransform().map(new float[]{dimensions[0] / maskBmpWidth, 1.0f - dimensions[1] / baseBmpHeight});
        leftFlipTop.set(left_top[0],left_top[1]);

        PointF rightFlipBottom=vertexList.get(2).getPoint();
        float[] right_bottom = getFreedomRender().getTransform().map(new float[]{dimensions[2] / maskBmpWidth, 1.0f - dimensions[3] / baseBmpHeight});
        rightFlipBottom.set(right_bottom[0],right_bottom[1]);

        PointF rightFlipTop=vertexList.get(1).getPoint();
        float[] right_top = getFreedomRender().getTransform().map(new float[]{dimensions[4] / maskBmpWidth, 1.0f - dimensions[5] / baseBmpHeight});
        rightFlipTop.set(right_top[0],right_top[1]);

        PointF leftFlipBottom=vertexList.get(3).getPoint();
        float[] left_bottom = getFreedomRender().getTransform().map(new float[]{dimensions[6] / maskBmpWidth, 1.0f - dimensions[7] / baseBmpHeight});
        leftFlipBottom.set(left_bottom[0],left_bottom[1]);

        mMiArrayPair.updateVertexArray();
        getFreedomRender().requestRender();

    }


    /**
     * Splits an ARGB int into 0..1 floats: 0x80FF0000 gives red 1, green 0, blue 0 and alpha
     * 128/255, about 0.502.
     */
    public void setMaskColor(int maskColor){
        setMaskColorWithoutAlpha(maskColor);
        setAlpha(Color.alpha(maskColor) / 255.0f);
        setHasColorOrAlphaMask(true);
    }

    private void setMaskColorWithoutAlpha(int maskColor){
        mMaskColor[0]=(float) Color.red(maskColor) /255;
        mMaskColor[1]=(float)Color.green(maskColor) / 255;
        mMaskColor[2]=(float)Color.blue(maskColor) /255;

        setHasColorOrAlphaMask(true);
    }

    /**
     * Sets only the fourth channel, with no range check.
     */
    public void setAlpha(float alpha){
        mMaskColor[3] = alpha;
    }

    private void setHasColorOrAlphaMask(boolean hasColorOrAlphaMask){
        mHasColorOrAlphaMask = hasColorOrAlphaMask;
    }

    public float[] getMaskColor() {
        return mMaskColor;
    }

    public boolean isHasColorOrAlphaMask() {
        return mHasColorOrAlphaMask;
    }

    /**
     * Steps the history back, then reapplies the proxy's current snapshot; redo instead restores
     * whatever snapshot redo() returns.
     */
    public void undo() {
        mRedoUndoProxy.undo();
        restore(mRedoUndoProxy.getCurrent());
    }

    public void redo() {
        restore(mRedoUndoProxy.redo());
    }

    /**
     * Scaling is delegated to MiArrayPair and is not recorded for undo unless save follows.
     */
    public void scale(float value){
        mMiArrayPair.scale(value);
        getFreedomRender().requestRender();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor; the guide flag,
        // renderer, textures and history are not written.
        dest.writeInt(mBmpId);
        dest.writeInt(mGuideId);
        dest.writeParcelable(mMiArrayPair, flags);
        dest.writeFloatArray(mMaskColor);
        dest.writeByte(this.mHasColorOrAlphaMask ? (byte) 1 : (byte) 0);
        dest.writeInt(mType);
    }

    /**
     * Leaves mFreedomRender null, so setFreedomRender must run before glDuel, glLoadTexture or any
     * other method that calls getFreedomRender.
     */
    protected StickerEvent(Parcel in) {
        mBmpId = in.readInt();
        mGuideId = in.readInt();
        mMiArrayPair = in.readParcelable(MiArrayPair.class.getClassLoader());
        mMaskColor = in.createFloatArray();
        mHasColorOrAlphaMask = in.readByte() != 0;
        mType = in.readInt();
    }

    public static final Creator<StickerEvent> CREATOR = new Creator<StickerEvent>() {
        @Override
        public StickerEvent createFromParcel(Parcel source) {
            return new StickerEvent(source);
        }

        @Override
        public StickerEvent[] newArray(int size) {
            return new StickerEvent[size];
        }
    };

    @Override
    public GlQueneEvent newCopy() {
        // Copies by a round trip through a Parcel. Rewinding to position 0 before reading is
        // required, and recycle returns the parcel once it has been read. The copy starts with no
        // renderer, no textures, isGuide false and an empty undo history.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StickerEvent copy = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
