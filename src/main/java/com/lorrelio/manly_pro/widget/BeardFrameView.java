/*
 * Draws a face-editing overlay and lets the user move a four-corner frame, kept in view pixels in
 * pointArray, by dragging it with one finger or by moving, rotating and scaling it with two. It
 * also draws two jaw-side curves from normalised 68-point landmarks. From 24 normalised eye values
 * and two eye centres it builds a box around each eye and reports them through a
 * ColorlensView.EyeCallback. During a gesture the last position of each tracked pointer is kept
 * after every event; each MOVE builds a transform from those positions, and applyTransform maps
 * the frame through it, resets it, notifies BeardCallback and redraws. A tap inside the backup
 * frame saved by setScaledPoints restores that frame and fires OnBeardClickListener, and focus
 * comes from a FaceViewFocusHelper registered while the view is attached.
 */
package com.lorrelio.manly_pro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.FocusHelperRegistry;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.face.Marker;
import com.lorrelio.manly_pro.weight.ZoomRelativeLayout;
import com.lorrelio.manly_pro.widget.focus.FaceViewFocusHelper;
import com.lorrelio.manly_pro.widget.focus.FocusChangeListener;
import com.lorrelio.manly_pro.widget.focus.StickerFocusHelper;

import java.util.ArrayList;

/**
 * 画出脸部改动区域的，贴片窗口
 */
public class BeardFrameView extends View implements FocusChangeListener, Marker {

    /**
     * Receives a copy of the eight frame coordinates after each drag or two-finger step, and
     * whenever notifyChanged resends them.
     */
    public static interface BeardCallback{
        void onPointsChanged(float[] pointArray);
    }

    /**
     * Fired on a tap that stays within touchSlop and lands inside the backup frame; it receives
     * the array given to setFaceFloats, which may be null.
     */
    public static interface OnBeardClickListener {
        void onBeardClick(float[] floatArray);
    }

    /**
     * 触摸的容忍度，默认是8dp.
     */
    private final float touchSlop = DensityUtil.dpToPx(8);
    /**
     * When false, onDraw skips the jaw curves; setCanDrawLine changes it and redraws.
     */
    private boolean canDrawLine = true;
    private Paint paint;
    /**
     * 眼睛关键点数组，共24个值
     */
    private float[] eyesFloats;

    private ColorlensView.EyeCallback colorlensCallback;
    /**
     * 2dp in pixels. drawAssistLines divides it by the parent zoom scale to get the curve stroke
     * width.
     */
    private final float touchRadius;
    /**
     * Set when setEyesData arrives before the view has a size; onLayout then runs applyEyesFloats
     * once and clears the flag.
     */
    private boolean needsEyesApply;
    /**
     * Reusable quad for updateHitState, filled with corners in perimeter order for the polygon
     * test.
     */
    float[] hitPoly;
    /**
     * 左眼中心点
     */
    private float [] eyesCenterA;
    /**
     * 右眼中心点
     */
    private float [] eyesCenterB;
    private Path path;
    private float [] faceFloats;
    private PointF rightAssistPoint, leftAssistPoint;

    /**
     * Square around each eye in view pixels, as x,y pairs: top-left, bottom-left, top-right,
     * bottom-right (y grows downward).
     */
    private float[] leftEyePoints = new float[8];
    private float[] rightEyePoints = new float[8];
    /**
     * Box side for each eye as a fraction of the view size. It is multiplied by width for x and by
     * height for y.
     */
    private float leftEyeSize;
    private float rightEyeSize;

    private boolean needsLayout = true;//no use

    /**
     * Frame corners as four x,y pairs, corners 0 to 3. Corners 0-1 and 2-3 form one pair of
     * opposite sides and 0-2 and 1-3 the other, so the perimeter runs 0,1,3,2.
     */
    private float [] pointArray;
    /**
     * Snapshot of the frame taken in setScaledPoints; it is hit-tested on ACTION_DOWN and copied
     * back into pointArray on a tap when a click listener is set.
     */
    private float [] pointArrayBackup;
    /**
     * Reused PointF that computeIntersection writes into.
     */
    private PointF intersectionPoint = new PointF();
    private BeardCallback beardCallback;
    /**
     * Last x,y of the first tracked pointer, refreshed in onTouchEvent's finally block; null means
     * there is no previous position for a MOVE delta yet.
     */
    private float[] leftTouchPoints;
    private Matrix eyeMatrix = new Matrix();
    /**
     * Last x,y of the second tracked pointer, kept the same way as leftTouchPoints.
     */
    private float[] rightTouchPoints;

