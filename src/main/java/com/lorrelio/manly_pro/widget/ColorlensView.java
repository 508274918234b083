/*
 * Draws two white circles over a face image's eyes and lets the user drag or pinch one of them,
 * reporting each box as normalized corner points. Eye landmarks and centers arrive normalized
 * through setEyesData; setupEyes turns them into pixel-space boxes once the view has a size,
 * deferring through needsSetup until onLayout. onTouchEvent picks the active eye by which side of
 * splitLine the first finger lands on, then sends one-finger moves to dragEye and two-finger moves
 * to handleTwoPointers. Both build a transform in the shared matrix, which applyMatrix maps onto
 * the active box and then resets. Changes reach the EyeCallback through getLeftPointArray and
 * getRightPointArray, and taps toggle interruptedByClick, which hides the circles.
 */
package com.lorrelio.manly_pro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.face.Marker;
import com.lorrelio.manly_pro.weight.ZoomRelativeLayout;

import java.util.ArrayList;

/**
 * 美瞳弹出的View， 两只眼睛
 */
public class ColorlensView extends View implements Marker
{
    /**
     * Receives an eye's box whenever it is set up, replaced or moved; left tells which eye, and
     * the array holds the eight values built by getLeftPointArray or getRightPointArray.
     */
    public interface EyeCallback
    {
        void onEyePointsChanged(boolean left, float[] pointsPercentage);
    }

    /**
     * Set once the finger passes touchSlop from the down position, or as soon as a second finger
     * moves; an UP while it is still false counts as a tap that toggles interruptedByClick.
     */
    private boolean moved;

    /**
     * Compared against distances between getRawX/getRawY positions, so it is measured in screen
     * pixels rather than view-local ones.
     */
    private final float touchSlop = DensityUtil.dpToPx(8f);

    /**
     * 左右眼的分界线（宽度比例）
     */
    private float splitLine = 0.5f;

    /**
     * 矩阵
     */
    private final Matrix matrix = new Matrix();

    /**
     * 左右眼p1(TopLeft), p2(BottomLeft), p3(TopRight), p4(BottomRight)
     */
    private float[] leftEyePoints = new float[8];
    /**
     * Circle center is the midpoint of the p1–p4 diagonal and its radius is half the p1–p2
     * vertical side, for both this box and the left one.
     */
    private float[] rightEyePoints = new float[8];

    /**
     * Pixel copy of the 12 landmark points in eyesFloats, refilled by each setupEyes.
     */
    private float[] scaledEyePoints = new float[24];
    /**
     * Twelve landmark points (24 floats, x then y) as fractions of the view size; setupEyes
     * rejects any other length.
     */
    private float[] eyesFloats;
    private float[] faceFloats;
    private ArrayList<PointF> faceDetList;
    private ArrayList<PointF> faceDetParentList;
    /**
     * Eye centers as fractions of width and height; dragEye keeps each circle within half an eye
     * size of its center.
     */
    private float[] leftCenter;
    private float[] rightCenter;
    /**
     * Zero until the first onLayout; setEyesData defers setup while either is zero.
     */
    private float viewWidth, viewHeight;
    /**
     * Eye sizes as fractions of the view, 1.6 times a landmark span; setupEyes multiplies by width
     * for x and height for y, while dragEye and computeScaleMatrix treat them as fractions of the
     * height.
     */
    private float leftEyeSize, rightEyeSize;
    /**
     * Set when eye data arrives before layout, so onLayout runs setupEyes once the size is known.
     */
    private boolean needsSetup;

    /**
     * 画圆圈的笔
     */
    private Paint circlePaint;
    private EyeCallback callback;

    private static final String TAG = "ColorlensView";
    /**
     * Raw screen position of the last ACTION_DOWN, the origin of the slop check.
     */
    private float downRawX, downRawY;

    /**
     * Keeps the given arrays themselves and builds boxes at once if the view is laid out;
     * otherwise setup waits for onLayout.
     */
    public void setEyesData(float[] eyesFloats, float[] leftCenter, float[] rightCenter) {
        this.eyesFloats = eyesFloats;
        this.leftCenter = leftCenter;
        this.rightCenter = rightCenter;

        if(viewWidth != 0 && viewHeight != 0){
            setupEyes();
            invalidate();
        }else{
            needsSetup = true;
        }

    }

