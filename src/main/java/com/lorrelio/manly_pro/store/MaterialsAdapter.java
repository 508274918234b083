/*
 * Shows material entities as sized thumbnail cells and turns taps into a pro screen, a rating
 * dialog, a download or a selection callback. replaceItems and addItems fill the list, and
 * onBindViewHolder sizes each cell, loads its thumbnail with Picasso and picks the corner icon
 * from the download state, pro status, the entity's isVip flag and whether its file exists. Row
 * and icon taps read that same state again at click time. Downloads go through FileDownloader, and
 * both their success and failure post a full refresh to the main looper so the cell picks up the
 * new state.
 */
package com.lorrelio.manly_pro.store;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.activity.RateDialogActivity;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.CommentRules;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.DownloadListener;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialViewHolder;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaterialsAdapter extends RecyclerView.Adapter<MaterialViewHolder> {


    /**
     * Owned by the adapter: replaceItems and addItems copy entries into this list rather than
     * keeping the caller's list.
     */
    private List<MaterialsInfoEntity> items = new ArrayList<>();
    private MaterialSelectListener listener;
    /**
     * Passed back unchanged as materialType whenever a downloaded item is selected.
     */
    private String type = "";
    private Activity activity;

    /**
     * The activity is used for Picasso loads, downloads, the rating dialog and the realm calls.
     */
    public MaterialsAdapter(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
        if ("accessories".equals(type)) {

        } else if ("tattoo".equals(type)) {

        }
    }


    @Override
    public int getItemCount() {
        // An empty list yields 0 rows.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Clears first and then copies each entry, so a null argument throws at the loop after the old
     * entries are already gone.
     */
    public void replaceItems(List<MaterialsInfoEntity> items) {
        this.items.clear();
        for (MaterialsInfoEntity item : items) {
            Log.e("msc", "entity = " + item.uniqueID + "  entity.isFav = " + item.isFavourite);
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.d3, parent, false);
        return new MaterialViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, final int position) {
        final MaterialsInfoEntity entity = items.get(position);
        final String url = entity.originalUrl;

        ViewGroup.LayoutParams lp = holder.container.getLayoutParams();

        // Shown before the thumbnail loads; each Picasso callback hides it whether the image
        // loaded or failed.
        holder.overlay.setVisibility(View.VISIBLE);
        // Filter cells span the screen width minus 12dp and keep the entity's aspect ratio: on a
        // 1080px screen where 12dp is 36px, width is 1044, and a 400x300 entity gets height 1044 *
        // 0.75 = 783.
        if ("filter".equals(entity.type)) {
            // A null or empty thumbnail URL falls back to the bundled logo, fitted inside the box
            // instead of filling it.
            if (entity.thumbnailUrl == null || "".equals(entity.thumbnailUrl)) {
                RequestCreator creator = Picasso.with(activity).load(R.mipmap.manly_logo);
                creator.centerInside();
                creator.resize(ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(12), (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(12)) * ((float) entity.height / entity.width)));
                creator.into(holder.thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.overlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.overlay.setVisibility(View.INVISIBLE);

                    }
                });
            } else {
                RequestCreator creator = Picasso.with(activity).load(entity.thumbnailUrl);
                creator.resize(ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(12), (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(12)) * ((float) entity.height / entity.width)));
                creator.into(holder.thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.overlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.overlay.setVisibility(View.INVISIBLE);

                    }
                });
            }
            // The container gets the same size passed to Picasso's resize, so the cell and the
            // bitmap match.
            lp.width = ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(12);
            lp.height = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(12)) * ((float) entity.height / entity.width));
            holder.container.setLayoutParams(lp);
        } else {
            // Other types get square cells of half the screen width minus 12dp; with a 1080px
            // screen and 12dp = 36px that is 540 - 36 = 504px per side.
            if (entity.thumbnailUrl == null || "".equals(entity.thumbnailUrl)) {
                RequestCreator creator = Picasso.with(activity).load(R.mipmap.manly_logo);
                creator.resize(ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12), ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12));
                creator.into(holder.thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.overlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.overlay.setVisibility(View.INVISIBLE);

                    }
                });
            } else {
                RequestCreator creator = Picasso.with(activity).load(entity.thumbnailUrl);
                // Remote thumbnails are center-cropped to fill the square.
                creator.centerCrop();
                creator.resize(ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12), ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12));
                creator.into(holder.thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.overlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.overlay.setVisibility(View.INVISIBLE);

                    }
                });
            }


            lp.width = ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12);
            lp.height = ScreenUtils.getScreenWidth() / 2 - DensityUtil.dpToPx(12);
            holder.container.setLayoutParams(lp);
        }


        // Computed once per bind and captured by both click listeners, which call exists() again
        // at click time.
        File file = MaterialsInfoEntity.getFile(holder.itemView.getContext(), entity);
        // The title is hidden when either the name or the color is missing; an unparseable color
        // falls back to black.
        if (entity.disPlayName == null || "".equals(entity.disPlayName) || entity.disPlayColor == null) {
            holder.title.setVisibility(View.INVISIBLE);
        } else {

            holder.title.setText(entity.disPlayName);
            int color;
            try {
                color = Color.parseColor(entity.disPlayColor);
            } catch (Exception e) {
                color = Color.parseColor("#000000");
            }
            holder.title.setBackgroundColor(color);
            holder.title.setVisibility(View.VISIBLE);
        }

        // An in-progress download takes priority: spinner and overlay show and the icon is hidden.
        if (Boolean.valueOf(FileDownloader.isDownloading(url))) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.INVISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
            // Items are unlocked for pro users or when isVip is 0; an unlocked, downloaded item
            // shows one drawable whose selected state mirrors isFavourite, an unlocked item not
            // yet on disk shows another, and a locked item a third.
            if (BillingManager.getInstance().saveProStatus() || (entity.isVip == 0)) {
                if (file.exists()) {
                    Log.e("msc", "-> uniqueId = " + entity.uniqueID + " entity.isFavourite = " + entity.isFavourite);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.ds);
                    holder.lockIcon.setSelected(entity.isFavourite == 1);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.m5);
                }
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.o9);
            }

        }
        // The badge is hidden by default; entries with uniqueID -100 show it instead of the
        // spinner and icon, and their row taps return early.
        holder.badge.setVisibility(View.GONE);
        if (entity.uniqueID == -100) {

            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.lockIcon.setVisibility(View.INVISIBLE);
            holder.badge.setVisibility(View.VISIBLE);
        }

        // Row taps are debounced, and the gates run in order: rating dialog, pro screen, download
        // in progress, then select or download.
        holder.itemView.setOnClickListener(new LoggingDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (entity.uniqueID == -100) {
                    Log.e("msc", "on Ad clicked");
                    return;
                } else {

                    // When the CommentRules threshold is reached and the item is limited-free, the
                    // rating dialog is opened instead unless the boolean under that key in the
                    // "setting" preferences is true. A limited-free item that passes this check
                    // skips the pro gate below.
                    if (CommentRules.isCommentZReached() && entity.isLimitedFree == 1) {
                        boolean showScreen = ResUtil.getPrefs("setting").getBoolean("下载第x的倍数素材插屏广告", false);
                        if (!showScreen) {
                            RateDialogActivity.launchWithMaterial(MaterialsAdapter.this.activity, entity);
                            return;
                        }
                    } else if (!(BillingManager.getInstance().saveProStatus() || (entity.isVip == 0))) {
                        ProActivity.start(v.getContext());
                        return;
                    }
                    // Ignoring taps during a download keeps a second tap from starting another
                    // one.
                    if (FileDownloader.isDownloading(url)) {
                        return;
                    }
                    if (file.exists()) {
                        // 已经下载
                        listener.onMaterialSelected(type, entity, file);
                    } else {
                        downloadMaterial(url, entity);
                    }
                    // Posting defers the refresh until after this click handler returns, so the
                    // rebind shows the spinner or the new state.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

            }
        });
        // Icon taps are not debounced: an unlocked, downloaded item toggles its favourite state,
        // an unlocked item not yet on disk starts a download, and a locked item opens the pro
        // screen without refreshing.
        holder.lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BillingManager.getInstance().saveProStatus() || (entity.isVip == 0)) {
                    if (file.exists()) {
                        Log.e("msc", "--> uniqueId = " + entity.uniqueID + " entity.isFavourite = " + entity.isFavourite);
                        // The realm is opened, the ChestItem record with this uniqueID is toggled,
                        // and the realm is closed, in that order.
                        RealmManager.getInstance().getRealm(activity);
                        RealmManager.getInstance().toggleBooleanField(ChestItem.class, "uniqueID", entity.uniqueID);
                        RealmManager.getInstance().closeRealm();
                        Log.e("msc", "----> uniqueId = " + entity.uniqueID + " entity.isFavourite = " + entity.isFavourite);
                        // The in-memory copy is flipped between 1 and 0 to match the stored
                        // toggle, so the next bind shows the new selected state without reloading
                        // the list.
                        MaterialsInfoEntity entity = items.get(position);
                        entity.isFavourite = entity.isFavourite == 1 ? 0 : 1;
                        items.set(position, entity);
                        holder.lockIcon.setSelected(entity.isFavourite == 1);
                    } else {
                        downloadMaterial(url, entity);
                    }
                } else {
                    ProActivity.start(holder.itemView.getContext());
                    return;
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Progress is ignored; success logs an analytics event with the uniqueID, and both outcomes
     * post notifyDataSetChanged to the main looper so the refresh runs on the UI thread whichever
     * thread calls back.
     */
    private void downloadMaterial(String url, final MaterialsInfoEntity entity) {

        FileDownloader.download(activity, url, new DownloadListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String path) {
                AnalyticsTracker.logResourceDownload(entity.uniqueID);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });

    }


    public void setListener(MaterialSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to the current entries and redraws all rows.
     */
    public void addItems(List<MaterialsInfoEntity> items) {
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes the type for later selections only; bound rows are not rebound.
     */
    public void setType(String type) {
        this.type = type;
    }
}
