/*
 * Holds one colour swatch row and looks up its ColorCircleViewPlus by id once, so ColorAdapter
 * binds it without repeated lookups.
 */
package com.lorrelio.manly_pro.main.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.weight.ColorCircleViewPlus;

class ColorViewHolder extends RecyclerView.ViewHolder{
    public ColorCircleViewPlus colorCircle;

    public ColorViewHolder(View itemView){
        super(itemView);
        colorCircle = (ColorCircleViewPlus) itemView.findViewById(R.id.hy);
    }


}