    /**
     * Pixel copy of the 24 eye values, filled by applyEyesFloats.
     */
    private float [] eyeScratch = new float[24];

    /**
     * Results of the ACTION_DOWN hit tests: whether the touch fell inside the backup frame and
     * whether it fell inside the current frame.
     */
    private boolean hitOnBackup;
    private boolean hitOnCurrent;

    private ArrayList<PointF> faceDetList;
    /**
     * Face landmarks as fractions of the view size. drawAssistLines needs at least 68 of them and
     * reads entries 1, 2, 3 and 6 on the left and 10, 13 and 14 on the right.
     */
    private ArrayList<PointF> faceDetParentList;

    /**
     * Pointer indices (not ids) of the first and second tracked fingers, each -1 when not tracked.
     */
    private int activePointer = -1;
    private int secondPointer = -1;
    /**
     * Screen position at ACTION_DOWN; compared with touchSlop to tell a tap from a move.
     */
    private float downRawX;
    private float downRawY;
    private boolean moved;
    /**
     * Laid-out size, cached in onLayout. It stays zero until the first layout, which is why
     * setEyesData can defer its work.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Transform for a single event. applyTransform maps the frame through it and resets it, so it
     * never builds up across events.
     */
    private final Matrix transformMatrix;
    private StickerFocusHelper stickerFocusHelper;
    private FaceViewFocusHelper faceViewFocusHelper;
    private OnBeardClickListener onBeardClickListener;
    /**
     * When true, the next attach requests focus for this view's helper and clears the flag;
     * setNeedAct can set it again.
     */
    private boolean needAct = true;

    public BeardFrameView(Context context) {
        super(context);
        new Matrix();
        hitPoly = new float[8];
        transformMatrix = new Matrix();
        touchRadius = DensityUtil.dpToPx(2);
        DensityUtil.dpToPx(4);
        DensityUtil.dpToPx(5);
        DensityUtil.dpToPx(6);
        DensityUtil.dpToPx(7);
        initViews();
    }

