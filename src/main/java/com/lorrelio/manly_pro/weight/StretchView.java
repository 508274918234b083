/*
 * Lets the user pick and resize a horizontal band of the view's content area, and publishes that
 * band as normalized vertex arrays. On first layout it sets a limit rectangle inside the content
 * box and centres a selection band in it. Touch either moves the whole band or drags its top or
 * bottom edge by round handles drawn at the right corners, clamped to the limit rectangle and a
 * minimum height. setStretchProgress grows or shrinks the band around a saved original and reports
 * through StretchListener. Each change rebuilds two 16-float arrays, which getPosVertex and
 * getTextureVertex return as copies.
 */
package com.lorrelio.manly_pro.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.face.Marker;

public class StretchView extends View implements Marker {
    private Drawable handleDrawable;

    private Paint linePaint;   // 用来画选择框

    private Paint fillPaint;   // 用来填充选择框

    private boolean active;   // 是否激活选择

    private float contentWidth;  // 内容宽

    private float contentHeight; // 内容高

    private RectF selectRect; //选择区域

    private RectF limitRect; // 移动限制区域

    private RectF originalRect; //选择区域（无拉伸,用来记录）

    private RectF originalLimitRect; //限制区域（无拉伸,用来记录）

    /**
     * Eight (x, y) points in four rows, ordered limit bottom, selection bottom, selection top,
     * limit top; x is 0.1 or 0.9 and y is divided by contentHeight.
     */
    private float[] posVertices;

    /**
     * The same eight points as posVertices, but with x at 0 or 1 and y given as a fraction of
     * limitRect's height.
     */
    private float[] textureVertices;

    /**
     * While false, the next setStretchProgress call snapshots the current rectangles as the
     * originals; a touch release or reset clears it.
     */
    private boolean stretched;

    private StretchListener listener;

    /**
     * Used both as the half-size of the handle bounds and as the touch radius for grabbing a
     * handle.
     */
    private final int handleSize = DensityUtil.dpToPx(14.0F);   // handle图标半径

    private final float minSelectHeight = DensityUtil.dpToPx(30.0F); //最小的选框高度

    /**
     * onLayout rebuilds the default rectangles only while this is true, so later layout passes
     * keep the user's selection; reset sets it again.
     */
    private boolean needsLayout = true;

    public StretchView(Context context) {
        super(context);
        initView(context);
    }

    public StretchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StretchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StretchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        posVertices = new float[16];
        textureVertices = new float[16];

        selectRect = new RectF();
        limitRect = new RectF();
        originalRect = new RectF();
        originalLimitRect = new RectF();

