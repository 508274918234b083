/*
 * Holds the sub-views of one materials grid cell, found once by resource id when the holder is
 * built. Binding code can then set images, text and progress state through the public fields
 * instead of searching the view tree on every bind.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;

public class MaterialViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;
    public ImageView badge;
    public TextView title;
    public ImageView overlay;
    public RelativeLayout container;
    public ImageView lockIcon;
    public ProgressBar progressBar;

    public MaterialViewHolder(View itemView) {
        // The casts assume the inflated layout has these ids with these widget types. A missing id
        // leaves its field null, and a mismatched type throws ClassCastException here.
        super(itemView);
        thumbnail = (ImageView)itemView.findViewById(R.id.on);
        badge = (ImageView)itemView.findViewById(R.id.i7);
        title = (TextView)itemView.findViewById(R.id.e3);
        lockIcon = (ImageView)itemView.findViewById(R.id.ov);
        overlay = (ImageView)itemView.findViewById(R.id.na);
        container = (RelativeLayout)itemView.findViewById(R.id.os);
        progressBar = (ProgressBar)itemView.findViewById(R.id.i0);
    }
}
