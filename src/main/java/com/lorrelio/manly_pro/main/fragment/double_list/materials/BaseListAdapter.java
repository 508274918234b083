/*
 * Holds a RecyclerView list of material entities in which position 0 is a null "none" row and the
 * real items follow it. Each row is bound by passing the holder its entity and its position.
 * Subclasses supply copyItems and toggleFavourite. setCategory records the category, copies the
 * source through copyItems and passes the copy to replaceItems, which swaps the list contents on
 * the main looper and then inserts the null row.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.materials;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T extends MaterialsInfoEntity, H extends MaterialViewHolder<T>> extends RecyclerView.Adapter<H> {

    public final List<T> items = new ArrayList<>();

    private String category = "All";

    /**
     * Returns null for out-of-range positions and also for position 0, which holds the null row.
     */
    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public abstract void toggleFavourite();

    public abstract ArrayList<T> copyItems(List<MaterialsInfoEntity> source);

    /**
     * Only the posting is synchronized; the clear, copy and null insertion run later on the main
     * thread, so items changes then, not when this method returns.
     */
    public synchronized void replaceItems(final List<T> newItems) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (items != newItems) {
                    items.clear();
                    if (newItems != null) {
                        items.addAll(newItems);
                    }
                }
                // position 0 is the "none" entry
                items.add(0, null);
                notifyDataSetChanged();
            }
        });


    }

    /**
     * Empties the list, "none" row included, on the main thread.
     */
    public void clearItems() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                notifyDataSetChanged();
            }
        });
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        holder.bindEntity(getItem(position), position);
    }

    public synchronized void setCategory(List<MaterialsInfoEntity> source, String category) {
        this.category = category;
        replaceItems(copyItems(source));
    }

}