        handleDrawable = getContext().getResources().getDrawable(R.drawable.ic);
        if (null != handleDrawable) {
            // Bounds are centred on the origin so the handle is centred on whatever point the
            // canvas is translated to.
            handleDrawable.setBounds(-handleSize, -handleSize, handleSize, handleSize);
        }

        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#60009eff"));
        fillPaint.setAntiAlias(true);
    }

    private void drawSelection(Canvas canvas) {
        // Sizes stay zero until the first onLayout, so nothing is drawn before then.
        if (0 == contentWidth || 0 == contentHeight) {
            return;
        }
        if (active) {
            canvas.drawRect(selectRect, fillPaint);
        }
        // Only the top and bottom edges are stroked; the band has no side lines.
        canvas.drawLine(selectRect.left, selectRect.top, selectRect.right, selectRect.top, linePaint);
        canvas.drawLine(selectRect.left, selectRect.bottom, selectRect.right, selectRect.bottom, linePaint);
    }

    private void updateTextureVertices() {
        textureVertices[0] = 0;
        textureVertices[1] = 1;

        textureVertices[2] = 1;
        textureVertices[3] = 1;

        textureVertices[4] = 0;
        // Example: limit top 192 with height 1536 and selection bottom 1152 gives (1152-192)/1536
        // = 0.625; rows 0 and 3 stay fixed at 1 and 0.
        textureVertices[5] = (selectRect.bottom - limitRect.top) / limitRect.height();

        textureVertices[6] = 1;
        textureVertices[7] = (selectRect.bottom - limitRect.top) / limitRect.height();

        textureVertices[8] = 0;
        textureVertices[9] = (selectRect.top - limitRect.top) / limitRect.height();

        textureVertices[10] = 1;
        textureVertices[11] = (selectRect.top - limitRect.top) / limitRect.height();

        textureVertices[12] = 0;
        textureVertices[13] = 0;

        textureVertices[14] = 1;
        textureVertices[15] = 0;
    }


    public float[] getPosVertex() {
        return posVertices.clone();
    }

    public float[] getTextureVertex() {
        return textureVertices.clone();
    }

    public void setViewPosVertex(float[] vertices){
        if (null!=vertices){
            // Reverses the layout of updatePosVertices: indices 12/13 and 2/3 are the limit
            // corners, 8/9 and 6/7 the selection corners, scaled by content size. The content size
            // is zero until the first layout.
            limitRect.set(vertices[12]*contentWidth,vertices[13]*contentHeight,vertices[2]*contentWidth,vertices[3]*contentHeight);
            selectRect.set(vertices[8]*contentWidth,vertices[9]*contentHeight,vertices[6]*contentWidth,vertices[7]*contentHeight);
            updatePosVertices();
            updateTextureVertices();
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelection(canvas);   // 绘制选择区域
        drawHandles(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsLayout) {
            needsLayout = false;
            // Example: 1080x1920 with no padding gives a limit of 108..972 across and 192..1728
            // down, height 1536.
            contentWidth = right - left - getPaddingLeft() - getPaddingRight();
            contentHeight = bottom - top - getPaddingTop() - getPaddingBottom();
            limitRect.set(contentWidth * 0.1f, contentHeight * 0.1f, contentWidth * 0.9f, contentHeight * 0.90f);
            // On this early return the vertices are not built and the listener is not called,
            // while needsLayout stays false.
            if (limitRect.height() < minSelectHeight) {
                Toast.makeText(getContext(), "view height is too small!", Toast.LENGTH_SHORT).show();
                return;
            }
            float selectionHeight;
            // The band is a quarter of the limit height but no less than minSelectHeight; 1536/4 =
            // 384 gives a band from 768 to 1152.
            if (limitRect.height() / 4 < minSelectHeight) {
                selectionHeight = minSelectHeight;
            } else {
                selectionHeight = limitRect.height() / 4;
            }
            selectRect.set(contentWidth * 0.1f, limitRect.top + (limitRect.height() - selectionHeight) / 2, contentWidth * 0.9f, limitRect.top + (limitRect.height() + selectionHeight) / 2);
            updateTextureVertices();
            updatePosVertices();
            if (null != listener) {
                listener.onLayoutComplete();
            }
        }
    }
    /**
     * Move deltas are measured from lastPoint, which each move event updates, not from the down
     * point.
     */
    PointF downPoint = new PointF();   //  down事件发生点
    PointF lastPoint = new PointF();   //  上次滑动事件发生点
    boolean draggingTop = false;
    boolean draggingBottom = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();
                draggingTop = false;
                draggingBottom = false;
                downPoint.set(x, y);
                lastPoint.set(x, y);
                // Both handles sit on the right edge; a press within handleSize of either corner
                // grabs it.
                if (GeometryUtils.distance(selectRect.right, selectRect.top, x, y) < handleSize) { // down事件发生在topHandler附近
                    draggingTop = true;
                    active = true;
                }
                // A band thinner than the handle radius can set both flags; ACTION_MOVE then
                // prefers the top handle.
                if (GeometryUtils.distance(selectRect.right, selectRect.bottom, x, y) < handleSize) {  // down事件发生在bottomHandler附近
                    draggingBottom = true;
                    active = true;
                }
                // Overrides the handle flags, so only the part of a handle lying outside the band
                // drags an edge; a press inside it moves the whole band.
                if (selectRect.contains(x, y)) {  // 即不能移动到上方也不能移动到下方
                    draggingTop = false;
                    draggingBottom = false;
                    active = true;
                }
                if (active) {   // 已激活选择
                    invalidate();
                    return true;
                }
                // Returning false on down means the view gets no later events of this gesture, so
                // a press outside the band and handles is ignored.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (draggingTop) {
                    dragTopHandle(event);
                } else if (draggingBottom) {
                    dragBottomHandle(event);
                } else {
                    moveSelection(event);
                }
                // Updated after applying the move so the next event's delta is incremental.
                lastPoint.set(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                active = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (active) {
                    // Ending a touch on a stretched band drops the stretch state, so the next
                    // setStretchProgress call takes a new snapshot.
                    if (stretched) {
                        stretched = false;
                        if (null != listener) {
                            listener.onStretchReset();
                        }
                    }
                    // The vertex arrays change only here, not during moves, so getPosVertex called
                    // mid-drag returns the pre-drag values.
                    updateTextureVertices();
                    updatePosVertices();

                    active = false;
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 移动
     *
     * @param event view触摸事件
     */
    private void moveSelection(MotionEvent event) {
        float offset = event.getY() - lastPoint.y;
        // Example: top 200, limit top 192, delta -20 gives offset -8. If the band were taller than
        // the limit, the bottom clamp would win.
        if (selectRect.top + offset < limitRect.top) {  // 限制不能移到最上方
            offset = limitRect.top - selectRect.top;
        }
        if (selectRect.bottom + offset > limitRect.bottom) {   // 限制不能移动到最下方
            offset = limitRect.bottom - selectRect.bottom;
        }
        selectRect.top = selectRect.top + offset;
        selectRect.bottom = selectRect.bottom + offset;
        invalidate();
    }

    /**
     * 拖动上方处理器
     *
     * @param event view触摸事件
     */
    private void dragTopHandle(MotionEvent event) {
        float offset = event.getY() - lastPoint.y;
        if (selectRect.top + offset < limitRect.top) {
            offset = limitRect.top - selectRect.top;
        }
        // The minimum-height clamp runs last, so it wins over the limit clamp. Example: top 768,
        // bottom 1152, minimum 90, delta +350 leaves 34, so the offset becomes 294 and the top
        // becomes 1062.
        if (selectRect.bottom - selectRect.top - offset < minSelectHeight) {
            offset = selectRect.bottom - selectRect.top - minSelectHeight;
        }
        selectRect.top += offset;
        invalidate();
    }


    /**
     * 绘制上下的选择处理器
     *
     * @param canvas 画布
     */

    private void drawHandles(Canvas canvas) {
        if(0 == contentWidth || 0 == contentHeight){
            return;
        }
            int save = canvas.save();
            // Draws the handle at the top-right corner, then shifts down by the band height to
            // draw it again at the bottom-right.
            canvas.translate(selectRect.right, selectRect.top);
            handleDrawable.setBounds(-handleSize, -handleSize, handleSize, handleSize);
            handleDrawable.draw(canvas);
            canvas.translate(0, selectRect.bottom - selectRect.top);
            handleDrawable.draw(canvas);
            canvas.restoreToCount(save);    // restore 会将之前translate产生的变换消除掉
    }

    /**
     * 拖动下方处理器
     *
     * @param event 触摸事件
     */
    private void dragBottomHandle(MotionEvent event) {
        float offset = event.getY() - lastPoint.y;
        // Mirrors dragTopHandle: clamp to the limit bottom first, then keep at least
        // minSelectHeight.
        if (selectRect.bottom + offset > limitRect.bottom) {
            offset = limitRect.bottom - selectRect.bottom;
        }
        if (selectRect.bottom - selectRect.top + offset < minSelectHeight) {
            offset = minSelectHeight - (selectRect.bottom - selectRect.top);
        }
        selectRect.bottom += offset;
        invalidate();
    }

    /**
     * 设置拉伸状态
     *
     * @param stretched 是否处于拉伸状态
     */
    public void setIsStretched(boolean stretched) {
        // Passing true skips the snapshot in the next setStretchProgress call, which then scales
        // from the previously saved originals.
        this.stretched = stretched;
    }

    /**
     * 拉伸重设
     */
    public void reset() {
        // Forces onLayout to rebuild the default rectangles, which fires onLayoutComplete again;
        // onStretchReset is not called here.
        stretched = false;
        needsLayout = true;
        requestLayout();
    }

    /**
     * 设置状态改变监听器
     *
     * @param listener 监听器
     */
    public void setOnStatusResetListener(StretchListener listener) {
        this.listener = listener;
    }

    /**
     * 拉伸状态改变监听器
     */
    public interface StretchListener {

        void onStretchStart(float[] vertices);

        void onStretchProgress(float[] vertices);

        void onStretchReset();

        void onLayoutComplete();
    }

    /**
     * 拉伸情况派发
     *
     * @param progress 拉伸进度
     */
    public void setStretchProgress(@FloatRange(from = -1.0, to = 1.0) float progress) {
        // Progress is absolute against the snapshot, not cumulative. onStretchStart receives
        // texture vertices, while onStretchProgress later receives position vertices.
        if (!stretched) { // 判断是不是第一次拉伸，第一次拉伸要记录原始点信息
            stretched = true;
            originalRect.set(selectRect);
            originalLimitRect.set(limitRect);
            if (null != listener) {
                listener.onStretchStart(getTextureVertex());
            }
        }
        // Example: an original height of 384 with progress 0.5 gives offset 192 and height 576;
        // progress -1 would give height 0, so the offset is raised to keep minSelectHeight.
        float offset = progress * originalRect.height();

        if ((1 + progress) * originalRect.height() < minSelectHeight) {
            offset = minSelectHeight - originalRect.height();
        }
        // Caps the stretched height at the content height.
        if (originalRect.height() + offset >= contentHeight) {
            offset = contentHeight - originalRect.height();
        }
        float adjustOffset = 0;   // 顶部补偿量
        // The band grows by half the offset on each side. If the bottom would pass contentHeight,
        // everything shifts up by the excess; if the top would pass 0, adjustOffset is negative
        // and shifts everything down. Example: top 100, bottom 484, offset 384 gives adjustOffset
        // -92, so the band spans 0 to 768.
        if (originalRect.bottom + offset / 2 >= contentHeight) { // 下方超出，下方补偿
            adjustOffset = originalRect.bottom + offset / 2 - contentHeight;
        } else if (originalRect.top - offset / 2 <= 0) {  // 上方超出，上方补偿
            adjustOffset = (originalRect.top - offset / 2 - 0);
        }

        // Both rectangles shift by the same amounts from their originals, and the limit grows by
        // the same offset as the selection.
        limitRect.top = originalLimitRect.top - offset / 2 - adjustOffset;
        limitRect.bottom = originalLimitRect.bottom + offset / 2 - adjustOffset;
        selectRect.top = originalRect.top - offset / 2 - adjustOffset;
        selectRect.bottom = originalRect.bottom + offset / 2 - adjustOffset;
        updateTextureVertices();
        updatePosVertices();
        if (null != listener) {
            listener.onStretchProgress(getPosVertex());
        }
        invalidate();
    }

    private void updatePosVertices() {
        // x is fixed at 0.1 and 0.9, matching the 10% side margins from onLayout; example: limit
        // bottom 1728 / 1920 = 0.9.
        posVertices[0] = 0.1f;
        posVertices[1] = limitRect.bottom / (float) contentHeight;

        posVertices[2] = 0.9f;
        posVertices[3] = limitRect.bottom / (float) contentHeight;

        posVertices[4] = 0.1f;
        posVertices[5] = selectRect.bottom / (float) contentHeight;

        posVertices[6] = 0.9f;
        posVertices[7] = selectRect.bottom / (float) contentHeight;

        posVertices[8] = 0.1f;
        posVertices[9] = selectRect.top / (float) contentHeight;

        posVertices[10] = 0.9f;
        posVertices[11] = selectRect.top / (float) contentHeight;

        posVertices[12] = 0.1f;
        posVertices[13] = limitRect.top / (float) contentHeight;

        posVertices[14] = 0.9f;
        posVertices[15] = limitRect.top / (float) contentHeight;
    }
}