    public BeardFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new Matrix();
        hitPoly = new float[8];
        transformMatrix = new Matrix();
        touchRadius = DensityUtil.dpToPx(2);
        DensityUtil.dpToPx(4);
        DensityUtil.dpToPx(5);
        DensityUtil.dpToPx(6);
        DensityUtil.dpToPx(7);
        initViews();
    }

    public BeardFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Matrix();
        hitPoly = new float[8];
        transformMatrix = new Matrix();
        touchRadius = DensityUtil.dpToPx(2);
        DensityUtil.dpToPx(4);
        DensityUtil.dpToPx(5);
        DensityUtil.dpToPx(6);
        DensityUtil.dpToPx(7);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BeardFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        new Matrix();
        hitPoly = new float[8];
        transformMatrix = new Matrix();
        touchRadius = DensityUtil.dpToPx(2);
        DensityUtil.dpToPx(4);
        DensityUtil.dpToPx(5);
        DensityUtil.dpToPx(6);
        DensityUtil.dpToPx(7);
        initViews();
    }

    /**
     * pointArray starts as eight zeros, so the frame is a single point at the origin until
     * setBeardFramePoint or setScaledPoints fills it.
     */
    private void initViews() {
        pointArray = new float[8];
        rightAssistPoint = new PointF();//辅助点-右
        leftAssistPoint = new PointF();//辅助点-左

        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(DensityUtil.dpToPx(2));
        paint.setStyle(Paint.Style.STROKE);
        // Both helpers are bound to this view, but only faceViewFocusHelper is registered, asked
        // for focus and read for the curve colour in this class.
        stickerFocusHelper = new StickerFocusHelper(this);
        faceViewFocusHelper = new FaceViewFocusHelper(this);
    }

    /**
     * 计算并保存眼睛相关的数据
     */
    private void applyEyesFloats() {
        // Needs exactly 24 eye values and two-value centres; anything else is logged and the eye
        // boxes keep their previous contents. By the indices read below, values 0-11 belong to the
        // left eye and 12-23 to the right.
        if(eyesFloats == null || eyesFloats.length != 24 || eyesCenterA == null || eyesCenterA.length != 2 || eyesCenterB == null || eyesCenterB.length != 2){
            Log.e("BeardFrameView", "---log---setEyesFloat -数据错误！>");
            return;
        }

        // The size is 1.6 times the distance between the midpoint of eye points 1-2 and the
        // midpoint of points 5-4. If those midpoints are 0.10 apart, leftEyeSize is 0.16 and the
        // box spans centre ±0.08 on each axis.
        float leftA = midpoint(eyesFloats[2], eyesFloats[4]);
        float leftA1 = midpoint(eyesFloats[3], eyesFloats[5]);
        float leftB = midpoint(eyesFloats[10], eyesFloats[8]);
        float leftB1 = midpoint(eyesFloats[11], eyesFloats[9]);
        leftEyeSize = 1.6f * GeometryUtils.distance(leftA, leftA1, leftB, leftB1);

        // Same size rule for the right eye, using the midpoint of points 7-8 and the midpoint of
        // points 11-10.
        float rightA = midpoint(eyesFloats[14], eyesFloats[16]);
        float rightA1 = midpoint(eyesFloats[15], eyesFloats[17]);
        float rightB = midpoint(eyesFloats[22], eyesFloats[20]);
        float rightB1 = midpoint(eyesFloats[23], eyesFloats[21]);
        rightEyeSize = 1.6f * GeometryUtils.distance(rightA, rightA1, rightB, rightB1);

        //以左眼中心为中心的方框，在View的坐标系
        leftEyePoints[0] = (eyesCenterA[0] - leftEyeSize/ 2) * viewWidth;
        // Centre and size are fractions, so each x is multiplied by the width and each y by the
        // height. For a 1000x800 view, centre (0.3,0.4) and size 0.16, the top-left corner is
        // (220,256).
        leftEyePoints[1] = (eyesCenterA[1] - leftEyeSize/ 2) * viewHeight;
        leftEyePoints[2] = (eyesCenterA[0] - leftEyeSize/ 2) * viewWidth;
        leftEyePoints[3] = (eyesCenterA[1] + leftEyeSize/ 2) * viewHeight;
        leftEyePoints[4] = (eyesCenterA[0] + leftEyeSize/ 2) * viewWidth;
        leftEyePoints[5] = (eyesCenterA[1] - leftEyeSize/ 2) * viewHeight;
        leftEyePoints[6] = (eyesCenterA[0] + leftEyeSize/ 2) * viewWidth;
        leftEyePoints[7] = (eyesCenterA[1] + leftEyeSize/ 2) * viewHeight;

        //以右眼中心为中心的方框，在View的坐标系
        rightEyePoints[0] = (eyesCenterB[0] - rightEyeSize/2) * viewWidth;
        rightEyePoints[1] = (eyesCenterB[1] - rightEyeSize/2) * viewHeight;
        rightEyePoints[2] = (eyesCenterB[0] - rightEyeSize/2) * viewWidth;
        rightEyePoints[3] = (eyesCenterB[1] + rightEyeSize/2) * viewHeight;
        rightEyePoints[4] = (eyesCenterB[0] + rightEyeSize/2) * viewWidth;
        rightEyePoints[5] = (eyesCenterB[1] - rightEyeSize/2) * viewHeight;
        rightEyePoints[6] = (eyesCenterB[0] + rightEyeSize/2) * viewWidth;
        rightEyePoints[7] = (eyesCenterB[1] + rightEyeSize/2) * viewHeight;

        // Converts the 12 normalised x,y pairs to pixels; even indices use the width and odd
        // indices the height.
        for (int i = 0; i < eyesFloats.length / 2; i++) {
            eyeScratch[i * 2] = eyesFloats[i * 2] * viewWidth;
            eyeScratch[i * 2 + 1] = eyesFloats[i * 2 + 1] * viewHeight;
        }

        // Sends the boxes in the normalised, aspect-adjusted form that getLeftPointArray and
        // getRightPointArray produce.
        if(colorlensCallback != null){
            colorlensCallback.onEyePointsChanged(true, getLeftPointArray());
            colorlensCallback.onEyePointsChanged(false, getRightPointArray());
        }
    }

    private float midpoint(float first, float second) {
        return (first + second) / 2F;
    }

    /**
     * 计算四边形两条中线的交点
     */
    private void computeIntersection() {
        // The midpoints of sides 0-1 and 2-3 define one line and the midpoints of sides 0-2 and
        // 1-3 define another. The two lines are crossed with the two-point determinant formula.
        // For corners (0,0),(0,10),(10,0),(10,10) the lines are y=5 and x=5, giving (5,5).
        // Parallel lines make the shared denominator zero.
        float firstX = pointArray[0] + (pointArray[2] - pointArray[0])/2;
        float firstY = pointArray[1] + (pointArray[3] - pointArray[1])/2;
        float secX = pointArray[4] + (pointArray[6] - pointArray[4])/2;
        float secY = pointArray[5] + (pointArray[7] - pointArray[5])/2;
        float ThirdX = pointArray[0] + (pointArray[4] - pointArray[0])/2;
        float ThirdY = pointArray[1] + (pointArray[5] - pointArray[1])/2;
        float ForthX = pointArray[2] + (pointArray[6] - pointArray[2])/2;
        float ForthY = pointArray[3] + (pointArray[7] - pointArray[3])/2;


        PointF result = intersectionPoint;

        result.x = (firstX*secY - firstY*secX) * (ThirdX - ForthX) - (firstX - secX) * (ThirdX*ForthY - ThirdY*ForthX);
        result.x /= (firstX - secX) * (ThirdY - ForthY) - (firstY - secY) * (ThirdX - ForthX);

        result.y = (firstX*secY - firstY*secX) * (ThirdY - ForthY) - (firstY - secY) * (ThirdX*ForthY - ThirdY*ForthX);
        result.y /= (firstX - secX) * (ThirdY - ForthY) - (firstY - secY) * (ThirdX - ForthX);

    }

    /**
     * 根据两个触点移动前后的位置计算相似变换矩阵
     */
    private static Matrix computeSimilarityMatrix(Matrix matrix, float destX, float destY, float destA, float destB, float origX, float origY, float origA, float origB) {
        // The first four arguments are the previous finger positions and the last four are the
        // current ones. The result is rotation, uniform scale and translation taking the old pair
        // onto the new pair. Old (0,0),(10,0) and new (0,0),(20,0) give scale 2, no rotation and
        // no translation, so (10,0) maps to (20,0).
        matrix.reset();
        // If both old fingers are at the same point there is no baseline to compare; returning the
        // identity avoids dividing by a zero squared length.
        if(destX == destA && destY == destB){
            return matrix;
        }

        float deltaX = destX - destA;
        float deltaY = destY - destB;
        float origDeltaX = origX - origA;
        float origDeltaY = origY - origB;

        // Both matrix factors divide by this squared old finger distance: the dot and cross
        // products of the old and new finger deltas give the cosine-like and sine-like parts.
        float distA = deltaY * deltaY + deltaX * deltaX;
        float inva;
        float crossProduct;
        float dotProduct;
        float destCross;

        inva = deltaY * origDeltaY + deltaX * origDeltaX;
        crossProduct = deltaY * origDeltaX - deltaX * origDeltaY;

        destCross = destY * destA - destX * destB;
        dotProduct = destX * destA + destY * destB;

        float lengthSquareSecond = destB * destB + destA * destA;
        float lengthSquareFirst = destY * destY + destX * destX;

        float intersectX = -destCross * origDeltaY - (origX + origA) * dotProduct + origX * lengthSquareSecond + origA * lengthSquareFirst;
        float intersectY = -dotProduct * (origY + origB) + destCross * origDeltaX + origY * lengthSquareSecond + origB * lengthSquareFirst;

        // Row-major affine matrix in the form [a, c, tx; -c, a, ty; 0, 0, 1].
        matrix.setValues(new float[]{
                inva / distA, crossProduct / distA, intersectX / distA,
                -crossProduct / distA, inva / distA, intersectY / distA,
                0, 0, 1
        });

        return matrix;
    }

    /**
     * 把变换应用到点上，通知回调，界面会自动重绘。
     */
    private void applyTransform(){
        transformMatrix.mapPoints(pointArray);//pointArray先转换一次
        // Reset right away so the next MOVE applies only its own delta, measured from the
        // refreshed touch points.
        transformMatrix.reset();
        if(beardCallback != null) {
            beardCallback.onPointsChanged(getPointArray());
        }
        invalidate();
    }

    /**
     * 画出左右两侧的辅助曲线
     * @param canvas
     */
    private void drawAssistLines(Canvas canvas) {
        // Nothing is drawn unless the full 68-point landmark list is present.
        if (faceDetParentList == null || faceDetParentList.size() < 68) return;


        // Blue while this view's helper holds focus, white otherwise.
        if (faceViewFocusHelper.isFocused()) {
            paint.setColor(Color.BLUE);
        } else {
            paint.setColor(Color.WHITE);
        }

        //设置辅助点和绘图
        getLeftAssistPoint();
        // These calls refresh the shared leftAssistPoint and rightAssistPoint fields, which the
        // quadTo calls below use as control points; their return values are not used.
        getRightAssistPoint();
        float parentScale = getParentScale();
        // The stroke shrinks as the parent zoom grows. With touchRadius 6px and scale 2 it is 3px,
        // and the int cast drops any fraction.
        int radius = (int) (touchRadius/parentScale);

        paint.setStrokeWidth(radius);

        path.reset();
        // The left curve runs from landmark 1 to landmark 6 and bends toward the control point
        // pushed out from landmark 3.
        path.moveTo(viewWidth * faceDetParentList.get(1).x, viewHeight * faceDetParentList.get(1).y);
        path.quadTo(leftAssistPoint.x, leftAssistPoint.y, viewWidth * faceDetParentList.get(6).x, viewHeight * faceDetParentList.get(6).y);
        canvas.drawPath(path, paint);

        path.reset();
        // The right curve runs from landmark 14 to landmark 10 and bends toward the control point
        // pushed out from landmark 13.
        path.moveTo(viewWidth * faceDetParentList.get(14).x, viewHeight * faceDetParentList.get(14).y);
        path.quadTo(rightAssistPoint.x, rightAssistPoint.y, viewWidth * faceDetParentList.get(10).x, viewHeight * faceDetParentList.get(10).y);
        canvas.drawPath(path, paint);
    }

    private PointF getLeftAssistPoint() {
        if(faceDetParentList == null || faceDetParentList.size() == 0){
            return null;
        }

        // Landmark 3 is shifted 5dp along the unit normal of the segment from landmark 2 to
        // landmark 6. With 2 at (100,100) and 6 at (100,200) in pixels, the distance is 100 and
        // the shift is (-5dp, 0), so the point moves left.
        float distance = GeometryUtils.distance(faceDetParentList.get(2).x * viewWidth, faceDetParentList.get(2).y * viewHeight, faceDetParentList.get(6).x * viewWidth, faceDetParentList.get(6).y * viewHeight);
        float clipDistance = DensityUtil.dpToPx(5);

        float x = faceDetParentList.get(3).x * viewWidth - (faceDetParentList.get(6).y - faceDetParentList.get(2).y) * viewHeight / distance * clipDistance;
        float y = faceDetParentList.get(3).y * viewHeight + (faceDetParentList.get(6).x - faceDetParentList.get(2).x) * viewWidth / distance * clipDistance;

        leftAssistPoint.set(x, y);
        return leftAssistPoint;
    }

    /**
     * Only a ZoomRelativeLayout two levels up counts; any other hierarchy uses scale 1.
     */
    private float getParentScale() {
        if(getParent() != null && getParent().getParent() instanceof ZoomRelativeLayout){
            return ((ZoomRelativeLayout)getParent().getParent()).getCurrentScale();
        }
        return 1;
    }

    private PointF getRightAssistPoint() {
        if(faceDetParentList == null || faceDetParentList.size() == 0){
            return null;
        }

        float distance = GeometryUtils.distance(faceDetParentList.get(14).x * viewWidth, faceDetParentList.get(14).y * viewHeight, faceDetParentList.get(10).x * viewWidth, faceDetParentList.get(10).y * viewHeight);

        float clipDistance = DensityUtil.dpToPx(5);

        // Mirrors the left case on segment 14→10 with opposite signs, shifting landmark 13 by 5dp.
        float x = faceDetParentList.get(13).x * viewWidth + (faceDetParentList.get(10).y - faceDetParentList.get(14).y) * viewHeight / distance * clipDistance ;
        float y = faceDetParentList.get(13).y * viewHeight - (faceDetParentList.get(10).x - faceDetParentList.get(14).x) * viewWidth / distance * clipDistance;

        rightAssistPoint.set(x, y);
        return rightAssistPoint;
    }

    @Override
    public void redraw() {
        invalidate();
    }

    /**
     * Resends the current frame and both eye boxes without changing them.
     */
    public void notifyChanged() {
        if(beardCallback != null) {
            beardCallback.onPointsChanged(getPointArray());
        }


        if(colorlensCallback != null){
            float[] leftPointArray = getLeftPointArray();
            colorlensCallback.onEyePointsChanged(true, leftPointArray);
            colorlensCallback.onEyePointsChanged(false, getRightPointArray());
        }
    }

    public float[] getEyesFloats() {
        return eyesFloats;
    }

    public ArrayList<PointF> getFaceDetList() {
        return faceDetList;
    }

    public ArrayList<PointF> getFaceDetParentList() {
        return faceDetParentList;
    }

    public float[] getFaceFloats() {
        return faceFloats;
    }

    public FaceViewFocusHelper getFaceViewFocusHelper() {
        return faceViewFocusHelper;
    }

    /**
     * Returns a copy of the box in view pixels, whereas getLeftPointArray returns it normalised.
     */
    public float[] getLeftEyePointArray() {
        return leftEyePoints.clone();
    }

    public float[] getLeftPointArray() {
        if(leftEyePoints == null || leftEyePoints.length != 8){
            return null;
        }

        // Works on a copy, so the stored pixel box stays unchanged.
        float[] eyePointss = leftEyePoints.clone();

        // Back to 0..1 fractions. The x values are then scaled by height/width about the box's
        // horizontal centre, with y left as is. For a 1000x800 view and x from 0.22 to 0.38, the
        // centre is 0.30, the factor 0.8, and x becomes 0.236 to 0.364.
        for (int i = 0; i < eyePointss.length; i+=2) {
            eyePointss[i] /= viewWidth;
            eyePointss[i + 1] /= viewHeight;
        }

        eyeMatrix.setScale(viewHeight / viewWidth, 1, (eyePointss[0] + eyePointss[6]) / 2, 0);
        eyeMatrix.mapPoints(eyePointss);
        return eyePointss;
    }

    public float[] getPointArray() {
        // Returns a copy, so callers cannot move the frame by writing to the result.
        return pointArray.clone();
    }

    public float[] getRightEyePointArray() {
        return rightEyePoints.clone();
    }

    public float[] getRightPointArray() {
        if(rightEyePoints == null || rightEyePoints.length != 8){
            return null;
        }

        // Same conversion as getLeftPointArray, applied to the right-eye box.
        float[] eyePointss = rightEyePoints.clone();

        for (int i = 0; i < eyePointss.length; i+=2) {
            eyePointss[i] /= viewWidth;
            eyePointss[i + 1] /= viewHeight;
        }

        eyeMatrix.setScale(viewHeight / viewWidth, 1, (eyePointss[0] + eyePointss[6]) / 2, 0);
        eyeMatrix.mapPoints(eyePointss);
        return eyePointss;
    }

    public StickerFocusHelper getStickerFocusHelper() {
        return stickerFocusHelper;
    }

    public View getStickerView() {
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered with the shared registry only while attached; onDetachedFromWindow removes it
        // before calling super.
        FocusHelperRegistry.getInstance().register(faceViewFocusHelper);
        // Takes focus only on the first attach unless setNeedAct turns this back on.
        if(needAct){
            faceViewFocusHelper.requestFocus();
            needAct = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        FocusHelperRegistry.getInstance().unregister(faceViewFocusHelper);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!canDrawLine) return;
        drawAssistLines(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(needsLayout){
            needsLayout = false;
        }

        // Stores the size every layout pass for the fraction-to-pixel conversions.
        viewHeight = getHeight();
        viewWidth = getWidth();

        // Runs eye data that setEyesData received before the size was known.
        if(needsEyesApply){
            needsEyesApply = false;
            applyEyesFloats();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles one gesture at a time. The result of ACTION_DOWN decides whether this view gets
        // the later events, MOVE changes the frame, and UP can trigger a tap. Tracked positions
        // are refreshed in finally for every event.
        int actionMasked = event.getActionMasked();

        try{
            // Starts a new gesture with the pressed finger tracked. The stream is claimed only if
            // the touch lies inside the current or backup frame; returning false leaves the
            // gesture to views underneath.
            if(actionMasked == MotionEvent.ACTION_DOWN){
                moved = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                leftTouchPoints = null;
                rightTouchPoints = null;

                activePointer = event.getActionIndex();
                secondPointer = -1;
                computeIntersection();
                updateHitState(event);
                return hitOnBackup || hitOnCurrent;
            }else if(actionMasked == MotionEvent.ACTION_POINTER_DOWN){
                // Only the first extra finger is tracked; later fingers are ignored.
                if(secondPointer == -1){
                    rightTouchPoints = null;
                    secondPointer = event.getActionIndex();
                }
                return true;
            }else if(actionMasked == MotionEvent.ACTION_MOVE){
                //判断是否已MOVE
                if(!moved && GeometryUtils.distance(event.getRawX(), event.getRawY(), downRawX, downRawY) > touchSlop){
                    moved = true;
                }

                // Once the first tracked finger has lifted, further moves are refused.
                if(activePointer == -1){
                    return false;
                }

                // Changing the frame needs the down to be inside the current frame and this view's
                // helper to be focused. One finger drags; two fingers move, rotate and scale. With
                // only a backup hit, the move is consumed and nothing changes.
                if(secondPointer == -1 && hitOnCurrent && faceViewFocusHelper.isFocused()){
                    moved = true;
                    dragWithOneFinger(event);
                }else if(hitOnCurrent && faceViewFocusHelper.isFocused()){
                    moved = true;
                    scaleWithTwoFingers(event);
                }

                return true;
            }else if(actionMasked == MotionEvent.ACTION_POINTER_UP){
                // Lifting the first tracked finger ends this view's handling. Lifting the second
                // means the next MOVE drags with one finger again.
                if(activePointer == event.getActionIndex()){
                    activePointer = -1;
                    leftTouchPoints = null;
                    return false;
                }else if(secondPointer == event.getActionIndex()){
                    secondPointer = -1;
                    rightTouchPoints = null;

                }
                return event.getActionIndex() != 1;
            }else if(actionMasked == MotionEvent.ACTION_UP){
                // A tap inside the backup frame. With a listener set, this view takes focus, the
                // listener gets the face data and the frame is reset to its backup. The eye boxes
                // are resent either way.
                if(!moved && hitOnBackup){

                    if(onBeardClickListener != null){
                        faceViewFocusHelper.requestFocus();
                        onBeardClickListener.onBeardClick(faceFloats);

                        pointArray = pointArrayBackup.clone();
                    }

                    if(colorlensCallback != null){
                        colorlensCallback.onEyePointsChanged(true, getLeftPointArray());
                        colorlensCallback.onEyePointsChanged(false, getRightPointArray());
                    }
                }

                if(activePointer == event.getActionIndex()){
                    activePointer = -1;
                    leftTouchPoints = null;
                    return false;
                }else if(secondPointer == event.getActionIndex()){
                    secondPointer = -1;
                    rightTouchPoints = null;
                }

                return event.getActionIndex() != 1;
            }else {
                return true;
            }
        }finally{
            // 记录每个手指本次的位置，供下一次MOVE计算
            if(activePointer != -1){
                // Storing the current position of each tracked index gives the next MOVE its
                // starting point. An index beyond this event's pointer count stops tracking that
                // finger.
                if(activePointer < event.getPointerCount()){
                    leftTouchPoints = new float[]{event.getX(activePointer), event.getY(activePointer)};
                }else {
                    activePointer = -1;
                    leftTouchPoints = null;
                }
            }
            if(secondPointer != -1){
                if(secondPointer < event.getPointerCount()){
                    rightTouchPoints = new float[]{event.getX(secondPointer), event.getY(secondPointer)};
                }else {
                    secondPointer = -1;
                    rightTouchPoints = null;
                }
            }
        }
    }

    public void setBeardCallback(BeardCallback beardCallback) {
        this.beardCallback = beardCallback;
    }

    public void setBeardFramePoint(float[] floatArray) {
        // Needs exactly eight values and copies them. Unlike setScaledPoints, it leaves the backup
        // frame unchanged.
        if (floatArray == null || floatArray.length != 8) return;
        pointArray = floatArray.clone();
        invalidate();
    }

    public void setCanDrawLine(boolean canDrawLine) {
        this.canDrawLine = canDrawLine;
        invalidate();
    }

    public void setColorlensCallback(ColorlensView.EyeCallback colorlensView) {
        this.colorlensCallback = colorlensView;
    }

    public void setFaceDetList(ArrayList<PointF> faceDetList) {
        this.faceDetList = faceDetList;
    }

    public void setFaceDetParentList(ArrayList<PointF> faceDetParentList) {
        this.faceDetParentList = faceDetParentList;
    }

    public void setFaceFloats(float[] faceFloats) {
        this.faceFloats = faceFloats;
    }

    public void setLeftEyePointArray(float[] floats) {
        // Keeps the caller's array as the pixel box, without copying it, and reports its
        // normalised form.
        if(floats == null || floats.length != 8){
            return;
        }

        leftEyePoints = floats;
        if(colorlensCallback != null){
            colorlensCallback.onEyePointsChanged(true, getLeftPointArray());
        }
    }

    public void setNeedAct(boolean b) {
        needAct = b;
    }

    public void setOnBeardClickListener(OnBeardClickListener onBeardClickListener) {
        this.onBeardClickListener = onBeardClickListener;
    }

    public void setRightEyePointArray(float[] floats) {
        // Same as setLeftEyePointArray, for the right eye.
        if(floats == null || floats.length != 8){
            return;
        }

        rightEyePoints = floats;
        if(colorlensCallback != null){
            colorlensCallback.onEyePointsChanged(false, getRightPointArray());
        }
    }

    public void setScaledPoints(float scaleX, float scaleY, float[] pointArray) {
        // Rejects non-positive or NaN scales and arrays whose length is not eight.
        if(!(scaleX > 0 && scaleY > 0) || pointArray == null || pointArray.length != 8){
            return;
        }

        // Scales source coordinates into view pixels, x by scaleX and y by scaleY, writing into
        // the existing array. Source (100,50) with scales 2 and 3 gives (200,150).
        this.pointArray[0] = pointArray[0] * scaleX;
        this.pointArray[1] = pointArray[1] * scaleY;
        this.pointArray[2] = pointArray[2] * scaleX;
        this.pointArray[3] = pointArray[3] * scaleY;
        this.pointArray[4] = pointArray[4] * scaleX;
        this.pointArray[5] = pointArray[5] * scaleY;
        this.pointArray[6] = scaleX * pointArray[6];
        this.pointArray[7] = scaleY * pointArray[7];

        // This becomes the reference frame used for hit testing and for restoring on a tap.
        pointArrayBackup = this.pointArray.clone();

        invalidate();

    }

    private void scaleWithTwoFingers(MotionEvent event) {
         // Needs the previous positions of both fingers. The current positions come from the
         // event, so the frame follows how the finger pair moved, turned and spread since the last
         // event.
         if(activePointer == -1 || secondPointer == -1 || leftTouchPoints == null || rightTouchPoints == null){
             return;
         }

         computeSimilarityMatrix(transformMatrix,leftTouchPoints[0], leftTouchPoints[1], rightTouchPoints[0], rightTouchPoints[1],
                 event.getX(activePointer), event.getY(activePointer), event.getX(secondPointer), event.getY(secondPointer));
        applyTransform();
    }

    private void dragWithOneFinger(MotionEvent event){
        if(activePointer == -1){
            return;
        }

        if(event.getActionIndex() != activePointer){
            return;
        }

        if(leftTouchPoints == null){
            return;
        }

        // getX() and getY() read pointer 0; the change from its stored position moves the whole
        // frame.
        transformMatrix.postTranslate(event.getX() - leftTouchPoints[0], event.getY() - leftTouchPoints[1]);
        applyTransform();
    }

    public void setEyesData(float[] eyesFloats, float[] eyesCenterA, float[] eyesCenterB) {
        // Stores the arrays without copying them. The box computation needs the view size, so
        // before the first layout it waits for onLayout.
        this.eyesFloats = eyesFloats;
        this.eyesCenterA = eyesCenterA;
        this.eyesCenterB = eyesCenterB;

        if(viewWidth == 0 || viewHeight == 0){
            needsEyesApply = true;
        }else {
            applyEyesFloats();
        }
    }

    private void updateHitState(MotionEvent event) {
        hitOnCurrent = false;
        hitOnBackup = false;
        // Corners are copied in the order 0,1,3,2 so the polygon test follows the quad's edges
        // rather than its diagonal.
        hitPoly[0] = pointArray[0];
        hitPoly[1] = pointArray[1];
        hitPoly[2] = pointArray[2];
        hitPoly[3] = pointArray[3];
        hitPoly[4] = pointArray[6];
        hitPoly[5] = pointArray[7];
        hitPoly[6] = pointArray[4];
        hitPoly[7] = pointArray[5];

        if(GeometryUtils.isPointInPolygon(hitPoly, event.getX(), event.getY())){
            hitOnCurrent = true;
        }

        // The same test against the backup frame.
        hitPoly[0] = pointArrayBackup[0];
        hitPoly[1] = pointArrayBackup[1];
        hitPoly[2] = pointArrayBackup[2];
        hitPoly[3] = pointArrayBackup[3];
        hitPoly[4] = pointArrayBackup[6];
        hitPoly[5] = pointArrayBackup[7];
        hitPoly[6] = pointArrayBackup[4];
        hitPoly[7] = pointArrayBackup[5];

        if(GeometryUtils.isPointInPolygon(hitPoly, event.getX(), event.getY())){
            hitOnBackup = true;
        }

    }
}
