/*
 * Shows materials of one type, taken from the "type" argument, in two horizontal lists: a row of
 * subtypes and a row of items. A load first fills both lists from rows cached in Realm plus
 * in-code presets. It then requests the same type from the server and writes every returned item
 * to Realm as a ChestItem, keeping the stored position and favourite flag. The shown list is
 * replaced only while needsRefresh is set. The subtype adapter gets this fragment as its
 * DataLoadListener, whose methods switch to favourites, to a subtype filter or to the store
 * screen; the host context must implement MaterialSelectionListener, which is told when materials
 * are ready.
 */
package com.lorrelio.manly_pro.main.fragment.double_list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.DescItem;
import com.lorrelio.manly_pro.common.JsonParser;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.materials.MaterialsRepository;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.MaterialsAdapter;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.SubTypeAdapter;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DoubleListFragment extends BaseFragment implements DataLoadListener {
    private TextView emptyView;
    private View progressView;
    private RecyclerView materialsList;
    private RecyclerView subTypeList;
    private BaseListAdapter materialsAdapter;
    private SubTypeAdapter subTypeAdapter;
    private MaterialSelectionListener callback;
    /**
     * Set by loadTypeContent when Realm holds no subtypes for the type; the subtype response then
     * prepends an "All" entry, fills the subtype row once and clears the flag.
     */
    private boolean needsSubTypeAll = false;
    /**
     * Starts true so the first server response replaces the cached list. It is cleared after each
     * such replacement, so later responses only update Realm, and loadSubTypeMaterials sets it
     * again when a subtype has no cached rows.
     */
    private boolean needsRefresh = true;
    /**
     * Set from the "type" argument in loadMaterials; loadSubTypeMaterials and onDownloaded read
     * it, so they need an earlier loadMaterials call.
     */
    private String materialType;
    /**
     * Current subtype filter, where "All" means no filter; it is kept across reloads so
     * loadTypeContent and setSubTypes restore the selection.
     */
    private String selectedSubType = "All";

    /**
     * In-code materials for the four known types, filled by loadPresets; shown with the cached
     * rows and put in front of the server list so they are stored too.
     */
    private List<MaterialsInfoEntity> presetMaterials = new ArrayList<>();

    /**
     * The empty view is left as it is when the adapter has no items, so an empty list keeps
     * showing it.
     */
    private void hideProgress(){
        progressView.setVisibility(View.GONE);
        if (materialsAdapter.getItemCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }
    private void showProgress(){
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callback stays null otherwise, and the load methods call it without a check.
        if(context instanceof MaterialSelectionListener){
            callback = (MaterialSelectionListener) context;
        }
    }

    /**
     * Shows only favourites: ChestItem rows whose isFavourite is 1 and whose type matches. With
     * none, the adapter is emptied under the type as category and the empty view is shown;
     * otherwise the favourites are shown under "All".
     */
    public void loadFavourites(String materialType){
        // Opens the Realm that the RealmManager queries below use; it is closed at the end of the
        // method.
        RealmManager.getInstance().getRealm(getContext());
        List<ChestItem> chests = RealmManager.getInstance().queryListByInt(ChestItem.class, "isFavourite", 1, null);
        List<MaterialsInfoEntity> favourites = new ArrayList<>();
        for (ChestItem chest : chests){
            if(chest.getType().equals(materialType)) {
                MaterialsInfoEntity material = new MaterialsInfoEntity();
                material.setData(chest);
                favourites.add(material);
            }
        }
        if (favourites.size() == 0){
            materialsAdapter.setCategory(new ArrayList<MaterialsInfoEntity>(), materialType);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            materialsAdapter.setCategory(favourites, "All");
            callback.setMaterialsReady(true);
            progressView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
        RealmManager.getInstance().closeRealm();
    }

    @Override
    public void onRefresh() {
        // Opens the store screen for the same material type, taken from the fragment arguments.
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("type", getArguments().getString("type"));
        startActivity(intent);
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.by);
    }

    /**
     * Shows cached content at once through loadTypeContent, then sends two independent server
     * requests, for items and for subtypes, on the io scheduler with results delivered on the main
     * thread. Presets are loaded first because both loadTypeContent and the items response read
     * them.
     */
    public void loadMaterials() {
        materialType = getArguments().getString("type");
        loadPresets(materialType);
        loadTypeContent(materialType);

        // Progress is shown only when nothing is cached, since loadTypeContent has already hidden
        // it.
        if (materialsAdapter.getItemCount() == 0) {
            showProgress();
        }

        RESTfulFactory.getInstance().create(DataService.class).getMaterials(1, 100, materialType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResponse<MaterialsListInfoEntity>>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so the empty view gets hidden when items arrived.
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reports the failure through the application's toast helper, passing a
                        // task that prints the stack trace.
                        ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                            }

                            @Override
                            public String toast() {
                                return "";
                            }
                        });

                        hideProgress();
                        // Leaves the progress view INVISIBLE rather than GONE, so it keeps its
                        // layout space.
                        progressView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onNext(HttpResponse<MaterialsListInfoEntity> materialsListInfoEntityHttpResponse) {
                        Log.e("msc", "onNext " + materialsListInfoEntityHttpResponse.getData().toString());
                        List<MaterialsInfoEntity> materials = new ArrayList<MaterialsInfoEntity>();
                        List<MaterialsInfoEntity> list = materialsListInfoEntityHttpResponse.getData().list;
                        // Presets go in front of the server items, so the same loop writes them to
                        // Realm and they appear first; this changes the response list itself.
                        list.addAll(0,presetMaterials);
                        RealmManager.getInstance().getRealm(getContext());
                        // Each item is rebuilt as a ChestItem for storage and wrapped again as a
                        // MaterialsInfoEntity, so the shown list carries the stored position and
                        // favourite.
                        for (MaterialsInfoEntity info : list) {
                            ChestItem chestItem = new ChestItem();
                            chestItem.setUniqueID(info.uniqueID);
                            String extraConfigVar = info.extraConfig;
                            if (extraConfigVar != null)
                                chestItem.setExtraConfig(extraConfigVar);
                            chestItem.setVip(info.isVip);
                            chestItem.setThumbnailUrl(info.thumbnailUrl);
                            chestItem.setThumbnailSmallUrl(info.thumbnailSmallUrl);
                            chestItem.setOriginalUrl(info.originalUrl);
                            chestItem.setType(info.type);
                            chestItem.setDataType(info.dataType);
                            chestItem.setSubType(info.subType);
                            chestItem.setSupportOverlay(info.supportOverlay);
                            chestItem.setWidth(info.width);
                            chestItem.setHeight(info.height);
                            chestItem.setDisplayName(info.disPlayName);
                            chestItem.setDisplayColor(info.disPlayColor);
                            chestItem.setEncrypt(info.isEncrypt);
                            chestItem.setLimitedFree(info.isLimitedFree);
                            chestItem.setNew(info.isNew);
                            // The server fields carry no position nor the user's favourite, so the
                            // stored ones are copied onto the new row to keep them across updates.
                            ChestItem chestItem1 = RealmManager.getInstance().queryFirst(ChestItem.class, "uniqueID", info.uniqueID);
                            if (chestItem1 != null) {
                                chestItem.setPosition(chestItem1.getPosition());
                                chestItem.setIsFavourite(chestItem1.getIsFavourite());
                            }
                            // Writes the row through RealmManager; failures are only logged, and
                            // the item is still added to the shown list.
                            RealmManager.getInstance().executeTransaction(chestItem, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    Log.e("msc", "sticker realm error Message : " + error.getMessage());
                                }
                            });
                            MaterialsInfoEntity materialsInfoEntity = new MaterialsInfoEntity();
                            materialsInfoEntity.setData(chestItem);
                            materials.add(materialsInfoEntity);

                        }
                        RealmManager.getInstance().closeRealm();
                        // Only the first response after needsRefresh was set replaces the list,
                        // using the current subtype as category. On a later reload the rows are
                        // stored, but the display stays as loadTypeContent built it from Realm.
                        if (needsRefresh) {
                            materialsAdapter.setCategory(materials, selectedSubType);
                            callback.setMaterialsReady(true);
                            needsRefresh = false;
                            hideProgress();
                            progressView.setVisibility(View.INVISIBLE);
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        // The subtype request returns raw JSON, which JsonParser turns into entries; each entry is
        // stored as a DescItem with the name as title and the type as subtitle.
        RESTfulFactory.getInstance().createJson(DataService.class).getSubType(1, 100, materialType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                List<SubTypeInfoEntity> subTypeList = JsonParser.parseSubTypeList(jsonObject.toString());
                RealmManager.getInstance().getRealm(getContext());
                for (SubTypeInfoEntity subTypeInfoEntity : subTypeList) {
                    DescItem item = new DescItem();
                    item.setDesc(subTypeInfoEntity.desc);
                    item.setTitleText(subTypeInfoEntity.name);
                    item.setSubtitleText(subTypeInfoEntity.type);
                    item.setUniqueID(subTypeInfoEntity.uniqueID);
                    RealmManager.getInstance().executeTransaction(item, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            Log.e("msc", "type realm success");
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            Log.e("msc", "type realm error Message : " + error.getMessage());
                        }
                    });
                }
                RealmManager.getInstance().closeRealm();
                // The subtype row is refreshed here only when Realm had no subtypes; otherwise it
                // stays as loadTypeContent built it from Realm.
                if (needsSubTypeAll) {
                    // Same "All" entry that loadTypeContent builds, with a null source item.
                    SubTypeInfoEntity subTypeAll = new SubTypeInfoEntity(null);
                    subTypeAll.desc = "All";
                    subTypeAll.name = getResources().getString(R.string.ac);
                    subTypeList.add(0, subTypeAll);
                    subTypeAdapter.setSubTypes(subTypeList, selectedSubType);
                    needsSubTypeAll = false;
                }
            }
        });
    }

    /**
     * Subclasses can override this to show a different BaseListAdapter; it runs in initViews,
     * after onAttach has set callback.
     */
    protected BaseListAdapter createMaterialsAdapter(){
        return new MaterialsAdapter(getActivity(), callback);
    }

    public void resetAdapter(){
        materialsAdapter.clearItems();
    }

    public void refreshMaterials(){
        materialsAdapter.notifyDataSetChanged();
    }

    public void reloadMaterials(){
        try {
            loadMaterials();
        } catch (Exception e) {
            // errors while reloading are ignored
        }
    }

    /**
     * Shows the cached rows of one subtype that belong to the current type. The query is by
     * subType only, so the loop drops rows of other types that share the subtype name.
     */
    private void loadSubTypeMaterials(String subType){
        showProgress();
        RealmManager.getInstance().getRealm(getContext());
        List<ChestItem> chests = RealmManager.getInstance().queryList(ChestItem.class, "subType", subType, null);
        List<MaterialsInfoEntity> materials = new ArrayList<>();
        for (ChestItem item : chests) {
            if (materialType.equals(item.getType())) {
                Log.e("msc", "chest.getOriginalUrl() = " + item.getOriginalUrl());
                MaterialsInfoEntity material = new MaterialsInfoEntity();
                material.setData(item);
                materials.add(material);
            }
        }
        // With no cached rows, the server response for this subtype is allowed to replace the
        // list.
        if (materials.size() == 0) {
            needsRefresh = true;
        }
        if (subType.equals("All")) {
            materials.addAll(presetMaterials);
        }

        materialsAdapter.setCategory(materials, subType);
        callback.setMaterialsReady(true);
        progressView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        RealmManager.getInstance().closeRealm();

    }

    @Override
    public void initViews(View rootView) {
        subTypeList = (RecyclerView) findView(rootView, R.id.lt);
        materialsList = (RecyclerView) findView(rootView, R.id.lv);
        progressView = findView(rootView, R.id.dv);
        // Consumes every touch while shown, so the lists under the progress view cannot be tapped
        // during a load.
        progressView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressView.setVisibility(View.GONE);
        emptyView = (TextView) findView(rootView, R.id.dw);
        // Both lists scroll horizontally.
        WrapContentLinearLayoutManager typeLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        subTypeList.setLayoutManager(typeLayoutManager);
        // The subtype adapter receives this fragment as its DataLoadListener.
        subTypeAdapter = new SubTypeAdapter(this);
        subTypeList.setAdapter(subTypeAdapter);

        WrapContentLinearLayoutManager materialsLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        materialsList.setLayoutManager(materialsLayoutManager);
        // Both adapters must exist before loadMaterials, which reads and fills them.
        materialsAdapter = createMaterialsAdapter();
        materialsList.setAdapter(materialsAdapter);

        loadMaterials();
    }

    @Override
    public void onLoadStart() {
        // Shows the favourites of the fragment's type instead of the server or subtype list.
        loadFavourites(getArguments().getString("type"));
    }

    /**
     * Fills both lists from Realm only. The subtype row always starts with an "All" entry.
     * Materials are filtered by selectedSubType unless it is "All", and presets that are not among
     * the cached rows are appended after them. The adapter category passed is always "All".
     */
    public void loadTypeContent(String materialType) {
        showProgress();
        RealmManager.getInstance().getRealm(getContext());
        // Subtypes cached by earlier subtype responses, queried by the DescItem field named type.
        List<DescItem> descItems = RealmManager.getInstance().queryList(DescItem.class, "type", materialType, null);
        List<SubTypeInfoEntity> subTypes = new ArrayList<>();

        for (DescItem descItem : descItems) {
            subTypes.add(new SubTypeInfoEntity(descItem));
        }

        // With nothing cached, the subtype row shows only "All" until the server subtypes arrive.
        if(subTypes.size() == 0){
            needsSubTypeAll = true;
        }

        SubTypeInfoEntity subTypeAll = new SubTypeInfoEntity(null);
        subTypeAll.desc = "All";
        subTypeAll.name = getResources().getString(R.string.ac);
        subTypes.add(0, subTypeAll);

        subTypeAdapter.setSubTypes(subTypes, selectedSubType);

        List<ChestItem> chests = RealmManager.getInstance().queryList(ChestItem.class, "type", materialType, null);
        List<MaterialsInfoEntity> materials = new ArrayList<>();
        if(!selectedSubType.equals("All")) {
            for (ChestItem chest : chests) {
                // Rows without a subtype never match a specific filter.
                if (chest.getSubType() != null && selectedSubType != null) {
                    if (chest.getSubType().equals(selectedSubType)) {
                        MaterialsInfoEntity material = new MaterialsInfoEntity();
                        material.setData(chest);
                        materials.add(material);
                    }
                }
            }
        } else {
            for (ChestItem item : chests) {
                MaterialsInfoEntity material = new MaterialsInfoEntity();
                material.setData(item);
                materials.add(material);
            }
        }

        materials.size();
        // A server response stores the presets as rows too; those are among the cached ones.
        for (MaterialsInfoEntity preset : presetMaterials) {
            boolean cached = false;
            for (MaterialsInfoEntity material : materials) {
                cached |= material.uniqueID == preset.uniqueID;
            }
            if (!cached) {
                materials.add(preset);
            }
        }

        materialsAdapter.setCategory(materials, "All");
        callback.setMaterialsReady(true);
        progressView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        RealmManager.getInstance().closeRealm();
        // Runs after the visibility calls above and leaves the progress view GONE.
        hideProgress();
    }

    /**
     * Replaces presetMaterials with the repository list for "beard", "hair", "chest" or "abs"; any
     * other type leaves the list as it was.
     */
    private void loadPresets(String materialType){
        if("beard".equals(materialType)) {
            presetMaterials.clear();
            presetMaterials.addAll(MaterialsRepository.getInstance().getBeardMaterials());
        } else if("hair".equals(materialType)) {
            presetMaterials.clear();
            presetMaterials.addAll(MaterialsRepository.getInstance().getHairMaterials());
        } else if("chest".equals(materialType)) {
            presetMaterials.clear();
            presetMaterials.addAll(MaterialsRepository.getInstance().getChestMaterials());
        } else if ("abs".equals(materialType)) {
            presetMaterials.clear();
            presetMaterials.addAll(MaterialsRepository.getInstance().getAbsMaterials());
        }
    }

    /**
     * Called with the chosen subtype. The selection is stored first, because loadMaterials and
     * both responses read selectedSubType. "All" reruns the full load; any other subtype shows its
     * cached rows at once and then asks the server for that type and subtype.
     */
    @Override
    public void onDownloaded(String subType) {
        selectedSubType = subType;
        showProgress();
        if (subType.equals("All")) {
            loadMaterials();
        } else {
            loadSubTypeMaterials(subType);
            // Same 1 and 100 arguments as the full load, plus the subtype.
            RESTfulFactory.getInstance().create(DataService.class).getMaterials(1, 100, materialType, subType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HttpResponse<MaterialsListInfoEntity>>() {
                @Override
                public void onCompleted() {
                    hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    hideProgress();
                }

                @Override
                public void onNext(HttpResponse<MaterialsListInfoEntity> materialsListInfoEntityHttpResponse) {
                    // Unlike the full load, no presets are added here, so only server items are
                    // stored and shown.
                    List<MaterialsInfoEntity> materials = new ArrayList<>();
                    List<MaterialsInfoEntity> list = materialsListInfoEntityHttpResponse.getData().list;
                    RealmManager.getInstance().getRealm(getContext());
                    for (MaterialsInfoEntity info : list) {
                        ChestItem chestItem = new ChestItem();
                        chestItem.setUniqueID(info.uniqueID);
                        String extraConfigVar = info.extraConfig;
                        if (extraConfigVar != null)
                            chestItem.setExtraConfig(extraConfigVar);
                        chestItem.setVip(info.isVip);
                        chestItem.setThumbnailUrl(info.thumbnailUrl);
                        chestItem.setThumbnailSmallUrl(info.thumbnailSmallUrl);
                        chestItem.setOriginalUrl(info.originalUrl);
                        chestItem.setType(info.type);
                        chestItem.setDataType(info.dataType);
                        chestItem.setSubType(info.subType);
                        chestItem.setSupportOverlay(info.supportOverlay);
                        chestItem.setWidth(info.width);
                        chestItem.setHeight(info.height);
                        chestItem.setDisplayName(info.disPlayName);
                        chestItem.setDisplayColor(info.disPlayColor);
                        chestItem.setEncrypt(info.isEncrypt);
                        chestItem.setLimitedFree(info.isLimitedFree);
                        chestItem.setNew(info.isNew);
                        ChestItem chestItem1 = RealmManager.getInstance().queryFirst(ChestItem.class, "uniqueID", info.uniqueID);
                        if (chestItem1 != null) {
                            chestItem.setPosition(chestItem1.getPosition());
                            chestItem.setIsFavourite(chestItem1.getIsFavourite());
                        }
                        RealmManager.getInstance().executeTransaction(chestItem, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e("msc", "sticker realm error Message : " + error.getMessage());
                            }
                        });
                        MaterialsInfoEntity materialsInfoEntity = new MaterialsInfoEntity();
                        materialsInfoEntity.setData(chestItem);
                        materials.add(materialsInfoEntity);
                    }
                    RealmManager.getInstance().closeRealm();
                    // Replaces the list only when loadSubTypeMaterials found no cached rows or no
                    // earlier replacement has happened; the subtype is used as category.
                    if (needsRefresh) {
                        materialsAdapter.setCategory(materials, subType);
                        callback.setMaterialsReady(true);
                        needsRefresh = false;
                        hideProgress();
                        progressView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
}
