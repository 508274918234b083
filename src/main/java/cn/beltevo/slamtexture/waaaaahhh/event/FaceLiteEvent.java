/*
 * Keeps per-face mesh data keyed by face index, with face meshes drawn as plain vertex arrays and
 * smile meshes drawn with index buffers. On each glDuel it runs passes that alternate between two
 * frame textures the size of the main frame, starting from the main frame's input texture. The
 * last result is copied into the input texture's frame buffer. Setters convert positions to NDC
 * and flip texture coordinates before storing them. Undo and redo go to a RedoUndoProxy of
 * FaceLiteLevel values.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.FaceLiteVertexProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceLiteEvent implements GlQueneEvent, Parcelable {

    private transient FrameRenderer mFreedomRender;
    /**
     * One proxy per face index, matched by vertexIndex; smile entries also carry that index's
     * element array.
     */
    private List<FaceLiteVertexProxy> mSmileVertexList = new ArrayList<>();
    private List<FaceLiteVertexProxy> mFaceVertexList = new ArrayList<>();
    /**
     * Direct buffers built from mIndexDataList, one per face index. They are not parcelled, so
     * glDuel rebuilds them when the list is empty.
     */
    private transient List<IntBuffer> mIndexBufferList = new ArrayList<>();
    /**
     * Element arrays indexed by face index and parcelled. drawElements and the smile setters read
     * entry i for face i.
     */
    private List<int[]> mIndexDataList = new ArrayList<>();
    /**
     * glDuel walks face indices 0 to mFaceCount-1; faces at higher indices are never drawn.
     */
    private int mFaceCount;
    private final transient RedoUndoProxy<FaceLiteLevel> mRedoUndoProxy = new RedoUndoProxy<>(false, null);

    /**
     * Returns {input texture id, output frame buffer id} and moves the ping-pong state forward.
     * From 0 it reads the main input and writes One (state 1); from 1 it reads One and writes Two
     * (state 2); from 2 it reads Two and writes One (state 1). After two passes the state is 2, so
     * the closing call returns Two's texture, which holds the latest result.
     */
    private int[] getInputOutputFrameId() {
        if (frameTextureIndex == 0) {
            frameTextureIndex = 1;
            return new int[]{getFreedomRender().getMainFrame().getInputTexture().getTextureId(), mFrameTextureOne.getFrameBufferId()};
        } else if (frameTextureIndex == 1) {
            frameTextureIndex = 2;
            return new int[]{mFrameTextureOne.getTextureId(), mFrameTextureTwo.getFrameBufferId()};
        } else {
            frameTextureIndex = 1;
            return new int[]{mFrameTextureTwo.getTextureId(), mFrameTextureOne.getFrameBufferId()};
        }

    }

    /**
     * Created lazily in glDuel at the main frame's size.
     */
    private transient FrameTexture mFrameTextureOne;
    private transient FrameTexture mFrameTextureTwo;
    /**
     * Ping-pong state for getInputOutputFrameId; glDuel resets it to 0 after each frame.
     */
    private int frameTextureIndex;

    public FaceLiteEvent(FrameRenderer renderer) {
        mFreedomRender = renderer;
    }

    private void initIndexBufferData() {

        if (mIndexDataList == null) {
            return;
        }
        mIndexBufferList.clear();
        for (int i = 0; i < mIndexDataList.size(); i++) {

            // 4 bytes per int, in native byte order as GL expects.
            IntBuffer inda2 = ByteBuffer.allocateDirect(4 * mIndexDataList.get(i).length)
                    .order(ByteOrder.nativeOrder())
                    .asIntBuffer()
                    .put(mIndexDataList.get(i));
            // put leaves the position at the end, so it is reset for GL to read from the first
            // index.
            inda2.position(0);
            mIndexBufferList.add(inda2);
        }
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    public RedoUndoProxy<FaceLiteLevel> getRedoUndoProxy() {
        return mRedoUndoProxy;
    }

    @Override
    public void glDuel(DoubleBufferedTextures textures) {
        if (mFaceVertexList.size() == 0 && mSmileVertexList.size() == 0)
            return;

        // The buffer list starts empty after parcelling, so it is rebuilt here from the stored
        // arrays.
        if (mIndexBufferList.size() == 0)
            initIndexBufferData();

        // Recreated when it was never made or its frame buffer id is -1.
        if (mFrameTextureOne == null || mFrameTextureOne.getFrameBufferId() == -1) {
            mFrameTextureOne = FrameTexture.newInstance(mFreedomRender.getMainWidth(), mFreedomRender.getMainHeight());
            mFrameTextureOne.glInit();
        }
        if (mFrameTextureTwo == null || mFrameTextureTwo.getFrameBufferId() == -1) {
            mFrameTextureTwo = FrameTexture.newInstance(mFreedomRender.getMainWidth(), mFreedomRender.getMainHeight());
            mFrameTextureTwo.glInit();
        }
        for (int i = 0; i < mFaceCount; i++) {
            float[] faceVertex = null;
            float[] faceTexture = null;
            FloatBuffer fBuffer = null;
            FloatBuffer tBuffer = null;
            // If two proxies share a face index, the later one in the list wins.
            for (int j = 0; j < mFaceVertexList.size(); j++) {
                if (mFaceVertexList.get(j).vertexIndex == i) {
                    faceVertex = transTexturePoint(mFaceVertexList.get(j).vertices);
                    faceTexture = transTexturePoint(mFaceVertexList.get(j).textureCoords);
                    fBuffer = MyGl.toFloatBuffer(faceVertex);
                    tBuffer = MyGl.toFloatBuffer(faceTexture);
                }
            }

            float[] smileVertex = null;
            float[] smileTexture = null;
            FloatBuffer fBuffer2 = null;
            FloatBuffer tBuffer2 = null;
            for (int j = 0; j < mSmileVertexList.size(); j++) {
                if (mSmileVertexList.get(j).vertexIndex == i) {
                    smileVertex = transTexturePoint(mSmileVertexList.get(j).vertices);
                    smileTexture = transTexturePoint(mSmileVertexList.get(j).textureCoords);
                    fBuffer2 = MyGl.toFloatBuffer(smileVertex);
                    tBuffer2 = MyGl.toFloatBuffer(smileTexture);
                }
            }


            // Each pass reads the previous result and writes into the other frame texture
            if (fBuffer != null && fBuffer2 == null) {
                int[] last = getInputOutputFrameId();
                // Each vertex has two floats, so an array of 136 floats draws 68 vertices.
                getFreedomRender().getMeshDrawer().drawArrays(last[1], last[0], 1f, textures.getInputTexture().getViewPort(), fBuffer, tBuffer, faceVertex.length / 2);
            } else if (fBuffer == null && fBuffer2 != null) {
                int[] last = getInputOutputFrameId();
                // Needs mIndexDataList to have an entry for face index i.
                getFreedomRender().getMeshDrawer().drawElements(last[1], last[0], 1f, textures.getInputTexture().getViewPort(), fBuffer2, tBuffer2, mIndexDataList.get(i).length, mIndexBufferList.get(i));
            } else if (fBuffer != null && fBuffer2 != null) {
                int[] last = getInputOutputFrameId();
                // When both meshes exist, the face pass runs first and the smile pass reads its
                // result.
                getFreedomRender().getMeshDrawer().drawArrays(last[1], last[0], 1f, textures.getInputTexture().getViewPort(), fBuffer, tBuffer, faceVertex.length / 2);
                int[] last2 = getInputOutputFrameId();
                getFreedomRender().getMeshDrawer().drawElements(last2[1], last2[0], 1f, textures.getInputTexture().getViewPort(), fBuffer2, tBuffer2, mIndexDataList.get(i).length, mIndexBufferList.get(i));
            }
        }
        // This call returns, as its first element, the texture holding the last pass's result.
        // With no passes that is the main frame's input texture.
        int[] last = getInputOutputFrameId();
        getFreedomRender().getFilterParams()
                .draw(textures.getInputTexture().getFrameBufferId(), last[0],
                        MyGl.TEXTURE_COORDS, MyGl.VERTICES, textures.getInputTexture().getViewPort());
        // Makes the next frame start again from the main input texture.
        frameTextureIndex = 0;
    }


    /**
     * Returns the points unchanged.
     */
    private float[] transTexturePoint(float[] textureCoords) {
        return textureCoords;
    }

    /**
     * Releases only the two ping-pong textures; the mesh and index data are kept.
     */
    public void glRelease() {
        if (mFrameTextureOne != null)
            mFrameTextureOne.glRelease();
        if (mFrameTextureTwo != null)
            mFrameTextureTwo.glRelease();
    }

    @Override
    public GlQueneEvent newCopy() {
        // Only the renderer is carried over; meshes, index data and history start empty.
        return new FaceLiteEvent(mFreedomRender);
    }

    public void undoRedoRestore(FaceLiteLevel.MODE mode) {

    }

    @Override
    public void restore() {

    }

    public FaceLiteLevel redo() {
        return mRedoUndoProxy.redo();
    }

    public void setFaceCount(int mFaceCount) {
        this.mFaceCount = mFaceCount;
    }

    /**
     * Replaces the positions of the proxy for this face index, or appends a new proxy. The clone
     * keeps the caller's array apart from the stored one. A render is requested because positions
     * changed.
     */
    public void setFacePV(int index, float[] vertices) {
        for (int i = 0; i < mFaceVertexList.size(); i++) {
            if (mFaceVertexList.get(i).vertexIndex == index) {
                FaceLiteVertexProxy proxy = mFaceVertexList.get(i);
                proxy.vertices = FrameRenderer.toNdc(vertices.clone());
                mFaceVertexList.set(i, proxy);
                getFreedomRender().requestRender();
                return;
            }
        }
        FaceLiteVertexProxy proxy = new FaceLiteVertexProxy();
        proxy.vertexIndex = index;
        proxy.vertices = FrameRenderer.toNdc(vertices.clone());
        mFaceVertexList.add(proxy);
        getFreedomRender().requestRender();
    }

    /**
     * Stores flipped texture coordinates without requesting a render; they appear on the next
     * render, for example after setFacePV.
     */
    public void setFaceTV(int index, float[] texture) {
        for (int i = 0; i < mFaceVertexList.size(); i++) {
            if (mFaceVertexList.get(i).vertexIndex == index) {
                FaceLiteVertexProxy proxy = mFaceVertexList.get(i);
                proxy.textureCoords = FrameRenderer.flipY(texture.clone());
                mFaceVertexList.set(i, proxy);
                return;
            }
        }
        FaceLiteVertexProxy proxy = new FaceLiteVertexProxy();
        proxy.vertexIndex = index;
        proxy.textureCoords = FrameRenderer.flipY(texture.clone());
        mFaceVertexList.add(proxy);
    }

    @Override
    public void setFreedomRender(FrameRenderer frameRenderer) {
        mFreedomRender = frameRenderer;
    }


    /**
     * Null is ignored, and once index data is stored, later calls are ignored too. The list itself
     * is kept, not copied, and its buffers are built at once.
     */
    public void setIndexData(List<int[]> inda2) {
        if (inda2 == null)
            return;
        if (mIndexDataList.size() > 0)
            return;
        mIndexDataList = inda2;
        initIndexBufferData();
    }


    public void setSmilePV(int index, float[] vertices) {
        for (int i = 0; i < mSmileVertexList.size(); i++) {
            if (mSmileVertexList.get(i).vertexIndex == index) {
                FaceLiteVertexProxy proxy = mSmileVertexList.get(i);
                proxy.vertices = FrameRenderer.toNdc(vertices.clone());
                mSmileVertexList.set(i, proxy);
                getFreedomRender().requestRender();
                return;
            }
        }
        // A new smile proxy takes its element array from mIndexDataList, so setIndexData must
        // already have supplied an entry at this index.
        FaceLiteVertexProxy proxy = new FaceLiteVertexProxy();
        proxy.vertexIndex = index;
        proxy.faceIndices = mIndexDataList.get(index);
        proxy.vertices = FrameRenderer.toNdc(vertices.clone());
        mSmileVertexList.add(proxy);
        getFreedomRender().requestRender();
    }


    public void setSmileTV(int index, float[] texture) {
        for (int i = 0; i < mSmileVertexList.size(); i++) {
            if (mSmileVertexList.get(i).vertexIndex == index) {
                FaceLiteVertexProxy proxy = mSmileVertexList.get(i);
                proxy.textureCoords = FrameRenderer.flipY(texture.clone());
                mSmileVertexList.set(i, proxy);
                return;
            }
        }
        FaceLiteVertexProxy proxy = new FaceLiteVertexProxy();
        proxy.vertexIndex = index;
        proxy.faceIndices = mIndexDataList.get(index);
        proxy.textureCoords = FrameRenderer.flipY(texture.clone());
        mSmileVertexList.add(proxy);
    }

    public FaceLiteLevel undo() {
        return mRedoUndoProxy.undo();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is smile list, face list, index arrays, face count; the Parcel
        // constructor reads them back in that same order.
        dest.writeList(this.mSmileVertexList);
        dest.writeList(this.mFaceVertexList);
        dest.writeList(this.mIndexDataList);
        dest.writeInt(this.mFaceCount);
    }

    /**
     * The renderer stays null until setFreedomRender is called; index buffers are rebuilt by the
     * first glDuel.
     */
    protected FaceLiteEvent(Parcel in) {
        in.readList(this.mSmileVertexList, FaceLiteVertexProxy.class.getClassLoader());
        in.readList(this.mFaceVertexList, FaceLiteVertexProxy.class.getClassLoader());
        in.readList(this.mIndexDataList, int[].class.getClassLoader());
        this.mFaceCount = in.readInt();
    }

    public static final Parcelable.Creator<FaceLiteEvent> CREATOR = new Parcelable.Creator<FaceLiteEvent>() {
        @Override
        public FaceLiteEvent createFromParcel(Parcel source) {
            return new FaceLiteEvent(source);
        }

        @Override
        public FaceLiteEvent[] newArray(int size) {
            return new FaceLiteEvent[size];
        }
    };
}
