/*
 * Shows a horizontal strip of downloadable filters, tracks which filter is selected, and downloads
 * filter files on demand. The rows are first filled from filter items stored in Realm. The server
 * list then replaces them and is written back to Realm. Each list passes through
 * FilterItemAdapter.setCategory, which also puts a converted copy into the listener's FilterCache.
 * selectNext, selectPrevious and getCurrentEntity index that copy with selectedIndex, while
 * adapter rows sit one position higher because row 0 is the no-filter row. selectedId holds the
 * uniqueID of the chosen filter, or 0 for none, and drives the checkmark and favourite toggling.
 */
package com.lorrelio.manly_pro.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentLinearLayoutManager;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.PreviewLoader;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.DownloadListener;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.MaterialViewHolder;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.apimanager.HttpResponse;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterCache;
import com.lorrelio.manly_pro.utils.data_service.DataService;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsListInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FilterListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private BaseListAdapter adapter;
    private FilterItemAdapter filterAdapter;
    /**
     * Set in onAttach; getCurrentEntity, the adapter's setCategory and the row click handlers call
     * it without a null check, so the host activity or parent fragment must implement
     * FilterSelectionListener.
     */
    private FilterSelectionListener listener;
    private View loadingView;
    private String filterType;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Added to both lists: appended after the Realm rows in loadLocalMaterials but inserted before
     * the server rows in onNext.
     */
    private List<MaterialsInfoEntity> extraMaterials = new ArrayList<>();
    /**
     * Kept so onDestroyView can cancel the request before its callbacks touch views that are gone.
     */
    private Subscription materialsSubscription;
    /**
     * uniqueID of the chosen filter; 0 means no filter, which is the state row 0 draws as
     * selected.
     */
    private int selectedId = 0;
    /**
     * Index into the FilterCache materials list, with -1 for no filter; the matching adapter
     * position is selectedIndex + 1.
     */
    private int selectedIndex = -1;
    /**
     * Start index of the current selectNext walk, returned to when no downloaded filter lies
     * ahead.
     */
    private int restoreIndex;

    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof FilterSelectionListener) {
            listener = (FilterSelectionListener) getActivity();
        }
        // A parent fragment that implements the interface wins over the activity because it is
        // assigned second.
        if (getParentFragment() instanceof FilterSelectionListener) {
            listener = (FilterSelectionListener) getParentFragment();
        }
        getActivity();
    }

    @Override
    public void onDestroyView() {
        if (materialsSubscription != null) {
            materialsSubscription.unsubscribe();
            materialsSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bq);
    }

    public FilterMaterialsInfoEntity getCurrentEntity() {
        // -1 yields null. Any other value must be a valid index into the cache list, which is read
        // without a bounds check.
        if (selectedIndex == -1) {
            return null;
        }
        FilterMaterialsInfoEntity entity = (FilterMaterialsInfoEntity) listener.getBitmapProvider().getMaterials().get(selectedIndex);
        return entity;
    }

    public void loadMaterials() {
        // Only the "filter" category is loaded; the same string selects the Realm rows and the
        // server list.
        filterType = "filter";
        // Cached rows are shown first so the strip is usable before the network answers.
        loadLocalMaterials(filterType);
        if (adapter.getItemCount() == 0) {
            showLoading();
        }
        // Requests page 1 with up to 100 items. The network call runs on the io scheduler and the
        // results arrive on the scheduler passed to observeOn().
        materialsSubscription = RESTfulFactory.getInstance().create(DataService.class).getMaterials(1, 100, filterType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HttpResponse<MaterialsListInfoEntity>>() {

            @Override
            public void onCompleted() {
                updateEmptyState();
            }

            @Override
            public void onError(final Throwable throwable) {
                // The toast text is empty, and run only prints the stack trace.
                ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {


                    @Override
                    public void run() {
                        throwable.printStackTrace();
                    }

                    @Override
                    public String toast() {
                        return "";
                    }

                });

                updateEmptyState();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(HttpResponse<MaterialsListInfoEntity> materialsListInfoEntityHttpResponse) {
                Log.e("msc", "onNext " + materialsListInfoEntityHttpResponse.getData().toString());
                // Server entities are rebuilt around ChestItem data so the adapter receives the
                // same shape that loadLocalMaterials produces.
                List<MaterialsInfoEntity> materialsInfoEntityList = new ArrayList<>();
                List<MaterialsInfoEntity> list = materialsListInfoEntityHttpResponse.getData().list;
                // extraMaterials go first here, unlike in loadLocalMaterials, which appends them.
                list.addAll(0, extraMaterials);
                // One Realm instance is opened for the whole loop and closed after it; the query
                // and write for each item rely on it being open.
                RealmManager.getInstance().getRealm(getContext());
                for (MaterialsInfoEntity entity : list) {

                    final ChestItem item = new ChestItem();
                    item.setUniqueID(entity.uniqueID);
                    String extraConfig = entity.extraConfig;
                    // A null extraConfig leaves the ChestItem's own value untouched instead of
                    // overwriting it.
                    if (extraConfig != null) {
                        item.setExtraConfig(extraConfig);
                    }
                    item.setVip(entity.isVip);
                    item.setThumbnailUrl(entity.thumbnailUrl);
                    item.setThumbnailSmallUrl(entity.thumbnailSmallUrl);
                    item.setOriginalUrl(entity.originalUrl);
                    item.setType(entity.type);
                    item.setDataType(entity.dataType);
                    item.setSubType(entity.subType);
                    item.setSupportOverlay(entity.supportOverlay);
                    item.setWidth(entity.width);
                    item.setHeight(entity.height);
                    item.setDisplayName(entity.disPlayName);
                    item.setDisplayColor(entity.disPlayColor);
                    item.setEncrypt(entity.isEncrypt);
                    item.setLimitedFree(entity.isLimitedFree);
                    item.setNew(entity.isNew);

                    // A cover saved on an earlier run is carried over, since the item built from
                    // the server data has none.
                    ChestItem stored = RealmManager.getInstance().queryFirst(ChestItem.class, "uniqueID", entity.uniqueID);
                    if (stored != null) {
                        item.setCover(stored.getStoredCover());
                    }

                    // Writes the item back so the next loadLocalMaterials finds it; a failed write
                    // is only logged and the row still appears in the list.
                    RealmManager.getInstance().executeTransaction(item, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    Log.e("msc", "sticker realm error Message : " + error.getMessage());
                                }
                            }
                    );

                    MaterialsInfoEntity entity1 = new MaterialsInfoEntity();
                    entity1.setData(item);
                    materialsInfoEntityList.add(entity1);
                }
                RealmManager.getInstance().closeRealm();
                // Replaces all rows and, through the adapter's override, the FilterCache list as
                // well.
                adapter.setCategory(materialsInfoEntityList, "All");
                updateEmptyState();
                // Both indicators are hidden again after updateEmptyState; its posted check still
                // runs later and has the final say on the empty text.
                loadingView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.INVISIBLE);
            }
        });
    }

    private int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Walks forward from the current index to the next filter whose file exists on disk. If the
     * walk reaches the last entry without finding one, it goes back to restoreIndex. Example: with
     * 3 entries, index 0, and entries 1 and 2 not downloaded, the index goes to 1, then 2, then
     * back to 0, and entry 0 is returned. With an empty list and index -1, it returns null and
     * sets selectedId to 0.
     */
    public FilterMaterialsInfoEntity selectNext() {
        // Without a listener, a provider or its materials list, nothing moves and null is
        // returned.
        if (listener != null) {
            if (listener.getBitmapProvider() == null || listener.getBitmapProvider().getMaterials() == null)
                return null;
        } else {
            return null;
        }
        restoreIndex = selectedIndex;
        boolean isDownloaded = false;
        FilterMaterialsInfoEntity filterMaterialsInfoEntity = null;
        do {
            // The end check runs before the step, so the index never passes size - 1.
            if (selectedIndex == listener.getBitmapProvider().getMaterials().size() - 1) {
                selectedIndex = restoreIndex;
                isDownloaded = true;
            } else {
                selectedIndex += 1;
            }

            filterMaterialsInfoEntity = getCurrentEntity();
            if (filterMaterialsInfoEntity != null) {
                File file = MaterialsInfoEntity.getFile(ManlyApplication.getAppContext(), filterMaterialsInfoEntity);
                if (file != null && file.exists()) {
                    isDownloaded = true;
                }
            }
        } while (isDownloaded == false);

        // selectedId follows selectedIndex so rows can draw the checkmark by id.
        if (filterMaterialsInfoEntity != null) {
            selectedId = filterMaterialsInfoEntity.getFilterEntity().getUniqueId();
        } else {
            selectedId = 0;
        }

        // Skipped when detached, because the refresh touches the RecyclerView.
        if (isAdded()) {
            refreshAfterNext();
        }

        return filterMaterialsInfoEntity;
    }

    /**
     * Walks backward to the previous downloaded filter, stopping at -1 (no filter) if none is
     * found. Example: from index 2, with entries 1 and 0 not downloaded, the index goes to 1, 0
     * and then -1. getCurrentEntity then returns null, the next pass sees -1 and stops, and null
     * is returned with selectedId 0.
     */
    public FilterMaterialsInfoEntity selectPrevious() {
        if (listener != null) {
            if (listener.getBitmapProvider() == null || listener.getBitmapProvider().getMaterials() == null)
                return null;
        } else {
            return null;
        }
        boolean isDownloaded = false;
        FilterMaterialsInfoEntity filterMaterialsInfoEntity = null;
        do {
            // -1 is the floor; the index never goes below it.
            if (selectedIndex == -1) {
                selectedIndex = -1;
                isDownloaded = true;
            } else {
                selectedIndex -= 1;
            }

            filterMaterialsInfoEntity = getCurrentEntity();
            if (filterMaterialsInfoEntity != null) {
                File file = MaterialsInfoEntity.getFile(ManlyApplication.getAppContext(), filterMaterialsInfoEntity);
                if (file != null && file.exists()) {
                    isDownloaded = true;
                }
            }
        } while (isDownloaded == false);
        if (filterMaterialsInfoEntity != null) {
            selectedId = filterMaterialsInfoEntity.getFilterEntity().getUniqueId();
        } else {
            selectedId = 0;
        }

        if (isAdded()) {
            refreshAfterPrevious();
        }

        return filterMaterialsInfoEntity;
    }

    /**
     * Redraws every row so the checkmark follows selectedId, then brings the selected row into
     * view.
     */
    private void refreshAndScroll() {
        if (filterAdapter == null) {
            return;
        }
        filterAdapter.notifyDataSetChanged();
        // Adapter position is one past selectedIndex because row 0 is the no-filter row; with no
        // filter selected this gives 0.
        int position = getSelectedIndex() + 1;
        // findViewByPosition only returns rows that are currently laid out, so off-screen rows
        // take the else branch.
        View itemView = layoutManager.findViewByPosition(position);
        if (itemView != null) {
            scrollToCenter(itemView);
        } else {
            // Jumps without animation, placing the row at the start edge with offset 0.
            layoutManager.scrollToPositionWithOffset(getSelectedIndex() + 1, 0);
        }

    }

    /**
     * Returns false and does nothing when the fragment is not attached; refreshAfterPrevious
     * behaves the same way.
     */
    public boolean refreshAfterNext() {
        if (!isAdded()) {
            return false;
        }
        refreshAndScroll();
        return true;
    }

    public boolean refreshAfterPrevious() {
        if (!isAdded()) {
            return false;
        }
        refreshAndScroll();
        return true;
    }

    protected BaseListAdapter createAdapter() {
        // Also stores the typed reference that refreshAndScroll needs; the listener passed in is
        // whatever onAttach found.
        filterAdapter = new FilterItemAdapter(getActivity(), listener);
        return filterAdapter;
    }

    /**
     * Scrolls by the distance between the row's center and the list's center. Example: left 300
     * and right 400 give a center of 350; a list width of 500 gives a half of 250, so the list
     * scrolls by 100 px. Both positions are measured now, and the scroll itself runs 150 ms later.
     */
    private void scrollToCenter(final View view) {
        if (view == null)
            return;
        final int center = (view.getLeft() + view.getRight()) / 2;
        final int half = recyclerView.getWidth() / 2;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(center - half, 0);
            }
        }, 150);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void updateEmptyState() {
        // Hidden at once, so the posted check below keeps the empty text hidden only if loading
        // was shown again before it runs.
        loadingView.setVisibility(View.GONE);
        // Checked after the adapter's posted list swap. Row 0 is always the "no filter" entry, so
        // only a second row is a filter.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() > 1 || loadingView.getVisibility() == View.VISIBLE) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        recyclerView = findView(view, R.id.lv);
        loadingView = findView(view, R.id.dv);
        // Consuming every touch stops rows under the loading view from being clicked while it is
        // visible.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingView.setVisibility(View.GONE); // 先gone掉
        emptyText = findView(view, R.id.dw);
        new PreviewLoader(null, "1101");

        layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before loadMaterials, which fills it straight away.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        loadMaterials();
    }

    /**
     * Fills the list synchronously from Realm items whose type equals category, with
     * extraMaterials appended, and makes no network call.
     */
    public void loadLocalMaterials(String category) {
        showLoading();
        List<MaterialsInfoEntity> filterEntityList = new ArrayList<>();
        RealmManager.getInstance().getRealm(getContext());
        List<ChestItem> list = RealmManager.getInstance().queryList(ChestItem.class, "type", category, null);
        for (ChestItem item : list) {
            MaterialsInfoEntity entity = new MaterialsInfoEntity();
            entity.setData(item);
            filterEntityList.add(entity);
        }
        filterEntityList.addAll(extraMaterials);

        adapter.setCategory(filterEntityList, "All");
        loadingView.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        RealmManager.getInstance().closeRealm();
        updateEmptyState();
    }

    /**
     * Host callbacks: a downloaded filter was chosen, the selection returned to no filter, and
     * access to the shared FilterCache that mirrors the list.
     */
    public interface FilterSelectionListener {
        /**
         * Row clicks pass a file already checked to exist, the value from getProgress, and true.
         */
        void onFilterSelected(FilterMaterialsInfoEntity filterEntity, File file, float f, boolean isScrollCenter);

        void onSelectionCleared();

        FilterCache getBitmapProvider();
    }

    /**
     * Binds FilterMaterialsInfoEntity rows, starts downloads, and keeps FilterCache in step with
     * its items. Selection state lives in the enclosing fragment's selectedId and selectedIndex,
     * not in the adapter.
     */
    public class FilterItemAdapter extends BaseListAdapter<FilterMaterialsInfoEntity, FilterItemAdapter.FilterItemViewHolder> {

        private final Activity activity;
        private final FilterSelectionListener listener;
        /**
         * Progress per filter uniqueID, read by getProgress; an id with no entry falls back to a
         * fixed default.
         */
        private SparseArray<Float> progressById = new SparseArray<>();

        public FilterItemAdapter(Activity activity, FilterSelectionListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Starts a download for every non-null row that has no cached file and no download already
         * running for its URL, then redraws.
         */
        private synchronized void downloadMissing() {
            for (int i = 0; i < getItemCount(); i++) {
                FilterMaterialsInfoEntity entity = getItem(i);
                if (entity == null) {
                    continue;
                }
                String url = entity.originalUrl;
                File cacheFile = MaterialsInfoEntity.getFile(FilterListFragment.this.getContext(), entity);
                if (!FileDownloader.isDownloading(url) && !cacheFile.exists()) {
                    startDownload(url, entity, cacheFile);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public synchronized void replaceItems(List<FilterMaterialsInfoEntity> items) {
            super.replaceItems(items);

            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyDataSetChanged();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            FilterItemViewHolder viewHolder = new FilterItemViewHolder(parent);

            return viewHolder;
        }

        /**
         * Each callback redraws the rows, because bindEntity derives the progress and badge state
         * from FileDownloader.isDownloading and the presence of the file rather than from stored
         * flags.
         */
        private void startDownload(String url, final FilterMaterialsInfoEntity entity, final File cacheFile) {
            FileDownloader.download(activity, url, new DownloadListener() {
                @Override
                public void onStart() {
                    // Posted to the main looper so the redraw happens on the UI thread whichever
                    // thread calls onStart.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onSuccess(String path) {
                    // run throws when cacheFile does not exist after the download has reported
                    // success.
                    ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {

                        @Override
                        public void run() {
                            if (!cacheFile.exists()) {
                                throw new RuntimeException("error");
                            }
                        }

                        @Override
                        public String toast() {
                            return "debug crash";
                        }

                    });

                    // Records the file on the entity so later users of this same entity object see
                    // it as downloaded.
                    entity.getFilterEntity().setFile(cacheFile);
                    int selectedId = FilterListFragment.this.selectedId;
                    int filterId = entity.uniqueID;

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onProgress(float percentage) {
                }
            });
        }

        @Override
        public synchronized void setCategory(List<MaterialsInfoEntity> entities, String category) {
            // The cache gets its converted copy before the adapter swaps its own items;
            // selectNext, selectPrevious and getCurrentEntity read that copy.
            FilterCache cache = FilterListFragment.this.listener.getBitmapProvider();
            ArrayList<FilterMaterialsInfoEntity> list = copyItems(entities);
            cache.setMaterials(list);
            super.setCategory(entities, category);
        }

        @Override
        public void toggleFavourite() {
            Log.e("msc", "  " + selectedId);
            if (selectedId == 0) {
                return;
            }

            FilterMaterialsInfoEntity entity = null;
            int position = 0;
            // The whole list is scanned, so if ids repeat, the last match is used.
            for (int i = 0; i < items.size(); i++) {
                FilterMaterialsInfoEntity e = items.get(i);
                if (e != null && selectedId == e.uniqueID) {
                    position = i;
                    entity = e;
                }
            }
            if (entity == null) {
                return;
            }

            if (!BillingManager.getInstance().saveProStatus() && entity.isVip != 0) {
                ProActivity.start(activity);
            } else {
                RealmManager.getInstance().getRealm(activity);
                RealmManager.getInstance().toggleBooleanField(ChestItem.class, "uniqueID", entity.uniqueID);
                RealmManager.getInstance().closeRealm();
                Log.e("msc", "entity.isFavourite = " + entity.isFavourite);
                // Mirrors the Realm toggle in memory: 1 becomes 0 and any other value becomes 1.
                entity.isFavourite = (entity.isFavourite == 1) ? 0 : 1;
                items.set(position, entity);
                notifyDataSetChanged();
            }
        }

        @Override
        public ArrayList<FilterMaterialsInfoEntity> copyItems(List<MaterialsInfoEntity> entities) {
            ArrayList<FilterMaterialsInfoEntity> filterEntityList = new ArrayList<>();
            for (MaterialsInfoEntity entity : entities) {
                File file = MaterialsInfoEntity.getFile(activity, entity);
                FilterMaterialsInfoEntity filterEntity = new FilterMaterialsInfoEntity(entity, file);
                filterEntityList.add(filterEntity);
            }
            return filterEntityList;
        }

        /**
         * Row view for one filter; position 0 is drawn as the no-filter button, whatever its item
         * is.
         */
        public class FilterItemViewHolder extends MaterialViewHolder<FilterMaterialsInfoEntity> {
            /**
             * Cleared whenever the holder is rebound to a different filter id, so a recycled row
             * never keeps another filter's bitmap.
             */
            private boolean bitmapLoaded = false;
            private Bitmap bitmap;
            private int boundFilterId;

            /**
             * Replaces Picasso's result only when this holder has flagged a bitmap as loaded.
             */
            private Callback thumbnailCallback = new Callback() {
                @Override
                public void onSuccess() {
                    if (bitmapLoaded) {
                        thumbView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError() {
                    // Picasso couldn't download the image
                }
            };

            public FilterItemViewHolder(ViewGroup parent) {
                super(parent);
            }

            @Override
            public void bindEntity(final FilterMaterialsInfoEntity item, final int position) {
                // Row 0 is the no-filter button: highlighted while selectedId is 0, with all
                // overlays hidden.
                if (position == 0) {
                    boolean isSelected = selectedId == 0;
                    int drawableId;
                    if (isSelected) {
                        thumbView.setBackgroundColor(activity.getResources().getColor(R.color.am));
                        drawableId = R.drawable.ow;
                    } else {
                        thumbView.setBackgroundColor(Color.WHITE);
                        drawableId = R.drawable.ov;
                    }
                    // If configuring noFade throws, the drawable is loaded again with default
                    // settings.
                    try {
                        RequestCreator request = Picasso.with(thumbView.getContext()).load(drawableId);
                        request.noFade();
                        request.into(thumbView);
                    } catch (Exception e) {
                        Picasso.with(thumbView.getContext()).load(drawableId).into(thumbView);
                    }

                    checkedView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    lockView.setVisibility(View.INVISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                    nameText.setVisibility(View.INVISIBLE);

                    // Resets both selectedIndex and selectedId, then tells the host and redraws so
                    // row 0 shows as selected.
                    itemView.setOnClickListener(new LoggingDebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            selectedIndex = -1;
                            listener.onSelectionCleared();
                            selectedId = 0;
                            notifyDataSetChanged();
                        }
                    });

                    return;
                }

                super.bindEntity(item, position);

                final File cacheFile = MaterialsInfoEntity.getFile(itemView.getContext(), item);
                if (boundFilterId != item.getFilterEntity().getUniqueId()) {
                    bitmapLoaded = false;
                    bitmap = null;
                }
                boundFilterId = item.getFilterEntity().getUniqueId();

                // Set thumbnail
                final RequestCreator request = Picasso.with(thumbView.getContext()).load(item
                        .thumbnailSmallUrl);
                // The thumbnail is decoded at 52 dp square and center-cropped to fill the view.
                request.resize(DensityUtil.dpToPx(52.0f), DensityUtil.dpToPx(52.0f));
                request.centerCrop();

                request.into(thumbView, thumbnailCallback);

                // Show selection image if this item is selected
                boolean isSelected = cacheFile != null && cacheFile.exists();
                // The checkmark needs both a downloaded file and a matching selectedId, so a row
                // without its file is never shown as checked.
                if (isSelected) {
                    if (selectedId == item.uniqueID) {
                        checkedView.setVisibility(View.VISIBLE);
                    } else {
                        checkedView.setVisibility(View.GONE);
                    }
                } else {
                    bitmapLoaded = false;
                    bitmap = null;
                    checkedView.setVisibility(View.GONE);
                }


                final String url = item.originalUrl;
                // Badge priority: a running download first, then the VIP image for non-pro users,
                // then the not-downloaded image, then the favourite state for downloaded filters.
                if (FileDownloader.isDownloading(url)) {
                    progressBar.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.VISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                    if (!BillingManager.getInstance().saveProStatus() && item.isVip != 0) {
                        progressBar.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setImageResource(R.drawable.o9);
                    } else if (!cacheFile.exists()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setImageResource(R.drawable.m6);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.INVISIBLE);
                        badgeView.setImageResource(R.drawable.dr);
                        // The badge stays hidden here, but its selected state still tracks
                        // isFavourite.
                        badgeView.setSelected(item.isFavourite == 1);
                    }
                }

                // Click order matches the badge order: VIP gate, ignore while downloading, select
                // if downloaded, otherwise download.
                itemView.setOnClickListener(new LoggingDebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (!BillingManager.getInstance().saveProStatus() && item.isVip != 0) {

                            Intent intent = new Intent(getActivity(), ProActivity.class);
                            intent.putExtra("showAdType", "material");
                            startActivity(intent);
                            return;

                        } else if (FileDownloader.isDownloading(url)) {
                            return;
                        } else if (cacheFile != null && cacheFile.exists()) {
                            int prevId = selectedId;
                            selectedId = item.uniqueID;
                            // Tapping the already selected row doesn't notify the host again.
                            // selectedIndex turns the adapter position back into a cache index by
                            // removing the no-filter row.
                            if (prevId != item.uniqueID) {
                                selectedIndex = position - 1;
                                listener.onFilterSelected(item, cacheFile, getProgress(item), true);
                            }
                        } else {
                            String category = getCategory();
                            // In the "All" category only this filter is fetched; any other
                            // category fetches every missing filter.
                            if ("All".equals(category)) {
                                startDownload(url, item, cacheFile);
                            } else {
                                downloadMissing();
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            /**
             * Returns the stored progress for the filter's id, or 0.6666667 when none is stored;
             * the value is passed to onFilterSelected.
             */
            private float getProgress(FilterMaterialsInfoEntity item) {
                Float progress = (Float) progressById.get(item.uniqueID);
                return progress == null ? 0.6666667f : progress;
            }
        }
    }
}