    public float[] getEyesFloats() {
        return eyesFloats;
    }

    public ArrayList<PointF> getFaceDetList(){
        return faceDetList;
    }

    public ArrayList<PointF> getFaceDetParentList(){
        return faceDetParentList;
    }

    public float[] getFaceFloats(){
        return faceFloats;
    }

    public void setFaceDetList(ArrayList<PointF> faceDetList){
        this.faceDetList = faceDetList;
    }

    public void setFaceDetParentList(ArrayList<PointF> faceDetParentList){
        this.faceDetParentList = faceDetParentList;
    }

    public void setFaceFloats(float[] faceFloats){
        this.faceFloats = faceFloats;
    }

    /**
     * 两个数的平均值
     * @param a1
     * @param a2
     * @return
     */
    private float average(float a1, float a2) {
        return (a1 + a2) / 2.0f;
    }

    /**
     * Returns a copy in view pixels, unlike getLeftPointArray, which normalizes.
     */
    public float[] getLeftEyePointArray()
    {
        return leftEyePoints.clone();
    }

    /**
     * Divides each corner by the view size, then stretches x by viewHeight/viewWidth about the
     * box's center x, so x offsets are in units of the height. E.g. width 1000, height 2000,
     * corners at x 0.4 and 0.6 (center 0.5) become 0.3 and 0.7, and y is unchanged. Needs a
     * laid-out view, since a zero size divides by zero.
     */
    public float[] getLeftPointArray() {
        if (leftEyePoints == null || leftEyePoints.length != 8) return null;
        float[] pointArray = leftEyePoints.clone();
    for(int i = 0; i < pointArray.length; i += 2){
        pointArray[i] /= viewWidth;
        pointArray[i+1] /= viewHeight;
    }
    // scaleMatrix is a scratch matrix; setScale replaces whatever it held, so no reset is needed.
    scaleMatrix.setScale(viewHeight / viewWidth, 1, (pointArray[0] + pointArray[6]) / 2, 0);
    scaleMatrix.mapPoints(pointArray);
        return pointArray;
    }

    public float[] getRightEyePointArray()
    {
        return rightEyePoints.clone();
    }

    /**
     * Same normalizing and x stretch as getLeftPointArray, applied to the right box.
     */
    public float[] getRightPointArray() {
        if (rightEyePoints == null || rightEyePoints.length != 8) return null;
        float[] pointArray = rightEyePoints.clone();
        for(int i = 0; i < pointArray.length; i += 2){
            pointArray[i] /= viewWidth;
            pointArray[i+1] /= viewHeight;
        }
        scaleMatrix.setScale(viewHeight / viewWidth, 1, (pointArray[0] + pointArray[6]) / 2, 0);
        scaleMatrix.mapPoints(pointArray);
        return pointArray;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Either flag hides both circles: interrupted through setInterrupt, interruptedByClick
        // after a tap outside both eyes.
        if (!interrupted && !interruptedByClick)
        {
            // A square box gives an inscribed circle, since the center is the diagonal's midpoint
            // and the radius half the side.
            float leftEyeX = average(leftEyePoints[0], leftEyePoints[6]);
            float leftEyeY = average(leftEyePoints[1], leftEyePoints[7]);
            float leftEyeR = GeometryUtils.distance(leftEyePoints[0], leftEyePoints[1], leftEyePoints[2], leftEyePoints[3]) / 2;

            float rightEyeX = average(rightEyePoints[0], rightEyePoints[6]);
            float rightEyeY = average(rightEyePoints[1], rightEyePoints[7]);
            float rightEyeR = GeometryUtils.distance(rightEyePoints[0], rightEyePoints[1], rightEyePoints[2], rightEyePoints[3]) / 2;

            canvas.drawCircle(leftEyeX, leftEyeY, leftEyeR, getCirclePaint());
            canvas.drawCircle(rightEyeX, rightEyeY, rightEyeR, getCirclePaint());
        }
    }

