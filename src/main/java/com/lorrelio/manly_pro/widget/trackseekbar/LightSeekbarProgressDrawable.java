package com.lorrelio.manly_pro.widget.trackseekbar;

import android.graphics.Color;

import com.lorrelio.manly_pro.weight.track_seek_bar.CenterSeekbarProgressDrawable;

/**
 * White progress line from the track's start to the current level.
 */
public class LightSeekbarProgressDrawable extends CenterSeekbarProgressDrawable {

    public LightSeekbarProgressDrawable() {
        super(0, Color.WHITE);
    }
}
