/*
 * Shows an editable four-corner sticker frame over a letterboxed content area and lets the user
 * move, scale, rotate and reshape it by touch, reporting changes through StickerCallback. The
 * corners live in pointArray as four x/y pairs in view pixels. Callers supply them in normalized
 * form (setPointArray), relative to the sticker bounds (setStickerPoint), as a centered fit size
 * (setFitSize) or through a segment mapping (setContentMapping). These setters only mark state
 * dirty and request layout, so onLayout converts the input after the content rectangles are known.
 * Touch steps are folded into the transform matrix or applied to single corners, and onDraw picks
 * handles from the static StickerView.mode and the focus state held by StickerFocusHelper.
 */
package com.lorrelio.manly_pro.weight;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build.VERSION_CODES;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.face.Marker;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.widget.focus.FocusChangeListener;
import com.lorrelio.manly_pro.widget.focus.StickerFocusHelper;

public class FullScreenStickerView extends View implements Marker, FocusChangeListener {
    /**
     * Per-step gesture matrix: moveSticker, zoomAndRotate and SIZE-mode corner drags build one
     * step into it, and applyTransform maps pointArray through it and resets it, so every step
     * starts again from identity.
     */
    private final Matrix transform = new Matrix();

    // Corner points as x/y pairs
    private float[] pointArray = new float[8];
    /**
     * Corner positions relative to the stickerBounds top-left; updatePoints fills them from
     * pendingPoints or the fit size and then offsets them into pointArray.
     */
    private float[] stickerPoints = new float[8];
    /**
     * Reused output buffer of getDrawerPointArray, overwritten on every call, which is why
     * getPointArray clones it before handing it out.
     */
    private float[] drawPoints = new float[8];

    // Content frame
    private float contentRatio = 0F;
    /**
     * Padded view size at origin 0,0, set by setViewSize; applyContentMapping divides pixel
     * coordinates by its width and height to get 0–1 view fractions.
     */
    private RectF viewFrame;
    private RectF initialFrame;
    /**
     * Pixel rectangle of the content area, centered in the view with aspect contentRatio.
     */
    private RectF contentFrame;
    /**
     * Holds the same values as contentFrame; its top-left is the origin for stickerPoints and for
     * the points passed to the callback, and its size scales normalized input.
     */
    private RectF stickerBounds;
    /**
     * The content rectangle as fractions of the view (0–1 on each axis); it starts as the whole
     * unit square until updateContentRects runs with a real size.
     */
    private RectF contentRatioRect;

    // Content Frame Ratio 坐标系四个对应点
    private float ratioX0;
    /**
     * The ratio pair (X0,Y0)-(X1,Y1) is a destination segment given in fractions of stickerBounds;
     * applyContentMapping moves the sticker so the target segment lands on it.
     */
    private float ratioY0;
    private float ratioX1;
    private float ratioY1;
    /**
     * The target pair (X0,Y0)-(X1,Y1) is a source segment given as fractions of the box spanned by
     * corners 0 and 3 of the current sticker.
     */
    private float targetX0;
    private float targetY0;
    private float targetX1;
    private float targetY1;

    // Snapshot
    private float[] savedPoints;
    /**
     * Set by requestSnapshot and consumed by the next onLayout, which copies the final pointArray
     * into savedPoints.
     */
    private boolean needsSnapshot = false;

    // Dirty flags
    private boolean pointsDirty = true;
    /**
     * Starts true so the first layout builds the frames; setContentFrameRatio sets it again to
     * rebuild them.
     */
    private boolean ratioDirty = true;
    /**
     * Lets the first layout adopt the view's own aspect ratio when no content ratio was set, which
     * makes the content rectangle fill the view.
     */
    private boolean firstLayout = true;

    // Size ratio constraints
    private float sizeRatio = 2F;
    /**
     * Requested content size; positive width and height make updatePoints place a centered
     * rectangle once, after which both are zeroed.
     */
    private float fitWidth;
    private float fitHeight;

    // Touch and animation state
    private boolean attached = false;
    /**
     * Focus request made while detached; onAttachedToWindow applies and clears it.
     */
    private boolean pendingFocus = false;
    /**
     * Runs 0 to 1 and back to 0 over 200 ms; its listener turns that into pulseScale from 1 up to
     * 1.3 and back.
     */
    private ValueAnimator scaleAnimator;
    /**
     * Factor applied around the diagonal midpoint in getDrawerPointArray; it changes only drawn
     * and reported corners, never pointArray itself.
     */
    private float pulseScale = 1F;
    /**
     * Pointer index (not pointer ID) of the first finger, or -1 when none is tracked;
     * pointerIndex2 does the same for the second finger.
     */
    private int pointerIndex1 = -1;
    private int pointerIndex2 = -1;
    /**
     * Intersection of the quad's midlines, computed on ACTION_DOWN; SIZE-mode corner drags scale
     * and rotate around it.
     */
    private PointF center = new PointF();
    /**
     * Last seen position of finger one, refreshed in the finally block of onTouchEvent after each
     * event, so every move is measured as a delta from the previous event.
     */
    private float[] pointerOnePos;
    private float[] pointerTwoPos;
    /**
     * Reused for the fixed 1.2 scale in enlarge and shrink.
     */
    private Matrix scaleMatrix = new Matrix();
    /**
     * Grabbed handle: 0–3 are corners (pair index into pointArray), 4–7 are edge midpoints, -1
     * means none.
     */
    private int activeHandle = -1;
    private PointF downPosition = new PointF();
    private boolean tapPending;
    /**
     * Keeps enlarge and shrink alternating, so a 1.2 scale is only ever followed by its inverse.
     */
    private boolean enlarged;
    private float viewWidth;
    private float viewHeight;
    private MaterialsInfoEntity materialsInfo;
    private StickerCallback stickerCallback;
    private Paint handlePaint = null;
    /**
     * True while a handle is held; onDraw then switches to drawActiveHandles, and any finger lift
     * clears it.
     */
    private boolean handleActive;
    private StickerFocusHelper focusHelper;
    /**
     * Handle sizes in pixels; drawing divides them by the parent zoom so handles keep the same
     * on-screen size, e.g. 7 dp at zoom 2 is drawn with half that radius in view units.
     */
    private final float dotRadiusDp = DensityUtil.dpToPx(2);
    private final float lineHalfWidthDp = DensityUtil.dpToPx(4);
    private final float handleRadiusDp = DensityUtil.dpToPx(5);
    private final float handleRingInnerDp = DensityUtil.dpToPx(6);
    private final float handleRingOuterDp = DensityUtil.dpToPx(7);
    private final float activeDotRadiusDp = DensityUtil.dpToPx(17);
    private int uniqueId;
    /**
     * Normalized corners (0–1 of stickerBounds) from setPointArray, converted to pixels and
     * cleared on the next layout.
     */
    private float[] pendingPoints;

