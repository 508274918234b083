package cn.beltevo.slamtexture.waaaaahhh.render.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Parcel;

import cn.beltevo.slamtexture.render.BitmapFileHelper;
import cn.beltevo.slamtexture.render.DoubleBufferedTextures;
import cn.beltevo.slamtexture.render.FilterProvider;
import cn.beltevo.slamtexture.render.FrameBitmapSource;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TextureRenderThread;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.AdjustToken;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.filter.AdjustFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.AlphaBlendFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.BaseFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.BlendFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.BlendProgram;
import cn.beltevo.slamtexture.waaaaahhh.filter.BlurChain;
import cn.beltevo.slamtexture.waaaaahhh.filter.BlurOverlayProgram;
import cn.beltevo.slamtexture.waaaaahhh.filter.ColorBlendProgram;
import cn.beltevo.slamtexture.waaaaahhh.filter.ColorFilter2;
import cn.beltevo.slamtexture.waaaaahhh.filter.ColorFilter3;
import cn.beltevo.slamtexture.waaaaahhh.filter.FilterMixFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.FragmentSource;
import cn.beltevo.slamtexture.waaaaahhh.filter.GlRenderer;
import cn.beltevo.slamtexture.waaaaahhh.filter.MaskBlendFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.MaskedQuadFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.NegativeBlendProgram;
import cn.beltevo.slamtexture.waaaaahhh.filter.PathBlendFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.PointScaleBlurFilter;
import cn.beltevo.slamtexture.waaaaahhh.filter.ShaderProgram;
import cn.beltevo.slamtexture.waaaaahhh.filter.TiltShiftFilter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editing engine: one photo and the ordered list of edit events drawn over it. Events change
 * their state on the UI thread and post their GL work (postTask); the render thread runs it in
 * updateFrame and, while dirty, redraws. The main frame's input holds the photo with every event
 * but the last drawn; the last (current) event draws on a copy of it in the preview frame, which
 * goes to the screen through the transform (rotation, crop, mirror) and the adjust sliders.
 */
public class FrameRenderer implements cn.beltevo.slamtexture.waaaaahhh.renderer.GlRenderer {
    private static final float[] NEUTRAL_ADJUST = {0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};

    private final FrameBitmapSource source;
    private final FilterProvider filterProvider;
    private final TransformHelper transform = new TransformHelper();
    private final BitmapFileHelper glResources = new BitmapFileHelper();
    private final List<GlQueneEvent> events = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private TextureRenderThread renderThread;

    private volatile boolean dirty = true;
    private volatile boolean baseDirty = true;
    private GlQueneEvent baseLast;
    private int baseCount = -1;
    private float[] adjustParams = NEUTRAL_ADJUST.clone();

    private volatile Bitmap pendingPhoto;
    private BitmapFrameTexture photoTexture;
    private float[] photoSize;
    private volatile Bitmap pendingOverlay;
    private int width, height;
    private int mainWidth, mainHeight;
    private int framesWidth = -1, framesHeight = -1;
    private boolean passesReady;

    private final DoubleBufferedTextures mainFrame = new DoubleBufferedTextures();
    private final DoubleBufferedTextures previewFrame = new DoubleBufferedTextures();
    private final DoubleBufferedTextures tempFrame = new DoubleBufferedTextures();
    private final DoubleBufferedTextures overlayFrame = new DoubleBufferedTextures();
    private final DoubleBufferedTextures beautyFrame = new DoubleBufferedTextures();
    private final DoubleBufferedTextures polishFrame = new DoubleBufferedTextures();
    private final DoubleBufferedTextures shadowFrame = new DoubleBufferedTextures();
    private FrameTexture fullFrame;
    private FrameTexture halfFrame;
    private FrameTexture bgTexture;

