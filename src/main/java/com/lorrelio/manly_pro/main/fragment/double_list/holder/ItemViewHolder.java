/*
 * Holds the views of one list item, looked up once by id when the holder is created, so binding
 * code can set the thumbnail, title, count and layouts without searching again.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnailView;
    public LinearLayout containerLayout;
    public RelativeLayout rootLayout;
    public TextView titleView;
    public TextView countView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // Each cast assumes the view with that id has the matching type; a mismatch throws
        // ClassCastException.
        titleView = (TextView) itemView.findViewById(R.id.i8);
        countView = (TextView) itemView.findViewById(R.id.i4);
        thumbnailView = (ImageView) itemView.findViewById(R.id.i3);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.hz);
        containerLayout = (LinearLayout) itemView.findViewById(R.id.i_);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.i5);
    }
}