    /**
     * Eight values in the 0–1 range forming four x/y pairs in pointArray's corner order, the
     * normalized form setPointArray takes.
     */
    public static final float[] DEFAULT_PRESET_A = {
            0.25866666f, 0.444f,
            0.24266666f, 0.858f,
            0.656f, 0.462f,
            0.59466666f, 0.834f
    };

    public static final float[] DEFAULT_PRESET_B = {
            0.17066666f, 0.374f,
            0.13066667f, 0.73f,
            0.864f, 0.49f,
            0.8106667f, 0.824f
    };

    /**
     * Every constructor finishes in init, which creates the rectangles and the focus helper and
     * sets up the pulse animator.
     */
    public FullScreenStickerView(Context context) {
        super(context);
        init();
    }

    /**
     * 计算内容区域的矩形，使内容保持 contentRatio 的比例，并居中显示在 width×height 的View中
     */
    private void updateContentRects(float viewWidth, float viewHeight) {
        // A zero or negative size leaves all three rectangles unchanged.
        if (viewWidth > 0 && viewHeight > 0) {
            float viewRatio = viewWidth / viewHeight;
            // Narrower content gets side bars, wider content gets top and bottom bars; e.g. a
            // 1080x1920 view (ratio 0.5625) with contentRatio 0.5 gives a width fraction of 0.889,
            // so the left edge is at 0.0556 and the right at 0.9444, while contentRatio 1 takes
            // the other branch and gives a height fraction of 0.5625 from 0.219 to 0.781.
            if (contentRatio <= viewRatio) {
                contentRatioRect.set(0.5f - (contentRatio / viewRatio / 2f), 0,
                        0.5f + (contentRatio / viewRatio / 2f), 1);
                contentFrame.set((0.5f - (contentRatio / viewRatio / 2f)) * viewWidth, 0,
                        (0.5f + (contentRatio / viewRatio / 2f)) * viewWidth, viewHeight);
                stickerBounds.set((0.5f - (contentRatio / viewRatio / 2f)) * viewWidth, 0,
                        (0.5f + (contentRatio / viewRatio / 2f)) * viewWidth, viewHeight);
            } else {
                contentRatioRect.set(0, 0.5f - (viewRatio / contentRatio / 2f),
                        1, 0.5f + (viewRatio / contentRatio / 2f));
                contentFrame.set(0, (0.5f - (viewRatio / contentRatio / 2f)) * viewHeight,
                        viewWidth, (0.5f + (viewRatio / contentRatio / 2f)) * viewHeight);
                stickerBounds.set(0, (0.5f - (viewRatio / contentRatio / 2f)) * viewHeight,
                        viewWidth, (0.5f + (viewRatio / contentRatio / 2f)) * viewHeight);
            }
        }
    }

    public FullScreenStickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenStickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Whole unit square until the first real measurement replaces it.
        contentRatioRect = new RectF(0, 0, 1, 1);
        viewFrame = new RectF();
        initialFrame = new RectF();
        contentFrame = new RectF();
        stickerBounds = new RectF();
        focusHelper = new StickerFocusHelper(this);
        // Registers this view itself on the bus; the focus helper is registered separately on
        // attach.
        EventBus.getInstance().register(this);