    private final ShaderProgram drawer = new ShaderProgram();
    private final ShaderProgram meshDrawer = new ShaderProgram();
    private final BlendFilter cropPass = new BlendFilter();
    private final BlendFilter lightPass = new FragmentSource();
    private final ColorFilter2 blurCore = new ColorFilter2();
    private final PathBlendFilter warpPass = new PathBlendFilter();
    private final GlRenderer teethPass = new GlRenderer();
    private final ColorFilter3 skinPass = new ColorFilter3();
    private final ColorBlendProgram eyePass = new ColorBlendProgram();
    private final TiltShiftFilter shadowPass = new TiltShiftFilter();
    private final PointScaleBlurFilter ditherPass = new PointScaleBlurFilter();
    private final BlurOverlayProgram hairPass = new BlurOverlayProgram();
    private final BlendProgram drawProgram = new BlendProgram();
    private final MaskBlendFilter filterParams = new MaskBlendFilter();
    private final NegativeBlendProgram vignettePass = new NegativeBlendProgram();
    private final AlphaBlendFilter slimPass = new AlphaBlendFilter();
    private final BaseFilter maskPass = new BaseFilter(BaseFilter.MULTIPLY);
    private final BaseFilter colorPass = new BaseFilter(BaseFilter.OVERLAY);
    private final BaseFilter lutPass = new BaseFilter(BaseFilter.SOFT_LIGHT);
    private final BaseFilter mosaicPass = new BaseFilter(BaseFilter.HARD_LIGHT);
    private final BaseFilter beautyPass = new BaseFilter(BaseFilter.SCREEN);
    private final BaseFilter sharpenPass = new BaseFilter(BaseFilter.NORMAL);
    private final MaskedQuadFilter smoothPass = new MaskedQuadFilter();
    private final AdjustFilter edgePass = new AdjustFilter();
    private final FilterMixFilter filterMixPass = new FilterMixFilter();
    private final BlurChain blurChain = new BlurChain();

    public FrameRenderer(FrameBitmapSource source, FilterProvider filterProvider) {
        this.source = source;
        this.filterProvider = filterProvider;
    }

    // ---- coordinates ----

