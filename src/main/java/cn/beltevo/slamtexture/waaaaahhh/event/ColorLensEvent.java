/*
 * Blends a bitmap texture over a movable mesh region of the frame on the GL thread, masked so that
 * it shows only inside eye outlines and only where the user has not erased it. The mask is built
 * in two layers: mNegativeFrame gets stroked Bezier outlines and filled triangle fans for each set
 * of eye points, and mEraserPathFrame starts as a copy of it, then has every rectangle of every
 * stored eraser path drawn over it. UI-thread methods change the path history and mesh points
 * right away and pass GL work to the renderer through postTask, and glDuel lazily creates any
 * missing GPU resources before it draws the blend. Undo and redo share one completion flag, so a
 * second request is refused until the GL task for the first one has run. Parcelling carries the
 * paths, texture id, mask colour, mesh and eye data, but not the renderer or any GPU object.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.beltevo.slamtexture.render.CurveMath;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.FrameTimer;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.BeardArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Every constructor builds the same history objects, so mProxies is always the live undo stack of
 * mPathProxyRedoUndoProxy and never a separate copy.
 */
public class ColorLensEvent implements GlQueneEvent, Parcelable {
    public static final int MUSCLE = 0X01;
    public static final int TATTO = 0X02;
    public static final int COLORBLEND = 0X03;
    /**
     * Each constructor sets mType to NORMALBLEND, and nothing else in this class reads or changes
     * it.
     */
    public static final int NORMALBLEND = 0X00;
    public static final String TAG = "ColorLensEvent";
    /**
     * This is the same Stack instance as the proxy's undo stack, so pushes, undos and clears made
     * through the proxy show up here, and parcelling and replay read it directly.
     */
    protected final Stack<PathProxy> mProxies;
    private final transient RedoUndoProxy<PathProxy> mPathProxyRedoUndoProxy;
    /**
     * Holds mesh-vertex snapshots made by cache() and pushed by save(); mRedos is cleared on each
     * save.
     */
    private final transient Stack<float[]> mStack;
    private final transient Stack<float[]> mRedos;
    /**
     * Snapshot of the undo stack taken by saveStatus() and written back by restoreStatus().
     */
    private Stack<PathProxy> saveStatusStack;
    private transient FrameRenderer mFreedomRender;
    private float[] stickerVertex;
    private float[] defaultUpdateArray;
    private BeardArrayPair mBeardArrayPair;
    private int mGuideId;
    private int mType;
    private int mBmpId;
    private transient boolean isGuide = false;
    /**
     * RGBA, each channel from 0 to 1; glDuel passes only the alpha to the blend.
     */
    private float[] mMaskColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    private boolean mHasColorOrAlphaMask = false;
    private float[] mEyesFloats;
    /**
     * Each entry holds 24 floats, twelve x,y points: the first six describe the left eye and the
     * last six the right eye, converted to NDC in place by the first constructor.
     */
    private List<float[]> mEyesFloatList = new ArrayList<>();
    /**
     * Filled by getTriangleFanFloats: slot 0 is the fan centre, then the upper arc, then the lower
     * arc back to the start point, so the array can be drawn directly as a triangle fan.
     */
    private float[] mLeftEyesFloats;
    private float[] mRightEyesFloats;
    /**
     * Eye-shape mask drawn once when it is created; it is the base that mEraserPathFrame is
     * rebuilt from.
     */
    private FrameTexture mNegativeFrame;
    /**
     * The mask actually sampled by the blend: a copy of mNegativeFrame with the eraser path
     * rectangles drawn onto it.
     */
    private FrameTexture mEraserPathFrame;
    private transient Bitmap mGuideBmp;
    private transient Texture mGuideTexture;
    private transient Texture mTexture;
    private FrameTimer timer;
    /**
     * False while a posted undo, redo or mask rebuild is still pending; undo() and redo() return
     * null instead of starting while it is false.
     */
    private boolean mPathProxyRedoUndoProxyComplete = true;
    private boolean isFirstUpdate = true;

