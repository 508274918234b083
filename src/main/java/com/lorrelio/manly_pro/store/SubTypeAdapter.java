/*
 * Lists sub-type names as a single-choice strip and highlights the row at selectedPosition. A tap
 * highlights its row at once, records its position, passes the entity's desc to the
 * DataLoadListener through onDownloaded, and rebinds every row so the old highlight clears.
 * clearSelection moves the highlight back to the first row. setItems keeps the caller's list
 * itself instead of copying it.
 */
package com.lorrelio.manly_pro.store;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.DataLoadListener;
import com.lorrelio.manly_pro.utils.data_service.SubTypeInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class SubTypeAdapter extends RecyclerView.Adapter<SubTypeAdapter.SubTypeViewHolder> {

    private List<SubTypeInfoEntity> items = new ArrayList<>();
    private DataLoadListener listener;
    /**
     * Starts at 0, so the first row is highlighted until a tap; it is not checked against the list
     * size.
     */
    private int selectedPosition;

    public SubTypeAdapter(DataLoadListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 rows, so setItems(null) simply shows nothing.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public SubTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.cm, parent, false);
        return new SubTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SubTypeViewHolder holder, final int position) {
        // Visibility is reset on every bind because holders are reused; the badge is always hidden
        // here.
        holder.container.setVisibility(View.VISIBLE);
        holder.badge.setVisibility(View.INVISIBLE);
        final SubTypeInfoEntity entity = items.get(position);
        holder.title.setText(entity.name);
        if (position == selectedPosition) {
            // Selected rows get a background resource given by a literal id; other rows get a
            // plain color.
            holder.container.setBackgroundResource(2131165812);
            holder.title.setTextColor(ResUtil.getColor(R.color.a3));
        } else {
            holder.container.setBackgroundColor(ResUtil.getColor(R.color.ew));
            holder.title.setTextColor(ResUtil.getColor(R.color.cx));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the highlight directly shows it at once; the full rebind below then
                // clears the highlight from the previously selected row.
                holder.container.setBackgroundResource(2131165812);
                holder.title.setTextColor(ResUtil.getColor(R.color.a3));
                selectedPosition = position;
                listener.onDownloaded(entity.desc);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores the reference as given, so later changes to that list show up in the adapter.
     */
    public void setItems(List<SubTypeInfoEntity> items) {

        this.items = items;
        notifyDataSetChanged();
    }


    public class SubTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout container;
        public RelativeLayout badge;

        public SubTypeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.i8);
            container = (LinearLayout) itemView.findViewById(R.id.i_);
            badge = (RelativeLayout) itemView.findViewById(R.id.i5);
            ImageView thumbnail = (ImageView) itemView.findViewById(R.id.i3);
        }
    }
}
