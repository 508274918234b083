package com.lorrelio.manly_pro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;

import de.morrox.fontinator.FontTextView;

/**
 * RelativeLayout that flips an opened flag on each click and turns its icon half a turn for every
 * flip.
 */
public class BucketView extends RelativeLayout {

    private BucketListener bucketListener;

    private boolean opened = false;

    private OnClickListener clickListener;

    private ImageView iconView;

    private FontTextView titleView;

    public BucketView(Context context) {
        super(context);
        initView();
    }

    public FontTextView getTitleView() {
        return titleView;
    }

    /**
     * Scans direct children for the title and icon. The id check runs after the type check, so a
     * child with id c0 or bz takes the slot even if an earlier child matched by type, and keeps it
     * against later ones. Any TextView child is cast to FontTextView, so every TextView child must
     * be one.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof TextView && (titleView == null || titleView.getId() != R.id.c0)) {
                titleView = (FontTextView) childView;
            } else if (childView instanceof ImageView && (iconView == null || iconView.getId() != R.id.bz)) {
                iconView = (ImageView) childView;
            }

            if (childView.getId() == R.id.c0) {
                titleView = (FontTextView) childView;
            } else if (childView.getId() == R.id.bz) {
                iconView = (ImageView) childView;
            }
        }
    }

    public interface BucketListener {
        void onOpen();

        void onClose();
    }

    public interface OnBucketClickListener extends BucketListener {
    }

    /**
     * Replaces any plain click listener. The view toggles itself first, and then the listener is
     * told the new state. With a null listener, clicks still toggle.
     */
    public void setOnBucketClickListener(BucketListener buckListener) {
        this.bucketListener = buckListener;

        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close();
                    if (bucketListener != null) {
                        bucketListener.onClose();
                    }
                } else {
                    open();
                    if (bucketListener != null) {
                        bucketListener.onOpen();
                    }
                }
            }
        };

        super.setOnClickListener(clickListener);
    }

    /**
     * Wraps l so the open/close toggle runs before l. It clears bucketListener, so only the last
     * of the two setters is in effect. A null l still toggles on click.
     */
    @Deprecated
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        bucketListener = null;

        OnClickListener localClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close();
                } else {
                    open();
                }

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };

        super.setOnClickListener(localClickListener);
    }

    public BucketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BucketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public BucketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {

    }

    /**
     * iconView must already be found. A missing drawable makes this a no-op. SRC_ATOP tints only
     * the drawable's painted pixels.
     */
    public void setRotateIconColor(int color) {
        Drawable d = iconView.getDrawable();
        if (d!=null)
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Requires titleView, which is set only in onFinishInflate.
     */
    public void setTitle(final String title) {
        titleView.setText(title);
    }

    /**
     * Rotation is relative: each call turns the icon to the next half turn beyond the current angle
     * over 300 ms. open() and close() therefore look the same, and calling open() twice turns the
     * icon a full 360.
     */
    public void open() {
        opened = true;
        if (iconView != null) {
            iconView.animate().setDuration(300).rotation((float) (Math.ceil(iconView.getRotation() / 180f) * 180 + 180)).start();
        }
    }

    public void close() {
        opened = false;

        if (iconView != null) {
            iconView.animate().setDuration(300).rotation((float) (Math.ceil(iconView.getRotation() / 180f) * 180 + 180)).start();
        }
    }
}
