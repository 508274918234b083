/*
 * Holds the title, subtitle and icon views of one inflated feature card and fills them from a
 * FeatureItem each time RecyclerView binds the holder.
 */
package com.lorrelio.manly_pro.pro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;

class FeatureViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    public FeatureViewHolder(View itemView) {
        super(itemView);
        // The views are looked up once per holder, so each later bind only sets values and does
        // not search the view tree.
        titleView = (TextView) itemView.findViewById(R.id.la);
        subtitleView = (TextView) itemView.findViewById(R.id.l_);
        iconView = (ImageView) itemView.findViewById(R.id.l9);
    }

    public void bind(FeatureAdapter.FeatureItem item, int position) {
        titleView.setText(item.getTitle());
        subtitleView.setText(item.getSubtitle());
        iconView.setImageResource(item.getIconResId());
    }
}
