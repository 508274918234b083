/*
 * Holds the title and subtitle views of a header row in a RecyclerView. The constructor only
 * stores the row, so whoever inflates it must call both setters first; until then each getter
 * returns null.
 */
package com.lorrelio.manly_pro.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class DetailViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView subtitleView;

    public DetailViewHolder(View itemView) {
        super(itemView);
    }

    public void setSubtitleView(TextView subtitleView) {
        this.subtitleView = subtitleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
