/*
 * Drives the online material grid: the null none row followed by the entities. The chosen material
 * is tracked by uniqueID in selectedId, where 0 means none, and chosen materials are passed with
 * their downloaded files to a MaterialSelectionListener. Files are fetched through FileDownloader.
 * A tap on a missing file starts a download whose progress reaches the row's bar through
 * holderMap, while a download started by showEntity applies the material when it finishes. Changes
 * of selection, download state or favourite end in notifyDataSetChanged posted to the main looper,
 * so each row rebinds its checked, badge and lock state.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.materials;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.activity.RateDialogActivity;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.CommentRules;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.main.fragment.double_list.MaterialSelectionListener;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialsAdapter extends BaseListAdapter<MaterialsInfoEntity, MaterialsAdapter.MaterialItemHolder> {

    /**
     * uniqueID of the currently applied material; 0 means none, which also gives the header row
     * its selected look.
     */
    private int selectedId = 0;

    private final Activity activity;
    private final MaterialSelectionListener fragment;

    /**
     * Maps uniqueID to the holder last bound for it, so download progress can reach that row's
     * bar. A holder is dropped from its old id whenever it is bound again.
     */
    private Map<Integer, MaterialItemHolder> holderMap = new HashMap<>();

    /**
     * Materials of this type are auto-applied by showEntity only while
     * MainActivity.beardSelectActive is true.
     */
    private String defaultType = "beard";

    public MaterialsAdapter(Activity activity, MaterialSelectionListener fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * After the list swap is posted, the first entity of the given list is used to restore or pick
     * a selection, but only when that list has at least two entries.
     */
    @Override
    public synchronized void replaceItems(List<MaterialsInfoEntity> items) {
        // When called from the main thread, the posted swap has not yet run when showEntity below
        // reads the items field.
        super.replaceItems(items);
        if (items.size() > 1) {
            showEntity(items.get(0));
        }
    }

    @Override
    public MaterialItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialItemHolder(parent);
    }

    /**
     * With no selection, it applies the listener's current material if that material has the same
     * type as infoEntity, and infoEntity otherwise. With a selection, it reapplies each item whose
     * uniqueID matches selectedId. A material already on disk is applied at once and selectedId is
     * updated; a missing file is downloaded and applied in downloadEntity's onSuccess.
     */
    private void showEntity(MaterialsInfoEntity infoEntity) {

        Log.e("msc", "perUid = " + selectedId);
        if (selectedId == 0) {
            MaterialsInfoEntity currentItem = infoEntity;
            if (fragment != null && fragment.getSelectedMaterial() != null) {
                MaterialsInfoEntity temp = fragment.getSelectedMaterial();
                if (temp.type.equals(infoEntity.type)) {
                    currentItem = temp;
                }
            }
            String originalUrl = currentItem.originalUrl;
            File file = MaterialsInfoEntity.getFile(activity, currentItem);
            // Auto-applying the default type is skipped unless the flag is set; every case that
            // gets past this check clears the flag.
            if (currentItem.type.equals(defaultType) && !MainActivity.beardSelectActive) {
                return;
            } else {
                MainActivity.beardSelectActive = false;
            }
            if (file.exists()) {
                // applyMaterial gets false and a zero location here, unlike a tap, which passes
                // true and the row's screen position.
                fragment.applyMaterial(currentItem, file, false, new int[]{0, 0});
                selectedId = currentItem.uniqueID;
            } else {
                downloadEntity(originalUrl, currentItem, file);
            }
        } else {
            for (MaterialsInfoEntity item : items) {
                if (item != null && item.uniqueID == selectedId) {
                    String originalUrl = item.originalUrl;
                    File file = MaterialsInfoEntity.getFile(activity, item);
                    if (item.type.equals(defaultType) && !MainActivity.beardSelectActive) {
                        return;
                    } else {
                        MainActivity.beardSelectActive = false;
                    }
                    if (file.exists()) {
                        fragment.applyMaterial(item, file, false, new int[]{0, 0});
                        selectedId = item.uniqueID;
                    } else {
                        downloadEntity(originalUrl, item, file);
                    }
                }
            }
        }

    }


    @Override
    public void toggleFavourite() {
        Log.e("msc","  " + selectedId);
        if(selectedId != 0){
            MaterialsInfoEntity infoEntity = null;
            int position = 0;
            // The scan does not stop at a match, so if several rows share selectedId the last one
            // is used.
            for (int i = 0; i < items.size(); i++) {
                MaterialsInfoEntity item = items.get(i);
                if (item == null) {
                    continue;
                }
                if(selectedId == item.uniqueID){
                    infoEntity  = item;
                    position = i;
                }
            }
            if(infoEntity != null){
                if (!BillingManager.getInstance().saveProStatus() && infoEntity.isVip != 0) {
                    ProActivity.start(activity);
                    return;
                }
                RealmManager.getInstance().getRealm(activity);
                RealmManager.getInstance().toggleBooleanField(ChestItem.class, "uniqueID", infoEntity.uniqueID);
                RealmManager.getInstance().closeRealm();
                Log.e("msc","entity.isFavourite = " + infoEntity.isFavourite);
                // Only 1 counts as favourite: 1 becomes 0 and any other value becomes 1, which the
                // bound badge reads as its selected state.
                infoEntity.isFavourite = infoEntity.isFavourite == 1 ? 0 : 1;
                items.set(position, infoEntity);
                notifyDataSetChanged();
            }
        }

    }




    @Override
    public ArrayList<MaterialsInfoEntity> copyItems(List<MaterialsInfoEntity> source) {
        ArrayList<MaterialsInfoEntity> dest = new ArrayList<>();
        dest.addAll(source);
        return dest;
    }

    /**
     * Used by showEntity. Progress is ignored, start and failure only refresh the rows, and
     * success selects the entity, logs the download and applies the file.
     */
    private void downloadEntity(String url, final MaterialsInfoEntity entity, final File file) {
        FileDownloader.download(activity, url, new DownloadListener() {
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
            public void onStart() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccess(String tempFilePath) {
                // selectedId is set before the posted refresh, so the row is drawn checked.
                selectedId = entity.uniqueID;
                AnalyticsTracker.create(activity);
                AnalyticsTracker.logResourceDownload(entity.uniqueID);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                fragment.applyMaterial(entity, file, false, new int[]{0, 0});
            }
        });
    }



    /**
     * Used by row taps. Success only logs and refreshes the rows, leaving selectedId unchanged, so
     * the material is applied by a later tap once the file exists.
     */
    private void downloadWithProgress(String url, final int uniqueId) {
        FileDownloader.download(activity, url, new DownloadListener() {
            @Override
            public void onProgress(float progress) {
                // Progress is a fraction, scaled to whole percent by truncation: 0.426 gives 42.
                // Nothing is drawn while no holder is bound for uniqueId.
                MaterialItemHolder holder = holderMap.get(uniqueId);
                if (holder != null) {
                    holder.progressBar.setProgress((int) (progress * 100));
                }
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
            public void onStart() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccess(String tempFilePath) {
                AnalyticsTracker.create(activity);
                AnalyticsTracker.logResourceDownload(uniqueId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

            }
        });
    }


    /**
     * Binds one grid cell and acts as the Picasso callback for its thumbnail, hiding the lock view
     * once the load succeeds or fails.
     */
    public class MaterialItemHolder extends MaterialViewHolder<MaterialsInfoEntity> implements Callback {

        public MaterialItemHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void bindEntity(final MaterialsInfoEntity entity, int adapterPosition) {
            super.bindEntity(entity, adapterPosition);
            holderMap.values().remove(this);
            if (adapterPosition == 0) {
                // The none row shows its selected look only while nothing is selected.
                if(selectedId == 0){
                    thumbView.setBackgroundColor(activity.getResources().getColor(R.color.am));
                    thumbView.setImageResource(R.drawable.ow);
                }else{
                    thumbView.setBackgroundColor(Color.WHITE);
                    thumbView.setImageResource(R.drawable.ov);
                }
                checkedView.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                lockView.setVisibility(View.INVISIBLE);
                badgeView.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(new LoggingDebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        // Clears the listener's material and the local selection, then refreshes
                        // so the checked mark leaves the old row.
                        fragment.clearSelection();
                        selectedId = 0;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                // The inherited position field holds the uniqueID here, and that value also keys
                // holderMap.
                position = entity.uniqueID;
                holderMap.put(position,this);
                // The lock stays visible until Picasso reports on the thumbnail load, unless the
                // download check below hides it first.
                lockView.setVisibility(View.VISIBLE);

                // If building the resized, cropped request throws, the thumbnail is loaded again
                // without resize or crop.
                try {
                    RequestCreator creator = Picasso.with(thumbView.getContext())
                            .load(entity.thumbnailSmallUrl);
                    creator.resize(DensityUtil.dpToPx(52.0F), DensityUtil.dpToPx(52.0F));
                    creator.centerCrop();
                    creator.into(thumbView, this);
                } catch (Exception e) {
                    Picasso.with(thumbView.getContext())
                            .load(entity.thumbnailSmallUrl)
                            .into(thumbView, this);
                }

                final String originalUrl = entity.originalUrl;
                final File file = MaterialsInfoEntity.getFile(itemView.getContext(), entity);
                if (selectedId == entity.uniqueID) {
                    checkedView.setVisibility(View.VISIBLE);
                } else {
                    checkedView.setVisibility(View.GONE);
                }

                // Overlay materials show the header view; all other types show the footer instead.
                if (entity.type.equals("Overlay")) {
                    headerView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                }else{
                    footerView.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.GONE);
                }
                boolean isDownloading = FileDownloader.isDownloading(originalUrl);
                // Badge state is chosen in order. An active download shows the progress bar.
                // Otherwise a VIP item without pro status shows the o9 badge. Otherwise a file on
                // disk hides the badge but sets its selected state from isFavourite. Otherwise the
                // m6 badge marks a file still to download.
                if (isDownloading) {
                    progressBar.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.VISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                    if (!BillingManager.getInstance().saveProStatus() && entity.isVip != 0) {
                        progressBar.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setImageResource(R.drawable.o9);
                    } else if (file.exists()) {
                        Log.e("msc", "uniqueId = " + entity.uniqueID + " entity.isFavourite = " + entity.isFavourite);
                        progressBar.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.INVISIBLE);
                        badgeView.setImageResource(R.drawable.dr);
                        badgeView.setSelected(entity.isFavourite == 1);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setImageResource(R.drawable.m6);
                    }
                }

                itemView.setOnClickListener(new LoggingDebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(final View v) {
                        // Gate order: a limited-free item past the comment threshold opens the
                        // rate dialog unless the stored preference is true. The VIP check runs
                        // only when that first condition fails, so a limited-free item past the
                        // threshold with the preference set skips it.
                        if ((CommentRules.isCommentZReached()) && entity.isLimitedFree == 1) {
                            SharedPreferences preferences = ResUtil.getPrefs("setting");
                            boolean isAdShowed = preferences.getBoolean("下载第x的倍数素材插屏广告", false);
                            if (!isAdShowed) {
                                RateDialogActivity.launchWithMaterial(activity, entity);
                                return;
                            }
                        } else if (!BillingManager.getInstance().saveProStatus() && entity.isVip != 0) {
                            ProActivity.start(itemView.getContext());
                            return;
                        }

                        // Taps are ignored while the same URL is downloading.
                        final boolean isDownloading = FileDownloader.isDownloading(originalUrl);
                        if (isDownloading) {
                            return;
                        }
                        if (!file.exists()) {
                            downloadWithProgress(originalUrl, entity.uniqueID);
                        } else {
                            if (!isDownloading) {
                                // The first tap on a downloaded item applies it with the row's
                                // screen location. Tapping the selected item again calls
                                // applyDefault, except for Overlay types, and keeps selectedId.
                                if (selectedId != entity.uniqueID) {
                                    int[] location = new int[2];
                                    itemView.getLocationOnScreen(location);
                                    fragment.applyMaterial(entity, file, true, location);
                                    selectedId = entity.uniqueID;
                                } else {
                                    if(!entity.type.equals("Overlay")){
                                        fragment.applyDefault();
                                    }
                                }
                            }

                        }
                        Log.e("msc", "perUid = " + selectedId);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

        }

        @Override
        public void onSuccess() {
            lockView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError() {
            lockView.setVisibility(View.INVISIBLE);
        }
    }
}