    /**
     * 0..1 to -1..1, in place; returns the same array.
     */
    public static float[] toNdc(float[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i] * 2f - 1f;
        }
        return values;
    }

    /**
     * y to 1 - y for each x,y pair, in place; returns the same array.
     */
    public static float[] flipY(float[] values) {
        for (int i = 1; i < values.length; i += 2) {
            values[i] = 1f - values[i];
        }
        return values;
    }

    /**
     * The reverse of toNdc: -1..1 to texture coordinates 0..1, in place; returns the same array.
     */
    public static float[] toTexCoordsFlipped(float[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = (values[i] + 1f) / 2f;
        }
        return values;
    }

    // ---- photo, size and events ----

    /**
     * Takes the photo: the bitmap when given, else the file loaded through the source, at most
     * maxWidth x maxHeight (0 for the source's default). Loads the file on the calling thread.
     */
    public void setBackground(File file, Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            bitmap = source.loadFrame(source.saveFrame(file, maxWidth, maxHeight));
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("no picture at " + file);
        }
        photoSize = new float[]{bitmap.getWidth(), bitmap.getHeight()};
        pendingPhoto = bitmap;
        markDirty();
    }

    /**
     * The size of the drawn frame: the photo fitted into width x height.
     */
    public void onViewChanged(int width, int height) {
        float[] fit = photoSize == null ? new float[]{0, 0, width, height}
                : TransformHelper.computeFitBounds(photoSize[0] / photoSize[1], width, height);
        mainWidth = Math.max(1, Math.round(fit[2] - fit[0]));
        mainHeight = Math.max(1, Math.round(fit[3] - fit[1]));
        transform.setSize(new float[]{mainWidth, mainHeight});
        markDirty();
    }

    /**
     * Takes events as restored from a parcel: each gets this renderer, and its restore runs as GL
     * work before the next draw.
     */
    public void restoreEvents(List<GlQueneEvent> restored) {
        for (GlQueneEvent given : restored) {
            final GlQueneEvent event = given.getFreedomRender() == null ? given : detached(given);
            event.setFreedomRender(this);
            events.add(event);
            // the adjust sliders go over the whole picture, as the last AdjustToken says (the save)
            if (event instanceof AdjustToken) {
                setAdjustParams(((AdjustToken) event).getCurrentParams());
            }
            postTask(new Runnable() {
                @Override
                public void run() {
                    event.restore();
                }
            });
        }
        markDirty();
    }

    /**
     * A parcelled copy, for an event that another renderer still draws (an extra that was
     * handed over without being parcelled).
     */
    private static GlQueneEvent detached(GlQueneEvent event) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(event, 0);
        parcel.setDataPosition(0);
        GlQueneEvent copy = parcel.readParcelable(event.getClass().getClassLoader());
        parcel.recycle();
        return copy;
    }

    /**
     * The live list; the last event is the current one.
     */
    @Override
    public List<GlQueneEvent> getEvents() {
        return events;
    }

    public void setOverlayBitmap(Bitmap overlay) {
        pendingOverlay = overlay;
        markDirty();
    }

    public void setRenderThread(TextureRenderThread renderThread) {
        this.renderThread = renderThread;
    }

    // ---- tasks and drawing ----

    /** The render thread wakes for the work: it is drawn without waiting for another request. */
    public void postTask(Runnable task) {
        tasks.add(task);
        requestRender();
    }

    public void markDirty() {
        dirty = true;
        baseDirty = true;
    }

    @Override
    public void requestRender() {
        dirty = true;
        if (renderThread != null) {
            renderThread.requestRender();
        }
    }

    /**
     * Runs the posted GL work in order, including work that tasks post while running.
     */
    public void runPendingTasks() {
        if (!ensureFrames()) {
            return;
        }
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    @Override
    public void updateFrame() {
        runPendingTasks();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
        dirty = true;
    }

    @Override
    public void resize(int width, int height) {
        setSurfaceSize(width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw() {
        drawFrame(false);
    }

    /**
     * Draws the frame into the current surface. For reading back (offscreen) the rows are turned
     * over, so glReadPixels gives the top row first.
     */
    public void drawFrame(boolean offscreen) {
        dirty = false;
        if (!ensureFrames()) {
            return;
        }
        Object[] list = events.toArray();
        int last = list.length - 1;
        GlQueneEvent current = last >= 0 ? (GlQueneEvent) list[last] : null;
        if (baseDirty || baseCount != last || baseLast != current) {
            baseDirty = false;
            baseCount = last;
            baseLast = current;
            drawer.draw(previewFrame.getInputTexture().getFrameBufferId(), photoTexture.getTextureId(),
                    previewFrame.getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES),
                    MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
            for (int i = 0; i < last; i++) {
                ((GlQueneEvent) list[i]).glDuel(previewFrame);
            }
            DoubleBufferedTextures.drawBlit(drawer, previewFrame.getInputTexture(), mainFrame.getInputTexture());
        } else {
            DoubleBufferedTextures.drawBlit(drawer, mainFrame.getInputTexture(), previewFrame.getInputTexture());
        }
        if (current != null) {
            current.glDuel(previewFrame);
        }
        int result = previewFrame.getInputTexture().getTextureId();
        if (!Arrays.equals(adjustParams, NEUTRAL_ADJUST)) {
            previewFrame.drawWith(drawer);
            edgePass.draw(previewFrame.getInputTexture().getFrameBufferId(), previewFrame.getOutputTextureId(),
                    adjustParams, mainWidth, mainHeight, previewFrame.getInputTexture().getViewPort(),
                    MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
        }
        // The view point of each quad vertex (y down), mapped to the picture; frames hold the
        // picture bottom row first, so its y turns over.
        float[] corners = transform.toImageCoords(offscreen ? MyGl.TEXTURE_COORDS : MyGl.FLIPPED_TEXTURE_COORDS);
        float[] fit = TransformHelper.computeFitBounds(transform.getCropAspectRatio(), width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawer.draw(0, result, new int[]{Math.round(fit[0]), Math.round(height - fit[3]),
                        Math.round(fit[2] - fit[0]), Math.round(fit[3] - fit[1])},
                MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(flipY(corners)));
    }

    /**
     * On the GL thread: builds the passes once, the frames at the main size, and uploads a new
     * photo. False while there is no photo or size yet.
     */
    private boolean ensureFrames() {
        if (mainWidth <= 0 || (photoTexture == null && pendingPhoto == null)) {
            return false;
        }
        if (!passesReady) {
            initPasses();
            passesReady = true;
        }
        if (framesWidth != mainWidth || framesHeight != mainHeight) {
            framesWidth = mainWidth;
            framesHeight = mainHeight;
            for (DoubleBufferedTextures frame : new DoubleBufferedTextures[]{mainFrame, previewFrame,
                    tempFrame, overlayFrame, beautyFrame, polishFrame, shadowFrame}) {
                frame.init(mainWidth, mainHeight);
                frame.getOutputTexture().glInit();
            }
            fullFrame = newFrame(fullFrame, mainWidth, mainHeight);
            halfFrame = newFrame(halfFrame, Math.max(1, mainWidth / 2), Math.max(1, mainHeight / 2));
            bgTexture = newFrame(bgTexture, mainWidth, mainHeight);
            blurChain.init(mainWidth, mainHeight);
            baseDirty = true;
        }
        Bitmap photo = pendingPhoto;
        if (photo != null) {
            pendingPhoto = null;
            if (photoTexture != null) {
                photoTexture.glRelease();
            }
            photoTexture = BitmapFrameTexture.newInstance(photo, drawer, false);
            photoTexture.glInit();
            baseDirty = true;
        }
        return true;
    }

    private static FrameTexture newFrame(FrameTexture old, int width, int height) {
        if (old != null) {
            old.glRelease();
        }
        FrameTexture frame = FrameTexture.newInstance(width, height);
        frame.glInit();
        return frame;
    }

    private void initPasses() {
        drawer.init();
        meshDrawer.init();
        cropPass.init();
        lightPass.init();
        blurCore.init();
        warpPass.init();
        teethPass.init();
        skinPass.init();
        eyePass.createProgram();
        shadowPass.init();
        ditherPass.init();
        hairPass.loadProgram();
        drawProgram.createPrograms();
        filterParams.init();
        vignettePass.createProgram();
        slimPass.init();
        for (BaseFilter filter : new BaseFilter[]{maskPass, colorPass, lutPass, mosaicPass, beautyPass, sharpenPass, smoothPass}) {
            filter.init();
        }
        edgePass.init();
        filterMixPass.init();
    }

    /**
     * Frees every GL object of the renderer, on its GL thread. The photo texture goes too, so
     * nothing is drawn again until setBackground hands a new photo; the save, its one caller,
     * then drops the renderer.
     */
    public void restoreAll() {
        if (!passesReady) {
            return;
        }
        for (DoubleBufferedTextures frame : new DoubleBufferedTextures[]{mainFrame, previewFrame,
                tempFrame, overlayFrame, beautyFrame, polishFrame, shadowFrame}) {
            frame.releaseTextures();
        }
        for (Texture frame : new Texture[]{fullFrame, halfFrame, bgTexture, photoTexture}) {
            frame.glRelease();
        }
        blurChain.release();
        drawer.release();
        meshDrawer.release();
        cropPass.release();
        lightPass.release();
        blurCore.release();
        warpPass.destroy();
        teethPass.release();
        skinPass.release();
        eyePass.destroy();
        shadowPass.release();
        ditherPass.destroy();
        hairPass.releaseProgram();
        drawProgram.release();
        filterParams.release();
        vignettePass.destroy();
        slimPass.destroy();
        for (BaseFilter filter : new BaseFilter[]{maskPass, colorPass, lutPass, mosaicPass, beautyPass, sharpenPass, smoothPass}) {
            filter.destroy();
        }
        edgePass.release();
        filterMixPass.release();
        passesReady = false;
        framesWidth = -1;
        framesHeight = -1;
        photoTexture = null;
    }

    // ---- effects the events call on the GL thread ----

    /**
     * Blurs srcTex into the blur chain; radius is a fraction of the picture.
     */
    public void updateBlur(float radius, int srcTex) {
        blurChain.blur(srcTex, radius);
    }

    /**
     * The background blur: srcTex blurred into the bg texture at full size.
     */
    public void updateBgBlur(float radius, int srcTex) {
        blurChain.blur(srcTex, radius);
        drawer.draw(bgTexture.getFrameBufferId(), blurChain.getOutputTextureId(), bgTexture.getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
    }

    /**
     * Skin smoothing of the working picture into the beauty frame: its blur mixed in by progress.
     */
    public void updateBeautyFilter(float progress) {
        int working = tempFrame.getInputTexture().getTextureId();
        blurChain.blur(working, 0.05f);
        filterMixPass.draw(beautyFrame.getInputTexture().getFrameBufferId(), blurChain.getOutputTextureId(),
                working, progress, beautyFrame.getInputTexture().getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
    }

    /**
     * Teeth whitening of the working picture into the beauty frame: brighter and less yellow.
     */
    public void applyTeethAuto() {
        adjust(beautyFrame, new float[]{0.6f, 0.55f, 0.3f, 0.5f, 0.35f, 0.6f, 0.5f, 0.5f});
    }

    /**
     * Eye-bag removal of the working picture into the beauty frame: smoothed and lifted shadows.
     */
    public void applyPouchEffect() {
        updateBeautyFilter(0.8f);
        DoubleBufferedTextures.drawBlit(drawer, beautyFrame.getInputTexture(), beautyFrame.getOutputTexture());
        edgePass.draw(beautyFrame.getInputTexture().getFrameBufferId(), beautyFrame.getOutputTextureId(),
                new float[]{0.55f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.7f, 0.5f}, mainWidth, mainHeight,
                beautyFrame.getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
    }

    /**
     * Muscle polish of the working picture into the polish frame: contrast and definition.
     */
    public void applyPolishFilter() {
        adjust(polishFrame, new float[]{0.5f, 0.65f, 0.55f, 0.8f, 0.5f, 0.6f, 0.4f, 0.5f});
    }

    /**
     * Contour shadow of the working picture into the shadow frame: darker and deeper.
     */
    public void applyShadowFilter() {
        adjust(shadowFrame, new float[]{0.35f, 0.6f, 0.5f, 0.6f, 0.5f, 0.5f, 0.3f, 0.5f});
    }

    private void adjust(DoubleBufferedTextures target, float[] params) {
        edgePass.draw(target.getInputTexture().getFrameBufferId(), tempFrame.getInputTexture().getTextureId(),
                params, mainWidth, mainHeight, target.getInputTexture().getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
    }

    /**
     * Puts a newly set overlay picture into the overlay frame, stretched over the frame.
     */
    public void buildOverlayFrames() {
        Bitmap overlay = pendingOverlay;
        if (overlay == null) {
            return;
        }
        pendingOverlay = null;
        BitmapFrameTexture texture = BitmapFrameTexture.newInstance(overlay, drawer, false);
        texture.glInit();
        drawer.draw(overlayFrame.getInputTexture().getFrameBufferId(), texture.getTextureId(),
                overlayFrame.getInputTexture().getViewPort(), MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
        texture.glRelease();
    }

    // ---- state ----

    public TransformHelper getTransform() {
        return transform;
    }

    /**
     * The renderer maps view points to picture points through its transform.
     */
    public TransformHelper getCoordinateMapper() {
        return transform;
    }

    public FrameRenderer getEngine() {
        return this;
    }

    /**
     * A frame bitmap of the source by id.
     */
    public Bitmap loadBitmap(int id) {
        return source.loadFrame(id);
    }

    public FilterProvider getEngineConfig() {
        return filterProvider;
    }

    public BitmapFileHelper getGlResources() {
        return glResources;
    }

    public int getMainWidth() {
        return mainWidth;
    }

    public int getMainHeight() {
        return mainHeight;
    }

    public float[] getAdjustParams() {
        return adjustParams;
    }

    public void setAdjustParams(float[] adjustParams) {
        this.adjustParams = adjustParams.clone();
        dirty = true;
    }

    // ---- frames ----

    public DoubleBufferedTextures getMainFrame() {
        return mainFrame;
    }

    public DoubleBufferedTextures getPreviewFrame() {
        return previewFrame;
    }

    public DoubleBufferedTextures getTempFrame() {
        return tempFrame;
    }

    public DoubleBufferedTextures getOverlayFrame() {
        return overlayFrame;
    }

    public DoubleBufferedTextures getBeautyFrame() {
        return beautyFrame;
    }

    public DoubleBufferedTextures getPolishFrame() {
        return polishFrame;
    }

    public DoubleBufferedTextures getShadowFrame() {
        return shadowFrame;
    }

    public FrameTexture getFullFrame() {
        return fullFrame;
    }

    public FrameTexture getHalfFrame() {
        return halfFrame;
    }

    public FrameTexture getBgTexture() {
        return bgTexture;
    }

    // ---- passes ----

    public ShaderProgram getDrawer() {
        return drawer;
    }

    public ShaderProgram getMeshDrawer() {
        return meshDrawer;
    }

    public BlendFilter getCropPass() {
        return cropPass;
    }

    public BlendFilter getLightPass() {
        return lightPass;
    }

    public ColorFilter2 getBlurCore() {
        return blurCore;
    }

    public PathBlendFilter getWarpPass() {
        return warpPass;
    }

    public GlRenderer getTeethPass() {
        return teethPass;
    }

    public ColorFilter3 getSkinPass() {
        return skinPass;
    }

    public ColorBlendProgram getEyePass() {
        return eyePass;
    }

    public TiltShiftFilter getShadowPass() {
        return shadowPass;
    }

    public PointScaleBlurFilter getDitherPass() {
        return ditherPass;
    }

    public BlurOverlayProgram getHairPass() {
        return hairPass;
    }

    public BlendProgram getDrawProgram() {
        return drawProgram;
    }

    public MaskBlendFilter getFilterParams() {
        return filterParams;
    }

    public NegativeBlendProgram getVignettePass() {
        return vignettePass;
    }

    public AlphaBlendFilter getSlimPass() {
        return slimPass;
    }

    public BaseFilter getMaskPass() {
        return maskPass;
    }

    public BaseFilter getColorPass() {
        return colorPass;
    }

    public BaseFilter getLutPass() {
        return lutPass;
    }

    public BaseFilter getMosaicPass() {
        return mosaicPass;
    }

    public BaseFilter getBeautyPass() {
        return beautyPass;
    }

    public BaseFilter getSharpenPass() {
        return sharpenPass;
    }

    public MaskedQuadFilter getSmoothPass() {
        return smoothPass;
    }

    public AdjustFilter getEdgePass() {
        return edgePass;
    }

    public FilterMixFilter getFilterMixPass() {
        return filterMixPass;
    }

    public BlurChain getBlurChain() {
        return blurChain;
    }
}
