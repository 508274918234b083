/*
 * Shows one category of materials in a horizontal list, chosen by the "type" argument: "chest"
 * lists ManlyApplication.localMaterials and "abs" lists downloadedMaterials. newInstance stores
 * the type. initViews reads it, builds the adapter with the listener found in onAttach and shows
 * the empty text when there are no items. refreshData repeats the item load for an attached
 * fragment, so the list follows changes to the global lists.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.holder;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.logo.LogoActivity;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentLinearLayoutManager;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.LocalMaterialAdapter;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;

import java.util.List;

public class MaterialListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LocalMaterialAdapter adapter;
    private FragmentListener listener;
    private String type;
    private TextView emptyView;

    public static MaterialListFragment newInstance(String type) {

        MaterialListFragment fragment = new MaterialListFragment();
        Bundle arg = new Bundle();
        // getString reads this back in initViews because the stored value is a String.
        arg.putSerializable("type", type);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        type = getArguments().getString("type");

        recyclerView = (RecyclerView) findView(view, R.id.lv);
        emptyView = (TextView) findView(view, R.id.dw);
        WrapContentLinearLayoutManager wcllm = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(wcllm);

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        List<LocalMaterialInfoEntity> localMaterials = ManlyApplication.localMaterials;
        List<LocalMaterialInfoEntity> downloadedMaterials = ManlyApplication.downloadedMaterials;
        // If either global list is null or empty, LogoActivity is started, and setup still
        // continues below with whatever list the type selects.
        if (localMaterials == null || localMaterials.size() == 0 || downloadedMaterials == null || downloadedMaterials.size() == 0) {
            LogoActivity.start(getActivity());
        }

        if ("chest".equals(type)) {
            adapter.setItems(ManlyApplication.localMaterials);
        } else if ("abs".equals(type)) {
            adapter.setItems(ManlyApplication.downloadedMaterials);
        }

        // Shows the empty text instead of the list when the selected list has no items.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.cb);
    }

    public String getType() {
        return type;
    }

    /**
     * Each type gets its own asset path prefix and the current listener, which is null if onAttach
     * found no FragmentListener; other types get no adapter.
     */
    protected LocalMaterialAdapter createAdapter() {
        if ("chest".equals(type))
            return new LocalMaterialAdapter("sticker/chest/", listener);
        else if ("abs".equals(type))
            return new LocalMaterialAdapter("sticker/abs/", listener);
        return null;
    }

    public void refreshData() {
        // Skips the refresh when the fragment is not attached to an activity.
        if (!isAdded())
            return;
        if ("chest".equals(type)) {
            adapter.setItems(ManlyApplication.localMaterials);
        } else if ("abs".equals(type)) {
            adapter.setItems(ManlyApplication.downloadedMaterials);
        }
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements FragmentListener takes precedence over the host
        // activity.
        if (getParentFragment() instanceof FragmentListener) {
            listener = (FragmentListener) getParentFragment();
        } else if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment keeps no reference to its host after detaching.
        listener = null;
    }

    public interface FragmentListener {
        void onMaterialSelected(LocalMaterialInfoEntity entity, String type);

        void onRefreshRequested();

        LocalMaterialInfoEntity getSelectedMaterial();
    }

}