    /**
     * Reports both eyes, left first; setupEyes calls it after building boxes.
     */
    public void notifyEyes() {
        if (callback != null) {
            callback.onEyePointsChanged(true, getLeftPointArray());
            callback.onEyePointsChanged(false, getRightPointArray());
        }
    }

    /**
     * Created once, but the stroke width is recomputed on every draw as 2 divided by the parent
     * zoom; with getCurrentScale 2 the width is 1.
     */
    private Paint getCirclePaint() {
        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(0xFFFFFFFF);
        }
        circlePaint.setStrokeWidth(2f / getParentScale());
        return circlePaint;
    }

    private float getParentScale()
    {
        return findParentScale(getParent());
    }

    /**
     * Walks up the parent chain recursively to the nearest ZoomRelativeLayout and returns its
     * current scale; if none is found it reaches a null parent and returns 1.
     */
    private float findParentScale(ViewParent parent) {
        if (parent == null) return 1;
        if (parent instanceof ZoomRelativeLayout) {
            return ((ZoomRelativeLayout) parent).getCurrentScale();
        } else {
            return findParentScale(parent.getParent());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes refresh on every layout, but deferred setup runs only once per setEyesData that
        // found no size.
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();

        if(needsSetup) {
            needsSetup = false;
            setupEyes();
        }
    }

    /**
     * Leaves the boxes unchanged unless eyesFloats holds 24 values and each center holds 2.
     */
    private void setupEyes(){
        if(eyesFloats == null || eyesFloats.length != 6*4 || leftCenter == null || leftCenter.length != 2 || rightCenter == null || rightCenter.length != 2){
            Log.e(TAG, "---log---setEyesFloat -数据错误！>");
            return;
        }

        // Each size is 1.6 times the distance between two landmark midpoints: points 1/2 and 4/5
        // for the left eye, points 7/8 and 10/11 for the right.
        this.leftEyeSize = GeometryUtils.distance(average(eyesFloats[4], eyesFloats[2]), average(eyesFloats[5], eyesFloats[3]), average(eyesFloats[8], eyesFloats[10]), average(eyesFloats[9], eyesFloats[11])) * 1.6f;
        this.rightEyeSize = GeometryUtils.distance(average(eyesFloats[14], eyesFloats[16]), average(eyesFloats[15], eyesFloats[17]), average(eyesFloats[20], eyesFloats[22]), average(eyesFloats[21], eyesFloats[23])) * 1.6f;

        // A box is built only while p1 and p4 share the same x, which holds for the zero-filled
        // initial array, so a box already moved or set is kept. It is a square of side eyeSize in
        // normalized units: center (0.5, 0.4), size 0.1 on a 1000x2000 view gives x 450..550 and y
        // 700..900.
        if(leftEyePoints[6] - leftEyePoints[0] == 0){
            leftEyePoints[0] = viewWidth * (leftCenter[0] - leftEyeSize / 2);
            leftEyePoints[1] = viewHeight * (leftCenter[1] - leftEyeSize / 2);
            leftEyePoints[2] = viewWidth * (leftCenter[0] - leftEyeSize / 2);
            leftEyePoints[3] = viewHeight * (leftCenter[1] + leftEyeSize / 2);
            leftEyePoints[4] = viewWidth * (leftCenter[0] + leftEyeSize / 2);
            leftEyePoints[5] = viewHeight * (leftCenter[1] - leftEyeSize / 2);
            leftEyePoints[6] = viewWidth * (leftCenter[0] + leftEyeSize / 2);
            leftEyePoints[7] = viewHeight * (leftCenter[1] + leftEyeSize / 2);

        }
        // Same rule and layout for the right box.
        if(rightEyePoints[6] - rightEyePoints[0] == 0){
            rightEyePoints[0] = viewWidth * (rightCenter[0] - rightEyeSize / 2);
            rightEyePoints[1] = viewHeight * (rightCenter[1] - rightEyeSize / 2);
            rightEyePoints[2] = viewWidth * (rightCenter[0] - rightEyeSize /2);
            rightEyePoints[3] = viewHeight * (rightCenter[1] + rightEyeSize / 2);
            rightEyePoints[4] = viewWidth * (rightCenter[0] + rightEyeSize / 2);
            rightEyePoints[5] = viewHeight * (rightCenter[1] - rightEyeSize / 2);
            rightEyePoints[6] = viewWidth * (rightCenter[0] + rightEyeSize / 2);
            rightEyePoints[7] = viewHeight * (rightCenter[1] + rightEyeSize / 2);
        }

        // Walks the 12 points, scaling x by width and y by height.
        for(int i = 0;i < eyesFloats.length / 2; i++){
            scaledEyePoints[i * 2] = eyesFloats[i * 2] * viewWidth;
            scaledEyePoints[i * 2 + 1] = eyesFloats[i * 2 + 1] * this.viewHeight;
        }
        // Both eyes are reported when a callback has been set.
        notifyEyes();
    }

    /**
     * Scratch matrix used only by the point-array getters; matrix holds the gesture transform.
     */
    private Matrix scaleMatrix = new Matrix();

    /**
     * Fills the given matrix with a pinch scale about the active circle's center, or leaves it
     * identity. Scale is the current finger distance over the previous one; coincident previous
     * points are skipped to avoid dividing by zero. The step is refused if the vertical side would
     * leave the range from half to 1.5 times eyeSize*viewHeight. E.g. eyeSize 0.05 and height 2000
     * give 50 to 150 pixels; a 120 pixel side at scale 1.3 would reach 156 and is dropped.
     */
    private Matrix computeScaleMatrix(Matrix matrix, float prevP1x, float prevP1y,
                                      float prevP2x, float prevP2y, float p1x, float p1y,
                                      float p2x, float p2y)
    {
        float scale;

        matrix.reset();
        if (prevP1x != prevP2x || prevP1y != prevP2y) {
            scale = GeometryUtils.distance(p1x, p1y, p2x, p2y) / GeometryUtils
                    .distance(prevP1x, prevP1y, prevP2x, prevP2y);
            if (leftActive) {
                if (!(GeometryUtils.distance(leftEyePoints[0], leftEyePoints[1], leftEyePoints[2], leftEyePoints[3]) * scale > leftEyeSize * viewHeight * 1.5f) && !(GeometryUtils.distance(leftEyePoints[0], leftEyePoints[1], leftEyePoints[2], leftEyePoints[3]) * scale < leftEyeSize * viewHeight / 2)) {
                    matrix.setScale(scale, scale, average(leftEyePoints[0], leftEyePoints[6]), average(leftEyePoints[1], leftEyePoints[7]));
                }
            } else {
                if (!(GeometryUtils.distance(rightEyePoints[0], rightEyePoints[1], rightEyePoints[2], rightEyePoints[3]) * scale > rightEyeSize * viewHeight * 1.5f) && !(GeometryUtils.distance(rightEyePoints[0], rightEyePoints[1], rightEyePoints[2], rightEyePoints[3]) * scale < rightEyeSize * viewHeight / 2)) {
                    matrix.setScale(scale, scale, average(rightEyePoints[0], rightEyePoints[6]), average(rightEyePoints[1], rightEyePoints[7]));
                }
            }
        }
        return matrix;
    }

    /**
     * Maps only the active box in place, then resets so the next event starts from identity;
     * without the reset, translations and scales would pile up across events.
     */
    private void applyMatrix() {
        if (leftActive) {
            matrix.mapPoints(leftEyePoints);
        } else {
            matrix.mapPoints(rightEyePoints);
        }
        matrix.reset();
        notifyActiveEye();
        invalidate();
    }

    /**
     * 记录点击的手指id
     */
    private int primaryPointerId = -1, secondaryPointerId = -1;

    /**
     * 记录多点坐标
     */
    private float[] primaryTouch, secondaryTouch;

    /**
     * Chosen on each ACTION_DOWN; selects which box drags, pinches and notifyActiveEye act on.
     */
    private boolean leftActive = true;

    /**
     * Set through setInterrupt; makes onTouchEvent return false at once and hides the circles.
     */
    private boolean interrupted;
    /**
     * Set when a tap lands outside both eyes and cleared by a tap on one; while set, only a down
     * on an eye is claimed and moves are ignored.
     */
    private boolean interruptedByClick;

    /**
     * 多点处理
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false here means a declined ACTION_DOWN receives no more events of that
        // gesture.
        if (interrupted) return false;
        boolean result;
        final int action = event.getActionMasked();
        try
        {
            int pointerIndex = -1;
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    getParentScale();
                    // The stored "ids" are pointer indices from getActionIndex, later passed to
                    // getX(int)/getY(int); on ACTION_DOWN the index is 0.
                    pointerIndex = event.getActionIndex();
                    float x = event.getX();
                    float y = event.getY();
                    x = normalizeX(x);
                    y = normalizeY(y);
                    primaryTouch = null;
                    secondaryTouch = null;
                    moved = false;

                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    primaryPointerId = pointerIndex;
                    lastTouchPoint.set(x, y);
                    secondaryPointerId = -1;

                    // splitLine is a fraction of width: with 0.5 and width 1000, a down at x 400
                    // gives 0.4 and activates the left eye.
                    leftActive = x / viewWidth < splitLine;
                    // While circles are hidden, the down is claimed only if it lands on one of the
                    // boxes.
                    if(interruptedByClick){
                        result = isTouchingEye(event);
                    } else {
                        result = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    if (interruptedByClick) {
                        result = false;
                        break;
                    }
                    // Only the first extra finger is tracked; later ones are ignored until it
                    // lifts.
                    if (secondaryPointerId == -1)
                    {
                        secondaryTouch = null;
                        pointerIndex = event.getActionIndex();
                        secondaryPointerId = pointerIndex;
                    }
                    result = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    if (!moved) {
                        // Once set, moved stays true until the next ACTION_DOWN clears it.
                        float dis = GeometryUtils.distance(event.getRawX(), event.getRawY(), downRawX, downRawY);
                        if (dis > touchSlop) {
                            moved = true;
                        }
                    }
                    if (interruptedByClick) {
                        result = false;
                        break;
                    }
                    if (primaryPointerId == -1)
                    {
                        result = false;
                        break;
                    }
                    // One tracked finger drags; two tracked fingers pinch-scale.
                    if (secondaryPointerId == -1)
                    {
                        dragEye(event);
                        result = true;
                        break;
                    }
                    moved = true;
                    handleTwoPointers(event);
                    result = true;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                {
                    invalidate();
                    // An up without movement is a tap: off both eyes it hides the circles, on an
                    // eye it shows them again.
                    if (!moved) {
                        setInterruptByClick(!isTouchingEye(event));
                    }
                    // Releasing the primary finger stops tracking it; a remaining secondary finger
                    // alone does not drag, since MOVE requires primaryPointerId.
                    if (primaryPointerId == event.getActionIndex())
                    {
                        primaryPointerId = -1;
                        primaryTouch = null;
                        result = false;
                        break;
                    }
                    else if (secondaryPointerId == event.getActionIndex())
                    {
                        secondaryPointerId = -1;
                        secondaryTouch = null;
                    }

                    // Lifting the finger at index 1 returns false.
                    if(event.getActionIndex() == 1){
                        result = false;
                        break;
                    }
                    result = !interruptedByClick;

                    break;
                }
                default:{
                    result = true;
                    break;
                }
            }
        } finally
        {
            // 每次事件后更新记录的手指坐标
            if (primaryPointerId != -1) {
                // Stores positions after handling, so the next MOVE's offsets and pinch ratio are
                // measured against this event. An index no longer below the pointer count is
                // dropped, e.g. index 1 after the second finger has lifted.
                if (primaryPointerId < event.getPointerCount()) {
                    float x = event.getX(primaryPointerId);
                    x = normalizeX(x);
                    float y = event.getY(primaryPointerId);
                    y = normalizeY(y);
                    primaryTouch = new float[] { x, y };
                } else {
                    primaryPointerId = -1;
                    primaryTouch = null;
                }
            }
            if (secondaryPointerId != -1) {
                if (secondaryPointerId < event.getPointerCount()) {
                    float x = event.getX(secondaryPointerId);
                    x = normalizeX(x);
                    float y = event.getY(secondaryPointerId);
                    y = normalizeY(y);
                    secondaryTouch = new float[] { x, y };
                } else {
                    secondaryPointerId = -1;
                    secondaryTouch = null;
                }
            }
        }

        return result;
    }

    /**
     * X坐标转换（原样返回）
     * @param a
     * @return
     */
    private float normalizeX(float a) {
        return a;
    }

    /**
     * Y坐标转换（原样返回）
     * @param a
     * @return
     */
    private float normalizeY(float a) {
        return a;
    }

    /**
     * 判断触点是否落在某只眼睛的区域内
     * @param event
     * @return
     */
    private boolean isTouchingEye(MotionEvent event) {
        // Corners go p1, p2, p4, p3 (top-left, bottom-left, bottom-right, top-right) so the
        // polygon runs around the box instead of crossing its diagonal; the test uses pointer 0's
        // position.
        float[] leftPolygon = new float[] {
                leftEyePoints[0], leftEyePoints[1],
                leftEyePoints[2], leftEyePoints[3],
                leftEyePoints[6], leftEyePoints[7],
                leftEyePoints[4], leftEyePoints[5] };
        if (GeometryUtils.isPointInPolygon(leftPolygon, event.getX(), event.getY())) {
            return true;
        }
        float[] rightPolygon = new float[] {
                rightEyePoints[0], rightEyePoints[1],
                rightEyePoints[2], rightEyePoints[3],
                rightEyePoints[6], rightEyePoints[7],
                rightEyePoints[4], rightEyePoints[5] };
        if (GeometryUtils.isPointInPolygon(rightPolygon, event.getX(), event.getY())) {
            return true;
        }
        return false;
    }

    /**
     * 单指拖动当前选中的眼睛，限制在眼睛中心附近
     * @param event
     */
    private void dragEye(MotionEvent event) {
        // Acts only when the action index equals the primary index, and needs a previous position
        // to take the difference from.
        if (primaryPointerId == -1) { return; }
        if (event.getActionIndex() != primaryPointerId) { return; }
        if (primaryTouch == null) { return; }

        float x = event.getX();
        x = normalizeX(x);
        // Offsets are per event, relative to the position stored by the previous event's finally
        // block.
        float xOff = x - primaryTouch[0];
        float y = event.getY();
        y = normalizeY(y);
        float yOff = y - primaryTouch[1];

        if (leftActive) {
            // Clamps each axis so the circle center stays within half the eye size, in height
            // pixels, of the detected center. E.g. center x 500, eyeX 530, limit 40: xOff +20
            // would reach 550, 50 past center, so it becomes 40 - 30 = 10 and eyeX ends at 540.
            float centerX = leftCenter[0] * viewWidth;
            float centerY = leftCenter[1] * viewHeight;

            float eyeX = average(leftEyePoints[0], leftEyePoints[6]);
            float eyeY = average(leftEyePoints[1], leftEyePoints[7]);
            float eyeSize = leftEyeSize / 2 * viewHeight;
            if (xOff < 0 && (centerX - (eyeX + xOff) > eyeSize)) {
                xOff = centerX - eyeX - eyeSize;
            } else if (xOff > 0 && (eyeX + xOff - centerX > eyeSize)) {
                xOff = eyeSize - (eyeX - centerX);
            }

            if (yOff < 0 && (centerY - (eyeY + yOff) > eyeSize)) {
                yOff = centerY - eyeY - eyeSize;
            } else if (yOff > 0 && (eyeY + yOff - centerY > eyeSize)) {
                yOff = eyeSize - (eyeY - centerY);
            }
        } else {
            // Same clamping around the right eye's center.
            float centerX = rightCenter[0] * viewWidth;
            float centerY = rightCenter[1] * viewHeight;

            float eyeX = average(rightEyePoints[0], rightEyePoints[6]);
            float eyeY = average(rightEyePoints[1], rightEyePoints[7]);
            float eyeSize = rightEyeSize / 2 * viewHeight;
            if (xOff < 0 && (centerX - (eyeX + xOff) > eyeSize)) {
                xOff = centerX - eyeX - eyeSize;
            } else if (xOff > 0 && (eyeX + xOff - centerX > eyeSize)) {
                xOff = eyeSize - (eyeX - centerX);
            }

            if (yOff < 0 && (centerY - (eyeY + yOff) > eyeSize)) {
                yOff = centerY - eyeY - eyeSize;
            } else if (yOff > 0 && (eyeY + yOff - centerY > eyeSize)) {
                yOff = eyeSize - (eyeY - centerY);
            }
        }
        // Posted onto matrix, which applyMatrix maps onto the active box and then resets.
        matrix.postTranslate(xOff, yOff);
        applyMatrix();
    }

    private final PointF lastTouchPoint = new PointF();
    private void handleTwoPointers(MotionEvent event) {
        // Previous and current positions of both fingers give the pinch ratio, so both indices and
        // both stored positions must be present.
        if (primaryPointerId == -1 || secondaryPointerId == -1) { return; }
        if (primaryTouch == null || secondaryTouch == null) { return; }

        final Matrix matrix = this.matrix;
        computeScaleMatrix(matrix, primaryTouch[0], primaryTouch[1], secondaryTouch[0],
                secondaryTouch[1],
                normalizeX(event.getX(primaryPointerId)), normalizeY(event.getY(primaryPointerId)),
                normalizeX(event.getX(secondaryPointerId)), normalizeY(event.getY(secondaryPointerId)));
        applyMatrix();
    }

    /**
     * Reports only the active eye; the check reads leftEyePoints for either eye, so nothing is
     * sent while the left box has no width or height.
     */
    private void notifyActiveEye() {
        if (callback != null && !isDegenerate(leftEyePoints)) {
            if (leftActive) {
                callback.onEyePointsChanged(true, getLeftPointArray());
            } else {
                callback.onEyePointsChanged(false, getRightPointArray());
            }
        }
    }

    private boolean isDegenerate(float[] p) {
        // True when missing, not eight values, or p1 and p4 share x or y; the !(… > 0) form also
        // counts NaN as degenerate.
        boolean degenerate = p == null || p.length != 8 || !(Math.abs(p[0] - p[6]) > 0) || !(Math.abs(p[1] - p[7]) > 0);
        return degenerate;
    }

    /**
     * Clearing the interrupt also clears the tap-hidden state, so the circles reappear; invalidate
     * redraws with the new flags.
     */
    public void setInterrupt(final boolean interrupt){
        if(!interrupt){
            setInterruptByClick(false);
        }
        interrupted = interrupt;
        invalidate();
    }

    public void setInterruptByClick(final boolean interrupted){
        interruptedByClick = interrupted;
        invalidate();
    }

    /**
     * Keeps the caller's array itself, so later drags and pinches, which map leftEyePoints in
     * place, change it too. Null or wrong-length input is ignored.
     */
    public void setLeftEyePointArray(float[] leftPoints){
        if(leftPoints == null || leftPoints.length != 8){
            return;
        }
        leftEyePoints = leftPoints;
        if(callback != null){
            callback.onEyePointsChanged(true, getLeftPointArray());
        }
    }

    /**
     * Same as setLeftEyePointArray for the right box.
     */
    public void setRightEyePointArray(float[] rightPoints){
        if(rightPoints == null || rightPoints.length != 8){
            return;
        }
        rightEyePoints = rightPoints;
        if(callback != null){
            callback.onEyePointsChanged(false, getRightPointArray());
        }
    }

    /**
     * Null removes the callback; notifications are skipped while none is set.
     */
    public void setColorlensCallback(EyeCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Fraction of the view width, read on the next ACTION_DOWN.
     */
    public void setSplitLine(float splitLine) {
        this.splitLine = splitLine;
    }

    /**
     * No eye data is set here; both boxes stay zero, drawing radius-0 circles, until setEyesData
     * and layout build them.
     */
    public ColorlensView(Context context)
    {
        super(context);
    }

    public ColorlensView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ColorlensView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorlensView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int
            defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
