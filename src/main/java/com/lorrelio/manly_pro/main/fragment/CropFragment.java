/*
 * Lists the crop modes as a horizontal row of icon-and-label items and reports taps to a
 * CropListener. The listener is found on attach, from the parent fragment or the host activity,
 * and is cleared on detach. Each row asks the listener which mode is selected to set its
 * highlight. A tap reports the new mode and redraws every row, so the highlight follows it. The
 * listener therefore owns the selected mode, and the list itself keeps none.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.widget.cropview.CropView;

import java.util.ArrayList;
import java.util.List;

public class CropFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private CropAdapter adapter;

    private CropListener listener;

    @Override
    public void initParams() {
        setLayoutId(R.layout.bv);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When both the parent fragment and the activity implement CropListener, the activity wins
        // because it is checked second.
        if (getParentFragment() instanceof CropListener) {
            listener = (CropListener) getParentFragment();
        }

        if (context instanceof CropListener) {
            listener = (CropListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the fragment holds no reference to its host after detach.
        listener = null;
    }

    @Override
    protected void initViews(View contentView) {
        recyclerView = (RecyclerView) findView(contentView, R.id.dd);
        recyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        adapter = new CropAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds a fixed list of nine modes built in the constructor, in display order from FREE to
     * RATIO_3_4.
     */
    private class CropAdapter extends RecyclerView.Adapter<CropViewHolder>{

        private final List<CropItem> items = new ArrayList<>();

        public CropAdapter() {
            // This local list shadows the field; setItems copies it into the field.
            List<CropItem> items = new ArrayList<>();
            items.add(new CropItem(CropView.CropMode.FREE,
                    ResUtil.getString(R.string.d0),
                    R.drawable.ec));

            items.add(new CropItem(CropView.CropMode.SQUARE,
                    ResUtil.getString(R.string.ct),
                    R.drawable.e6));

            items.add(new CropItem(CropView.CropMode.RATIO_4_5,
                    ResUtil.getString(R.string.cy),
                    R.drawable.ea));

            items.add(new CropItem(CropView.CropMode.RATIO_4_3,
                    ResUtil.getString(R.string.cx),
                    R.drawable.e_));

            items.add(new CropItem(CropView.CropMode.RATIO_2_1,
                    ResUtil.getString(R.string.cu),
                    R.drawable.e7));

            items.add(new CropItem(CropView.CropMode.RATIO_2_3,
                    ResUtil.getString(R.string.cv),
                    R.drawable.e8));

            items.add(new CropItem(CropView.CropMode.RATIO_16_9,
                    ResUtil.getString(R.string.cs),
                    R.drawable.e5));

            items.add(new CropItem(CropView.CropMode.RATIO_9_16,
                    ResUtil.getString(R.string.cz),
                    R.drawable.eb));

            items.add(new CropItem(CropView.CropMode.RATIO_3_4,
                    ResUtil.getString(R.string.cw),
                    R.drawable.e9));
            setItems(items);
        }

        /**
         * Returns null for positions outside 0..size-1; with nine items, position 9 gives null.
         */
        public CropItem getItem(int position) {
            if(position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CropViewHolder(parent);
        }

        /**
         * Clears and then refills the field list, so a null argument leaves it empty; the caller's
         * list is copied, not kept.
         */
        public synchronized void setItems(List<CropItem> items) {
            this.items.clear();

            if(items != null) {
                this.items.addAll(items);
            }

            // The change is posted to the main thread, so the RecyclerView is notified there even
            // if setItems runs on another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onBindViewHolder(CropViewHolder holder, int position) {
            holder.bind(getItem(position));
        }
    }

    /**
     * Inflates one row layout per holder and caches its icon and label views.
     */
    private class CropViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private TextView labelView;

        public CropViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.co, parent, false));

            imageView = (ImageView) itemView.findViewById(R.id.dc);
            labelView = (TextView) itemView.findViewById(R.id.de);
        }

        /**
         * Sets the icon and label from the item, then marks both as selected only when the item's
         * mode equals the listener's current mode.
         */
        public void bind(final CropItem item)
        {
            imageView.setImageResource(item.getIconRes());
            labelView.setText(item.getLabel());

            // getSelectedMode must not return null, since equals is called on it. A tap reports
            // the mode and binds the items again, so the highlight moves to it.
            if (listener.getSelectedMode().equals(item.getMode())) {
                imageView.setSelected(true);
                labelView.setSelected(true);
            } else {
                imageView.setSelected(false);
                labelView.setSelected(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must update its selected mode here; notifyDataSetChanged then
                    // rebinds every row against getSelectedMode.
                    listener.onModeSelected(item.getMode());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Pairs a crop mode with its label text and icon drawable; the values are set once in the
     * constructor and only read afterwards.
     */
    public class CropItem {
        private CropView.CropMode mode;
        private String label;
        @DrawableRes
        private int iconRes;

        public CropItem(CropView.CropMode mode, String label, int iconRes) {
            this.mode = mode;
            this.label = label;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public CropView.CropMode getMode() {
            return mode;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Implemented by the parent fragment or the host activity; getSelectedMode is called for every
     * bound row and must return the mode to highlight.
     */
    public interface CropListener {
        void onModeSelected(CropView.CropMode mode);
        CropView.CropMode getSelectedMode();
    }
}
