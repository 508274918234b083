/*
 * Lets the user edit a sticker's outline, a four-corner shape held in the points array, and draws
 * it with handles while the sticker has focus. Touch events in onTouchEvent pick a corner or edge
 * handle, or pick a one-finger move or a two-finger scale and rotate. Each step builds an
 * incremental Matrix or moves corners directly, then reports the new corners through
 * StickerCallback. The static mode is shared by every instance and selects both the gestures
 * allowed and the controls drawn. A short 0-to-1-to-0 animation briefly enlarges the reported and
 * drawn corners when a sticker first gains focus.
 */
package com.lorrelio.manly_pro.weight;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.beltevo.slamtexture.render.MyGl;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.face.Marker;
import com.lorrelio.manly_pro.widget.focus.FocusChangeListener;
import com.lorrelio.manly_pro.widget.focus.StickerFocusHelper;

/**
 * 贴纸绘画（贴图）
 */
@Deprecated
public class StickerView extends View implements Marker, FocusChangeListener {

    private StickerCallback stickerCallback;

    /**
     * Static, so changing it switches the editing mode of every StickerView at once.
     */
    public static Mode mode = Mode.SIZE;
    /**
     * Grab radius in view pixels; it is divided by the parent zoom so the on-screen reach stays
     * the same.
     */
    private static final float TOUCH_PRECISION = 40;
    /**
     * The first four constants line up with the four corners in points, so a corner index i maps
     * to Handle.values()[i] and back through ordinal().
     */
    private Handle activeHandle = Handle.None;
    /**
     * Holds only the change for the current gesture step; applyTransform maps the points by it and
     * then resets it to identity.
     */
    private final Matrix transform = new Matrix();

    private boolean pendingFocus = false;

    private PointF center = new PointF();
    /**
     * Pointer indices within the MotionEvent, not pointer ids; -1 means no finger is tracked in
     * that slot.
     */
    private int primaryPointer = -1, secondaryPointer = -1;
    /**
     * Last known positions of the two tracked pointers, refreshed after every event so each MOVE
     * works on the change since the previous event.
     */
    private float[] primaryTouch, secondaryTouch;

    private ValueAnimator animator;
    private float animScale = 1f;

    private StickerFocusHelper focusHelper;

    private enum Handle {
        LeftTop,
        RightTop,
        LeftBottom,
        RightBottom,
        Top, Bottom,
        Left, Right,
        None
    }

    public enum Mode {
        SIZE, SHAPE, ERASER, REERASER, PREVIEW, NONE
    }


