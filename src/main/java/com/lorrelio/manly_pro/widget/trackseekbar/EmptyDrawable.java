package com.lorrelio.manly_pro.widget.trackseekbar;

import android.graphics.drawable.ColorDrawable;

/**
 * A layer that draws nothing (transparent).
 */
public class EmptyDrawable extends ColorDrawable {
}
