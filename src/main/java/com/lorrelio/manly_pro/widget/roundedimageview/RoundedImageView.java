package com.lorrelio.manly_pro.widget.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the served com.makeramen RoundedImageView, which does the work.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
