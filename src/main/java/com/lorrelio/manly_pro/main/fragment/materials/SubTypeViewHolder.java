/*
 * Holds the views of one filter-row cell, found once by id, so SubTypeAdapter can switch each bind
 * between the icon container and the named, coloured sub-type background.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;

class SubTypeViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public ImageView iconView;
    public LinearLayout itemBackground;
    public RelativeLayout allContainer;

    public SubTypeViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView)itemView.findViewById(R.id.i8);
        iconView = (ImageView)itemView.findViewById(R.id.i3);
        itemBackground = (LinearLayout)itemView.findViewById(R.id.i_);
        allContainer = (RelativeLayout)itemView.findViewById(R.id.i5);
    }
}
