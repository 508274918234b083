/*
 * A RelativeLayout that pans and pinch-zooms its content through one cumulative Matrix, which
 * onDraw concatenates onto the canvas before the layout and its children are drawn.
 * dispatchTouchEvent first maps each touch back into unzoomed content coordinates and, in crop or
 * stretch mode, clamps it near the content edges. In StickerView's eraser modes the layout then
 * decides itself whether to take a gesture. Otherwise onTouchEvent turns one finger into a pan and
 * two into a pinch. Each scale and pan maps contentFrame and contentBounds by the same change as
 * the matrix, and lifting the last finger animates the content back so it is centred in viewFrame
 * or covers it.
 */
package com.lorrelio.manly_pro.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.face.Marker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZoomRelativeLayout extends RelativeLayout {

    // 点击事件阈值
    private final float tapSlop = DensityUtil.dpToPx(8.0f);
    /**
     * The area the content fills in view coordinates. It is centred using contentRatio and then
     * moved by every scale and pan.
     */
    private RectF contentFrame;
    /**
     * The same frame with no zoom applied, rewritten by each computeContentFrames call.
     */
    private RectF contentFrameBackup;
    /**
     * Starts as the whole padded area and is mapped with the matrix. Its top-left becomes the
     * pending translation when a settle animation ends.
     */
    private RectF contentBounds;
    /**
     * The content frame expressed as fractions 0..1 of the padded width and height.
     */
    private RectF contentRatioFrame;

    /**
     * The padded inner area with its origin at 0,0, which the settle animation aims for.
     */
    private RectF viewFrame;

    private ValueAnimator zoomAnimator;
    /**
     * settleDx/settleDy hold the total settle offset. lastAnimX/lastAnimY hold the part already
     * applied, so each frame adds only the difference.
     */
    private float settleDx;
    private float settleDy;
    private float lastAnimX;
    private float lastAnimY;

    /**
     * The last absolute values given to setZoomTransX/Y, so those setters can translate by the
     * change.
     */
    private float lastTransX;
    private float lastTransY;

    /**
     * Raw screen positions. The last pair gives drag deltas, and the down pair gives tap and slop
     * distances.
     */
    private float lastRawX;
    private float lastRawY;
    private float downRawX;
    private float downRawY;

    /**
     * Stays true until the first onLayout or onSizeChanged fills in a default contentRatio.
     */
    private boolean firstLayout;
    private float lastPinchDistance;
    /**
     * Holds pointer indexes 0..count-1, not MotionEvent pointer ids. fillPointerIds rebuilds it.
     */
    private List<Integer> pointerIds;
    /**
     * Cumulative scale and translation used for drawing and touch mapping. tempMatrix is scratch
     * space for each step.
     */
    private Matrix zoomMatrix;
    private Matrix tempMatrix;

    private OnVerticalClickListener verticalClickListener;
    private boolean zoomEnabled = true;

    private boolean cropMode = false;
    private boolean stretchMode = false;
    private float cropPadding = DensityUtil.dpToPx(20.0f);
    private float stretchPadding = DensityUtil.dpToPx(20.0f);

    private float[] matrixValues = new float[9];
    /**
     * Set by setContentFrameRatio so the next onLayout rebuilds the frames with the new ratio.
     */
    private boolean pendingRatioUpdate;
    /**
     * currentScale is the total zoom, clamped to 1..15. lastScale is what the matrix already
     * contains, and applyScale receives their ratio.
     */
    private float lastScale = 1;
    private float currentScale = 1;
    private float contentRatio = 0;
    /**
     * The translation that updateFrame puts back after the frames are rebuilt for a new size or
     * ratio.
     */
    private float pendingTransX = 0;
    private float pendingTransY = 0;

    /**
     * The content-space position of an eraser-mode down. Moves inside the tap slop are pinned to
     * it.
     */
    private PointF touchDownPoint;
    private PointF pinchMidpoint;
    private float[] pointBuffer;
    private PointF mappedPoint;
    /**
     * Rebuilt on each crop-mode down from contentFrame, with right and bottom pushed out by twice
     * cropPadding.
     */
    RectF cropBounds = new RectF();
    RectF stretchBounds = new RectF();

    private float[] scaleValues = new float[9];
    private float[] transValues = new float[9];
    /**
     * cropDragging and stretchDragging are set when a down lands in the padding band, and only
     * then are MOVE events clamped. keepRawY lets the stretch y through unchanged.
     */
    boolean cropDragging;
    boolean stretchDragging;
    boolean keepRawY;

    /**
     * pastTapSlop turns true once an eraser-mode finger moves beyond tapSlop. intercepting makes
     * onInterceptTouchEvent take the gesture away from the children.
     */
    private boolean pastTapSlop;
    private boolean intercepting;


    /**
     * The value type that zoomAnimator animates. The evaluator makes a new one for each frame.
     */
    private class TranslationOffset {
        public float dx;
        public float dy;

        public TranslationOffset(float dx, float dy) {
            this.dx = dx;
            this.dy = dy;
        }
    }

    /**
     * Called on ACTION_UP when the finger's raw position ended less than tapSlop from where it
     * went down.
     */
    public interface OnVerticalClickListener {
        void onVerticalClick();
    }


    /**
     * The content size is the layout size minus padding. When no ratio was set, the default makes
     * the content fill that area, so 1080x1920 with no padding gives 0.5625. firstLayout is shared
     * with onSizeChanged, so whichever runs first sets the default.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (firstLayout) {
            firstLayout = false;
            if (contentRatio <= 0) {
                contentRatio = (float) (right - left - getPaddingLeft() - getPaddingRight())
                        / (float) (bottom - top - getPaddingBottom() - getPaddingTop());
            }
        }
        if (pendingRatioUpdate) {
            pendingRatioUpdate = false;
            updateFrame(right - left - getPaddingLeft() - getPaddingRight(),
                    bottom - top - getPaddingBottom() - getPaddingTop());
        }
    }

    /**
     * In eraser modes this returns early when the gesture is still inside the slop or is being
     * intercepted. In the intercepted case dispatchTouchEvent has already run the handlers, so
     * running them here would apply the movement twice.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        if ((StickerView.mode == StickerView.Mode.ERASER ||
                StickerView.mode == StickerView.Mode.REERASER) && (!pastTapSlop || intercepting)) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handlePointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    /**
     * While this returns true, children stop getting the gesture and it is routed to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return intercepting;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 将触摸坐标转换到缩放前的内容坐标系
        event.setLocation(toContentX(event.getX()), toContentY(event.getY()));
        int action = event.getActionMasked();
        // Every new gesture starts without interception, before any mode-specific handling.
        if (action == MotionEvent.ACTION_DOWN) intercepting = false;


        // Crop and stretch clamping run before the zoomEnabled check, so they apply even when
        // zooming is off.
        if (cropMode) {
            clampCropTouch(event);
        } else if (stretchMode) {
            clampStretchTouch(event);
        }


        if (!zoomEnabled) {
            return super.dispatchTouchEvent(event);
        }

        // Outside the eraser modes, events go through the normal dispatch and reach onTouchEvent
        // only when no child consumes them.
        if (StickerView.mode != StickerView.Mode.ERASER &&
                StickerView.mode != StickerView.Mode.REERASER) {
            return super.dispatchTouchEvent(event);
        }
        // In eraser modes, a second finger that lands before the first has moved beyond tapSlop
        // turns the gesture into an intercepted pan or zoom. Once the slop is passed, a second
        // finger no longer starts interception.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pastTapSlop = false;
                intercepting = false;
                touchDownPoint.set(event.getX(), event.getY());
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!pastTapSlop) {
                    intercepting = true;
                }
                if (intercepting) {
                    handlePointerDown(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (intercepting) {
                    handlePointerUp(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (!pastTapSlop) {
                    // The distance is measured in raw screen pixels from the down. Until it
                    // exceeds tapSlop, the event is pinned to the down point so children see no
                    // movement.
                    float distance = GeometryUtils.distance(event.getRawX(), event.getRawY(), downRawX, downRawY);
                    if (distance > tapSlop) {
                        pastTapSlop = true;
                    } else {
                        event.setLocation(touchDownPoint.x, touchDownPoint.y);
                    }
                }
                if (intercepting) {
                    handleMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (intercepting) {
                    handleActionUp(event);
                }
                break;
        }
        // The event is always passed on. With intercepting set, the framework hands it to
        // onTouchEvent, which in eraser modes returns without handling it again.
        return super.dispatchTouchEvent(event);
    }

    /**
     * getActualHeight and getActualWidth give the padded inner size that the frames are computed
     * from.
     */
    public int getActualHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int getActualWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 获取当前屏幕坐标系中，控件内容占据的矩形框
     *
     * @return 内容框
     */
    public RectF getContentFrame() {
        // Recomputes from size and ratio and returns the unzoomed frame. The zoomed contentFrame
        // is kept as it was.
        RectF zoomedFrame = new RectF(contentFrame);
        // The returned rectangle is the field itself, so a later recompute changes what the caller
        // holds.
        computeContentFrames(getActualWidth(), getActualHeight());
        contentFrame.set(zoomedFrame);
        return contentFrameBackup;
    }

    public RectF getContentRatioFrame() {
        // Unlike getContentFrame, this leaves contentFrame reset to the unzoomed frame after
        // recomputing.
        computeContentFrames(getActualWidth(), getActualHeight());
        return contentRatioFrame;
    }



    /**
     * Returns the live matrix rather than a copy, so changing it directly alters drawing and touch
     * mapping.
     */
    public Matrix getCurerntMatrix() {
        return zoomMatrix;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * 当前水平缩放
     *
     * @return 水平缩放
     */
    public float getZoomScale() {
        // Index 0 is Matrix.MSCALE_X, the horizontal scale.
        if (zoomMatrix != null) {
            float[] values = new float[9];
            zoomMatrix.getValues(values);
            return values[0];
        }
        return 0;
    }

    /**
     * 控件水平方向上偏移量
     *
     * @return 偏移量
     */
    public float getZoomTransX() {
        if (zoomMatrix != null) {
            float[] values = new float[9];
            zoomMatrix.getValues(values);
            return values[Matrix.MTRANS_X];
        }
        return 0;
    }

    /**
     * 控件垂直方向上偏移量
     *
     * @return 偏移量
     */
    public float getZoomTransY() {
        if (zoomMatrix != null) {
            float[] values = new float[9];
            zoomMatrix.getValues(values);
            return values[Matrix.MTRANS_Y];
        }
        return 0;
    }



    /**
     * Each constructor calls initViews, so the matrices, rectangles and animator exist before any
     * layout or touch.
     */
    public ZoomRelativeLayout(Context context) {
        super(context);
        initViews();
    }

    public ZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ZoomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnVerticalClickListener(OnVerticalClickListener listener) {
        this.verticalClickListener = listener;
    }

    public void setCanZoom(boolean canZoom) {
        this.zoomEnabled = canZoom;
    }

    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;
    }

    public void setStretchMode(boolean stretchMode) {
        this.stretchMode = stretchMode;
    }

    public void setExtraCropBound(float pixels) {
        this.cropPadding = pixels;
    }

    /**
     * Sets an absolute zoom, clamped to 1..15, by scaling with currentScale/lastScale about the
     * anchor. Example: lastScale 2 and zoomTo(3) scale by 1.5, while zoomTo(20) is clamped to 15.
     */
    public void zoomTo(float scale, PointF anchorOnContent) {
        this.currentScale = scale;
        if (this.currentScale > 15) {
            this.currentScale = 15;
        } else if (currentScale < 1) {
            this.currentScale = 1;
        }
        float scaleFactor = this.currentScale / this.lastScale;
        pointBuffer[0] = anchorOnContent.x;
        pointBuffer[1] = anchorOnContent.y;
        // The anchor is mapped into current view coordinates because applyScale post-concatenates,
        // so its pivot works in view space.
        zoomMatrix.mapPoints(pointBuffer);
        mappedPoint.set(pointBuffer[0], pointBuffer[1]);
        applyScale(scaleFactor, mappedPoint);
        lastScale = this.currentScale;
    }
    private void initViews() {
        // ViewGroups skip onDraw by default. Without this line the matrix would never be applied
        // to the canvas.
        setWillNotDraw(false);
        firstLayout = true;
        zoomMatrix = new Matrix();
        tempMatrix = new Matrix();
        contentRatioFrame = new RectF(0, 0, 1, 1);
        contentFrame = new RectF();
        contentFrameBackup = new RectF();
        contentBounds = new RectF();
        viewFrame = new RectF();

        pointerIds = new ArrayList<>();


        touchDownPoint = new PointF();
        pinchMidpoint = new PointF();
        pointBuffer = new float[2];
        mappedPoint = new PointF();

        zoomAnimator = new ValueAnimator();
        // The settle animation lasts 200 ms.
        zoomAnimator.setDuration(200);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TranslationOffset offset = (TranslationOffset) animation.getAnimatedValue();
                float newDx = offset.dx;
                float newDy = offset.dy;
                // translateBy adds to the matrix, so only the change since the last frame is
                // applied. Offsets of 10 and then 25 translate by 10 and then 15.
                translateBy(newDx - lastAnimX, newDy - lastAnimY);
                lastAnimX = newDx;
                lastAnimY = newDy;
            }
        });
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The settled top-left is kept so updateFrame can restore it after the frames are
                // rebuilt.
                pendingTransX = contentBounds.left;
                pendingTransY = contentBounds.top;
            }
        });
    }

    /**
     * Stops any running settle so the new drag starts from wherever the content is now.
     */
    private void handleActionDown(MotionEvent event) {
        fillPointerIds(event.getPointerCount());
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        zoomAnimator.cancel();
    }

    private void fillPointerIds(int pointerCount) {
        pointerIds.clear();
        for (int i = 0; i < pointerCount; i++) {
            pointerIds.add(i);
        }
    }

    /**
     * One pointer pans and two pointers pinch. Three or more pointers are ignored on move.
     */
    private void handleMove(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            handleDrag(event);//拖动
        } else if (event.getPointerCount() == 2) {
            handleZoom(event);//放大
        }
    }

    /**
     * When the second finger lands, the starting distance is recorded so the first pinch move
     * gives a ratio near 1.
     */
    private void handlePointerDown(MotionEvent event) {
        fillPointerIds(event.getPointerCount());
        if (event.getPointerCount() == 2) {
            updatePinchState(event);
        }
    }

    /**
     * getPointerCount still includes the finger that is lifting, so a count of 3 means two remain,
     * and the pinch baseline is reset from them.
     */
    private void handlePointerUp(MotionEvent event) {
        removePointer(event.getActionIndex());
        if (event.getPointerCount() == 3) {
            updatePinchState(event);
        }
        // When one of the first two fingers lifts, lastRaw is reset so the next drag does not
        // jump. getRawX belongs to pointer 0, so if pointer 0 is lifting, pointer 1's position is
        // estimated by adding its offset from pointer 0. Example: raw x 100 plus an offset of 40
        // gives 140.
        if (event.getActionIndex() <= 1) {
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            float tx = event.getX(1) - event.getX(0);
            float ty = event.getY(1) - event.getY(0);
            if (event.getActionIndex() == 0) {
                lastRawX += tx;
                lastRawY += ty;
            }
        }
        // The list is rebuilt for the fingers that remain.
        fillPointerIds(event.getPointerCount() - 1);
    }

    /**
     * Removes the first entry equal to the index. The Integer is unboxed for the comparison.
     */
    private void removePointer(int pointerIndex) {
        Iterator<Integer> iterator = pointerIds.listIterator();
        while (iterator.hasNext()) {
            if (pointerIndex == iterator.next()) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Multiplies the total zoom by the change in finger distance, clamps it, and applies only the
     * part not yet in the matrix.
     */
    private void handleZoom(MotionEvent event) {
        float newPinchDistance = pinchDistance(event);
        pinchMidpoint.set(pointerMidpoint(event));
        // All pointers carry the same shift as pointer 0, so mapping pointer 0 back through
        // zoomMatrix gives the offset that returns the midpoint to view coordinates.
        pointBuffer[0] = event.getX(0);
        pointBuffer[1] = event.getY(0);
        zoomMatrix.mapPoints(pointBuffer);
        pinchMidpoint.offset(pointBuffer[0] - event.getX(0), pointBuffer[1] - event.getY(0));
        // Example: a distance going from 200 to 220 gives 1.1, so a currentScale of 2 becomes 2.2.
        float factor = newPinchDistance / lastPinchDistance;
        currentScale *= factor;
        if (currentScale > 15) {
            currentScale = 15;
        } else if (currentScale < 1) {
            currentScale = 1;
        }
        applyScale(currentScale / lastScale, pinchMidpoint);
        // Both baselines are updated so the next move applies only its own change.
        lastPinchDistance = newPinchDistance;
        lastScale = currentScale;
    }

    /**
     * Pans by the change in raw screen position since the previous move.
     */
    private void handleDrag(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        translateBy(rawX - lastRawX, rawY - lastRawY);
        lastRawX = rawX;
        lastRawY = rawY;
    }

    /**
     * Returns (0,0) unless exactly two entries are tracked. pinchDistance likewise returns 0 in
     * that case.
     */
    private PointF pointerMidpoint(MotionEvent event) {
        PointF pointF = new PointF();
        if (pointerIds.size() != 2) {
            return pointF;
        }
        float x1 = event.getX(pointerIds.get(0));
        float y1 = event.getY(pointerIds.get(0));
        float x2 = event.getX(pointerIds.get(1));
        float y2 = event.getY(pointerIds.get(1));
        pointF.x = (x1 + x2) / 2f;
        pointF.y = (y1 + y2) / 2f;
        return pointF;
    }

    private float pinchDistance(MotionEvent event) {
        if (pointerIds.size() != 2) {
            return 0;
        }
        float dx = event.getX(pointerIds.get(0)) - event.getX(pointerIds.get(1));
        float dy = event.getY(pointerIds.get(0)) - event.getY(pointerIds.get(1));
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void updatePinchState(MotionEvent event) {
        pinchMidpoint.set(pointerMidpoint(event));
        lastPinchDistance = pinchDistance(event);
    }

    /**
     * Walks all descendants recursively and invalidates every Marker, so they redraw after each
     * scale change.
     */
    private void invalidateCropViews(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ViewGroup) {
                invalidateCropViews((ViewGroup) view.getChildAt(i));
            }
            if (view.getChildAt(i) instanceof Marker) {
                view.getChildAt(i).invalidate();
            }
        }
    }

    /**
     * A null pivot scales about the origin. contentFrame and contentBounds are mapped by the same
     * step before it is added to the matrix, so they stay in step with it.
     */
    private void applyScale(float scaleChange, PointF pivot) {
        if (pivot == null) {
            tempMatrix.setScale(scaleChange, scaleChange);
        } else {
            tempMatrix.setScale(scaleChange, scaleChange, pivot.x, pivot.y);
        }
        tempMatrix.mapRect(contentFrame);
        tempMatrix.mapRect(contentBounds);
        zoomMatrix.postConcat(tempMatrix);
        invalidate();
        invalidateCropViews(this);
    }

    /**
     * Follows the same pattern as applyScale, for a pure translation.
     */
    private void translateBy(float tx, float ty) {
        tempMatrix.setTranslate(tx, ty);
        tempMatrix.mapRect(contentFrame);
        tempMatrix.mapRect(contentBounds);
        zoomMatrix.postConcat(tempMatrix);
        invalidate();
    }

    /**
     * Starts the settle animation, then treats the gesture as a tap when the raw distance from the
     * down is under tapSlop.
     */
    private void handleActionUp(MotionEvent event) {
        removePointer(event.getActionIndex());
        animateToBounds();


        double distance = Math.sqrt(
                Math.pow(event.getRawX() - downRawX, 2) +
                        Math.pow(event.getRawY() - downRawY, 2));
        if (distance < tapSlop && verticalClickListener != null) {
            verticalClickListener.onVerticalClick();
        }
    }

    // 松手后将内容回弹到视图范围内
    private void animateToBounds() {
        // Horizontally, content narrower than the view is centred. Otherwise a gap on the left or
        // right is closed. Example: view width 1000 and content width 600 at left 100 give
        // settleDx = 200 - 100 = 100. The centring relies on viewFrame starting at 0.
        if (zoomAnimator.isRunning()) {
            zoomAnimator.cancel();
        }
        settleDx = 0;
        settleDy = 0;
        lastAnimX = 0;
        lastAnimY = 0;
        if (contentFrame.width() < viewFrame.width()) {
            settleDx = (viewFrame.width() - contentFrame.width()) / 2f - contentFrame.left;
        } else if (contentFrame.left > viewFrame.left) {
            settleDx = -contentFrame.left + viewFrame.left;
        } else if (contentFrame.right < viewFrame.right) {
            settleDx = -contentFrame.right + viewFrame.right;
        }
        if (contentFrame.height() < viewFrame.height()) {
            settleDy = (viewFrame.height() - contentFrame.height()) / 2f - contentFrame.top;
        } else if (contentFrame.top > viewFrame.top) {
            settleDy = -contentFrame.top + viewFrame.top;
        } else if (contentFrame.bottom < viewFrame.bottom) {
            settleDy = -contentFrame.bottom + viewFrame.bottom;
        }

        // The evaluator truncates each step to whole pixels, so the final offset is the settle
        // offset cut toward zero.
        zoomAnimator.setObjectValues(new TranslationOffset(0, 0), new TranslationOffset(settleDx, settleDy));
        zoomAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                TranslationOffset startOffset = (TranslationOffset) startValue;
                TranslationOffset endOffset = (TranslationOffset) endValue;
                return new TranslationOffset(
                        startOffset.dx + (int) ((endOffset.dx - startOffset.dx) * fraction),
                        startOffset.dy + (int) ((endOffset.dy - startOffset.dy) * fraction));
            }
        });
        zoomAnimator.start();
    }

    /**
     * On a crop-mode down near an edge, the touch is pushed 1 px inside the padding band and
     * cropDragging is set. Later moves are then kept within that band. Example: left 0, padding 20
     * and a down at x 10 give x 21.
     */
    private void clampCropTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cropBounds.left = contentFrame.left;
                cropBounds.top = contentFrame.top;
                cropBounds.right = contentFrame.right + cropPadding * 2;
                cropBounds.bottom = contentFrame.bottom + cropPadding * 2;

                if (x > cropBounds.left && x < cropBounds.left + cropPadding) {
                    x = cropBounds.left + cropPadding + 1;
                    cropDragging = true;
                } else if (x > cropBounds.right - cropPadding && x < cropBounds.right) {
                    x = cropBounds.right - cropPadding - 1;
                    cropDragging = true;
                }

                if (y > cropBounds.top && y < cropBounds.top + cropPadding) {
                    y = cropBounds.top + cropPadding + 1;
                    cropDragging = true;
                } else if (y > cropBounds.bottom - cropPadding && y < cropBounds.bottom) {
                    y = cropBounds.bottom - cropPadding - 1;
                    cropDragging = true;
                }

                event.setLocation(x, y);
                break;
            case MotionEvent.ACTION_UP:
                cropDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!cropDragging) {
                    break;
                }
                if (x < cropBounds.left + cropPadding) {
                    x = cropBounds.left + cropPadding + 1;
                } else if (x > cropBounds.right - cropPadding) {
                    x = cropBounds.right - cropPadding - 1;
                }
                if (y < cropBounds.top + cropPadding) {
                    y = cropBounds.top + cropPadding + 1;
                } else if (y > cropBounds.bottom - cropPadding) {
                    y = cropBounds.bottom - cropPadding - 1;
                }

                event.setLocation(x, y);
                break;
        }
    }

    /**
     * Works like clampCropTouch with stretchPadding. When the down lands vertically within
     * contentFrame, y is passed through unchanged for the rest of the gesture.
     */
    private void clampStretchTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (y > contentFrame.top && y < contentFrame.bottom) {
                    keepRawY = true;
                } else {
                    keepRawY = false;
                }
                stretchBounds.left = contentFrame.left;
                stretchBounds.top = contentFrame.top;
                stretchBounds.right = contentFrame.right + stretchPadding * 2;
                stretchBounds.bottom = contentFrame.bottom + stretchPadding * 2;

                if (x > stretchBounds.left && x < stretchBounds.left + stretchPadding) {
                    x = stretchBounds.left + stretchPadding + 1;
                    stretchDragging = true;
                } else if (x > stretchBounds.right - stretchPadding && x < stretchBounds.right) {
                    x = stretchBounds.right - stretchPadding - 1;
                    stretchDragging = true;
                }

                if (y > stretchBounds.top && y < stretchBounds.top + stretchPadding) {
                    y = stretchBounds.top + stretchPadding + 1;
                    stretchDragging = true;
                } else if (y > stretchBounds.bottom - stretchPadding && y < stretchBounds.bottom) {
                    y = stretchBounds.bottom - stretchPadding - 1;
                    stretchDragging = true;
                }

                event.setLocation(x, keepRawY ? event.getY() : y);
                break;
            case MotionEvent.ACTION_UP:
                stretchDragging = false;
                keepRawY = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!stretchDragging) {
                    break;
                }
                if (x < stretchBounds.left + stretchPadding) {
                    x = stretchBounds.left + stretchPadding + 1;
                } else if (x > stretchBounds.right - stretchPadding) {
                    x = stretchBounds.right - stretchPadding - 1;
                }
                if (y < stretchBounds.top + stretchPadding) {
                    y = stretchBounds.top + stretchPadding + 1;
                } else if (y > stretchBounds.bottom - stretchPadding) {
                    y = stretchBounds.bottom - stretchPadding - 1;
                }

                event.setLocation(x, keepRawY ? event.getY() : y);
                break;
        }
    }

    /**
     * Resets viewFrame and contentBounds to the padded area and recomputes the frames. When a
     * pending translation exists, the matrix is rebuilt from its scale entries plus that
     * translation, and both rectangles are mapped by it.
     */
    private void updateFrame(int contentWidth, int contentHeight) {
        viewFrame.set(0, 0, contentWidth, contentHeight);
        contentBounds.set(0, 0, contentWidth, contentHeight);
        computeContentFrames(contentWidth, contentHeight);
        if (pendingTransX != 0 || pendingTransY != 0) {
            zoomMatrix.getValues(matrixValues);
            zoomMatrix.reset();
            zoomMatrix.postScale(matrixValues[0], matrixValues[4]);
            zoomMatrix.postTranslate(pendingTransX, pendingTransY);
            zoomMatrix.mapRect(contentFrame);
            zoomMatrix.mapRect(contentBounds);
        }
    }

    /**
     * Concatenating before super means the layout's own drawing and the children drawn after it
     * are all transformed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
    }


    /**
     * Non-positive ratios are ignored. The frames are rebuilt in the onLayout that requestLayout
     * triggers.
     */
    public void setContentFrameRatio(float ratio) {
        if (ratio > 0) {
            this.contentRatio = ratio;
            pendingRatioUpdate = true;
            requestLayout();
        }
    }

    /**
     * Uses the same default-ratio rule as onLayout and rebuilds the frames on every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (firstLayout) {
            firstLayout = false;
            if (contentRatio <= 0) {
                contentRatio = (float) (w - getPaddingLeft() - getPaddingRight())
                        / (float) (h - getPaddingBottom() - getPaddingTop());
            }
        }

        updateFrame(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingBottom() - getPaddingTop());
    }

    /**
     * Fits a box of contentRatio inside the area and centres it, or keeps the previous values when
     * either size is non-positive. Example: an area of 1000x500 (ratio 2) and contentRatio 1 give
     * fractions 0.25..0.75 and a frame from 250 to 750 across, spanning the full height.
     */
    private void computeContentFrames(float contentWidth, float contentHeight) {
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        float containerRatio = contentWidth / contentHeight;
        if (contentRatio <= containerRatio) {
            contentRatioFrame.set(
                    0.5f - contentRatio / containerRatio / 2, 0,
                    contentRatio / containerRatio / 2 + 0.5f, 1);
            contentFrame.set(
                    (0.5f - contentRatio / containerRatio / 2) * contentWidth, 0,
                    (contentRatio / containerRatio / 2 + 0.5f) * contentWidth, contentHeight);
            contentFrameBackup.set(
                    (0.5f - contentRatio / containerRatio / 2) * contentWidth, 0,
                    (contentRatio / containerRatio / 2 + 0.5f) * contentWidth, contentHeight);
        } else {
            contentRatioFrame.set(
                    0, 0.5f - containerRatio / contentRatio / 2,
                    1, containerRatio / contentRatio / 2 + 0.5f);
            contentFrame.set(
                    0, (0.5f - containerRatio / contentRatio / 2) * contentHeight,
                    contentWidth, (containerRatio / contentRatio / 2 + 0.5f) * contentHeight);
            contentFrameBackup.set(
                    0, (0.5f - containerRatio / contentRatio / 2) * contentHeight,
                    contentWidth, (containerRatio / contentRatio / 2 + 0.5f) * contentHeight);
        }
    }

    // 屏幕坐标转换为缩放前的内容坐标
    public float toContentX(float x) {
        // Inverts only scale and translation, which are the only kinds of change the matrix
        // receives. Example: scale 2, translation 100 and x 300 give 100.
        getCurerntMatrix().getValues(scaleValues);
        return (x - scaleValues[Matrix.MTRANS_X]) / scaleValues[Matrix.MSCALE_X];
    }

    public float toContentY(float y) {
        getCurerntMatrix().getValues(transValues);
        return (y - transValues[Matrix.MTRANS_Y]) / transValues[Matrix.MSCALE_Y];
    }

    /**
     * Clears the zoom, the settle, the stored offsets and both scales, so later zoomTo and
     * setZoomTrans calls start from identity.
     */
    public void reset() {
        zoomAnimator.cancel();
        zoomMatrix.reset();
        contentBounds.set(viewFrame);
        computeContentFrames(this.viewFrame.width(), this.viewFrame.height());
        this.pendingTransX = this.pendingTransY = 0;
        this.lastTransX = 0;
        this.lastTransY = 0;
        this.lastScale = 1;
        this.currentScale = 1;
        invalidate();
    }

    /**
     * Lets outside code force interception. dispatchTouchEvent clears it again on each
     * ACTION_DOWN.
     */
    public void setShouldIntercept(boolean intercepted) {
        this.intercepting = intercepted;
    }

    /**
     * 设置控件水平方向上偏移量
     */
    public void setZoomTransX(float pix) {
        // Takes an absolute offset and applies the change from the previous one. Example: 50 and
        // then 80 move the content by 50 and then 30.
        translateBy(pix - lastTransX, 0f);
        lastTransX = pix;
    }

    public void setZoomTransY(float pix) {
        translateBy(0f, pix - lastTransY);
        lastTransY = pix;
    }
}
