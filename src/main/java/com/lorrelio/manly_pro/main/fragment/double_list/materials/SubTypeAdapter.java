/*
 * Lists the sub types of a material category behind two fixed rows and reports taps to a
 * DataLoadListener. Row 0 calls onRefresh. Row 1 is a selectable button that calls onLoadStart.
 * Rows from 2 on show sub type names, and tapping one passes that sub type's desc to onDownloaded.
 * selectedPosition is one adapter position shared by both kinds of rows, so selecting the fixed
 * button and selecting a sub type exclude each other.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.materials;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.DataLoadListener;
import com.lorrelio.manly_pro.main.fragment.double_list.holder.ItemViewHolder;
import com.lorrelio.manly_pro.utils.data_service.SubTypeInfoEntity;

import java.util.List;

public class SubTypeAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * An adapter position, not a list index: the default 2 is the first sub type.
     */
    private int selectedPosition = 2;
    private List<SubTypeInfoEntity> subTypes;
    private final DataLoadListener listener;

    public SubTypeAdapter(DataLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Without sub types no rows appear at all, not even the two fixed ones.
        if (subTypes != null && subTypes.size() > 0) {
            return subTypes.size() + 2;
        }
        return 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        if (position < 2) {
            // Fixed rows hide the title container and the count and show the icon layout instead.
            holder.containerLayout.setVisibility(View.INVISIBLE);
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.INVISIBLE);

            if (position == 0) {
                holder.thumbnailView.setImageResource(R.drawable.m6);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRefresh();
                    }
                });
            }

            if (position == 1) {
                // Row 1 switches between the or and oq icons according to selection; row 0 has no
                // selected state.
                if (selectedPosition == position) {
                    holder.thumbnailView.setImageResource(R.drawable.or);
                } else {
                    holder.thumbnailView.setImageResource(R.drawable.oq);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = 1;
                        listener.onLoadStart();
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            holder.containerLayout.setVisibility(View.VISIBLE);
            holder.rootLayout.setVisibility(View.INVISIBLE);
            // Row 2 maps to index 0, row 3 to index 1, and so on.
            final SubTypeInfoEntity subType = subTypes.get(position - 2);
            holder.titleView.setText(subType.name);
            Log.e("msc","position = " + position  + "  prePosition = " + selectedPosition);
            if (position == selectedPosition) {
                // background drawable of the selected sub type
                holder.containerLayout.setBackgroundResource(2131165812);
                holder.titleView.setTextColor(ResUtil.getColor(R.color.a3));
            } else {
                holder.containerLayout.setBackgroundColor(ResUtil.getColor(R.color.a3));
                holder.titleView.setTextColor(ResUtil.getColor(R.color.cx));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDownloaded(subType.desc);
                    // The row is styled at once, before the rebind triggered below applies the
                    // same look through selectedPosition.
                    holder.containerLayout.setBackgroundResource(2131165812);
                    holder.titleView.setTextColor(ResUtil.getColor(R.color.a3));
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Selects the last sub type whose desc equals subTypeName, defaulting to the first when none
     * match, and stores it shifted past the two fixed rows; for example, descs [a, b, c] with "b"
     * give index 1 and selectedPosition 3.
     */
    public void setSubTypes(List<SubTypeInfoEntity> subTypes,String subTypeName) {
        this.subTypes = subTypes;
        selectedPosition = 0;
        for(int i = 0;i < subTypes.size();i++){
            SubTypeInfoEntity temp = subTypes.get(i);
            if(temp.getDesc().equals(subTypeName)){
                selectedPosition = i;
            }
        }
        selectedPosition += 2;
        notifyDataSetChanged();
    }
}
