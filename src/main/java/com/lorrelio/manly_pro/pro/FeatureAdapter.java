/*
 * Feeds a RecyclerView a fixed list of feature cards built from string and drawable resources. The
 * constructor fills three parallel arrays through loadStrings, then combines them index by index
 * into FeatureItem objects. onCreateViewHolder inflates the card layout, and onBindViewHolder
 * passes the item at each position to FeatureViewHolder.bind. Only the constructor adds to the
 * list, so it holds fourteen items for the adapter's whole life.
 */
package com.lorrelio.manly_pro.pro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;

import java.util.ArrayList;
import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureViewHolder>{
    /**
     * Filled only by the constructor, one entry per array index.
     */
    private List<FeatureItem> items = new ArrayList<>();
    private String[] titles;
    private String[] subtitles;
    private int[] iconResIds;
    public FeatureAdapter(Context context) {
        loadStrings(context);
        // Loops to 14, so each of the three arrays from loadStrings must hold at least 14 entries
        // or this throws ArrayIndexOutOfBoundsException; any entries past 14 are ignored.
        for (int i = 0; i < 14; i++) {
            FeatureItem item = new FeatureItem();
            item.setTitle(titles[i]);
            item.setSubtitle(subtitles[i]);
            item.setIconResId(iconResIds[i]);
            items.add(item);
        }
    }

    private void loadStrings(Context context) {
        // Entries 10 to 13 repeat entries 0 to 3 (bd, a4, j_, al), so the last four cards match
        // the first four; ProActivity's auto-scroll jumps back to position 0 when it reaches the
        // end of these repeats.
        titles = new String[]{context.getResources().getString(R.string.bd),
                context.getResources().getString(R.string.a4),
                context.getResources().getString(R.string.j_),
                context.getResources().getString(R.string.al),
                context.getResources().getString(R.string.fm),
                context.getResources().getString(R.string.bl),
                context.getResources().getString(R.string.ex),
                context.getResources().getString(R.string.a7),
                context.getResources().getString(R.string.eg),
                context.getResources().getString(R.string.k2),
                context.getResources().getString(R.string.bd),
                context.getResources().getString(R.string.a4),
                context.getResources().getString(R.string.j_),
                context.getResources().getString(R.string.al)
        };

        // Index i here is the subtitle for titles[i]; entries 10 to 13 again repeat entries 0 to
        // 3.
        subtitles = new String[]{
                context.getResources().getString(R.string.bf),
                context.getResources().getString(R.string.a6),
                context.getResources().getString(R.string.ja),
                context.getResources().getString(R.string.am),
                context.getResources().getString(R.string.bf),
                context.getResources().getString(R.string.bm),
                context.getResources().getString(R.string.ez),
                context.getResources().getString(R.string.a8),
                context.getResources().getString(R.string.eh),
                context.getResources().getString(R.string.k3),
                context.getResources().getString(R.string.bf),
                context.getResources().getString(R.string.a6),
                context.getResources().getString(R.string.ja),
                context.getResources().getString(R.string.am)
        };

        // Drawable ids in the same index order as titles and subtitles; reordering one array
        // without the other two pairs icons and texts wrongly.
        iconResIds = new int[]{
                R.drawable.ld,
                R.drawable.j_,
                R.drawable.r0,
                R.drawable.k7,
                R.drawable.on,
                R.drawable.lp,
                R.drawable.no,
                R.drawable.jf,
                R.drawable.mw,
                R.drawable.pn,
                R.drawable.ld,
                R.drawable.j_,
                R.drawable.r0,
                R.drawable.k7
        };
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list and the size otherwise, which is 14 once the
        // constructor has run.
        return items != null && items.size() > 0 ? items.size() : 0 ;
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still lets the layout's own layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cu, parent, false);
        FeatureViewHolder holder = new FeatureViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * Inner (non-static) class holding one card's title, subtitle and icon resource id; as an
     * inner class, each instance keeps a reference to its adapter.
     */
    public class FeatureItem {
        private String title;
        private String subtitle;
        private int iconResId;

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public String getTitle() {
            return title;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }
}