        scaleAnimator = ValueAnimator.ofFloat(0, 1, 0);
        scaleAnimator.setDuration(200);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();
                // Maps the animated 0–1–0 value to a 1–1.3–1 scale.
                pulseScale = progress * 0.3f + 1f;
                // Reports the pulsed corners on every frame so the consumer follows the animation.
                getStickerCallback().onPointArrayChanged(getPointArray());
                invalidate();
            }
        });
    }

    private float[] getDrawerPointArray() {
        // Pivot is the midpoint of the diagonal from corner 0 to corner 3.
        float cx = (pointArray[0] + pointArray[6]) / 2f;
        float cy = (pointArray[1] + pointArray[7]) / 2f;
        for (int i = 0; i < pointArray.length; i += 2) {
            // Each corner is passed to MyGl.lerp together with the pivot and pulseScale.
            drawPoints[i] = MyGl.lerp(cx, pointArray[i], pulseScale);
            drawPoints[i + 1] = MyGl.lerp(cy, pointArray[i + 1], pulseScale);
        }
        return drawPoints;
    }

    /**
     * Zoom of the nearest ZoomRelativeLayout ancestor, or 1 when there is none.
     */
    private float getParentScale() {
        return findParentScale(getParent());
    }

    private void updatePoints() {
        // 1. 如果有待处理的归一化坐标，转换为绝对坐标
        if (!isDegenerate(pendingPoints)) {
            for (int i = 0; i < pendingPoints.length; i += 2) {
                stickerPoints[i] = pendingPoints[i] * stickerBounds.width();
                stickerPoints[i + 1] = pendingPoints[i + 1] * stickerBounds.height();
            }
            pendingPoints = null;
        }

        // 2. 如果指定了 fitWidth / fitHeight，按 sizeRatio 计算尺寸并居中放置
        if (fitHeight > 0 && fitWidth > 0) {
            float W = stickerBounds.width();
            float H = stickerBounds.height();
            float cx = W / 2f;
            float cy = H / 2f;

            Log.e("msc", fitWidth + "  " + fitHeight + "  " + W + "  " + H);
            float[] size;
            // GeometryUtils.fitOutside is used when sizeRatio is above 1 and fitInside otherwise,
            // both against the bounds divided by sizeRatio (half the bounds at the default of 2).
            if (sizeRatio > 1) {
                size = GeometryUtils.fitOutside(fitWidth, fitHeight, W / sizeRatio, H / sizeRatio);
            } else {
                size = GeometryUtils.fitInside(fitWidth, fitHeight, W / sizeRatio, H / sizeRatio);
            }
            float newWidth = size[0];
            float newHeight = size[1];

            // Corner order is 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right (y grows
            // downward); the rectangle is centered in bounds-relative coordinates.
            stickerPoints[0] = cx - newWidth / 2f;
            stickerPoints[1] = cy - newHeight / 2f;
            stickerPoints[2] = cx - newWidth / 2f;
            stickerPoints[3] = cy + newHeight / 2f;
            stickerPoints[4] = cx + newWidth / 2f;
            stickerPoints[5] = cy - newHeight / 2f;
            stickerPoints[6] = cx + newWidth / 2f;
            stickerPoints[7] = cy + newHeight / 2f;

            // 清除 fit 标志，避免后续变换重复覆盖
            fitWidth = 0;
            fitHeight = 0;

        }

        // 3. 将贴纸区域的偏移量加到点上
        if (!isDegenerate(stickerPoints)) {
            // Even indices are x and get the left offset; odd indices are y and get the top
            // offset.
            for (int i = 0; i < stickerPoints.length; i++) {
                pointArray[i] = stickerPoints[i] + (i % 2 == 0 ? stickerBounds.left : stickerBounds.top);
            }
        }

        // The callback hears about the corners only when they are not degenerate.
        if (stickerCallback != null) {
            if (!isDegenerate(pointArray)) {
                stickerCallback.onPointArrayChanged(getPointArray());
            }
        }
    }

    private void startPulseAnimation() {
        // Cancelling first makes a repeated tap restart the pulse from 1.
        if (scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        scaleAnimator.start();
    }

    public int getActualHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int getActualWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Recomputes from the current padded size and returns the shared field, so the caller sees
     * later updates to it; getContentRatioFrame does the same.
     */
    public RectF getContentFrame() {
        updateContentRects(getActualWidth(), getActualHeight());
        return contentFrame;
    }

    public RectF getContentRatioFrame() {
        updateContentRects(getActualWidth(), getActualHeight());
        return contentRatioRect;
    }

    public MaterialsInfoEntity getMaterialsInfoEntity() {
        return materialsInfo;
    }

    /**
     * Gives the pulsed corners relative to the stickerBounds top-left in a new array; e.g. with
     * bounds top at 210, a corner at (100, 500) is reported as (100, 290).
     */
    public float[] getPointArray() {
        if (pointArray == null || pointArray.length != 8) {
            return null;
        }
        // Cloning is required because getDrawerPointArray returns the shared drawPoints buffer.
        float[] result = getDrawerPointArray().clone();
        float offsetX = stickerBounds.left;
        float offsetY = stickerBounds.top;
        for (int i = 0; i < result.length; i += 2) {
            result[i] = result[i] - offsetX;
            result[i + 1] = result[i + 1] - offsetY;
        }
        return result;
    }

    /**
     * 计算两条中线的交点作为中心点
     */
    private void computeCenter() {
        // The "Top"/"Bottom" pair are the midpoints of edges 0–1 and 2–3, and the "Left"/"Right"
        // pair those of edges 0–2 and 1–3; joining each pair gives the two midlines.
        float midTopX = pointArray[0] + (pointArray[2] - pointArray[0]) / 2f;
        float midTopY = pointArray[1] + (pointArray[3] - pointArray[1]) / 2f;
        float midBottomX = pointArray[4] + (pointArray[6] - pointArray[4]) / 2f;
        float midBottomY = pointArray[5] + (pointArray[7] - pointArray[5]) / 2f;
        float midLeftX = pointArray[0] + (pointArray[4] - pointArray[0]) / 2f;
        float midLeftY = pointArray[1] + (pointArray[5] - pointArray[1]) / 2f;
        float midRightX = pointArray[2] + (pointArray[6] - pointArray[2]) / 2f;
        float midRightY = pointArray[3] + (pointArray[7] - pointArray[3]) / 2f;
        PointF pointF = center;
        float lineOneDx = midTopX - midBottomX, lineTwoDy = midLeftY - midRightY, lineTwoDx = midLeftX - midRightX, lineOneDy = midTopY - midBottomY;
        float lineOneCross = midTopX * midBottomY - midBottomX * midTopY;
        float lineTwoCross = midLeftX * midRightY - midRightX * midLeftY;
        // Determinant form of line intersection; if the midlines are parallel div is 0 and the
        // float division gives infinity or NaN.
        float div = lineTwoDx * lineOneDy - lineOneDx * lineTwoDy;
        // E.g. corners (0,0),(0,100),(200,0),(200,100): the midlines are y=50 and x=100,
        // div=-20000, and the center comes out as (100,50).
        pointF.x = (lineOneDx * lineTwoCross - lineTwoDx * lineOneCross) / div;
        pointF.y = (lineOneDy * lineTwoCross - lineOneCross * lineTwoDy) / div;
    }

    public StickerCallback getStickerCallback() {
        return stickerCallback;
    }

    public StickerFocusHelper getStickerFocusHelper() {
        return focusHelper;
    }

    public int getUniqueID() {
        return uniqueId;
    }

    public void focusWhenAttached() {
        // Focusing waits for attachment; the pending flag is picked up by onAttachedToWindow.
        if (attached) {
            focusHelper.focus();
            pendingFocus = false;
        } else {
            pendingFocus = true;
        }
    }

    /**
     * 请求从当前 pointArray 保存快照（在下一个 onLayout 周期中捕获 pointArray）
     */
    public void requestSnapshot() {
        // requestLayout makes sure an onLayout pass runs to capture the snapshot.
        needsSnapshot = true;
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (pendingFocus) {
            getStickerFocusHelper().focus();
            pendingFocus = false;
        }
        // Paired with the unregister in onDetachedFromWindow, so the focus helper only receives
        // bus events while attached.
        EventBus.getInstance().register(getStickerFocusHelper());
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        EventBus.getInstance().unregister(getStickerFocusHelper());
        super.onDetachedFromWindow();
    }

    private void applyTransform() {
        // Mapping then resetting applies each gesture step to pointArray exactly once.
        transform.mapPoints(pointArray);
        transform.reset();
        if (stickerCallback != null) {
            if (!isDegenerate(pointArray)) {
                stickerCallback.onPointArrayChanged(getPointArray());
            }
        }
        invalidate();
    }

    private void applyContentMapping() {
        // Runs only when both segments have nonzero length; the fields start at 0, so nothing
        // happens before setContentMapping.
        if (GeometryUtils.distance(ratioX0, ratioY0, ratioX1, ratioY1) != 0f
                && GeometryUtils.distance(targetX0, targetY0, targetX1, targetY1) != 0f) {
            float width = viewFrame.width();
            float height = viewFrame.height();
            float stickerWidth = stickerBounds.width();
            float stickerHeight = stickerBounds.height();

            // Corner 0 in 0–1 view fractions, the origin of the box that target fractions are
            // measured in.
            float startX = pointArray[0] / width;
            float startY = pointArray[1] / height;
            // Source points are target fractions of the box spanned by corners 0 and 3, in view
            // fractions.
            float srcX0 = targetX0 * ((pointArray[6] - pointArray[0]) / width) + startX;
            float srcY0 = targetY0 * ((pointArray[7] - pointArray[1]) / height) + startY;
            float srcX1 = startX + targetX1 * ((pointArray[6] - pointArray[0]) / width);
            float srcY1 = startY + targetY1 * ((pointArray[7] - pointArray[1]) / height);

            // Destination points are ratio fractions of stickerBounds, shifted by the content
            // rectangle's normalized origin.
            float dstX0 = ratioX0 * stickerWidth / width + contentRatioRect.left;
            float dstY0 = ratioY0 * stickerHeight / height + contentRatioRect.top;
            float dstX1 = contentRatioRect.left + ratioX1 * stickerWidth / width;
            float dstY1 = contentRatioRect.top + ratioY1 * stickerHeight / height;

            Matrix matrix = new Matrix();
            matrix.reset();
            // Uniform scale that makes the source segment as long as the destination segment.
            float ratio = GeometryUtils.distance(dstX0, dstY0, dstX1, dstY1)
                    / GeometryUtils.distance(srcX0, srcY0, srcX1, srcY1);
            // Scaling and rotating about source point 0 keeps it fixed; the translation then moves
            // it onto destination point 0, so the source segment lands on the destination segment.
            matrix.postScale(ratio, ratio, srcX0 * width, srcY0 * height);
            matrix.postRotate(
                    (float) Math.toDegrees(Math.atan2(dstY1 - dstY0, dstX1 - dstX0))
                            - (float) Math.toDegrees(Math.atan2(srcY1 - srcY0, srcX1 - srcX0)),
                    srcX0 * width, srcY0 * height
            );
            matrix.postTranslate((dstX0 - srcX0) * width, (dstY0 - srcY0) * height);
            matrix.mapPoints(pointArray);
        }
    }

    /**
     * 以中心为基准将贴纸放大 1.2 倍
     */
    public void enlarge() {
        // A second enlarge without a shrink in between is ignored.
        if (enlarged) return;
        enlarged = true;

        // Pivot is the midpoint of corners 0 and 3; scaling about it leaves it fixed.
        scaleMatrix.setScale(1.2F, 1.2F, pointArray[0] + (pointArray[6] - pointArray[0]) / 2, pointArray[1] + (pointArray[7] - pointArray[1]) / 2);
        scaleMatrix.mapPoints(pointArray);
        if (savedPoints != null) {
            // The snapshot is scaled too, so restoreSavedPoints brings back the enlarged size.
            scaleMatrix.mapPoints(savedPoints);
        }
        if (stickerCallback != null) {
            if (!isDegenerate(pointArray)) {
                stickerCallback.onPointArrayChanged(getPointArray());
            }
        }
    }

    /**
     * 恢复到放大前的大小
     */
    public void shrink() {
        if (!enlarged) return;
        enlarged = false;

        // With the same fixed pivot, this undoes enlarge when the corners were not edited in
        // between; e.g. corners 0 and 3 at (100,100) and (300,300) pivot at (200,200), 1.2 moves
        // corner 0 to (80,80), and 1/1.2 brings it back to (100,100).
        scaleMatrix.setScale(1F / 1.2F, 1F / 1.2F, pointArray[0] + (pointArray[6] - pointArray[0]) / 2, pointArray[1] + (pointArray[7] - pointArray[1]) / 2);
        scaleMatrix.mapPoints(pointArray);
        if (savedPoints != null) {
            scaleMatrix.mapPoints(savedPoints);
        }
        if (stickerCallback != null) {
            if (!isDegenerate(pointArray)) {
                stickerCallback.onPointArrayChanged(getPointArray());
            }
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Padded layout size; both frames and contentRatio depend on it.
        viewWidth = (float) (right - left - getPaddingLeft() - getPaddingRight());
        viewHeight = (float) (bottom - top - getPaddingBottom() - getPaddingTop());
        if (firstLayout) {
            firstLayout = false;
            if (contentRatio <= 0) {
                // A ratio given earlier through setContentFrameRatio is kept; otherwise the
                // content area takes the view's aspect.
                contentRatio = viewWidth / viewHeight;
            }
        }
        // Frames must be built before updatePoints, which reads stickerBounds.
        if (ratioDirty) {
            ratioDirty = false;
            setViewSize((int) viewWidth, (int) viewHeight);
        }
        if (pointsDirty) {
            pointsDirty = false;
            updatePoints();
            // The mapping runs on the pixel corners just produced, so it comes after updatePoints.
            applyContentMapping();
        }
        // Taken last, so the snapshot holds the corners after conversion and mapping.
        if (needsSnapshot) {
            needsSnapshot = false;
            // A copy, so later edits to pointArray don't change the snapshot.
            savedPoints = pointArray.clone();
        }
        if (stickerCallback != null) {
            if (!isDegenerate(pointArray)) {
                stickerCallback.onPointArrayChanged(getPointArray());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Handles are drawn only for the focused sticker.
        if (!getStickerFocusHelper().isFocused()) return;
        // While a handle is held in SIZE, SHAPE or PREVIEW the active style is drawn; modes other
        // than these three draw nothing.
        if (handleActive && (StickerView.mode == StickerView.Mode.SIZE
                || StickerView.mode == StickerView.Mode.SHAPE
                || StickerView.mode == StickerView.Mode.PREVIEW)) {
            drawActiveHandles(canvas);
        } else {
            switch (StickerView.mode) {
                case SIZE:
                    drawFrameLines(canvas);
                    drawSizeHandles(canvas);
                    break;
                case SHAPE:
                    drawFrameLines(canvas);
                    drawPreviewHandles(canvas);
                    break;
                case PREVIEW:
                    drawPreviewHandles(canvas);
                    break;
            }
        }
    }

    private void drawPreviewHandles(Canvas canvas) {
        float[] corners = getDrawerPointArray();
        float parentScale = getParentScale();
        // White ring of the outer radius under a blue dot of the inner radius, both divided by the
        // parent zoom and truncated to whole pixels.
        int outerRadius = (int) (handleRingOuterDp / parentScale);
        int innerRadius = (int) (handleRingInnerDp / parentScale);
        canvas.drawCircle(corners[0], corners[1], outerRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[2], corners[3], outerRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[4], corners[5], outerRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[6], corners[7], outerRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[0], corners[1], innerRadius, getHandlePaint(0xff007dfe));
        canvas.drawCircle(corners[2], corners[3], innerRadius, getHandlePaint(0xff007dfe));
        canvas.drawCircle(corners[4], corners[5], innerRadius, getHandlePaint(0xff007dfe));
        canvas.drawCircle(corners[6], corners[7], innerRadius, getHandlePaint(0xff007dfe));
    }

    private void drawSizeHandles(Canvas canvas) {
        float[] corners = getDrawerPointArray();
        float parentScale = getParentScale();
        int handleRadius = (int) (handleRadiusDp / parentScale);
        int lineHalf = (int) (lineHalfWidthDp / parentScale);
        canvas.drawCircle(corners[0], corners[1], handleRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[2], corners[3], handleRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[4], corners[5], handleRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[6], corners[7], handleRadius, getHandlePaint(Color.WHITE));
        // On each of the four edges a white square with half-size handleRadius goes under a blue
        // square with half-size lineHalf, leaving a white border around each edge bar.
        drawSideBar(canvas, corners[0], corners[1], corners[2], corners[3], Color.WHITE, handleRadius);
        drawSideBar(canvas, corners[0], corners[1], corners[4], corners[5], Color.WHITE, handleRadius);
        drawSideBar(canvas, corners[6], corners[7], corners[2], corners[3], Color.WHITE, handleRadius);
        drawSideBar(canvas, corners[6], corners[7], corners[4], corners[5], Color.WHITE, handleRadius);
        drawSideBar(canvas, corners[0], corners[1], corners[2], corners[3], 0xff007dfe, lineHalf);
        drawSideBar(canvas, corners[0], corners[1], corners[4], corners[5], 0xff007dfe, lineHalf);
        drawSideBar(canvas, corners[6], corners[7], corners[2], corners[3], 0xff007dfe, lineHalf);
        drawSideBar(canvas, corners[6], corners[7], corners[4], corners[5], 0xff007dfe, lineHalf);
    }

    private void drawActiveHandles(Canvas canvas) {
        drawFrameLines(canvas);
        float[] corners = getDrawerPointArray();
        float parentScale = getParentScale();
        // Small dots sit on all corners (and on edge midpoints in SIZE mode), and the grabbed
        // handle gets a large dot.
        int dotRadius = (int) (dotRadiusDp / parentScale);
        int activeDotRadius = (int) (activeDotRadiusDp / parentScale);
        canvas.drawCircle(corners[0], corners[1], dotRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[2], corners[3], dotRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[4], corners[5], dotRadius, getHandlePaint(Color.WHITE));
        canvas.drawCircle(corners[6], corners[7], dotRadius, getHandlePaint(Color.WHITE));
        if (StickerView.mode == StickerView.Mode.SIZE) {
            canvas.drawCircle(midpoint(corners[0], corners[2]), midpoint(corners[1], corners[3]), dotRadius, getHandlePaint(Color.WHITE));
            canvas.drawCircle(midpoint(corners[0], corners[4]), midpoint(corners[1], corners[5]), dotRadius, getHandlePaint(Color.WHITE));
            canvas.drawCircle(midpoint(corners[6], corners[4]), midpoint(corners[7], corners[5]), dotRadius, getHandlePaint(Color.WHITE));
            canvas.drawCircle(midpoint(corners[6], corners[2]), midpoint(corners[7], corners[3]), dotRadius, getHandlePaint(Color.WHITE));
        }
        switch (activeHandle) {
            case 0:
                canvas.drawCircle(corners[0], corners[1], activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            case 1:
                canvas.drawCircle(corners[2], corners[3], activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            case 2:
                canvas.drawCircle(corners[4], corners[5], activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            case 3:
                canvas.drawCircle(corners[6], corners[7], activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            // Handle 4 is the midpoint of corners 0 and 2, 5 of corners 1 and 3, 6 of corners 0
            // and 1, and 7 of corners 2 and 3, matching the hit tests in onTouchEvent.
            case 4:
                canvas.drawCircle(midpoint(corners[0], corners[4]), midpoint(corners[1], corners[5]), activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            case 5:
                canvas.drawCircle(midpoint(corners[6], corners[2]), midpoint(corners[7], corners[3]), activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            case 6:
                canvas.drawCircle(midpoint(corners[0], corners[2]), midpoint(corners[1], corners[3]), activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            case 7:
                canvas.drawCircle(midpoint(corners[6], corners[4]), midpoint(corners[7], corners[5]), activeDotRadius, getHandlePaint(Color.WHITE));
                break;
            default:
                break;
        }
    }

    /**
     * One shared Paint is reused: colour and stroke width are reset on each call, so it must be
     * fetched right before each draw call.
     */
    private Paint getHandlePaint(int color) {
        float parentScale = getParentScale();
        if (handlePaint == null) {
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint.setStyle(Paint.Style.FILL);
        }
        // Stroke width, used by frame lines, stays 2 px on screen under parent zoom.
        handlePaint.setStrokeWidth(2F / parentScale);
        handlePaint.setColor(color);
        return handlePaint;
    }

    private void drawSideBar(Canvas canvas, float startX, float startY, float endX, float endY, int color, int halfLength) {
        canvas.save();
        // Rotating the canvas by the edge angle around the edge midpoint makes the axis-aligned
        // square line up with the edge.
        double degrees = Math.atan2(endY - startY, endX - startX) * 180d / Math.PI;
        float rotation = (float) degrees;
        canvas.rotate(rotation, midpoint(startX, endX), midpoint(startY, endY));
        canvas.drawRect(
                midpoint(startX, endX) - halfLength,
                midpoint(startY, endY) - halfLength,
                midpoint(startX, endX) + halfLength,
                midpoint(startY, endY) + halfLength,
                getHandlePaint(color)
        );
        canvas.restore();
    }

    private void drawFrameLines(Canvas canvas) {
        float[] corners = getDrawerPointArray();
        // Outline edges are 0–1, 0–2, 3–1 and 3–2; the diagonal corners 0 and 3 are not joined.
        drawLineSegment(canvas, corners[0], corners[1], corners[2], corners[3], Color.WHITE);
        drawLineSegment(canvas, corners[0], corners[1], corners[4], corners[5], Color.WHITE);
        drawLineSegment(canvas, corners[6], corners[7], corners[2], corners[3], Color.WHITE);
        drawLineSegment(canvas, corners[6], corners[7], corners[4], corners[5], Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Eraser modes leave the event unconsumed so other views can handle it.
        if (StickerView.mode == StickerView.Mode.ERASER
                || StickerView.mode == StickerView.Mode.REERASER) {
            return false;
        }
        if (pointArray == null || stickerPoints == null) {
            return false;
        }
        int action = event.getActionMasked();
        try {
            if (action == MotionEvent.ACTION_DOWN) {
                float parentScale = getParentScale();
                if (event.getPointerCount() == 1) {
                    float x = passThroughX(event.getX());
                    float y = passThroughY(event.getY());
                    pointerOnePos = null;
                    pointerIndex1 = event.getActionIndex();
                    pointerTwoPos = null;
                    downPosition.set(x, y);
                    pointerIndex2 = -1;
                    activeHandle = -1;
                    tapPending = true;
                    computeCenter();
                    if (StickerView.mode == StickerView.Mode.SIZE) {
                        float[] pts = pointArray;
                        // Hit radius is 50 px on screen, divided by the parent zoom.
                        float threshold = 50f / parentScale;
                        // Edge midpoints are tested first and corners after, and each later hit
                        // overwrites activeHandle, so a corner wins when both are in range.
                        if (Math.hypot(midpoint(pts[0], pts[4]) - x, midpoint(pts[1], pts[5]) - y) < threshold) {
                            activeHandle = 4;
                        }
                        if (Math.hypot(midpoint(pts[2], pts[6]) - x, midpoint(pts[3], pts[7]) - y) < threshold) {
                            activeHandle = 5;
                        }
                        if (Math.hypot(midpoint(pts[0], pts[2]) - x, midpoint(pts[1], pts[3]) - y) < threshold) {
                            activeHandle = 6;
                        }
                        if (Math.hypot(midpoint(pts[4], pts[6]) - x, midpoint(pts[5], pts[7]) - y) < threshold) {
                            activeHandle = 7;
                        }
                    }
                    for (int i = 0; i < 4; i++) {
                        float threshold = 50f / parentScale;
                        if (Math.hypot(pointArray[i * 2] - x, pointArray[i * 2 + 1] - y) < threshold) {
                            activeHandle = i;
                        }
                    }
                    // A focused sticker with a handle under the finger starts a handle drag.
                    if (getStickerFocusHelper().isFocused() && activeHandle != -1) {
                        handleActive = true;
                        invalidate();
                        return true;
                    } else {
                        // A touch inside the quad raises the view and focuses it with a pulse if
                        // it was not focused; a touch outside returns false so the event passes to
                        // views below.
                        if (containsPoint(event.getX(), event.getY())) {
                            bringToFront();
                            if (!getStickerFocusHelper().isFocused()) {
                                getStickerFocusHelper().focus();
                                startPulseAnimation();
                            }
                            return true;
                        }
                        return false;
                    }
                } else {
                    return true;
                }
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                tapPending = false;
                // Only the first extra finger is tracked; further fingers are ignored while a
                // second one is recorded.
                if (pointerIndex2 == -1) {
                    pointerTwoPos = null;
                    pointerIndex2 = event.getActionIndex();
                }
            } else {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (pointerIndex1 == -1) {
                        return false;
                    }
                    // Tap state is dropped once the finger moves more than 5 px on either axis.
                    if (tapPending) {
                        float dx = passThroughX(event.getX());
                        if (Math.abs(dx - downPosition.x) > 5F) {
                            tapPending = false;
                        } else {
                            float dy = passThroughY(event.getY());
                            if (Math.abs(dy - downPosition.y) > 5F) {
                                tapPending = false;
                            }
                        }
                    }
                    // Dispatch order: handle drag, then one-finger move, then two-finger zoom and
                    // rotate.
                    if (this.activeHandle != -1) {
                        dragHandle(event);
                        return true;
                    } else if (pointerIndex2 == -1) {
                        moveSticker(event);
                        return true;
                    } else {
                        zoomAndRotate(event);
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
                    handleActive = false;
                    invalidate();
                    // Lifting the first finger ends the whole gesture, including the handle drag.
                    if (pointerIndex1 == event.getActionIndex()) {
                        pointerIndex1 = -1;
                        pointerOnePos = null;
                        this.activeHandle = -1;
                        return false;
                    } else if (pointerIndex2 == event.getActionIndex()) {
                        pointerIndex2 = -1;
                        pointerTwoPos = null;
                    }
                    if (event.getActionIndex() == 1) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            // Runs after every branch and refreshes the stored finger positions, so the next move
            // measures from this event; an index no longer inside the pointer count drops that
            // finger.
            if (pointerIndex1 != -1) {
                if (pointerIndex1 < event.getPointerCount()) {
                    pointerOnePos = new float[]{
                            passThroughX(event.getX(pointerIndex1)),
                            passThroughY(event.getY(pointerIndex1))
                    };
                } else {
                    pointerIndex1 = -1;
                    pointerOnePos = null;
                }
            }
            if (pointerIndex2 != -1) {
                if (pointerIndex2 < event.getPointerCount()) {
                    pointerTwoPos = new float[]{
                            passThroughX(event.getX(pointerIndex2)),
                            passThroughY(event.getY(pointerIndex2))
                    };
                } else {
                    pointerIndex2 = -1;
                    pointerTwoPos = null;
                }
            }
        }
    }

    private float midpoint(float a, float b) {
        return (a + b) / 2F;
    }

    /**
     * Vertices are passed in the order 0, 1, 3, 2 to walk the outline; array order would cross the
     * diagonal.
     */
    public boolean containsPoint(float x, float y) {
        return GeometryUtils.isPointInPolygonVarargs(
                x, y,
                pointArray[0], pointArray[1],
                pointArray[2], pointArray[3],
                pointArray[6], pointArray[7],
                pointArray[4], pointArray[5]
        );
    }

    /**
     * Identity; every touch coordinate goes through this and passThroughY unchanged.
     */
    private float passThroughX(float x) {
        return x;
    }

    private float passThroughY(float y) {
        return y;
    }

    public void restoreSavedPoints() {
        // The snapshot is used at most once: it is replaced by a copy and then cleared.
        if (savedPoints != null) {
            pointArray = savedPoints.clone();
            savedPoints = null;
            if (stickerCallback != null) {
                if (!isDegenerate(pointArray)) {
                    stickerCallback.onPointArrayChanged(getPointArray());
                }
            }
            invalidate();
        }
    }

    public void setContentFrameRatio(float ratio) {
        // Zero or negative ratios are ignored; otherwise the frames are rebuilt on the next
        // layout.
        if (ratio <= 0F) return;
        contentRatio = ratio;
        ratioDirty = true;
        requestLayout();
    }

    private boolean isDegenerate(float[] points) {
        if (points == null || points.length != 8) {
            return true;
        }
        // Degenerate when corners 0 and 3 share an x or a y; NaN also counts, since Math.abs(NaN)
        // > 0 is false.
        if (!(Math.abs(points[0] - points[6]) > 0F && Math.abs(points[1] - points[7]) > 0F)) {
            return true;
        }
        return false;
    }

    private void setViewSize(int width, int height) {
        viewFrame.set(0, 0, width, height);
        initialFrame.set(0, 0, width, height);
        updateContentRects((float) width, (float) height);
    }

    public void setContentMapping(float ratioX0, float ratioY0, float ratioX1, float ratioY1,
                                  float targetX0, float targetY0, float targetX1, float targetY1) {
        // A zero-length segment is rejected and the earlier mapping stays in place.
        if (GeometryUtils.distance(ratioX0, ratioY0, ratioX1, ratioY1) == 0f
                || GeometryUtils.distance(targetX0, targetY0, targetX1, targetY1) == 0f) {
            return;
        }
        this.ratioX0 = ratioX0;
        this.ratioY0 = ratioY0;
        this.ratioX1 = ratioX1;
        this.ratioY1 = ratioY1;
        this.targetX0 = targetX0;
        this.targetY0 = targetY0;
        this.targetX1 = targetX1;
        this.targetY1 = targetY1;
        pointsDirty = true;
        requestLayout();
    }

    public void setFitSize(float fitWidth, float fitHeight) {
        this.fitWidth = fitWidth;
        this.fitHeight = fitHeight;
        pointsDirty = true;
        requestLayout();
    }

    public void setMaterialsInfoEntity(MaterialsInfoEntity materialsInfo) {
        this.materialsInfo = materialsInfo;
    }

    public void setPointArray(float[] points) {
        // The array is stored as is and read on the next layout; null or a degenerate array is
        // skipped there.
        this.pendingPoints = points;
        pointsDirty = true;
        requestLayout();
    }

    public void setSizeRatio(float ratio) {
        // Read only by the next fit step; no layout is requested here.
        sizeRatio = ratio;
    }

    public void setStickerCallback(StickerCallback callback) {
        stickerCallback = callback;
    }

    public void setStickerPoint(float[] points) {
        if (!isDegenerate(points)) {
            // The caller's array is kept, not copied, so the fit step in updatePoints writes into
            // it.
            stickerPoints = points;
            pointsDirty = true;
            requestLayout();
        }
    }

    public void setUniqueID(int id) {
        uniqueId = id;
    }

    public void setVisibility(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    private void drawLineSegment(Canvas canvas, float startX, float startY, float endX, float endY, int color) {
        canvas.drawLine(startX, startY, endX, endY, getHandlePaint(color));
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public FullScreenStickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private static Matrix computeAffine(Matrix out, float ax0, float ay0, float bx0, float by0,
                                        float ax1, float ay1, float bx1, float by1) {
        // Builds the rotation, uniform scale and translation that map a0 to a1 and b0 to b1; e.g.
        // a0=(0,0), b0=(1,0), a1=(0,0), b1=(2,0) gives a pure scale of 2.
        out.reset();

        // Same source points = no transform
        if (ax0 == bx0 && ay0 == by0) return out;

        float srcDx = ax0 - bx0, srcDy = ay0 - by0;
        float dstDx = ax1 - bx1, dstDy = ay1 - by1;

        // Squared length of the source segment; every matrix entry is divided by it.
        float denom = srcDx * srcDx + srcDy * srcDy;
        float cosPart = srcDx * dstDx + srcDy * dstDy;
        float sinPart = srcDy * dstDx - srcDx * dstDy;
        float srcDot = ax0 * bx0 + ay0 * by0;
        float srcCross = ay0 * bx0 - ax0 * by0;
        float lenSqB = bx0 * bx0 + by0 * by0;
        float lenSqA = ax0 * ax0 + ay0 * ay0;
        float tx = -srcCross * dstDy - srcDot * (ax1 + bx1) + ax1 * lenSqB + bx1 * lenSqA;
        float ty = -srcDot * (ay1 + by1) + srcCross * dstDx + ay1 * lenSqB + by1 * lenSqA;

        out.setValues(new float[]{cosPart / denom, sinPart / denom, tx / denom, -sinPart / denom, cosPart / denom, ty / denom, 0, 0, 1});
        return out;
    }

    private float findParentScale(ViewParent parent) {
        // Walks up the ancestors until a ZoomRelativeLayout is found, or returns 1 at the root.
        if (parent == null) return 1F;
        if (parent instanceof ZoomRelativeLayout) {
            return ((ZoomRelativeLayout) parent).getCurrentScale();
        }
        return findParentScale(parent.getParent());
    }

    private void dragHandle(MotionEvent event) {
        if (pointerIndex1 == -1) return;
        if (activeHandle < 0) return;
        if (event.getActionIndex() != pointerIndex1) return;
        if (pointerOnePos == null) return;

        float x = passThroughX(event.getX());
        float y = passThroughY(event.getY());
        float dx = x - pointerOnePos[0];
        float dy = y - pointerOnePos[1];
        // SIZE mode maps the finger and its mirror image through center to their new positions,
        // scaling and rotating the whole quad about center; SHAPE and PREVIEW move only the
        // grabbed corner, allowing any quadrilateral.
        if (activeHandle < 4) {
            if (StickerView.mode == StickerView.Mode.SIZE) {
                // Scale and rotate around the center
                computeAffine(transform,
                        pointerOnePos[0], pointerOnePos[1], center.x * 2 - pointerOnePos[0], center.y * 2 - pointerOnePos[1],
                        x, y, center.x * 2 - x, center.y * 2 - y);
                applyTransform();
            } else if (StickerView.mode == StickerView.Mode.SHAPE
                    || StickerView.mode == StickerView.Mode.PREVIEW) {
                // Move corner point
                pointArray[activeHandle * 2] += dx;
                pointArray[activeHandle * 2 + 1] += dy;
            }
            if (stickerCallback != null) {
                if (!isDegenerate(pointArray)) {
                    stickerCallback.onPointArrayChanged(getPointArray());
                }
            }
            invalidate();
            return;
        }

        int idx1, idx2;
        int idx3, idx4;

        // idx1 and idx2 are the corners of the opposite edge, which stay fixed; idx3 and idx4 are
        // the corners of the dragged edge, e.g. handle 4 moves corners 0 and 2 away from the edge
        // through corners 1 and 3.
        if (activeHandle == 4) {
            idx1 = 1;
            idx2 = 3;
            idx3 = 0;
            idx4 = 2;
        } else if (activeHandle == 5) {
            idx1 = 0;
            idx2 = 2;
            idx3 = 1;
            idx4 = 3;
        } else if (activeHandle == 6) {
            idx1 = 2;
            idx2 = 3;
            idx3 = 0;
            idx4 = 1;
        } else {
            idx1 = 0;
            idx2 = 1;
            idx3 = 2;
            idx4 = 3;
        }

        float ax = midpoint(pointArray[idx1 * 2], pointArray[idx2 * 2]);
        float ay = midpoint(pointArray[idx1 * 2 + 1], pointArray[idx2 * 2 + 1]);
        float bx = midpoint(pointArray[idx3 * 2], pointArray[idx4 * 2]);
        float by = midpoint(pointArray[idx3 * 2 + 1], pointArray[idx4 * 2 + 1]);

        float denom = (float) Math.pow(Math.hypot(bx - ax, by - ay), 2);
        // Coinciding edge midpoints give no direction, so the drag step is skipped.
        if (denom == 0F) return;

        // Only the part of the finger delta along the line between the edge midpoints is applied;
        // e.g. midpoints (0,100) and (200,100) with a delta of (30,40) give t=0.15 and a move of
        // (30,0).
        float t = (dx * (bx - ax) + dy * (by - ay)) / denom;
        float ddx = t * (bx - ax);
        float ddy = t * (by - ay);

        pointArray[idx3 * 2] += ddx;
        pointArray[idx3 * 2 + 1] += ddy;
        pointArray[idx4 * 2] += ddx;
        pointArray[idx4 * 2 + 1] += ddy;

        if (stickerCallback != null) {
            if (!isDegenerate(pointArray)) {
                stickerCallback.onPointArrayChanged(getPointArray());
            }
        }
        invalidate();
    }

    private void moveSticker(MotionEvent event) {
        if (pointerIndex1 == -1) return;
        if (event.getActionIndex() != pointerIndex1) return;
        if (pointerOnePos == null) return;
        // The finger delta since the previous event becomes a translation step.
        transform.postTranslate(
                passThroughX(event.getX()) - pointerOnePos[0],
                passThroughY(event.getY()) - pointerOnePos[1]
        );
        applyTransform();
    }

    private void zoomAndRotate(MotionEvent event) {
        if (pointerIndex1 == -1 || pointerIndex2 == -1) return;
        if (pointerOnePos == null || pointerTwoPos == null) return;
        // The two old finger positions are mapped onto the two new ones, giving pinch zoom and
        // rotation in one step.
        computeAffine(transform,
                pointerOnePos[0], pointerOnePos[1], pointerTwoPos[0], pointerTwoPos[1],
                passThroughX(event.getX(pointerIndex1)), passThroughY(event.getY(pointerIndex1)),
                passThroughX(event.getX(pointerIndex2)), passThroughY(event.getY(pointerIndex2)));
        applyTransform();
    }

    @Override
    public void onFocusChanged() {
        // Handles depend on focus, so the view is redrawn when it changes.
        invalidate();
    }

    public View getStickerView() {
        return this;
    }

    public interface StickerCallback {
        GlQueneEvent getGlEvent();
        /**
         * Receives fresh arrays from getPointArray: pulsed corners relative to the stickerBounds
         * top-left.
         */
        void onPointArrayChanged(float[] points);
    }
}
