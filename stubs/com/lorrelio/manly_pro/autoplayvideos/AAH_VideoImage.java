package com.lorrelio.manly_pro.autoplayvideos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the autoplay-videos library's video cell (not served): a video view with the
 * video's first frame over it until it plays.
 */
public class AAH_VideoImage extends FrameLayout {
    private final CustomVideoView videoView;
    private final ImageView imageView;

    public AAH_VideoImage(Context context) {
        this(context, null);
    }

    public AAH_VideoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new CustomVideoView(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams fill = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(videoView, fill);
        addView(imageView, new LayoutParams(fill));
    }

    public CustomVideoView getCustomVideoView() {
        return videoView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
