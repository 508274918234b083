/*
 * Extends the platform ProgressBar so that its indeterminate drawable is stretched over the whole
 * view whenever the size changes. Layout XML can name a Drawable class, which is created by
 * reflection during construction. Each constructor calls the matching superclass constructor and
 * then reads that attribute. The context-only constructor passes null attributes, which skips the
 * lookup.
 */
package com.lorrelio.manly_pro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lorrelio.manly_pro.R;

/**
 * 尺寸变化时让不定进度Drawable铺满自身的ProgressBar.
 * Drawable可以在xml属性中用类名指定.
 */
public class AutoSizeProgressBar extends ProgressBar {

    public AutoSizeProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * Reads styleable index 0 as a fully qualified class name, creates it through its no-argument
     * constructor and installs it as the indeterminate drawable. An empty or absent name keeps
     * whatever drawable the superclass set up. Lookup and instantiation exceptions are printed and
     * swallowed, so construction still completes.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeProgressBar);
            String claName = ta.getString(0);
            if(!TextUtils.isEmpty(claName)){
                try {
                    setIndeterminateDrawable((Drawable) Class.forName(claName).newInstance());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // The TypedArray goes back to the framework here and must not be read afterwards.
            ta.recycle();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(getIndeterminateDrawable() != null){
            // Bounds run from 0,0 to the new size, so a 200x40 view draws the drawable across all
            // 200x40 pixels.
            getIndeterminateDrawable().setBounds(new Rect(0,0, w, h));
        }

    }

    public AutoSizeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AutoSizeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoSizeProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }


}
