package com.lorrelio.manly_pro.widget.trackseekbar;

import android.graphics.Color;

import com.lorrelio.manly_pro.weight.track_seek_bar.CustomThumbDrawable;

/**
 * White thumb of the vertical track bar.
 */
public class LightThumbDrawable extends CustomThumbDrawable {

    public LightThumbDrawable() {
        super(Color.WHITE, Color.WHITE);
    }
}
