/*
 * Binds downloadable material entries to square grid cells and loads each thumbnail through
 * Picasso. Each cell shows a spinner, a lock, a favourite toggle or a download badge depending on
 * its state. Tapping a cell does one of three things: it opens the pro screen for locked VIP
 * items, starts a FileDownloader download, or passes the downloaded file to the
 * MaterialActionListener. Tapping the icon flips the favourite flag both in Realm and on the
 * in-memory entity. Download callbacks post each refresh through a main-looper Handler.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.DownloadListener;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Adapter for the materials grid
 */
public class MaterialsAdapter extends RecyclerView.Adapter<MaterialViewHolder> {
    private List<MaterialsInfoEntity> items;
    private MaterialActionListener itemClickListener;
    private String category = "";
    /**
     * 0 for accessories and 2 for tattoo; any other category keeps the default 0. The value is
     * passed to the listener along with the file.
     */
    private int categoryType;
    private Activity activity;

    /**
     * Creates the adapter for the given material category
     */
    public MaterialsAdapter(Activity activity, String category) {
        this.activity = activity;
        this.category = category;
        if ("accessories".equals(category)) {
            categoryType = 0;
        } else if ("tattoo".equals(category)) {
            categoryType = 2;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setItems supplies a non-empty list.
        if (items != null && items.size() > 0) return items.size();
        return 0;
    }

    /**
     * Sets the material items
     */
    public void setItems(List<MaterialsInfoEntity> items) {
        // Stores the caller's list itself, so later addItems calls append to that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d3, parent, false);
        return new MaterialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MaterialViewHolder holder, final int position) {
        final MaterialsInfoEntity entity = items.get(position);
        final String url = entity.originalUrl;
        final ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        // The overlay is shown on every bind and hidden only by the Picasso callback, on success
        // and on error alike.
        holder.overlay.setVisibility(View.VISIBLE);
        // The cell side is half the screen width minus 12dp. If dpToPx(12f) returns 36, a 1080px
        // screen gives 540 - 36 = 504px for both the resize and the layout size.
        Picasso.with(activity).load(entity.thumbnailUrl).resize(ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12f),ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12f)).into(holder.thumbnail, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
              holder.overlay.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                holder.overlay.setVisibility(View.INVISIBLE);
            }
        });
        layoutParams.width = ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12f);
        layoutParams.height = ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12f);
        holder.container.setLayoutParams(layoutParams);
        final File file = MaterialsInfoEntity.getFile(holder.itemView.getContext(), entity);
        // Branch order sets priority: an active download beats the lock, the lock beats a
        // downloaded file, and the m5 badge shows only for an unlocked item with no file.
        if (FileDownloader.isDownloading(url)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.INVISIBLE);
        } else if (!BillingManager.getInstance().saveProStatus() && entity.isVip != 0) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setImageResource(R.drawable.o9);
        } else if (file.exists()) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setImageResource(R.drawable.ds);
            Log.e("msc","entity.isFavourite" + entity.isFavourite);
            // Only the value 1 marks the icon as selected; every other value shows it unselected.
            holder.lockIcon.setSelected(entity.isFavourite == 1 ? true:false);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setImageResource(R.drawable.m5);
        }
        holder.itemView.setOnClickListener(new LoggingDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Same priority as binding: the VIP lock is checked first, then taps are ignored
                // while this URL is downloading.
                if (!BillingManager.getInstance().saveProStatus() && entity.isVip != 0) {
                    ProActivity.start(v.getContext());
                    return;
                }
                if (FileDownloader.isDownloading(url)) return;
                if (!file.exists()) {
                    downloadMaterial(url, entity);
                } else {
                    itemClickListener.onMaterialDownloaded(entity, file, categoryType, category);
                }

                // Posting defers the refresh until after this click handler returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
        holder.lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!BillingManager.getInstance().saveProStatus() && entity.isVip != 0) {
                    ProActivity.start(holder.itemView.getContext());
                    return;
                }
                if(file.exists()) {
                    // Opens Realm, flips a boolean field on the ChestItem matched by uniqueID,
                    // then closes it; the in-memory entity is flipped separately below so the icon
                    // updates at once.
                    RealmManager.getInstance().getRealm(activity);
                    RealmManager.getInstance().toggleBooleanField(ChestItem.class,"uniqueID",entity.uniqueID);
                    RealmManager.getInstance().closeRealm();

                    Log.e("msc","entity.isFavourite = " + entity.isFavourite);
                    // Shadows the captured entity by re-reading the list at the position captured
                    // when the cell was bound.
                    MaterialsInfoEntity entity = items.get(position);
                    // A value of 1 becomes 0 and any other value becomes 1.
                    entity.isFavourite = entity.isFavourite == 1 ? 0 : 1;
                    items.set(position,entity);
                    holder.lockIcon.setSelected(entity.isFavourite == 1 ? true:false);



                } else {
                    downloadMaterial(url, entity);
                }

                notifyDataSetChanged();
            }
        });
    }

    /**
     * On start, failure and success, a full refresh is posted, so the spinner and badges are
     * recomputed from isDownloading and file.exists(). Success also logs the entity's uniqueID to
     * analytics; progress updates are ignored.
     */
    private void downloadMaterial(String url, final MaterialsInfoEntity entity) {
        FileDownloader.download(activity, url, new DownloadListener() {
            @Override
            public void onStart() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFailed() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccess(String uri) {
                int resourceID = entity.uniqueID;
                AnalyticsTracker.create(activity);
                AnalyticsTracker.logResourceDownload(resourceID);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public void setOnItemClickListener(MaterialActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends materials to the current list
     */
    public void addItems(List<MaterialsInfoEntity> items) {
        // Does nothing until setItems has supplied a list; the argument must be non-null because
        // addAll is called on it.
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