    /**
     * Every constructor ends in initialize, so the focus helper, EventBus registration and pulse
     * animator exist before the first draw or touch.
     */
    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {

        focusHelper = new StickerFocusHelper(this);
        EventBus.getInstance().register(this);

        // Runs 0 to 1 and back to 0, so animScale goes 1 to 1.3 and back to 1 within 200 ms,
        // ending at the resting size.
        animator = ValueAnimator.ofFloat(0, 1, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator ani) {
                float fractor = (float) ani.getAnimatedValue();
                animScale = 1f + 0.3f * fractor;
                // The callback receives the enlarged corners on each frame, not only at rest.
                getStickerCallback().onPointsChanged(getPointArray());
                invalidate();
            }
        });
    }

    public void startScaleAnimation() {
        // Cancelling first restarts the pulse from the start instead of letting a running one
        // finish.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    //更新中心：对边中点连线的交点
    private void updateCenter() {
        // Index pairs are corners: 0-1 top-left, 2-3 top-right, 4-5 bottom-left, 6-7 bottom-right;
        // e,f and g,h are the top and bottom edge midpoints, i,j and k,l the left and right ones.
        float e = points[0] + (points[2] - points[0]) / 2; // midpoint of edge 0-1
        float f = points[1] + (points[3] - points[1]) / 2;

        float g = points[4] + (points[6] - points[4]) / 2; // midpoint of edge 2-3
        float h = points[5] + (points[7] - points[5]) / 2;

        float i = points[0] + (points[4] - points[0]) / 2; // midpoint of edge 0-2
        float j = points[1] + (points[5] - points[1]) / 2;

        float k = points[2] + (points[6] - points[2]) / 2; // midpoint of edge 1-3
        float l = points[3] + (points[7] - points[3]) / 2;


        // Intersects the line through the top and bottom midpoints with the line through the left
        // and right midpoints. For corners (0,0),(10,0),(0,10),(10,10):
        // e=5,f=0,g=5,h=10,i=0,j=5,k=10,l=5, so the denominator is 100 and center becomes
        // (500/100, 500/100) = (5,5).
        center.x = ((e - g) * (i * l - k * j) - (i - k) * (e * h - g * f)) / ((i - k) * (f - h) - (e - g) * (j - l));
        center.y = ((f - h) * (i * l - k * j) - (e * h - g * f) * (j - l)) / ((i - k) * (f - h) - (e - g) * (j - l));
    }

    //将矩阵应用
    private void applyTransform() {
        // Resetting after mapping keeps each step's matrix relative to the current corners, so
        // deltas are not applied twice.
        transform.mapPoints(points);
        transform.reset();
        if (stickerCallback != null) {
            stickerCallback.onPointsChanged(getPointArray());
        }
        invalidate();
    }

    /**
     * Four corners as x,y pairs; the order is top-left, top-right, bottom-left, bottom-right,
     * matching Handle's first four constants.
     */
    private float[] points = new float[8];

    /**
     * Reused output buffer: every call to getPointArray or getDrawerPointArray overwrites and
     * returns this same array.
     */
    private float[] drawPoints = new float[8];

    private float[] getDrawerPointArray() {
        // The pivot is the midpoint of the top-left to bottom-right diagonal; each corner is moved
        // relative to it by animScale.
        float pivotX = (points[0] + points[6]) / 2;
        float pivotY = (points[1] + points[7]) / 2;
        for (int i = 0; i < points.length; i += 2) {
            drawPoints[i] = MyGl.lerp(pivotX, points[i], animScale);
            drawPoints[i + 1] = MyGl.lerp(pivotY, points[i + 1], animScale);
        }
        return drawPoints;
    }

    public float[] getPointArray() {
        return getDrawerPointArray();
    }

    public void setStickerPoint(float[] points) {
        if (points != null && points.length == 8) {
            // Cloned so later changes by the caller do not move the sticker. An array that is null
            // or not 8 long is ignored, but the view still redraws.
            this.points = points.clone();
        }
        invalidate();
    }

    public StickerCallback getStickerCallback() {
        return stickerCallback;
    }


    public void setStickerCallback(StickerCallback callback) {
        this.stickerCallback = callback;
        // Sends the current corners at once, so a new listener starts in sync.
        if (stickerCallback != null) stickerCallback.onPointsChanged(getPointArray());
    }

    public View getStickerView() {
        return this;
    }

    public StickerFocusHelper getStickerFocusHelper() {
        return focusHelper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper is registered with EventBus only while attached; detaching undoes it before
        // the super call.
        if (pendingFocus) {
            focusHelper.refocus();
            pendingFocus = false;
        }
        EventBus.getInstance().register(focusHelper);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(focusHelper);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An unfocused sticker draws nothing. NONE, ERASER and REERASER reach no case below, and
        // PREVIEW shows only the corner dots.
        if (!getStickerFocusHelper().hasFocus()) {
            return;
        }
        switch (mode) {
            case SIZE:
                drawFrame(canvas);
                drawSizeControls(canvas);
                break;

            case SHAPE:
                drawFrame(canvas);
                drawShapeControls(canvas);
                break;

            case PREVIEW:
                drawShapeControls(canvas);
                break;

        }

    }

    public void setVisibility(boolean visibility) {
        if (visibility) {
            setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the view keeps its layout space.
            setVisibility(View.INVISIBLE);
        }
    }

    public boolean containsPoint(float x, float y) {
        // Corners are passed in perimeter order (top-left, top-right, bottom-right, bottom-left),
        // not storage order, so the polygon does not cross itself.
        return GeometryUtils.isPointInPolygonVarargs(x, y, points[0], points[1], points[2], points[3], points[6], points[7], points[4], points[5]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Eraser modes return false so the touch goes to whatever lies beneath.
        if (mode == Mode.ERASER || mode == Mode.REERASER) {
            return false;
        }
        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    //如果选择了点
                    float scale = getParentScale();
                    if (event.getPointerCount() == 1) {
                        float x = toX(event.getX());
                        float y = toY(event.getY());
                        primaryTouch = null;
                        secondaryTouch = null;
                        primaryPointer = event.getActionIndex();
                        secondaryPointer = -1;
                        activeHandle = Handle.None;
                        //更新中心
                        updateCenter();
                        if (mode == Mode.SIZE) {
                            // Edge handles are tested only in SIZE mode. Later tests overwrite
                            // earlier ones, so Bottom beats Top, Right and Left when several are
                            // in reach.
                            if (Math.hypot(midpoint(points[0], points[4]) - x, midpoint(points[1], points[5]) - y) < TOUCH_PRECISION / scale) {
                                activeHandle = Handle.Left;
                            }
                            if (Math.hypot(midpoint(points[2], points[6]) - x, midpoint(points[3], points[7]) - y) < TOUCH_PRECISION / scale) {
                                activeHandle = Handle.Right;
                            }
                            if (Math.hypot(midpoint(points[0], points[2]) - x, midpoint(points[1], points[3]) - y) < TOUCH_PRECISION / scale) {
                                activeHandle = Handle.Top;
                            }
                            if (Math.hypot(midpoint(points[4], points[6]) - x, midpoint(points[5], points[7]) - y) < TOUCH_PRECISION / scale) {
                                activeHandle = Handle.Bottom;
                            }
                        }
                        // Corners are tested last, so a corner in reach always wins over an edge
                        // midpoint.
                        for (int i = 0; i < 4; i++) {
                            //勾股定理求两点间距离
                            if (Math.hypot(points[i * 2] - x, points[i * 2 + 1] - y) < TOUCH_PRECISION / scale) {
                                activeHandle = Handle.values()[i];
                            }
                        }
                        // Inside the outline the gesture is taken, and an unfocused sticker is
                        // raised, focused and pulsed.
                        if (containsPoint(event.getX(), event.getY())) {
                            //提前
                            bringToFront();
                            //刷新图片贴纸属性
                            if (!getStickerFocusHelper().hasFocus()) {
                                getStickerFocusHelper().refocus();
                                //开启图片缩放动画
                                startScaleAnimation();

                            }
                            return true;
                        } else if (getStickerFocusHelper().hasFocus() && activeHandle != Handle.None) {
                            return true;
                        }
                        return false;
                    }
                    // A DOWN that already has several pointers is consumed without picking a
                    // handle.
                    return true;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Only the first extra finger is tracked; a third finger does not replace it.
                    if (secondaryPointer == -1) {
                        secondaryTouch = null;
                        secondaryPointer = event.getActionIndex();
                    }
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                    //判断是否初始化
                    if (primaryPointer == -1) {
                        return false;
                    }
                    // A grabbed handle takes priority over moving, and moving over two-finger
                    // scaling.
                    if (activeHandle != Handle.None) {
                        dragHandle(event);
                        return true;
                    } else if (secondaryPointer == -1) {
                        translateBy(event);
                        return true;
                    } else {
                        scaleAndRotate(event);
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    //松开，图片停止缩放
                    if (primaryPointer == event.getActionIndex()) {
                        primaryPointer = -1;
                        primaryTouch = null;
                        activeHandle = Handle.None;
                        return false;
                    } else if (secondaryPointer == event.getActionIndex()) {
                        secondaryPointer = -1;
                        secondaryTouch = null;
                    }
                    // Consumes the lift unless its index is 1; index 1 falls through to the final
                    // return false.
                    if (event.getActionIndex() != 1) {
                        return true;
                    }
                    break;
                default:
                    return true;

            }
        } finally {
            // Runs after every branch, including early returns, so the next MOVE measures from
            // this event. An index that is now out of range drops that pointer.
            if (primaryPointer != -1) {
                if (primaryPointer < event.getPointerCount()) {
                    primaryTouch = new float[]{toX(event.getX(primaryPointer)), toY(event.getY(primaryPointer))};
                } else {
                    primaryPointer = -1;
                    primaryTouch = null;
                }
            }
            if (secondaryPointer != -1) {
                if (secondaryPointer < event.getPointerCount()) {
                    secondaryTouch = new float[]{toX(event.getX(secondaryPointer)), toY(event.getY(secondaryPointer))};
                } else {
                    secondaryPointer = -1;
                    secondaryTouch = null;
                }
            }
        }
        return false;
    }

    private float toX(float rawX) {
        return rawX;
    }

    private float toY(float rawY) {
        return rawY;
    }

    private void translateBy(MotionEvent event) {
        if (primaryPointer == -1) {
            return;
        }
        // For MOVE the action index is usually 0, so translation applies only while the tracked
        // primary index matches it.
        if (event.getActionIndex() != primaryPointer) {
            return;
        }
        if (primaryTouch == null) {
            return;
        }
        // Moves by the change since the last event; getX() reads pointer 0.
        transform.postTranslate(toX(event.getX()) - primaryTouch[0], toY(event.getY()) - primaryTouch[1]);
        applyTransform();
    }

    private float getParentScale() {
        return findScale(getParent());
    }

    /**
     * Walks up the parents to the nearest ZoomRelativeLayout and uses its current scale, or 1 when
     * none is found.
     */
    private float findScale(ViewParent parent) {
        if (parent == null) {
            return 1f;
        }
        if (parent instanceof ZoomRelativeLayout) {
            return ((ZoomRelativeLayout) parent).getCurrentScale();
        } else {
            return findScale(parent.getParent());
        }
    }

    private void dragHandle(MotionEvent event) {
        if (primaryPointer == -1) {
            return;
        }
        if (activeHandle == Handle.None) {
            return;
        }
        if (event.getActionIndex() != primaryPointer) {
            return;
        }
        if (primaryTouch == null) {
            return;
        }
        float x = toX(event.getX());
        float y = toY(event.getY());
        float dx = x - primaryTouch[0];
        float dy = y - primaryTouch[1];
        // Ordinals 0 to 3 are corners; the rest reaching this branch are edges.
        if (activeHandle.ordinal() < 4) {
            if (mode == Mode.SIZE) {
                // Maps the segment from the old touch to its reflection through center onto the
                // segment from the new touch to its reflection. Both segments share center as
                // their midpoint, so the sticker scales and rotates about center while the grabbed
                // corner follows the finger.
                computeTransform(transform, primaryTouch[0], primaryTouch[1], center.x * 2 - primaryTouch[0], center.y * 2 - primaryTouch[1], x, y, center.x * 2 - x, center.y * 2 - y);
                applyTransform();
            } else if (mode == Mode.SHAPE || mode == Mode.PREVIEW) {
                // In SHAPE and PREVIEW one corner moves freely, so the outline can become any
                // quadrilateral.
                points[activeHandle.ordinal() * 2] += dx;
                points[activeHandle.ordinal() * 2 + 1] += dy;
            }
        } else {
            // dragging a side(i.e: Top); the opposite side stays as anchor;
            // move the dragged side by dot(delta, D) / |D|^2 * D
            int l, m, n, k;
            // l and m name the anchor edge that stays put; k and n name the dragged edge. Left,
            // for example, anchors the right corners 1 and 3 and moves the left corners 0 and 2.
            if (activeHandle == Handle.Left) {
                l = 1;
                m = 3;
                k = 0;
                n = 2;
            } else if (activeHandle == Handle.Right) {
                l = 0;
                m = 2;
                k = 1;
                n = 3;
            } else if (activeHandle == Handle.Top) {
                l = 2;
                m = 3;
                k = 0;
                n = 1;
            } else {  // activeHandle == Handle.Bottom
                l = 0;
                m = 1;
                k = 2;
                n = 3;
            }
            float ax = midpoint(points[l * 2], points[m * 2]);
            float ay = midpoint(points[l * 2 + 1], points[m * 2 + 1]);
            float bx = midpoint(points[k * 2], points[n * 2]);
            float by = midpoint(points[k * 2 + 1], points[n * 2 + 1]);
            float Dx = bx - ax;
            float Dy = by - ay;
            // A zero length means both edge midpoints coincide; returning avoids a division by
            // zero.
            float SqrDlength = (float) Math.pow(Math.hypot(Dx, Dy), 2.0);
            if (SqrDlength == 0) {
                return;
            }
            // Keeps only the part of the finger motion along D. With D=(-10,0) and a delta of
            // (-3,4), f = 30/100 = 0.3, so both dragged corners move by (-3,0).
            float f = (dx * Dx + dy * Dy) / SqrDlength;
            dx = Dx * f;
            dy = Dy * f;
            points[k * 2] += dx;
            points[k * 2 + 1] += dy;
            points[n * 2] += dx;
            points[n * 2 + 1] += dy;
        }
        // Covers the cases above that do not go through applyTransform; the corner drag in SIZE
        // mode gets a second notification here.
        if (stickerCallback != null) stickerCallback.onPointsChanged(getPointArray());
        invalidate();
    }

    private void scaleAndRotate(MotionEvent event) {
        if (primaryPointer == -1 || secondaryPointer == -1) return;
        if (primaryTouch == null || secondaryTouch == null) return;
        // Maps the two previous finger positions onto the two current ones, giving a combined
        // move, uniform scale and rotation.
        computeTransform(transform, primaryTouch[0], primaryTouch[1], secondaryTouch[0], secondaryTouch[1],
                toX(event.getX(primaryPointer)), toY(event.getY(primaryPointer)),
                toX(event.getX(secondaryPointer)), toY(event.getY(secondaryPointer)));
        applyTransform();
    }

    private void drawSizeControls(Canvas canvas) {
        float[] pointArray = getDrawerPointArray();
        float splitR = getParentScale();
        // Sizes are divided by the parent zoom so handles keep their on-screen size; the int cast
        // truncates.
        int handleRadius = (int) (this.handleRadius / splitR);
        int arcLine = (int) (lineWidth / splitR);
        canvas.drawCircle(pointArray[0], pointArray[1], handleRadius, obtainPaint(-1));
        canvas.drawCircle(pointArray[2], pointArray[3], handleRadius, obtainPaint(-1));
        canvas.drawCircle(pointArray[4], pointArray[5], handleRadius, obtainPaint(-1));
        canvas.drawCircle(pointArray[6], pointArray[7], handleRadius, obtainPaint(-1));

        // White squares at the edge midpoints first, then smaller blue squares drawn over them.
        drawBar(canvas, pointArray[0], pointArray[1], pointArray[2], pointArray[3], -1, handleRadius);
        drawBar(canvas, pointArray[0], pointArray[1], pointArray[4], pointArray[5], -1, handleRadius);
        drawBar(canvas, pointArray[6], pointArray[7], pointArray[2], pointArray[3], -1, handleRadius);
        drawBar(canvas, pointArray[6], pointArray[7], pointArray[4], pointArray[5], -1, handleRadius);

        drawBar(canvas, pointArray[0], pointArray[1], pointArray[2], pointArray[3], 0xFF007DFE, arcLine);
        drawBar(canvas, pointArray[0], pointArray[1], pointArray[4], pointArray[5], 0xFF007DFE, arcLine);
        drawBar(canvas, pointArray[6], pointArray[7], pointArray[2], pointArray[3], 0xFF007DFE, arcLine);
        drawBar(canvas, pointArray[6], pointArray[7], pointArray[4], pointArray[5], 0xFF007DFE, arcLine);
    }

    private void drawFrame(Canvas canvas) {

        float[] p = getDrawerPointArray();
        drawLine(canvas, p[0], p[1], p[2], p[3], -1);
        drawLine(canvas, p[0], p[1], p[4], p[5], -1);
        drawLine(canvas, p[6], p[7], p[2], p[3], -1);
        drawLine(canvas, p[6], p[7], p[4], p[5], -1);
    }

    private void drawShapeControls(Canvas canvas) {
        float[] p = getDrawerPointArray();
        float scale = getParentScale();
        int handleRadius = (int) (shapeHandleRadius / scale);
        int dotRadius = (int) (shapeDotRadius / scale);

        canvas.drawCircle(p[0], p[1], handleRadius, obtainPaint(-1));
        canvas.drawCircle(p[2], p[3], handleRadius, obtainPaint(-1));
        canvas.drawCircle(p[4], p[5], handleRadius, obtainPaint(-1));
        canvas.drawCircle(p[6], p[7], handleRadius, obtainPaint(-1));

        canvas.drawCircle(p[0], p[1], dotRadius, obtainPaint(0xFF007DFE));
        canvas.drawCircle(p[2], p[3], dotRadius, obtainPaint(0xFF007DFE));
        canvas.drawCircle(p[4], p[5], dotRadius, obtainPaint(0xFF007DFE));
        canvas.drawCircle(p[6], p[7], dotRadius, obtainPaint(0xFF007DFE));
    }

    private final float lineWidth = DensityUtil.dpToPx(4f);
    private final float handleRadius = DensityUtil.dpToPx(5f);
    private final float shapeDotRadius = DensityUtil.dpToPx(6f);
    private final float shapeHandleRadius = DensityUtil.dpToPx(7f);

    private Paint paint = null;

    /**
     * One Paint is shared by all drawing, so its color and stroke width must be set right before
     * each use, as every call here does.
     */
    private Paint obtainPaint(int color) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }
        // Stroke width is divided by the parent zoom, so lines stay about 2 pixels thick on
        // screen.
        paint.setStrokeWidth(2 / getParentScale());
        paint.setColor(color);
        return paint;
    }


    private void drawLine(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        canvas.drawLine(x0, y0, x1, y1, obtainPaint(color));
    }

    private void drawBar(Canvas canvas, float x0, float y0, float x1, float y1, int color, int strokeWidth) {
        // save and restore keep the rotation from affecting later drawing.
        canvas.save();
        double angle = Math.atan2(y1 - y0, x1 - x0);
        // Rotates about the edge midpoint by the edge angle in degrees, so the square lies along
        // the edge.
        canvas.rotate((float) ((angle * 180) / Math.PI), midpoint(x0, x1), midpoint(y0, y1));
        // A square with half-side strokeWidth centered on the edge midpoint.
        canvas.drawRect(midpoint(x0, x1) - strokeWidth, midpoint(y0, y1) - strokeWidth, midpoint(x0, x1) + strokeWidth, midpoint(y0, y1) + strokeWidth, obtainPaint(color));
        canvas.restore();
    }

    private float midpoint(float v0, float v1) {
        return (v0 + v1) / 2;
    }


    /**
     * Computes the similarity transform (rotation, uniform scale, translation)
     * that maps the first pair of points onto the second pair.
     *
     * @param inout:      non-null result
     * @param x0:         first point before the transform
     * @param y0:         first point before the transform
     * @param x1:         second point before the transform
     * @param y1:         second point before the transform
     * @param ax0:        first point after the transform
     * @param ay0:        first point after the transform
     * @param ax1:        second point after the transform
     * @param ay1:        second point after the transform
     * @return computed result
     */

    private static Matrix computeTransform(Matrix inout, float x0, float y0, float x1, float y1, float ax0, float ay0, float ax1, float ay1) {
        // If both source points coincide, no scale or rotation can be found and the matrix stays
        // identity.
        inout.reset();
        if ((x0 != x1) | y0 != y1) {
            float
                    A = x0 - x1,
                    B = y0 - y1,
                    C = ax0 - ax1,
                    D = ay0 - ay1,
                    lengthSq = B * B + A * A,
                    dot = B * D + A * C,
                    cross = B * C - A * D,
                    J = y0 * x1 - x0 * y1,
                    K = x0 * x1 + y0 * y1,
                    K2 = y1 * y1 + x1 * x1,
                    K1 = y0 * y0 + x0 * x0;

            // Everything is scaled by lengthSq below. For (0,0),(1,0) mapped to (0,0),(2,0):
            // lengthSq=1, dot=2, cross=0, tx=ty=0, so the result is a plain scale by 2.
            float tx = -J * D - (ax0 + ax1) * K + ax0 * K2 + ax1 * K1;
            float ty = -K * (ay0 + ay1) + J * C + ay0 * K2 + ay1 * K1;
            // The matrix has the form [a b tx; -b a ty], with a = dot/lengthSq and b =
            // cross/lengthSq. Mapping (0,0),(1,0) to (0,0),(0,1) gives a=0 and b=-1, sending (1,0)
            // to (0,1).
            float scaleCos = dot / lengthSq;
            inout.setValues(new float[]{
                    scaleCos,                // m00
                    cross / lengthSq,        // m01
                    tx / lengthSq,           // m02
                    -cross / lengthSq,       // m10
                    scaleCos,                // m11
                    ty / lengthSq,           // m12
                    0.f, 0.f, 1f});                       // m20, m21, m22.
        }
        return inout;
    }


    /**
     * 贴纸绘制点变化回调
     */
    public interface StickerCallback {

        /**
         * 顶点变化
         */
        void onPointsChanged(float[] points);
    }
}
