/*
 * Shows a list of downloadable filter materials and lets the user download, select, clear or
 * favourite one. A material's thumbnail is rendered as a preview of the host's bitmap once its
 * file is on disk. The fragment takes its FilterHost in onAttach, builds a PreviewLoader from the
 * host's preview bitmap in initViews, and releases that loader in hideProgress, which
 * onDestroyView calls, so onAttach must run before initViews. The inner adapter keeps the selected
 * material's uniqueID, with 0 meaning none, and a per-ID progress map, and it reports selections
 * and clears back to the host. Download callbacks post notifyDataSetChanged to the main thread so
 * rows rebind with their new state.
 */
package com.lorrelio.manly_pro.main.fragment.double_list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.PreviewLoader;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.DownloadListener;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.MaterialViewHolder;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterCache;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends DoubleListFragment {

    /**
     * Null when neither the parent fragment nor the context implements FilterHost, and cleared
     * again in onDetach.
     */
    private FilterHost host;

    private FilterAdapter adapter;

    /**
     * bindEntity calls loadPreview on this without a check for rows whose file exists, so such
     * rows must only bind between initViews and hideProgress.
     */
    private PreviewLoader renderer;

    /**
     * Reuses any Bundle already set and adds type "filter" to it, creating the Bundle when none
     * exists.
     */
    public FilterFragment() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("type", "filter");
        setArguments(args);
    }

    @Override
    protected BaseListAdapter createMaterialsAdapter() {
        // The typed reference lets resetAdapter, showProgress and setProgress reach FilterAdapter
        // members; the adapter stores host as its listener, so host should be attached by now.
        adapter = new FilterAdapter(getActivity(), host);
        return adapter;
    }

    @Override
    public void resetAdapter() {
        // Dereferences adapter unchecked, so createMaterialsAdapter must have run first.
        adapter.toggleFavourite();
    }

    /**
     * Nulls the renderer after releasing it, so a second call does nothing.
     */
    public void hideProgress() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    public void showProgress() {
        // Setting selectedId to 0 makes row 0 draw as active and removes every check mark on the
        // next bind; the redraw is posted to the main looper so this may be called from any
        // thread, and it is skipped while the fragment is not added.
        if (adapter != null) {
            adapter.selectedId = 0;
            if (isAdded()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public class FilterAdapter extends BaseListAdapter<FilterMaterialsInfoEntity, FilterAdapter.FilterViewHolder> {

        public class FilterViewHolder extends MaterialViewHolder<FilterMaterialsInfoEntity> {

            /**
             * Filter type this holder last bound; it starts at 0, so a first bind with a non-zero
             * type counts as a type change.
             */
            private int lastType;
            /**
             * The preview rendered for this holder, which picassoCallback puts back if a remote
             * thumbnail finishes after it.
             */
            private Bitmap cachedBitmap;
            private boolean loaded = false;

            public FilterViewHolder(ViewGroup parent) {
                super(parent);
            }

            @Override
            public void bindEntity(final FilterMaterialsInfoEntity entity, int position) {
                if (position == 0) {
                    // Position 0 is the entry that clears the current filter
                    int iconRes;
                    // With nothing selected, the clear entry gets the R.color.am background and
                    // icon ow; otherwise it is white with icon ov.
                    if (selectedId == 0) {
                        thumbView.setBackgroundColor(activity.getResources().getColor(R.color.am));
                        iconRes = R.drawable.ow;
                    } else {
                        thumbView.setBackgroundColor(Color.WHITE);
                        iconRes = R.drawable.ov;
                    }
                    // Tries centerInside through a RequestCreator; if that throws, the icon is
                    // loaded again without scaling.
                    try {
                        RequestCreator rc = Picasso.with(thumbView.getContext()).load(iconRes);
                        rc.centerInside();
                        rc.into(thumbView);
                    } catch (Exception e) {
                        Picasso.with(thumbView.getContext()).load(iconRes).into(thumbView);
                    }
                    checkedView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    lockView.setVisibility(View.INVISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                    nameText.setVisibility(View.INVISIBLE);
                    // Tapping clears the host's selection, resets selectedId and rebinds every
                    // row, so row 0 turns active and the check marks go.
                    itemView.setOnClickListener(new LoggingDebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            listener.clearSelection();
                            selectedId = 0;
                            notifyDataSetChanged();
                        }
                    });
                    return;
                }
                super.bindEntity(entity, position);
                final File file = MaterialsInfoEntity.getFile(itemView.getContext(), entity);
                // Holders are recycled, so a holder reused for a different filter type drops its
                // old preview; for example, lastType 3 and a new type of 5 set loaded to false and
                // cachedBitmap to null and force a reload.
                boolean typeChanged = lastType != entity.getFilterEntity().getType();
                if (typeChanged) {
                    loaded = false;
                    cachedBitmap = null;
                }
                lastType = entity.getFilterEntity().getType();

                if (file != null && file.exists()) {
                    // Only the selected material whose file is on disk shows the check mark.
                    if (selectedId == entity.uniqueID) {
                        checkedView.setVisibility(View.VISIBLE);
                    } else {
                        checkedView.setVisibility(View.GONE);
                    }
                    // The preview is reused when the type is unchanged and a preview already
                    // loaded for this holder.
                    if (!typeChanged && loaded) {
                        // no need to reload
                    } else {
                        // A bitmap returned at once is shown below; the callback covers a preview
                        // that arrives later, or a failure.
                        Bitmap cached = renderer.loadPreview(entity.getFilterEntity(), new PreviewLoader.PreviewCallback() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                // The holder may have been rebound while the preview rendered, so
                                // a result for an entity it no longer shows is dropped.
                                if (!entity.equals(getFilterAdapter().getItem(getAdapterPosition()))) {
                                    return;
                                }
                                loaded = true;
                                cachedBitmap = bitmap;
                                thumbView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onFail() {
                                // Try load material thumbnail
                                if (!entity.equals(getFilterAdapter().getItem(getAdapterPosition()))) {
                                    return;
                                }
                                // Falls back to the small remote thumbnail, resized to a 52dp
                                // square and centre-cropped.
                                RequestCreator rc = Picasso.with(thumbView.getContext()).load(entity.thumbnailSmallUrl);
                                rc.resize(DensityUtil.dpToPx(52.0F), DensityUtil.dpToPx(52.0F));
                                rc.centerCrop();
                                rc.into(thumbView, picassoCallback);
                            }
                        });
                        // On a type change with no preview yet, the stale image from the previous
                        // binding is cleared; if the type is unchanged and nothing is cached, the
                        // old image stays until the callback fires.
                        if (typeChanged && cached == null && !loaded) {
                            thumbView.setImageDrawable(null);
                        } else if (cached != null) {
                            loaded = true;
                            thumbView.setImageBitmap(cached);
                        }
                    }
                } else {
                    // Without a local file the preview state is forgotten and the remote thumbnail
                    // is shown, with no check mark.
                    loaded = false;
                    cachedBitmap = null;
                    checkedView.setVisibility(View.GONE);
                    RequestCreator rc = Picasso.with(thumbView.getContext()).load(entity.thumbnailSmallUrl);
                    rc.resize(DensityUtil.dpToPx(52.0F), DensityUtil.dpToPx(52.0F));
                    rc.centerCrop();
                    rc.into(thumbView, picassoCallback);
                }

                final String url = entity.originalUrl;
                // While the material downloads, the progress bar and lock show and the badge
                // hides.
                if (FileDownloader.isDownloading(url)) {
                    progressBar.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.VISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                    // Pro users and free materials (isVip 0) with the file on disk get a hidden
                    // badge prepared with image dr, selected when isFavourite is 1; without the
                    // file the badge shows image m6; a locked VIP material shows image o9.
                    if (BillingManager.getInstance().saveProStatus() || entity.isVip == 0) {
                        if (file.exists()) {
                            progressBar.setVisibility(View.INVISIBLE);
                            badgeView.setVisibility(View.INVISIBLE);
                            badgeView.setImageResource(R.drawable.dr);
                            badgeView.setSelected(entity.isFavourite == 1);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            badgeView.setVisibility(View.VISIBLE);
                            badgeView.setImageResource(R.drawable.m6);
                        }
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setImageResource(R.drawable.o9);
                    }
                }

                // Checks run in order: a locked VIP material opens ProActivity, a running download
                // ignores the tap, a missing file starts downloads, and a present file selects the
                // material; every path except the first two rebinds all rows.
                itemView.setOnClickListener(new LoggingDebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        if (BillingManager.getInstance().saveProStatus() || entity.isVip == 0) {
                        } else {
                            ProActivity.start(itemView.getContext());
                            return;
                        }
                        if (FileDownloader.isDownloading(url)) {
                            return;
                        }
                        if (file == null || !file.exists()) {
                            // In the "All" category only this material downloads; in any other
                            // category every missing, idle file in the list is fetched.
                            if ("All".equals(getCategory())) {
                                downloadMaterial(url, entity, file);
                            } else {
                                retryDownloads();
                            }
                        } else {
                            // Tapping the already selected material keeps it selected and does not
                            // notify the host again.
                            int lastSelectedId = selectedId;
                            selectedId = entity.uniqueID;
                            if (lastSelectedId != entity.uniqueID) {
                                // The host receives the stored progress for this ID, or 2/3 when
                                // none is stored.
                                listener.onMaterialSelected(entity, file, getProgress(entity), true);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            /**
             * Lets the preview callbacks reach the outer adapter's getItem.
             */
            final FilterAdapter getFilterAdapter() {
                return FilterAdapter.this;
            }

            /**
             * When a remote thumbnail finishes after this holder already loaded a preview, the
             * preview is put back over it.
             */
            private Callback picassoCallback = new Callback() {
                @Override
                public void onSuccess() {
                    if (loaded) {
                        thumbView.setImageBitmap(cachedBitmap);
                    }
                }

                @Override
                public void onError() {
                }
            };
        }

        private final FilterHost listener;
        private final Activity activity;
        /**
         * Progress values keyed by material uniqueID.
         */
        private SparseArray<Float> progressMap = new SparseArray<>();
        /**
         * 0 means no material is selected and row 0 is active, so a material whose uniqueID is 0
         * cannot be told apart from no selection.
         */
        private int selectedId = 0;

        public FilterAdapter(Activity activity, FilterHost listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public synchronized void replaceItems(List<FilterMaterialsInfoEntity> items) {
            super.replaceItems(items);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyDataSetChanged();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(parent);
        }

        /**
         * Progress is stored only against the current selection; with none selected the value is
         * dropped.
         */
        public void setItemProgress(float progress) {
            if (selectedId == 0) {
                return;
            }
            progressMap.put(selectedId, progress);
        }

        /**
         * Falls back to 2f / 3, about 0.667, when no progress was stored for the ID.
         */
        private float getProgress(FilterMaterialsInfoEntity entity) {
            Float f = progressMap.get(entity.uniqueID);
            if (f == null) {
                return 2f / 3;
            } else {
                return f;
            }
        }

        @Override
        public void toggleFavourite() {
            Log.e("msc", "  " + selectedId);
            if (selectedId != 0) {
                FilterMaterialsInfoEntity entity = null;
                int pos = 0;
                for (int i = 0; i < items.size(); i++) {
                    FilterMaterialsInfoEntity item = items.get(i);
                    if (item != null && selectedId == item.uniqueID) {
                        entity = item;
                        pos = i;
                    }
                }
                if (entity != null) {
                    if (!BillingManager.getInstance().saveProStatus() && entity.isVip != 0) {
                        ProActivity.start(activity);
                        return;
                    }
                    // The stored toggle runs between getRealm and closeRealm, on the ChestItem
                    // whose uniqueID matches.
                    RealmManager.getInstance().getRealm(activity);
                    RealmManager.getInstance().toggleBooleanField(ChestItem.class, "uniqueID", entity.uniqueID);
                    RealmManager.getInstance().closeRealm();
                    Log.e("msc", "entity.isFavourite = " + entity.isFavourite);
                    // The in-memory flag flips to match, so 0 becomes 1 and 1 becomes 0, before
                    // the rows rebind.
                    entity.isFavourite = entity.isFavourite == 1 ? 0 : 1;
                    items.set(pos, entity);
                    notifyDataSetChanged();
                }

            }
        }

        @Override
        public synchronized void setCategory(List<MaterialsInfoEntity> entities, String category) {
            host.getBitmapProvider().setMaterials(copyItems(entities));
            super.setCategory(entities, category);
        }

        @Override
        public ArrayList<FilterMaterialsInfoEntity> copyItems(List<MaterialsInfoEntity> entities) {
            ArrayList<FilterMaterialsInfoEntity> filters = new ArrayList<>();
            for (MaterialsInfoEntity materialEntity : entities) {
                FilterMaterialsInfoEntity entity = new FilterMaterialsInfoEntity(materialEntity,
                        MaterialsInfoEntity.getFile(activity, materialEntity));
                filters.add(entity);
            }
            return filters;
        }

        private synchronized void retryDownloads() {
            // Entities that are null, already downloading or already on disk are skipped; the
            // final rebind lets started downloads show their progress bars.
            for (int i = 0; i < getItemCount(); i++) {
                FilterMaterialsInfoEntity entity = getItem(i);
                if (entity != null) {
                    String url = entity.originalUrl;
                    File file = MaterialsInfoEntity.getFile(FilterFragment.this.getContext(), entity);

                    if (!FileDownloader.isDownloading(url) && !file.exists()) {
                        downloadMaterial(url, entity, file);
                    }
                }
            }
            notifyDataSetChanged();
        }

        private void downloadMaterial(String url, final FilterMaterialsInfoEntity entity, final File file) {
            // Each UI refresh from these callbacks is posted to the main looper, since they are
            // not assumed to run on it.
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
                public void onSuccess(String path) {
                    ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {
                        @Override
                        public String toast() {
                            return "debug crash";
                        }

                        @Override
                        public void run() {
                            if (!file.exists()) {
                                throw new RuntimeException("error");
                            }
                        }
                    });

                    // The filter entity gets the downloaded file before the rebind, so its row can
                    // render a preview.
                    entity.getFilterEntity().setFile(file);
                    int currentSelectedId = selectedId;
                    int uniqueId = entity.uniqueID;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                // Progress reports from the download are ignored here.
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFailed() {
                    // A failed download just rebinds, so the row drops its progress bar and lock.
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity as host.
        if (getParentFragment() instanceof FilterHost) {
            host = (FilterHost) getParentFragment();
        } else if (context instanceof FilterHost) {
            host = (FilterHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Ignored until the adapter exists; otherwise stored against the selected material's ID.
     */
    public void setProgress(float progress) {
        if (adapter != null) {
            adapter.setItemProgress(progress);
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Needs host from onAttach, and runs after the base views are set up; the preview bitmap
        // and "1101" are passed to PreviewLoader as they stand.
        renderer = new PreviewLoader(host.getPreviewBitmap(), "1101");
    }

    /**
     * Leaving the filter tool releases the preview renderer.
     */
    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }

    /**
     * Implemented by the parent fragment or the activity; it receives selections and clears and
     * supplies the preview bitmap and the bitmap cache that setCategory fills.
     */
    public interface FilterHost {
        void onMaterialSelected(FilterMaterialsInfoEntity entity, File file, float progress, boolean user);

        Bitmap getPreviewBitmap();

        FilterCache getBitmapProvider();

        void clearSelection();
    }
}