    /**
     * If the eye list is null, empty, or has any entry that is not exactly 24 floats, the
     * constructor logs and returns early, leaving mBmpId at 0 and posting no texture load.
     */
    public ColorLensEvent(FrameRenderer renderer, List<float[]> eyesFloatArrays, int bmpId, int width, int height, float[] points) {
        timer = new FrameTimer("frameh st");
        mType = NORMALBLEND;
        mPathProxyRedoUndoProxy = new RedoUndoProxy<>(false, null);
        mProxies = mPathProxyRedoUndoProxy.getUndoStack();
        saveStatusStack = new Stack<>();
        mStack = new Stack<>();
        mRedos = new Stack<>();
        mFreedomRender = renderer;
        mBeardArrayPair = new BeardArrayPair(points, width, height);
        if (eyesFloatArrays == null || eyesFloatArrays.size() == 0) {
            Log.e(TAG, "---log---eyesFloats wrong !>");
            return;
        } else {
            for (int i = 0; i < eyesFloatArrays.size(); i++) {
                if (eyesFloatArrays.get(i) == null || eyesFloatArrays.get(i).length != 24) {
                    Log.e(TAG, "---log---eyesFloats child wrong !>");
                    return;
                }
            }
        }
        // addAll copies references, so toNdc works on the caller's own arrays, and the return
        // value is not used.
        mEyesFloatList.clear();
        mEyesFloatList.addAll(eyesFloatArrays);
        for (int i = 0; i < mEyesFloatList.size(); i++) {
            FrameRenderer.toNdc(mEyesFloatList.get(i));
        }
        mBmpId = bmpId;
        // The texture and masks need a GL context, so their creation is queued on the renderer
        // thread rather than done here.
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
                glLoadColorLensTexture();
            }
        });

    }

    private FrameRenderer renderer() {
        return getFreedomRender();
    }

    /**
     * Inverse of restore(float[]): writes each mesh point as x,y into an array sized like the
     * normalized coords, giving a snapshot that save() can push.
     */
    private synchronized float[] cache() {
        float[] result = new float[getBeardArrayPair().getNormalizedCoords().length];
        List<BeardArrayPair.BeardPointWapper> mPoints = getBeardArrayPair().getPoints();
        for (int i = 0; i < mPoints.size(); i++) {
            result[i * 2] = mPoints.get(i).getPoint().x;
            result[i * 2 + 1] = mPoints.get(i).getPoint().y;
        }
        return result;
    }

    private BeardArrayPair getBeardArrayPair() {
        return mBeardArrayPair;
    }

    /**
     * Maps both screen points to image coordinates, scales each axis separately, and returns the
     * straight-line distance; swapping a and b does not change the result. Example: an image-space
     * difference of (3,4) with scale {1, 0.5} becomes (3,2), giving about 3.61.
     */
    private float getSmoothRadius(PointF a, PointF b, float[] scale) {
        final PointF realA = TransformHelper.toPointF(getFreedomRender().getTransform().toImageCoords(TransformHelper.toFloatArray(b)));
        final PointF realB = TransformHelper.toPointF(getFreedomRender().getTransform().toImageCoords(TransformHelper.toFloatArray(a)));
        float[] dstA = new float[]{realA.x * scale[0], realA.y * scale[1]};
        float[] dstB = new float[]{realB.x * scale[0], realB.y * scale[1]};
        return (float) Math.hypot(dstA[0] - dstB[0], dstA[1] - dstB[1]);
    }

    /**
     * Each line is passed as A=y2-y1, B=x1-x2, C=x2*y1-x1*y2, which satisfies Ax+By+C=0 at both
     * points. The upper control point of the left eye is where line p0-p1 meets line p2-p3, and
     * the lower one is where line p0-p5 meets line p3-p4; the right eye does the same with points
     * 6 to 11.
     */
    private void getTriangleFanFloats(float[] eyesFloats) {
        if (eyesFloats == null || eyesFloats.length != 24) return;
        /*获取四条直线， 大圆弧交点，小圆弧交点*/
        float[] leftEyesTopIntersection = CurveMath.lineIntersection(
                eyesFloats[3] - eyesFloats[1], eyesFloats[0] - eyesFloats[2], (eyesFloats[2] * eyesFloats[1] - eyesFloats[0] * eyesFloats[3]),
                eyesFloats[7] - eyesFloats[5], eyesFloats[4] - eyesFloats[6], (eyesFloats[6] * eyesFloats[5] - eyesFloats[4] * eyesFloats[7])
        );
        // The lower arc runs from p3 back to p0, so its control point comes from the lines that
        // end at those two corners on the lower side.
        float[] leftEyesBottomIntersection = CurveMath.lineIntersection(
                eyesFloats[11] - eyesFloats[1], eyesFloats[0] - eyesFloats[10], (eyesFloats[10] * eyesFloats[1] - eyesFloats[0] * eyesFloats[11]),
                eyesFloats[7] - eyesFloats[9], eyesFloats[8] - eyesFloats[6], (eyesFloats[6] * eyesFloats[9] - eyesFloats[8] * eyesFloats[7])
        );
        float[] rightEyesTopIntersection = CurveMath.lineIntersection(
                eyesFloats[15] - eyesFloats[13], eyesFloats[12] - eyesFloats[14], (eyesFloats[14] * eyesFloats[13] - eyesFloats[12] * eyesFloats[15]),
                eyesFloats[19] - eyesFloats[17], eyesFloats[16] - eyesFloats[18], (eyesFloats[18] * eyesFloats[17] - eyesFloats[16] * eyesFloats[19])
        );
        float[] rightEyesBottomIntersection = CurveMath.lineIntersection(
                eyesFloats[23] - eyesFloats[13], eyesFloats[12] - eyesFloats[22], (eyesFloats[22] * eyesFloats[13] - eyesFloats[12] * eyesFloats[23]),
                eyesFloats[19] - eyesFloats[21], eyesFloats[20] - eyesFloats[18], (eyesFloats[18] * eyesFloats[21] - eyesFloats[20] * eyesFloats[19])
        );
        /*获取三点贝塞尔曲线的上下圆弧,将弧分段计算。*/
        int leftTopDivider = (int) ((eyesFloats[6] - eyesFloats[0]) * getFreedomRender().getMainWidth() / 5);
        // Only this array's length is used. With divider n it is 2n+2, so the eye array gets 4n+4
        // floats, that is 2n+2 points: 1 centre, n+1 upper-arc points and n lower-arc points.
        // Example: an x span of 0.1 with mainWidth 1000 gives n=20 and 84 floats. The divider must
        // be at least 1, meaning p3 lies to the right of p0.
        float[] leftTop = new float[(leftTopDivider - 1) * 2 + 4];
        mLeftEyesFloats = new float[leftTop.length * 2];
        // The centre x is halfway between p0 and p3, and the centre y is halfway between p2 and
        // p5, which puts the fan hub inside the eye.
        mLeftEyesFloats[0] = eyesFloats[0] + (eyesFloats[6] - eyesFloats[0]) / 2;
        mLeftEyesFloats[1] = eyesFloats[5] + (eyesFloats[11] - eyesFloats[5]) / 2;
        // Points sit at t = i/n from p0 to p3 and fill slots 1 to n+1.
        for (int i = 0; i <= leftTopDivider; i++) {
            float[] p = CurveMath.quadraticBezierPoint(eyesFloats[0], eyesFloats[1], eyesFloats[6], eyesFloats[7], leftEyesTopIntersection[0], leftEyesTopIntersection[1], (float) i / (float) (leftTopDivider));
            mLeftEyesFloats[(i) * 2 + 2] = p[0];
            mLeftEyesFloats[(i) * 2 + 1 + 2] = p[1];
        }
        // This starts at i=1 because t=0 would repeat p3, which is already the last upper point.
        // The lower points fill slots n+2 to 2n+1, and t=1 lands back on p0 to close the outline.
        for (int i = 1; i <= leftTopDivider; i++) {
            float[] p = CurveMath.quadraticBezierPoint(eyesFloats[6], eyesFloats[7], eyesFloats[0], eyesFloats[1], leftEyesBottomIntersection[0], leftEyesBottomIntersection[1], (float) i / (float) (leftTopDivider));
            mLeftEyesFloats[(i + leftTopDivider) * 2 + 2] = p[0];
            mLeftEyesFloats[(i + leftTopDivider) * 2 + 1 + 2] = p[1];
        }
        /*获取右眼睛的图形数据*/
        int rightTopDivider = (int) ((eyesFloats[18] - eyesFloats[12]) * getFreedomRender().getMainWidth() / 5);
        float[] rightTop = new float[(rightTopDivider - 1) * 2 + 4];
        mRightEyesFloats = new float[rightTop.length * 2];
        mRightEyesFloats[0] = eyesFloats[12] + (eyesFloats[18] - eyesFloats[12]) / 2;
        mRightEyesFloats[1] = eyesFloats[17] + (eyesFloats[23] - eyesFloats[17]) / 2;
        for (int i = 0; i <= rightTopDivider; i++) {
            float[] p = CurveMath.quadraticBezierPoint(eyesFloats[12], eyesFloats[13], eyesFloats[18], eyesFloats[19], rightEyesTopIntersection[0], rightEyesTopIntersection[1], (float) i / (float) (rightTopDivider));
            mRightEyesFloats[(i) * 2 + 2] = p[0];
            mRightEyesFloats[(i) * 2 + 1 + 2] = p[1];
        }
        for (int i = 1; i <= rightTopDivider; i++) {
            float[] p = CurveMath.quadraticBezierPoint(eyesFloats[18], eyesFloats[19], eyesFloats[12], eyesFloats[13], rightEyesBottomIntersection[0], rightEyesBottomIntersection[1], (float) i / (float) (rightTopDivider));
            mRightEyesFloats[(i + rightTopDivider) * 2 + 2] = p[0];
            mRightEyesFloats[(i + rightTopDivider) * 2 + 1 + 2] = p[1];
        }
    }

    /**
     * Aspect correction keeps stroke widths even: for a 1000x500 transform, radius is {1, 0.5}.
     */
    private void glDrawNegativeFrame(FrameTexture dst, float[] mLeftEyesFloats, float[] mRightEyesFloats) {
        float w = getFreedomRender().getTransform().getWidth();
        float h = getFreedomRender().getTransform().getHeight();
        float[] radius = w > h ? new float[]{1, h / w} : new float[]{w / h, 1};
        PointF mPointFA = new PointF();
        PointF mPointFB = new PointF();
        // Converts a clone so the member arrays stay in NDC for the triangle fans drawn below.
        float[] a = FrameRenderer.toTexCoordsFlipped(mLeftEyesFloats.clone());
        // Starts at 1 to skip the fan centre and stops one short of the last point so that each
        // pass joins point i to point i+1, drawing the outline as 0.02-wide stroke rectangles.
        for (int i = 1; i < a.length / 2 - 1; i++) {
            mPointFA.set(a[i * 2], a[i * 2 + 1]);
            mPointFB.set(a[i * 2 + 2], a[i * 2 + 1 + 2]);
            PathProxy.PathRect temp = new PathProxy.PathRect(mPointFA, mPointFB, 0.02f, radius);
            getFreedomRender().getDrawProgram().drawStrokeRect(dst.getFrameBufferId(), dst.getViewPort(), temp.getScale(),
                    MyGl.toFloatBuffer(TransformHelper.toNdc(temp.getVertex())), 1f);
        }
        a = FrameRenderer.toTexCoordsFlipped(mRightEyesFloats.clone());
        for (int i = 1; i < a.length / 2 - 1; i++) {
            mPointFA.set(a[i * 2], a[i * 2 + 1]);
            mPointFB.set(a[i * 2 + 2], a[i * 2 + 1 + 2]);
            PathProxy.PathRect temp = new PathProxy.PathRect(mPointFA, mPointFB, 0.02f, radius);
            getFreedomRender().getDrawProgram().drawStrokeRect(dst.getFrameBufferId(), dst.getViewPort(), temp.getScale(),
                    MyGl.toFloatBuffer(TransformHelper.toNdc(temp.getVertex())), 1f);
        }
        // The fans fill each eye's interior from the centre in slot 0; vertex count is the float
        // count halved.
        getFreedomRender().getDrawProgram().drawTriangleFan(dst.getFrameBufferId(), dst.getViewPort(), MyGl.toFloatBuffer(mLeftEyesFloats.clone()), mLeftEyesFloats.length / 2);
        getFreedomRender().getDrawProgram().drawTriangleFan(dst.getFrameBufferId(), dst.getViewPort(), MyGl.toFloatBuffer(mRightEyesFloats.clone()), mRightEyesFloats.length / 2);
    }

    /**
     * Each resource is created only if it is missing or its id is -1, so glDuel can call this
     * every frame. If the engine returns no bitmap, mTexture stays null and glDuel passes -1 in
     * its place.
     */
    private void glLoadColorLensTexture() {
        if (mTexture == null || (mTexture != null && mTexture.getTextureId() == -1)) {
            Bitmap realTexBitmap = getFreedomRender().getEngine().loadBitmap(mBmpId);
            if (realTexBitmap != null) {
                mTexture = BitmapFrameTexture.newInstance(realTexBitmap, getFreedomRender().getDrawer(), false, false);
                mTexture.glInit();
            }

        }
        // Every eye set in the list is drawn into the same negative frame. The member eye arrays
        // are overwritten on each pass, so after the loop they hold the last set's geometry.
        if (mNegativeFrame == null || (mNegativeFrame != null && mNegativeFrame.getFrameBufferId() == -1)) {
            mNegativeFrame = FrameTexture.newInstance(mFreedomRender.getMainWidth(), mFreedomRender.getMainHeight());
            mNegativeFrame.glInit();
            if (mEyesFloatList != null) {
                for (int i = 0; i < mEyesFloatList.size(); i++) {
                    getTriangleFanFloats(mEyesFloatList.get(i));
                    glDrawNegativeFrame(mNegativeFrame, mLeftEyesFloats, mRightEyesFloats);
                }
            }
        }
        // This must come after the negative frame exists, because the reset copies that frame.
        if (mEraserPathFrame == null || (mEraserPathFrame != null && mEraserPathFrame.getFrameBufferId() == -1)) {
            glResetEraserPathFrame();
        }
    }

    /**
     * Rebuilds the eraser mask from scratch: release the old frame, copy the eye mask over the
     * full viewport, then replay the rectangles of every path still on the undo stack.
     */
    private void glResetEraserPathFrame() {
        if (mEraserPathFrame != null) {
            mEraserPathFrame.glRelease();
        }
        mEraserPathFrame = FrameTexture.newInstance(mFreedomRender.getMainWidth(), mFreedomRender.getMainHeight());
        mEraserPathFrame.glInit();
        float[] vertices = MyGl.VERTICES;
        float[] texCoords = MyGl.TEXTURE_COORDS;
        getFreedomRender().getFilterParams().drawTexture(mEraserPathFrame.getFrameBufferId(),
                mNegativeFrame.getTextureId(), texCoords, vertices, mEraserPathFrame.getViewPort());
        if (mProxies != null && mProxies.size() > 0) {
            // Iterating over a copy keeps the loop stable if the stack is pushed or popped from
            // another thread during the replay.
            for (PathProxy path : new ArrayList<>(mProxies)) {
                for (PathProxy.PathRect rect : path.getRects()) {
                    renderer().getDrawProgram().drawEraserRect(mEraserPathFrame.getFrameBufferId(),
                            mEraserPathFrame.getViewPort(),
                            MyGl.toFloatBuffer(TransformHelper.toNdc(rect.getVertex())),
                            rect.getScale(), path.getStrokeWidth());
                }
            }
        }
        // Reopens undo/redo once the mask matches the undo stack again.
        mPathProxyRedoUndoProxyComplete = true;
    }

    /**
     * Writes a cache() snapshot back into the mesh points. fon must hold at least two floats per
     * point; then the normalized coords are recomputed and a redraw is requested.
     */
    private synchronized void restore(float[] fon) {
        List<BeardArrayPair.BeardPointWapper> mPoints = mBeardArrayPair.getPoints();
        for (int i = 0; i < mPoints.size(); i++) {
            mPoints.get(i).getPoint().set(fon[i * 2], fon[i * 2 + 1]);
        }
        mBeardArrayPair.refreshNormalizedCoords();
        getFreedomRender().requestRender();
    }

    /**
     * The rectangle is computed now with the current transform and added to the current path's
     * data, and only the GPU draw is deferred. The draw adds onto the existing mask, so no full
     * rebuild is needed.
     */
    public void addPoint(final PointF start, final PointF end) {
        final PathProxy path = getCurrentPath();
        final PathProxy.PathRect rect = path.addRect(start, end, renderer().getTransform());
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                renderer().getDrawProgram().drawEraserRect(mEraserPathFrame.getFrameBufferId(),
                        mEraserPathFrame.getViewPort(),
                        MyGl.toFloatBuffer(TransformHelper.toNdc(rect.getVertex())),
                        rect.getScale(), path.getStrokeWidth());
            }
        });
    }

    public void flip() {
        mBeardArrayPair.flipHorizontal();
    }

    public PathProxy getCurrentPath() {
        return mPathProxyRedoUndoProxy.getCurrent();
    }

    @Override
    public FrameRenderer getFreedomRender() {
        return mFreedomRender;
    }

    public int getGuideId() {
        return mGuideId;
    }

    public float[] getLTRBArray() {
        return getBeardArrayPair().getCorners();
    }

    public float[] getMaskColor() {
        return mMaskColor;
    }

    @Override
    public RedoUndoAnnouncer getRedoUndoAnnouncer() {
        return mPathProxyRedoUndoProxy;
    }

    /**
     * Order matters here: make sure the texture and masks exist, draw the input with the drawer,
     * then blend the lens texture into the output through the eraser mask, using the mesh vertices
     * and texture coords and the mask alpha as strength.
     */
    @Override
    public void glDuel(DoubleBufferedTextures bufferedTextures) {
        glLoadColorLensTexture();
        bufferedTextures.drawWith(getFreedomRender().getDrawer());
        getFreedomRender().getDrawProgram().drawBlendTexture(
                bufferedTextures.getInputTexture().getFrameBufferId(),
                bufferedTextures.getOutputTextureId(),                  //output frame
                mTexture  == null ? -1:mTexture.getTextureId(),     //  texture
                mEraserPathFrame.getTextureId(),                        //   mask
                getFreedomRender().getMainFrame().getInputTexture().getViewPort(),    //viewport
                MyGl.toFloatBuffer(mBeardArrayPair.getNormalizedCoords()),
                MyGl.toFloatBuffer(mBeardArrayPair.getTexCoords()),
                mBeardArrayPair.getNormalizedCoords().length / 2,
                mMaskColor[3]
        );

        timer.logStep("sticker draw");
        bufferedTextures.reset();
    }

    /**
     * Only GPU objects whose id is not -1 are released; the Java references are kept.
     */
    public void glRelease() {
        mGuideBmp = null;
        if (mTexture != null && mTexture.getTextureId() != -1) {
            mTexture.glRelease();
        }
        if (mNegativeFrame != null && mNegativeFrame.getTextureId() != -1) {
            mNegativeFrame.glRelease();
        }
        if (mEraserPathFrame != null && mEraserPathFrame.getTextureId() != -1) {
            mEraserPathFrame.glRelease();
        }
        if (mGuideTexture != null && mGuideTexture.getTextureId() != -1) {
            mGuideTexture.glRelease();
        }
    }

    public boolean isGuide() {
        return isGuide;
    }

    public boolean isHasColorOrAlphaMask() {
        return mHasColorOrAlphaMask;
    }

    /**
     * The copy gets fresh copies of the paths only; it has no renderer, mesh, texture id or eye
     * data.
     */
    @Override
    public GlQueneEvent newCopy() {
        return new ColorLensEvent(mProxies);
    }

    /**
     * The path is built with the current transform before it enters the history.
     */
    public void newPath(float size, PointF startPoint, List<PointF> points) {
        PathProxy path = new PathProxy(2, startPoint, points, size, mFreedomRender.getTransform());
        mPathProxyRedoUndoProxy.push(path);
    }

    /**
     * Redo can only add erased areas, so the task draws just the redone path's rectangles onto the
     * current mask instead of rebuilding it, then reopens the gate.
     */
    public PathProxy redo() {
        if (!mPathProxyRedoUndoProxyComplete)
            return null;
        mPathProxyRedoUndoProxyComplete = false;
        final PathProxy path = mPathProxyRedoUndoProxy.redo();
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                for (PathProxy.PathRect rect : path.getRects()) {
                    renderer().getDrawProgram().drawEraserRect(mEraserPathFrame.getFrameBufferId(), mEraserPathFrame.getViewPort(),
                            MyGl.toFloatBuffer(TransformHelper.toNdc(rect.getVertex())), rect.getScale(), path.getStrokeWidth());
                }
                mPathProxyRedoUndoProxyComplete = true;
            }
        });
        return path;
    }

    /**
     * Clearing mTexture makes the next glLoadColorLensTexture call load the new bitmap; the old
     * texture is released on the GL thread, because GPU objects can only be freed there.
     */
    public synchronized void replace(int bmpId, int width, int height) {
        final Texture oldTexture = mTexture;
        mTexture = null;
        mBmpId = bmpId;
        mBeardArrayPair.resize(width, height);
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                if (oldTexture != null) {
                    oldTexture.glRelease();
                }
                glLoadColorLensTexture();
            }
        });
    }

    /**
     * Rebuilds the history from the saveStatus() snapshot: the redo stack is emptied and each
     * saved path is pushed back in order. The mask is then fully rebuilt to match.
     */
    public void restoreStatus() {
        if (saveStatusStack != null) {
            mPathProxyRedoUndoProxy.getUndoStack().clear();
            mPathProxyRedoUndoProxy.getRedoStack().clear();
            for (PathProxy path : saveStatusStack) {
                mPathProxyRedoUndoProxy.push(path);
            }
            mFreedomRender.postTask(new Runnable() {
                @Override
                public void run() {
                    glResetEraserPathFrame();
                }
            });
        }
    }

    /**
     * Pushes a mesh snapshot and drops any redo snapshots, since they no longer follow from the
     * new state.
     */
    public void save() {
        mRedos.clear();
        float[] vertex = cache();
        mStack.push(vertex);
    }

    /**
     * Copies references to the current undo-stack paths, not copies of the paths themselves.
     */
    public void saveStatus() {
        saveStatusStack.clear();
        saveStatusStack.addAll(mPathProxyRedoUndoProxy.getUndoStack());
    }

    /**
     * The y value is flipped before it is stored: y=0.25 is stored as 0.75.
     */
    public void set(int index, float x, float y) {
        mBeardArrayPair.getPoints().get(index).getPoint().set(x, 1 - y);
    }

    public void setAlpha(float alpha) {
        mMaskColor[3] = alpha;
    }

    @Override
    public void setFreedomRender(FrameRenderer renderer) {
        mFreedomRender = renderer;
    }

    /**
     * Only the flag changes; the posted task is empty, but posting it still needs a renderer to be
     * set.
     */
    public void setGuide(boolean guide) {
        isGuide = guide;
        getFreedomRender().postTask(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void setGuideId(int guideId) {
        mGuideId = guideId;
    }

    public void setHasColorOrAlphaMask(boolean hasColorOrAlphaMask) {
        mHasColorOrAlphaMask = hasColorOrAlphaMask;
    }

    /**
     * Example: 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255, about 0.502, and also
     * marks the event as having a mask.
     */
    public void setMaskColor(int maskColor) {
        setMaskColorWithoutAlpha(maskColor);
        setAlpha((float) Color.alpha(maskColor) / 255.0f);
        setHasColorOrAlphaMask(true);
    }

    public void setMaskColorWithoutAlpha(int maskColor) {
        mMaskColor[0] = (float) Color.red(maskColor) / 255.0f;
        mMaskColor[1] = (float) Color.green(maskColor) / 255.0f;
        mMaskColor[2] = (float) Color.blue(maskColor) / 255.0f;
        setHasColorOrAlphaMask(true);
    }

    /**
     * Moves the mesh from screen-space corners. The first call also keeps a copy of fon and pushes
     * the initial snapshot, so save() always has a starting state.
     */
    public synchronized void sketch(float[] fon) {
        mBeardArrayPair.updateFromCorners(getFreedomRender().getTransform().toImageCoords(fon));
        getFreedomRender().requestRender();
        if (isFirstUpdate) {
            isFirstUpdate = false;
            defaultUpdateArray = fon.clone();
            save();
        }
    }

    /**
     * Undo can't restore erased pixels incrementally, so the GL task rebuilds the whole mask from
     * the eye frame plus the remaining paths; the gate stays closed until that rebuild finishes.
     */
    public PathProxy undo() {
        if (!mPathProxyRedoUndoProxyComplete)
            return null;
        mPathProxyRedoUndoProxyComplete = false;
        PathProxy result = mPathProxyRedoUndoProxy.undo();
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
                glResetEraserPathFrame();
            }
        });
        return result;
    }

    public void update(int... index) {
        mBeardArrayPair.movePoints(index);
        getFreedomRender().requestRender();
    }

    /**
     * The update is ignored unless a mesh already exists and both dimensions are positive;
     * otherwise the old mesh is kept.
     */
    public void updateBeardArrayPair(float width, float height, float[] newRatioVertex) {
        if (mBeardArrayPair != null && width > 0 && height > 0) {
            mBeardArrayPair = new BeardArrayPair(newRatioVertex, width, height);
        }
    }

    /**
     * The caller's index is shifted by 3 in the mesh point list, and the point's local coordinates
     * are recomputed against the y-flipped corners.
     */
    public synchronized void updatePoint(int index, float x, float y) {
        BeardArrayPair.BeardPointWapper wa = getBeardArrayPair().getPoints().get(index + 3);
        wa.getPoint().set(x, y);
        wa.updateLocalPoint(MyGl.flipTexCoordsYStrict(getBeardArrayPair().getCorners()));
    }

    public void updateVertex() {
        mBeardArrayPair.refreshNormalizedCoords();
    }

    /**
     * No renderer or eye data is set here, so setFreedomRender must be called before any method
     * that posts GL work.
     */
    public ColorLensEvent(int bmpId, BeardArrayPair pair) {
        timer = new FrameTimer("frameh st");
        mType = NORMALBLEND;
        mPathProxyRedoUndoProxy = new RedoUndoProxy<>(false, null);
        mProxies = mPathProxyRedoUndoProxy.getUndoStack();
        saveStatusStack = new Stack<>();
        mStack = new Stack<>();
        mRedos = new Stack<>();
        mBmpId = bmpId;
        mBeardArrayPair = pair;
    }

    /**
     * Each path is copied with newCopy so the new event's history is separate from the source
     * list.
     */
    public ColorLensEvent(List<PathProxy> proxies) {
        timer = new FrameTimer("frameh st");
        mType = NORMALBLEND;
        mPathProxyRedoUndoProxy = new RedoUndoProxy<>(false, null);
        mProxies = mPathProxyRedoUndoProxy.getUndoStack();
        saveStatusStack = new Stack<>();
        mStack = new Stack<>();
        mRedos = new Stack<>();
        mPathProxyRedoUndoProxy.getUndoStack().clear();
        for (PathProxy pathProxy : proxies) {
            mPathProxyRedoUndoProxy.getUndoStack().add(pathProxy.newCopy());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly: paths, bitmap id, mask colour, mask
     * flag, mesh, eye list, then the left and right eye arrays.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ArrayList<PathProxy> proxies = new ArrayList<>();
        proxies.addAll(mProxies);
        dest.writeList(proxies);
        dest.writeInt(mBmpId);
        dest.writeFloatArray(mMaskColor);
        dest.writeByte(this.mHasColorOrAlphaMask ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mBeardArrayPair, flags);
        dest.writeList(this.mEyesFloatList);
        dest.writeFloatArray(this.mLeftEyesFloats);
        dest.writeFloatArray(this.mRightEyesFloats);
    }

    /**
     * Posts an empty task; no state changes.
     */
    @Override
    public void restore() {
        mFreedomRender.postTask(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. The renderer, textures and frames
     * are left unset, so glLoadColorLensTexture rebuilds the masks once a renderer is attached.
     */
    protected ColorLensEvent(Parcel in) {
        timer = new FrameTimer("frameh st");
        mType = NORMALBLEND;
        mPathProxyRedoUndoProxy = new RedoUndoProxy<>(false, null);
        mProxies = mPathProxyRedoUndoProxy.getUndoStack();
        saveStatusStack = new Stack<>();
        mStack = new Stack<>();
        mRedos = new Stack<>();
        this.mProxies.clear();
        in.readList(this.mProxies, PathProxy.class.getClassLoader());
        this.mBmpId = in.readInt();
        this.mMaskColor = in.createFloatArray();
        this.mHasColorOrAlphaMask = in.readByte() != 0;
        this.mBeardArrayPair = in.readParcelable(BeardArrayPair.class.getClassLoader());
        this.mEyesFloatList.clear();
        in.readList(this.mEyesFloatList, float[].class.getClassLoader());
        this.mLeftEyesFloats = in.createFloatArray();
        this.mRightEyesFloats = in.createFloatArray();
    }

    /**
     * Standard Android Parcelable factory; createFromParcel hands the parcel to the constructor
     * above.
     */
    public static final Parcelable.Creator<ColorLensEvent> CREATOR = new Parcelable.Creator<ColorLensEvent>() {
        @Override
        public ColorLensEvent createFromParcel(Parcel source) {
            return new ColorLensEvent(source);
        }

        @Override
        public ColorLensEvent[] newArray(int size) {
            return new ColorLensEvent[size];
        }
    };
}
