/*
 * Store browser with three lists: a horizontal row of material types, a horizontal row of the
 * chosen type's subtypes headed by an "All" entry, and a grid of materials. Choosing a type or
 * subtype first fills the rows from Realm, then asks for page 1, and each scroll to the grid's
 * bottom asks for the next page until lastPage. Fetched materials are written back to Realm and
 * keep their stored favourite flag and position. The generation counter is bumped on every switch
 * so late replies are dropped, and the loading flag stops a page from being asked for twice.
 */
package com.lorrelio.manly_pro.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.DescItem;
import com.lorrelio.manly_pro.common.JsonParser;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.main.fragment.double_list.DataLoadListener;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.utils.apimanager.HttpResponse;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;
import com.lorrelio.manly_pro.utils.data_service.DataService;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsListInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.SubTypeInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.TypeInfoEntity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The material store: the types, the subtypes of the chosen type ("type" extra first) and its
 * materials, paged from the content server. What was fetched is kept in the database and shown
 * first on the next open.
 */
public class StoreActivity extends AnalyticActivity implements SelectionListener, DataLoadListener, MaterialSelectListener {
    /**
     * Number of materials requested per page, for both the type-only and the subtype queries.
     */
    private static final int PAGE_SIZE = 8;

    private TypeListAdapter typeAdapter;
    private SubTypeAdapter subTypeAdapter;
    private MaterialsAdapter materialsAdapter;
    private GridLayoutManager gridManager;
    private View progressView;
    private String type;
    /** null while "All" subtypes are shown. */
    private String subType;
    /**
     * The last page whose reply was applied. It is reset to 0 with lastPage on every switch, so
     * page < lastPage is false and the scroll listener asks for nothing until page 1 has arrived.
     */
    private int page;
    /**
     * The page count that the server reported in the latest reply of the current generation.
     */
    private int lastPage;
    /**
     * True from the start of a request until its completion or error within the same generation,
     * so scroll events during a request do not start a second one.
     */
    private boolean loading;
    /** Counts type and subtype changes, so replies for a list no longer shown are dropped. */
    private int generation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // The type may be null or empty; in that case no type is opened until loadTypes replies
        // and opens the first one.
        type = getIntent().getStringExtra("type");
        progressView = findViewCompat(R.id.store_progress);
        findViewCompat(R.id.store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RecyclerView types = findViewCompat(R.id.store_types);
        types.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new TypeListAdapter(this, this, type);
        types.setAdapter(typeAdapter);

        RecyclerView subTypes = findViewCompat(R.id.store_subtypes);
        subTypes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        subTypeAdapter = new SubTypeAdapter(this);
        subTypes.setAdapter(subTypeAdapter);

        RecyclerView materials = findViewCompat(R.id.store_materials);
        // Two columns by default; showType switches to one column for "filter" and back to two for
        // every other type.
        gridManager = new GridLayoutManager(this, 2);
        materials.setLayoutManager(gridManager);
        materialsAdapter = new MaterialsAdapter(this, type);
        materialsAdapter.setListener(this);
        materials.setAdapter(materialsAdapter);
        materials.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the grid can't scroll further down.
                if (!recyclerView.canScrollVertically(1) && !loading && page < lastPage) {
                    // For example, with page 2 and lastPage 3, reaching the bottom loads page 3;
                    // after that 3 < 3 is false and no more pages are asked for.
                    loadMaterials(page + 1);
                }
            }
        });

        // With a starting type, its stored and fetched materials load at once, in parallel with
        // the type list instead of after it.
        loadTypes(types);
        if (!TextUtils.isEmpty(type)) showType(type);
    }

    /**
     * The types row is passed in so the reply can scroll it to the row that is opened.
     */
    private void loadTypes(final RecyclerView types) {
        RESTfulFactory.getInstance().createJson(DataService.class).getTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed type request only shows a toast and is not retried; without a
                        // starting type, no type is opened.
                        showToast("check network!");
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        List<TypeInfoEntity> list = JsonParser.parseJsonList(TypeInfoEntity.class, json.toString());
                        typeAdapter.addItems(list);
                        // Without a type to open, the first row (highlighted by the adapter) is shown.
                        if (TextUtils.isEmpty(type) && !list.isEmpty()) showType(list.get(0).getDesc());
                        // The given type's row is scrolled into view, as it is the highlighted one.
                        for (int i = 0; i < list.size(); i++) {
                            // With no starting type, showType above has just set type to the first
                            // desc, so this matches position 0. With a starting type, it scrolls
                            // to that type's row, and a type not in the list causes no scroll.
                            if (list.get(i).getDesc().equals(type)) types.scrollToPosition(i);
                        }
                    }
                });
    }

    /**
     * The order matters here: showMaterials bumps generation before loadSubTypes captures it, so
     * the subtype reply counts as current. In the reverse order, that reply would be dropped as
     * stale.
     */
    private void showType(String materialType) {
        type = materialType;
        subType = null;
        materialsAdapter.setType(materialType);
        // Materials of type "filter" use one column per row; every other type uses two.
        gridManager.setSpanCount("filter".equals(materialType) ? 1 : 2);
        subTypeAdapter.clearSelection();
        showMaterials();
        loadSubTypes();
    }

    /** Shows the stored list of the current type or subtype, then asks the server for its first page. */
    private void showMaterials() {
        // After the increment, every reply still on its way for the previous list fails its
        // requested != generation check and is ignored.
        generation++;
        // Cleared so that loadMaterials(1) below starts even if the old list had a request
        // outstanding; page and lastPage at 0 keep the scroll listener quiet until page 1 replies.
        loading = false;
        page = 0;
        lastPage = 0;
        // The database stays open only while the stored subtypes and materials are read and turned
        // into entities.
        RealmManager.getInstance().getRealm(this);
        List<SubTypeInfoEntity> subTypes = new ArrayList<>();
        subTypes.add(allSubTypes());
        for (DescItem item : RealmManager.getInstance().queryList(DescItem.class, "type", type, null)) {
            subTypes.add(new SubTypeInfoEntity(item));
        }
        // The subtype row is rebuilt from stored subtypes only when "All" is shown; tapping a
        // subtype leaves the row unchanged.
        if (subType == null) subTypeAdapter.setItems(subTypes);
        // "All" reads the stored materials by their type field, and a chosen subtype reads them by
        // their subType field.
        List<ChestItem> stored = subType == null
                ? RealmManager.getInstance().queryList(ChestItem.class, "type", type, null)
                : RealmManager.getInstance().queryList(ChestItem.class, "subType", subType, null);
        List<MaterialsInfoEntity> items = new ArrayList<>();
        for (ChestItem item : stored) {
            MaterialsInfoEntity entity = new MaterialsInfoEntity();
            entity.setData(item);
            entity.subType = item.getSubType();
            items.add(entity);
        }
        RealmManager.getInstance().closeRealm();
        // The stored list appears at once; the page 1 reply requested next replaces it.
        materialsAdapter.replaceItems(items);
        loadMaterials(1);
    }

    /**
     * The leading "All" row: its desc "All" is what onDownloaded maps back to a null subType, and
     * its name is the string resource label.
     */
    private SubTypeInfoEntity allSubTypes() {
        SubTypeInfoEntity all = new SubTypeInfoEntity(null);
        all.desc = "All";
        all.name = getString(R.string.ac);
        return all;
    }

    private void loadSubTypes() {
        // Captured so that a reply arriving after a type or subtype switch is dropped.
        final int requested = generation;
        RESTfulFactory.getInstance().createJson(DataService.class).getSubType(1, 100, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the row keeps the stored subtypes that
                        // showMaterials set.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        if (requested != generation) return;
                        List<SubTypeInfoEntity> list = JsonParser.parseSubTypeList(json.toString());
                        RealmManager.getInstance().getRealm(StoreActivity.this);
                        for (SubTypeInfoEntity entity : list) {
                            DescItem item = new DescItem();
                            // The name goes into the title and the type into the subtitle, which
                            // is how the SubTypeInfoEntity(DescItem) constructor reads them back
                            // in showMaterials.
                            item.setDesc(entity.desc);
                            item.setTitleText(entity.name);
                            item.setSubtitleText(entity.type);
                            item.setUniqueID(entity.uniqueID);
                            RealmManager.getInstance().executeTransaction(item, null, null);
                        }
                        RealmManager.getInstance().closeRealm();
                        // "All" is put at index 0 so the fetched row starts the same way as the
                        // stored row built in showMaterials.
                        list.add(0, allSubTypes());
                        subTypeAdapter.setItems(list);
                    }
                });
    }

    /** Page 1 replaces the shown list, later pages are appended. */
    private void loadMaterials(final int pageToLoad) {
        // Set before the request starts, so onScrolled cannot request another page until this one
        // ends.
        loading = true;
        final int requested = generation;
        // The spinner appears only over an empty grid; when stored items are already shown, the
        // page loads without it.
        if (materialsAdapter.getItemCount() == 0) progressView.setVisibility(View.VISIBLE);
        // This uses create, not createJson, so the reply arrives as a typed HttpResponse instead
        // of a JSONObject.
        DataService service = RESTfulFactory.getInstance().create(DataService.class);
        // "All" (subType null) uses the type-only overload; a chosen subtype adds the subtype
        // filter.
        Observable<HttpResponse<MaterialsListInfoEntity>> call = subType == null
                ? service.getMaterials(pageToLoad, PAGE_SIZE, type)
                : service.getMaterials(pageToLoad, PAGE_SIZE, type, subType);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResponse<MaterialsListInfoEntity>>() {
                    @Override
                    public void onCompleted() {
                        // The generation check keeps an old list's late completion from clearing
                        // loading while the new list's request is still running.
                        if (requested != generation) return;
                        loading = false;
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (requested != generation) return;
                        loading = false;
                        progressView.setVisibility(View.GONE);
                        // For a later page, page stays unchanged, so the next scroll to the bottom
                        // retries the same page. A failed page 1 leaves lastPage at 0, so nothing
                        // more loads until a type or subtype is chosen or the list is refreshed.
                        showToast("check network!");
                    }

                    @Override
                    public void onNext(HttpResponse<MaterialsListInfoEntity> response) {
                        if (requested != generation) return;
                        // The items are stored before page and lastPage are updated, so the
                        // database already holds them when the adapter shows them.
                        List<MaterialsInfoEntity> items = store(response.getData().list);
                        page = pageToLoad;
                        // For example, a reply to page 2 with lastPage 4 sets page to 2, and the
                        // next bottom reach asks for page 3.
                        lastPage = response.getData().lastPage;
                        // Page 1 replaces the stored copy that showMaterials put in the grid;
                        // later pages are appended to it.
                        if (pageToLoad == 1) {
                            materialsAdapter.replaceItems(items);
                        } else {
                            materialsAdapter.addItems(items);
                        }
                    }
                });
    }

    /** Writes the fetched materials to the database, keeping their stored favourite flag and position. */
    private List<MaterialsInfoEntity> store(List<MaterialsInfoEntity> fetched) {
        List<MaterialsInfoEntity> result = new ArrayList<>();
        RealmManager.getInstance().getRealm(this);
        for (MaterialsInfoEntity info : fetched) {
            ChestItem item = new ChestItem();
            item.setUniqueID(info.uniqueID);
            if (info.extraConfig != null) item.setExtraConfig(info.extraConfig);
            item.setIsVip(info.isVip);
            item.setThumbnailUrl(info.thumbnailUrl);
            item.setThumbnailSmallUrl(info.thumbnailSmallUrl);
            item.setOriginalUrl(info.originalUrl);
            item.setType(info.type);
            item.setDataType(info.dataType);
            item.setSubType(info.subType);
            item.setSupportOverlay(info.supportOverlay);
            item.setWidth(info.width);
            item.setHeight(info.height);
            item.setDisPlayName(info.disPlayName);
            item.setDisPlayColor(info.disPlayColor);
            item.setIsEncrypt(info.isEncrypt);
            item.setIsLimitedFree(info.isLimitedFree);
            item.setIsNew(info.isNew);
            // The existing row is looked up by uniqueID before the write, so the favourite flag
            // and position, which are not taken from the fetched data, survive the overwrite.
            ChestItem stored = RealmManager.getInstance().queryFirst(ChestItem.class, "uniqueID", info.uniqueID);
            if (stored != null) {
                item.setIsFavourite(stored.getIsFavourite());
                item.setPosition(stored.getPosition());
            }
            RealmManager.getInstance().executeTransaction(item, null, null);
            // The entity is built from the written item, so it carries the kept favourite flag and
            // position.
            MaterialsInfoEntity entity = new MaterialsInfoEntity();
            entity.setData(item);
            entity.subType = info.subType;
            result.add(entity);
        }
        RealmManager.getInstance().closeRealm();
        return result;
    }

    @Override
    public void onTypeSelected(String desc) {
        showType(desc);
    }

    @Override
    public void onLoadStart() {
        // Once shown, the spinner is hidden only by a completion or error of loadMaterials in the
        // current generation.
        progressView.setVisibility(View.VISIBLE);
    }

    /** A subtype row was tapped; its desc is the materials' subtype, "All" for every one. */
    @Override
    public void onDownloaded(String desc) {
        // "All" becomes null, which selects the type-only queries and leaves the subtype row as it
        // is.
        subType = "All".equals(desc) ? null : desc;
        showMaterials();
    }

    @Override
    public void onRefresh() {
        // Reopens the current type from the start: the subtype is reset to "All", the stored list
        // is shown, and page 1 and the subtypes are fetched again.
        showType(type);
    }

    /** A downloaded material goes on to choosing the photo to use it on. */
    @Override
    public void onMaterialSelected(String materialType, MaterialsInfoEntity item, File path) {
        startActivity(new Intent(this, PhotoSelectActivity.class));
    }
}
