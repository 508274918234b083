/*
 * Shows a white circle outline with a handle icon on its rim, which the user moves and resizes by
 * touch. A press on the handle starts a resize, a press inside the circle starts a drag of the
 * center, and any other press is not claimed. The circle is reported as fractions of the view
 * size. saveState stores that snapshot, and hasChanged compares the current circle against it to
 * decide when to call the pin callback. The stroke width, icon size and handle hit area are
 * divided by the current scale of a ZoomRelativeLayout grandparent, or by 1 if there is none.
 */
package com.lorrelio.manly_pro.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.face.Marker;

public class ExpandView extends View implements Marker{

    public interface PinCallback {
        void onPin();
    }
    private final int handleSize = DensityUtil.dpToPx(9f);
    private final float defaultRadius = DensityUtil.dpToPx(40f);
    private Drawable icon;
    private Paint paint;
    private float radius = defaultRadius;

    private PointF center;

    private boolean firstLayout = true;

    public ExpandView(Context context) {
        super(context);
        init(context);
    }

    public ExpandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        icon = getContext().getResources().getDrawable(R.drawable.i_);
        if (icon != null) {
            icon.setBounds(0, 0, handleSize * 4, handleSize * 4);
        }

        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        // This screen-middle center is only kept until the first onLayout moves it to the middle
        // of the content.
        center = new PointF(ScreenUtils.getScreenWidth()/2, ScreenUtils.getScreenHeight()/2);

    }

    private void drawHandle(Canvas canvas) {
        float scale = getParentScale();
        int saveCount = canvas.save();
        // At 50°, cos≈0.643 and sin≈0.766, and canvas y grows downward. With a 40dp radius, the
        // handle sits about 25.7dp right of and 30.6dp below the center. onTouchEvent uses the
        // same angle, so the hit area follows the drawn icon.
        double angle = 0.8726646259971648; // 50度（弧度）
        canvas.translate((float)(center.x + radius*Math.cos(angle)), (float)(center.y+radius*Math.sin(angle)));
        // The bounds are centered on the translated origin, with half-size 2×handleSize/scale:
        // 18dp at scale 1, and 9dp at scale 2.
        icon.setBounds((int)(-handleSize * 2/scale), (int)(-handleSize * 2/scale), (int)(handleSize * 2/scale), (int)(handleSize * 2/scale));
        icon.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private float getParentScale() {
        if (getParent() != null && getParent().getParent() instanceof ZoomRelativeLayout) {
            ZoomRelativeLayout rel = (ZoomRelativeLayout) getParent().getParent();
            return rel.getCurrentScale();
        } else {
            return 1f;
        }
    }

    public void clearState() {
        // Uses the same sentinel as the setVisibility reset, so hasChanged reports true unless the
        // circle matches these values exactly.
        lastCircle = new float[] {-1000, -1000, 0f};
    }

    public PointF getCircleCenter() {
        PointF ret = new PointF(0.5f, 0.5f);

        if (getWidth() == 0 || getHeight() == 0) {
            return ret;
        }

        // The y value is flipped so that 0 is the bottom. In a 1000×2000 view, a center at
        // (250,500) gives (0.25, 0.75).
        ret.set(center.x / getWidth(), 1 - center.y / getHeight());
        return ret;
    }

    public float getCircleRadius() {
        if (getWidth() == 0 || getHeight() == 0) {
            return .2f;
        }

        // Measured against width only: a radius of 100 in a 1000px-wide view gives 0.1, whatever
        // the height.
        return radius / getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
        drawHandle(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once, so later layouts do not reset a dragged center. Integer division applies
        // here: a content width of 101 gives center.x 50.
        if (firstLayout) {
            firstLayout = false;
            center.x = (right - left - getPaddingLeft() - getPaddingRight())/2;
            center.y = (bottom - top - getPaddingTop() - getPaddingBottom()) / 2;
        }
    }

    float grabOffset;   //按住位置到圆心的距离与半径之差

    private float limitX(float x) {
        return x;
    }

    private float limitY(float y) {
        return y;
    }

    boolean onHandle = false;
    float scale = 1f;
    PointF downPoint = new PointF();
    PointF lastPoint = new PointF();
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scale = getParentScale();
                float x = limitX(event.getX());
                float y = limitY(event.getY());

                double angle = 0.8726646259971648; // 50度（弧度）
                float handleX = (float)(center.x + radius*Math.cos(angle));
                float handleY = (float)(center.y + radius*Math.sin(angle));

                onHandle = false;

                downPoint.set(x, y);
                lastPoint.set(x, y);

                // The hit radius equals the icon's half-size, so the hit area is the circle
                // inscribed in the drawn icon. grabOffset keeps the radius from jumping to the
                // finger when a resize starts.
                if (GeometryUtils.distance(handleX, handleY, x, y) < 2f * handleSize / scale) {
                    onHandle = true;
                    grabOffset = GeometryUtils.distance(center.x, center.y, x, y) - radius;
                    return true;
                }

                // Returning false outside both areas leaves the touch unclaimed, so this view gets
                // no more events from that gesture.
                return GeometryUtils.distance(center.x, center.y, x, y) < radius;
            case MotionEvent.ACTION_MOVE:
                if (onHandle) {
                    resizeRadius(event);
                } else {
                    dragCenter(event);
                }
                // lastPoint is updated after the move, so each dragCenter step uses only the
                // change since the previous event.
                lastPoint.set(limitX(event.getX()), limitY(event.getY()));
            // There is no break after ACTION_MOVE, so control continues into the release branch.
            // The change check, and possibly onPin, therefore also runs on every single-finger
            // move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // On ACTION_POINTER_UP the count still includes the lifting finger, so it is at
                // least 2 and onPin waits for the last finger.
                if (event.getPointerCount() == 1 && hasChanged()) {
                    pinCallback.onPin();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void dragCenter(MotionEvent event) {
        float x = limitX(event.getX());
        float y = limitY(event.getY());

        center.set(center.x + x - lastPoint.x, center.y + y - lastPoint.y);
        invalidate();
    }

    private PinCallback pinCallback = new PinCallback() {
        @Override
        public void onPin() {

        }
    };

    /**
     * Holds {x, y, radius} in the same fractions as getCircleCenter and getCircleRadius. The -1000
     * sentinel makes hasChanged true until saveState runs.
     */
    private float[] lastCircle = {-1000, -1000, 0f};
    public void setNeedPinCallback(PinCallback callback) {
        pinCallback = callback;
    }

    public boolean hasChanged() {
        float r = getCircleRadius();
        PointF p = getCircleCenter();
        float[] circ = {p.x, p.y, r};
        // Values are compared with exact float equality, so even a sub-pixel change counts as a
        // change.
        for (int i = 0; i < circ.length; ++i) {
            if (circ[i] != lastCircle[i]) {
                return true;
            }
        }
        return false;
    }

    private void resizeRadius(MotionEvent event) {
        float x = limitX(event.getX());
        float y = limitY(event.getY());

        // For example, with radius 100, a grab at 110 from the center gives grabOffset 10. Moving
        // the finger to 150 then gives radius 140. The radius never shrinks below handleSize.
        radius = Math.max(handleSize, GeometryUtils.distance(x, y, center.x, center.y) - grabOffset);
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the view drops the snapshot, so the circle counts as changed once it is shown
        // again.
        if (visibility != View.VISIBLE) {
            lastCircle = new float[] {-1000, -1000, 0f};
        }
    }

    public void saveState() {
        float r = getCircleRadius();
        PointF p = getCircleCenter();
        lastCircle = new float[] {p.x, p.y, r};
    }

    private void drawRing(Canvas canvas) {
        float scale = getParentScale();
        paint.setStrokeWidth((2)/scale);
        canvas.drawCircle(center.x, center.y, radius, paint);
    }
}
