/*
 * Shows one category of materials, chosen by the "type" argument, as a two-column grid under a
 * horizontal row of sub-type filters. Each load first fills the grid and the filter row from the
 * Realm cache. It then asks the server for page 1 of 20, saves every returned item as a ChestItem
 * while keeping its stored favourite flag, and replaces the grid; later pages are requested by
 * PagingScrollListener and appended. Taps in the filter row come back through DataLoadListener:
 * the two fixed icons open the store or show cached favourites, and a sub-type row reloads the
 * grid for that sub-type. Each method that touches the cache opens the shared RealmManager realm
 * and closes it before it ends.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.DescItem;
import com.lorrelio.manly_pro.common.JsonParser;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.DataLoadListener;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentGridLayoutManager;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentLinearLayoutManager;
import com.lorrelio.manly_pro.store.StoreActivity;
import com.lorrelio.manly_pro.utils.apimanager.HttpResponse;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;
import com.lorrelio.manly_pro.utils.data_service.DataService;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsListInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.SubTypeInfoEntity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MaterialsFragment extends BaseFragment implements DataLoadListener {

    /**
     * Category key read from the "type" argument in initViews. It picks the title, is sent with
     * every materials and sub-type request, and filters the cached ChestItems and DescItems.
     */
    private String dataType;
    private SubTypeAdapter subTypeAdapter;
    private MaterialsAdapter materialAdapter;
    private RecyclerView subTypeList;
    private RecyclerView materialList;
    /**
     * Host activity when it implements MaterialActionListener, otherwise null. It is set in
     * onAttach, which runs before initViews hands it to the adapter.
     */
    private MaterialActionListener listener;
    private View storeButton;

    /**
     * Gates whether network results reach the grid: the page-1 handlers replace the items and the
     * later-page handler appends them only while this is true. It starts true, and cache misses
     * set it true again.
     */
    private boolean refreshing = true;
    /**
     * Largest item count the paging listener has seen. Growth past it arms the next page request;
     * a shorter list sets it back to 0.
     */
    private int maxItemCount = 0;
    /**
     * Reset to 1 by loadMaterials and by a subtype tap, and incremented before each scroll
     * request, so the first scroll request asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * Current filter. The literal "All" selects the unfiltered request, and any other value is
     * sent to the server as the sub-type. Only onDownloaded assigns it.
     */
    private String subType = "";
    /**
     * Set by filterMaterials when the cache holds no sub-types for dataType. The sub-type response
     * then pushes its freshly parsed list, led by an "All" entry, into the filter row and clears
     * the flag.
     */
    private boolean pendingAllItem;
    private TextView titleText;
    private View emptyView;
    private View loadingView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and initViews then
        // skips wiring item clicks.
        if (context instanceof MaterialActionListener) {
            listener = (MaterialActionListener)context;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RealmManager.getInstance().closeRealm();
    }

    private void bindStoreButton() {
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the host captured in onAttach.
                listener.openStore();
            }
        });
    }

    /**
     * Reached from the first fixed icon in the sub-type row; it opens StoreActivity for the same
     * category by passing dataType as the "type" extra.
     */
    @Override
    public void onRefresh() {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("type",dataType);
        startActivity(intent);
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.ce);
    }

    /**
     * Resets paging and shows whatever the cache holds for the current filter at once. It then
     * issues two independent requests: page 1 of materials (20 items), handled by
     * materialsSubscriber, and page 1 of sub-types (20 items). Their responses can arrive in
     * either order, both on the main thread.
     */
    public void loadMaterials() {
        pageNumber = 1;
        Log.e("msc", "subtype = " + subType);
        filterMaterials(dataType,subType);
        //getAllMaterialsList
        if (subType.equals("All")) {
            Log.e("msc", "All--->");
            RESTfulFactory.getInstance().create(DataService.class)
                    .getMaterials(1,20, dataType).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(materialsSubscriber);
        } else {
            //getTypeMaterialsList
            RESTfulFactory.getInstance().create(DataService.class)
                    .getMaterials(1,20, dataType, subType).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(materialsSubscriber);
        }

        //getMaterialSubTypes
        RESTfulFactory.getInstance().createJson(DataService.class)
                .getSubType(1, 20, dataType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject o) {
                        Log.e("msc",o.toString());
                        // Each parsed sub-type is stored as a DescItem so that the next
                        // filterMaterials call can build the filter row from the cache.
                        List<SubTypeInfoEntity> subTypes = JsonParser.parseSubTypeList(o.toString());
                        RealmManager.getInstance().getRealm(getContext());
                        for (final SubTypeInfoEntity entity: subTypes) {
                            DescItem descItem = new DescItem();
                            descItem.setDesc(entity.desc);
                            descItem.setTitleText(entity.name);
                            descItem.setSubtitleText(entity.type);
                            descItem.setUniqueID(entity.uniqueID);
                            RealmManager.getInstance().executeTransaction(descItem, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    Log.e("msc","type realm error Message : " + error.getMessage());
                                }
                            });
                        }
                        RealmManager.getInstance().closeRealm();
                        // The filter row is updated from this response only when the cache had no
                        // sub-types at filterMaterials time; otherwise the saved entries appear on
                        // the next load. The added entry has desc "All", so tapping it makes
                        // onDownloaded call loadMaterials.
                        if (pendingAllItem) {
                            SubTypeInfoEntity entity = new SubTypeInfoEntity(null);
                            entity.desc = "All";
                            entity.name = getResources().getString(R.string.ac);
                            subTypes.add(0,entity);
                            subTypeAdapter.setSubTypes(subTypes);
                            pendingAllItem = false;
                        }
                    }
                });
    }

    /**
     * Shared handler for page 1 of either the unfiltered or the filtered list. It replaces the
     * grid rather than appending. As an Observer it gets a new Subscriber for each request, so a
     * finished request does not cut off the later ones.
     */
    Observer<HttpResponse<MaterialsListInfoEntity>> materialsSubscriber = new Observer<HttpResponse<MaterialsListInfoEntity>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(HttpResponse<MaterialsListInfoEntity> materialsInfoEntityHttpResponse) {
            List<MaterialsInfoEntity> formerItems = new ArrayList<MaterialsInfoEntity>();
            // Each server item becomes a new ChestItem that is both saved and shown.
            // handleMaterialsResponse and onDownloaded repeat the same conversion.
            List<MaterialsInfoEntity> materials = materialsInfoEntityHttpResponse.getData().list;
            RealmManager.getInstance().getRealm(getContext());
            for (MaterialsInfoEntity materialsInfo : materials) {
                final ChestItem chestItem = new ChestItem();
                chestItem.setUniqueID(materialsInfo.uniqueID);
                String extraConfig = materialsInfo.extraConfig;
                if (extraConfig != null) {
                    chestItem.setExtraConfig(extraConfig);
                }
                chestItem.setIsVip(materialsInfo.isVip);
                chestItem.setThumbnailUrl(materialsInfo.thumbnailUrl);
                chestItem.setThumbnailSmallUrl(materialsInfo.thumbnailSmallUrl);
                chestItem.setOriginalUrl(materialsInfo.originalUrl);
                chestItem.setType(materialsInfo.type);
                chestItem.setDataType(materialsInfo.dataType);
                chestItem.setSubType(materialsInfo.subType);
                chestItem.setSupportOverlay(materialsInfo.supportOverlay);
                chestItem.setWidth(materialsInfo.width);
                chestItem.setHeight(materialsInfo.height);
                chestItem.setDisPlayName(materialsInfo.disPlayName);
                chestItem.setDisPlayColor(materialsInfo.disPlayColor);
                chestItem.setIsEncrypt(materialsInfo.isEncrypt);
                chestItem.setIsLimitedFree(materialsInfo.isLimitedFree);
                chestItem.setIsNew(materialsInfo.isNew);

                // The server data never sets the favourite flag, so it is copied from the stored
                // item with the same uniqueID before the new object is saved and shown. An item
                // seen for the first time keeps the ChestItem default.
                ChestItem cachedItem = RealmManager.getInstance().queryFirst(ChestItem.class,"uniqueID",materialsInfo.uniqueID);
                if (cachedItem != null) {
                    chestItem.setIsFavourite(cachedItem.getIsFavourite());
                }
                //save to disk
                RealmManager.getInstance().executeTransaction(chestItem, null, null);
                //append to list
                MaterialsInfoEntity entity = new MaterialsInfoEntity();
                entity.setData(chestItem);
                formerItems.add(entity);
            }
            RealmManager.getInstance().closeRealm();

            // Page 1 replaces the grid, including any cached items filterMaterials put there. The
            // empty view follows the server count, so zero items shows it.
            if (refreshing) {
                materialAdapter.setItems(formerItems);
                if (materials.size() > 0 ) {
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Builds the grid from the cache only, with no network request: every ChestItem flagged
     * favourite (stored as 1) whose type equals dataType. It is reached through onLoadStart from
     * the second fixed icon.
     */
    public void loadFavourites() {
        RealmManager.getInstance().getRealm(getContext());
        List<ChestItem> items = RealmManager.getInstance().queryListByInt(ChestItem.class,"isFavourite",1,null);
        List<MaterialsInfoEntity> entities = new ArrayList<>();
        for (ChestItem item : items) {
            if (item.getType().equals(dataType)) {
                MaterialsInfoEntity entity = new MaterialsInfoEntity();
                entity.setData(item);
                entities.add(entity);
            }
        }

        // An empty result still clears the grid, so items from the previous filter do not stay
        // visible. The loading view is left as it was in this branch.
        if (entities.size() == 0) {
            //显示空视图
            //为Favourite列表绑定空数据,显示no item空视图
            materialAdapter.setItems(new ArrayList<MaterialsInfoEntity>());
            emptyView.setVisibility(View.VISIBLE);
        } else {
            materialAdapter.setItems(entities);
            loadingView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        RealmManager.getInstance().closeRealm();

    }

    public void refreshAdapter() {
        materialAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the next page once the user reaches the end of a list that has grown since the last
     * request. ready being false means armed. Growth of the item count past maxItemCount arms it,
     * and reaching the bottom while armed fires one request and disarms it, so further scroll
     * events before the page arrives send nothing. Example: 20 items arm it; with 6 children
     * attached and the first visible at 14, 20-6<=14 fires page 2. The next arming needs more than
     * 20 items, so an empty page ends paging.
     */
    public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager layoutManager;
        private boolean ready = true;
        int visibleChildCount;
        int totalItemCount;
        int firstVisiblePosition;

        PagingScrollListener(WrapContentGridLayoutManager linearLayoutManager) {
            this.layoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Counts are read again on every scroll event. getChildCount is the number of attached
            // child views, not the adapter size.
            visibleChildCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (ready) {
                if (totalItemCount > maxItemCount) {
                    ready = false;

                    maxItemCount = totalItemCount;
                } else if (totalItemCount < maxItemCount){
                    // A shorter list is a new one, so counting starts again and its first scroll
                    // arms the listener.
                    maxItemCount = 0;
                    ready = true;
                }
            }

            // True when the items from the first visible one onward fit within the attached
            // children, that is, when the end of the list is on screen.
            if (!ready && totalItemCount - visibleChildCount <= firstVisiblePosition) {
                // pageNumber is the fragment's field, so the resets in loadMaterials and
                // onDownloaded make the next request here ask for page 2.
                pageNumber++;
                onPageRequested(pageNumber);

                ready = true;
            }
        }

        public abstract void onPageRequested(int page);


    }

    /**
     * Binds the paging callback to loadMaterialPage of the given fragment.
     */
    class MaterialPagingListener extends PagingScrollListener {
        final MaterialsFragment fragment;

        MaterialPagingListener(MaterialsFragment fragt, WrapContentGridLayoutManager linearLayoutManager) {
            super(linearLayoutManager);
            this.fragment = fragt;
        }

        @Override
        public void onPageRequested(int page) {
            fragment.loadMaterialPage(page);
        }
    }

    /**
     * Fetches one 20-item page with the same "All"/filtered split as loadMaterials and appends it
     * via handleMaterialsResponse. Errors are dropped, and the scroll listener stays disarmed
     * until the item count grows again.
     */
    private void loadMaterialPage(int pageNumber) {
        Log.e("msc","type = " + dataType);
        if (subType.equals("All")) {
            RESTfulFactory.getInstance().create(DataService.class)
                    .getMaterials(pageNumber, 20, dataType).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResponse<MaterialsListInfoEntity>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(HttpResponse<MaterialsListInfoEntity> materialsListInfoEntityHttpResponse) {
                            handleMaterialsResponse(materialsListInfoEntityHttpResponse);
                        }
                    });
        } else {
            RESTfulFactory.getInstance().create(DataService.class)
                    .getMaterials(pageNumber,20, dataType,subType).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResponse<MaterialsListInfoEntity>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(HttpResponse<MaterialsListInfoEntity> materialsListInfoEntityHttpResponse) {
                            handleMaterialsResponse(materialsListInfoEntityHttpResponse);
                        }
                    });
        }
    }

    /**
     * Needs a "type" argument. Both adapters and the scroll listener must exist before
     * loadMaterials runs, because its cache step writes to both adapters synchronously.
     */
    @Override
    protected void initViews(View view) {
        dataType = getArguments().getString("type");

        subTypeList = (RecyclerView)findView(view,R.id.ox);
        materialList = (RecyclerView)findView(view,R.id.ot);
        storeButton = findView(view,R.id.cq);
        titleText = (TextView)findView(view,R.id.oq);
        emptyView = findView(view,R.id.or);
        loadingView = findView(view,R.id.op);

        String title = null;
        // Only "tattoo" and "accessories" get a title; any other type sets null, which TextView
        // shows as empty text.
        if (dataType.equals("tattoo")) {
            title = getContext().getResources().getString(R.string.j_);
        } else if (dataType.equals("accessories")) {
            title = getContext().getResources().getString(R.string.a7);
        }
        titleText.setText(title);
        subTypeAdapter = new SubTypeAdapter(this);
        subTypeList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        subTypeList.setAdapter(subTypeAdapter);

        materialAdapter = new MaterialsAdapter(getActivity(), dataType);
        materialList.setLayoutManager(new WrapContentGridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false));
        materialList.setAdapter(materialAdapter);
        // Item clicks reach the host only when onAttach found the interface.
        if (listener != null) {
            materialAdapter.setOnItemClickListener(listener);
        }
        materialList.setOnScrollListener(new MaterialPagingListener(this, (WrapContentGridLayoutManager) materialList.getLayoutManager()));
        loadMaterials();
        bindStoreButton();

        // Hides both views after the synchronous cache step. The network callbacks arrive later
        // and can still show the empty view.
        emptyView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Cache step for a tapped sub-type: every stored ChestItem with that subType whose type equals
     * dataType. The grid is replaced even when nothing matches, so an empty cache clears it until
     * page 1 arrives. The empty view is not touched here.
     */
    private void loadMaterialsBySubType(String subType) {
        //查询SubType项
        RealmManager.getInstance().getRealm(getContext());
        List<ChestItem> items = RealmManager.getInstance().queryList(ChestItem.class, "subType", subType, null);
        List<MaterialsInfoEntity> entities = new ArrayList<MaterialsInfoEntity>();
        for (ChestItem item : items) {
            if (item.getType().equals(dataType)) {
                MaterialsInfoEntity entity = new MaterialsInfoEntity();
                entity.setData(item);
                entities.add(entity);
            }
        }

        if (entities.size() == 0) {
            refreshing = true;
        }
        materialAdapter.setItems(entities);


        RealmManager.getInstance().closeRealm();
    }

    @Override
    public void onLoadStart() {
        //加载收藏列表
        loadFavourites();
    }

    /**
     * Handler for pages after the first. It applies the same conversion and favourite-flag copy as
     * materialsSubscriber, but appends the items and leaves the empty view alone.
     */
    private void handleMaterialsResponse(HttpResponse<MaterialsListInfoEntity> materialsListInfoEntityHttpResponse) {
        List<MaterialsInfoEntity> formerItems = new ArrayList<MaterialsInfoEntity>();
        List<MaterialsInfoEntity> materials = materialsListInfoEntityHttpResponse.getData().list;
        if (ManlyApplication.isDebug()) {
            for (MaterialsInfoEntity entity : materials) {
                Log.e("msc",entity.originalUrl);
            }
        }

        RealmManager.getInstance().getRealm(getContext());
        for (MaterialsInfoEntity materialsInfo : materials) {
            final ChestItem chestItem = new ChestItem();
            chestItem.setUniqueID(materialsInfo.uniqueID);
            String extraConfig = materialsInfo.extraConfig;
            if (extraConfig != null) {
                chestItem.setExtraConfig(extraConfig);
            }
            chestItem.setIsVip(materialsInfo.isVip);
            chestItem.setThumbnailUrl(materialsInfo.thumbnailUrl);
            chestItem.setThumbnailSmallUrl(materialsInfo.thumbnailSmallUrl);
            chestItem.setOriginalUrl(materialsInfo.originalUrl);
            chestItem.setType(materialsInfo.type);
            chestItem.setDataType(materialsInfo.dataType);
            chestItem.setSubType(materialsInfo.subType);
            chestItem.setSupportOverlay(materialsInfo.supportOverlay);
            chestItem.setWidth(materialsInfo.width);
            chestItem.setHeight(materialsInfo.height);
            chestItem.setDisPlayName(materialsInfo.disPlayName);
            chestItem.setDisPlayColor(materialsInfo.disPlayColor);
            chestItem.setIsEncrypt(materialsInfo.isEncrypt);
            chestItem.setIsLimitedFree(materialsInfo.isLimitedFree);
            chestItem.setIsNew(materialsInfo.isNew);

            ChestItem cachedItem = RealmManager.getInstance().queryFirst(ChestItem.class,"uniqueID",materialsInfo.uniqueID);
            if (cachedItem != null) {
                chestItem.setIsFavourite(cachedItem.getIsFavourite());
            }
            //save to disk
            RealmManager.getInstance().executeTransaction(chestItem, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Log.e("msc", "sticker realm success");
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.e("msc","sticker realm error Message : " + error.getMessage());
                }
            });
            //append to list
            MaterialsInfoEntity entity = new MaterialsInfoEntity();
            entity.setData(chestItem);
            formerItems.add(entity);
        }
        RealmManager.getInstance().closeRealm();

        if (refreshing ) {
            materialAdapter.addItems(formerItems);
        }

    }

    /**
     * Called by SubTypeAdapter with the tapped entry's desc. "All" goes through loadMaterials,
     * which also rebuilds the filter row and fetches sub-types again; any other value reloads only
     * the grid.
     */
    @Override
    public void onDownloaded(String subType) {
        this.subType = subType;
        if (subType.equals("All")) {
            loadMaterials();
        } else {
            // Cache first for immediate content; page 1 from the server then replaces it, and the
            // next scroll asks for page 2.
            pageNumber = 1;
            loadMaterialsBySubType(subType);
            RESTfulFactory.getInstance().create(DataService.class)
                    .getMaterials(1,20, dataType,subType).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResponse<MaterialsListInfoEntity>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(HttpResponse<MaterialsListInfoEntity> materialsListInfoEntityHttpResponse) {
                            List<MaterialsInfoEntity> formerItems = new ArrayList<MaterialsInfoEntity>();
                            List<MaterialsInfoEntity> materials = materialsListInfoEntityHttpResponse.getData().list;
                            RealmManager.getInstance().getRealm(getContext());
                            for (MaterialsInfoEntity materialsInfo : materials) {
                                final ChestItem chestItem = new ChestItem();
                                chestItem.setUniqueID(materialsInfo.uniqueID);
                                String extraConfig = materialsInfo.extraConfig;
                                if (extraConfig != null) {
                                    chestItem.setExtraConfig(extraConfig);
                                }
                                chestItem.setIsVip(materialsInfo.isVip);
                                chestItem.setThumbnailUrl(materialsInfo.thumbnailUrl);
                                chestItem.setThumbnailSmallUrl(materialsInfo.thumbnailSmallUrl);
                                chestItem.setOriginalUrl(materialsInfo.originalUrl);
                                chestItem.setType(materialsInfo.type);
                                chestItem.setDataType(materialsInfo.dataType);
                                chestItem.setSubType(materialsInfo.subType);
                                chestItem.setSupportOverlay(materialsInfo.supportOverlay);
                                chestItem.setWidth(materialsInfo.width);
                                chestItem.setHeight(materialsInfo.height);
                                chestItem.setDisPlayName(materialsInfo.disPlayName);
                                chestItem.setDisPlayColor(materialsInfo.disPlayColor);
                                chestItem.setIsEncrypt(materialsInfo.isEncrypt);
                                chestItem.setIsLimitedFree(materialsInfo.isLimitedFree);
                                chestItem.setIsNew(materialsInfo.isNew);

                                ChestItem cachedItem = RealmManager.getInstance().queryFirst(ChestItem.class,"uniqueID",materialsInfo.uniqueID);
                                if (cachedItem != null) {
                                    chestItem.setIsFavourite(cachedItem.getIsFavourite());
                                }
                                //save to disk
                                RealmManager.getInstance().executeTransaction(chestItem, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e("msc", "sticker realm success");
                                    }
                                }, new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        Log.e("msc","sticker realm error Message : " + error.getMessage());
                                    }
                                });
                                //append to list
                                MaterialsInfoEntity entity = new MaterialsInfoEntity();
                                entity.setData(chestItem);
                                formerItems.add(entity);
                            }
                            RealmManager.getInstance().closeRealm();

                            // Same replace-and-toggle as materialsSubscriber, so the cached items
                            // from loadMaterialsBySubType give way to the server's page 1.
                            if (refreshing) {
                                materialAdapter.setItems(formerItems);
                                if (materials.size() > 0) {
                                    emptyView.setVisibility(View.INVISIBLE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Cache step of loadMaterials. It rebuilds the filter row from stored DescItems for type,
     * always with an "All" entry at index 0, which is adapter position 2 and its default
     * selection. It then fills the grid with stored ChestItems of that type whose subType matches,
     * or with all of them when subType is "All".
     */
    public void filterMaterials(String type, String subType) {
        //查询Type项
        Log.e("msc","dataType = " + type + "  subtype = " + subType);
        RealmManager.getInstance().getRealm(getContext());
        List<DescItem> descItems = RealmManager.getInstance().queryList(DescItem.class, "type", type, null);
        List<SubTypeInfoEntity> entities = new ArrayList<SubTypeInfoEntity>();
        for (DescItem desc : descItems) {
            SubTypeInfoEntity entity = new SubTypeInfoEntity(desc);
            entities.add(entity);
        }
        // With no cached sub-types the row shows only "All" until the sub-type response fills it
        // through pendingAllItem.
        if (entities.size() == 0) {
            pendingAllItem = true;
        }
        SubTypeInfoEntity entity = new SubTypeInfoEntity(null);
        entity.desc = "All";
        entity.name = ResUtil.getResources().getString(R.string.ac);
        entities.add(0,entity);
        subTypeAdapter.setSubTypes(entities);

        //查询subType项
        List<ChestItem> itemList = RealmManager.getInstance().queryList(ChestItem.class, "type", type, null);
        List<MaterialsInfoEntity> entityList = new ArrayList<MaterialsInfoEntity>();
        for (ChestItem item : itemList) {
            if (item.getSubType().equals(subType)) {
                MaterialsInfoEntity materialsInfoEntity = new MaterialsInfoEntity();
                materialsInfoEntity.setData(item);
                entityList.add(materialsInfoEntity);
            }else if (subType.equals("All")) {
                MaterialsInfoEntity materialsInfoEntity = new MaterialsInfoEntity();
                materialsInfoEntity.setData(item);
                entityList.add(materialsInfoEntity);
            }
        }

        // When nothing is cached, the grid and the empty view keep their state while the network
        // request runs; the loading view is hidden in both branches.
        if (entityList.size() == 0) {
            refreshing = true;
            loadingView.setVisibility(View.INVISIBLE);
        } else {
            materialAdapter.setItems(entityList);
            emptyView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }
        RealmManager.getInstance().closeRealm();
    }
}
