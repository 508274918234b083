/*
 * Drives the horizontal filter row above the materials grid. Positions 0 and 1 are fixed icons,
 * and each later position shows one sub-type entry, offset by 2 into the list. Taps are reported
 * through DataLoadListener: position 0 calls onRefresh, position 1 calls onLoadStart, and a
 * sub-type row calls onDownloaded with its desc. selectedPosition records the highlighted entry,
 * and every selecting tap calls notifyDataSetChanged so all rows rebind against it.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.DataLoadListener;
import com.lorrelio.manly_pro.utils.data_service.SubTypeInfoEntity;

import java.util.List;

class SubTypeAdapter extends RecyclerView.Adapter<SubTypeViewHolder> {

    private List<SubTypeInfoEntity> subTypes;
    private DataLoadListener listener;
    private String selectedDesc;
    /**
     * Starts at 2, the first sub-type row, which holds the "All" entry the fragment puts at index
     * 0. Tapping the second icon sets it to 1 so no sub-type row is highlighted; position 0 never
     * changes it.
     */
    private int selectedPosition = 2;

    public SubTypeAdapter(DataLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With no sub-types the fixed icons are hidden too; one entry gives 3 positions, the two
        // icons plus that entry.
        if (subTypes != null && subTypes.size() > 0) {
            return subTypes.size() + 2;
        }
        return 0;
    }

    @Override
    public SubTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm,parent,false);
        SubTypeViewHolder holder = new SubTypeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SubTypeViewHolder holder, final int position) {
        // Holders are recycled, so each branch sets the visibility of both containers again.
        if (position < 2) {
            holder.itemBackground.setVisibility(View.INVISIBLE);
            holder.allContainer.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.iconView.setImageResource(R.drawable.m6);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRefresh();
                    }
                });
            }

            if (position == 1) {
                if (selectedPosition == position) {
                    holder.iconView.setImageResource(R.drawable.or);
                } else {
                    holder.iconView.setImageResource(R.drawable.oq);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLoadStart();
                        selectedPosition = 1;
                        holder.iconView.setImageResource(R.drawable.or);
                        notifyDataSetChanged();
                    }
                });

            }

        } else {
            holder.itemBackground.setVisibility(View.VISIBLE);
            holder.allContainer.setVisibility(View.INVISIBLE);
            // position - 2 maps the row back into the list, so position 2 is index 0.
            final SubTypeInfoEntity entity = subTypes.get(position - 2);
            holder.nameText.setText(entity.name);
            if (position == selectedPosition) {
                // The selected row takes this background resource with the a3 text colour; the
                // other rows swap them, using a3 as the background.
                holder.itemBackground.setBackgroundResource(2131165812);
                holder.nameText.setTextColor(ResUtil.getColor(R.color.a3));
            } else {
                holder.itemBackground.setBackgroundColor(ResUtil.getColor(R.color.a3));
                holder.nameText.setTextColor(ResUtil.getColor(R.color.cx));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then the row is highlighted at once, and the
                    // whole list rebinds so the previous selection is cleared.
                    listener.onDownloaded(entity.desc);
                    selectedDesc = entity.desc;
                    holder.itemBackground.setBackgroundResource(2131165812);
                    holder.nameText.setTextColor(ResUtil.getColor(R.color.a3));
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

    }

    public void setSubTypes(List<SubTypeInfoEntity> subTypes) {
        this.subTypes = subTypes;
        notifyDataSetChanged();
    }
}
