/*
 * Feeds a RecyclerView with round colour swatches built from hex strings, keeps one selected hex,
 * and reports picks through ColorSelectListener. A click stores the new hex and rebinds every row,
 * so the highlight follows the string match. It also owns one reusable LinearSmoothScroller that
 * prepareScroller aims at a row, so the caller can scroll that row to the middle of the list.
 */
package com.lorrelio.manly_pro.main.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

    private LinearSmoothScroller smoothScroller;
    /** 记录当前选中的color */
    private String selectedColor = "#FED2C7";


    private Context context;
    private List<String> colors;
    private ColorSelectListener listener;

    public ColorAdapter(ColorSelectListener listener, String[] colorArray, Context context){
        this.listener = listener;
        this.context = context;

        //添加颜色的color！
        if (colors == null) colors = new ArrayList<>();
        for(String hex : colorArray){
            colors.add(hex);
        }
        if (colors != null){
            setSelectedColor(colors.get(0));
        }

        // Vertical scrolling is overridden so the target row ends up centred: start is the gap
        // above a centred row of height bh, and the row is widened by that gap on both sides
        // before it is fitted into the padded box. Example: a 1000 px list, a 100 px row and no
        // padding give start 450; with start snapping, a row whose top is 700 moves by 0 - (700 -
        // 450) = -250 and lands at 450..550.
        smoothScroller = new LinearSmoothScroller(this.context) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null || !layoutManager.canScrollVertically()) {
                    return 0;
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                final int top = layoutManager.getDecoratedTop(view) - params.topMargin;
                final int bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
                final float viewItemHeight = ResUtil.getDimension(R.dimen.bh);
                final int start = (int) (getLayoutManager().getHeight() / 2 - viewItemHeight / 2.0F);
                final int end = layoutManager.getPaddingBottom();

                return calculateDtToFit(top - start,
                        bottom + start, layoutManager.getPaddingTop(),
                        layoutManager.getHeight() - end, snapPreference);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Requires the RecyclerView to use WrapContentLinearLayoutManager, or this cast
                // fails.
                return ((WrapContentLinearLayoutManager)getLayoutManager()).computeScrollVectorForPosition(targetPosition);
            }
        };
    }

    /**
     * get current color.
     */
    public int getSelectedColor(){
        // Color.parseColor throws IllegalArgumentException when the stored hex is not a valid
        // colour string.
        int color = Color.parseColor(selectedColor);
        return color;
    }

    @Override
    public int getItemCount() {
        return colors != null && colors.size() > 0 ? colors.size() : 0;
    }


    public void setSelectedColor(String color){
        this.selectedColor = color;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cn, parent, false);
        return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        final String color = colors.get(position);
        Log.e("msc",Color.parseColor(color) + "  ");
        holder.colorCircle.setGradientColors(Color.parseColor(color),Color.parseColor(color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the selection moves and notifyDataSetChanged
                // rebinds all rows so the old highlight clears.
                listener.onColorSelected(Color.parseColor(color),position);
                setSelectedColor(color);
                notifyDataSetChanged();
            }
        });
        // Duplicate hex entries all show as selected, and the listener is notified again each time
        // the selected row is bound, including the rebind after a click.
        if (color.equals(selectedColor)) {
            holder.colorCircle.setSelected(true);
            listener.onColorSelected(Color.parseColor(color),position);
        }else{
            holder.colorCircle.setSelected(false);
        }
    }

    /**
     * Out-of-range positions, and any position on an empty list, fall back to row 0; the same
     * scroller instance is retargeted and returned on every call.
     */
    public LinearSmoothScroller prepareScroller(int position){
        if (position < 0 || position >= getItemCount()) {
            smoothScroller.setTargetPosition(0);
        } else {
            smoothScroller.setTargetPosition(position);
        }
        return smoothScroller;
    }

}
