/*
 * Holds the title, check mark and icon views of one selectable option row. The constructor stores
 * only the row itself, so the creating code must inject each view through its setter; until that
 * setter has run, the matching getter returns null.
 */
package com.lorrelio.manly_pro.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class OptionViewHolder extends RecyclerView.ViewHolder {


    private View iconView;
    private View checkMark;
    private TextView titleView;

    public OptionViewHolder(View itemView) {
        super(itemView);
    }

    public View getIconView() {
        return iconView;
    }

    public View getCheckMark() {
        return checkMark;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setCheckMark(View checkMark) {
        this.checkMark = checkMark;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
