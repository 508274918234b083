/*
 * Shows images in a RecyclerView grid backed by ImageAdapter, with an empty view whenever the
 * adapter holds no items or does not exist yet. onAttach stores the host as a SelectionHost.
 * onCreateView finds the list and the empty view. onViewCreated then builds the adapter, so
 * refresh and selection changes only reach the grid after that step. Count callbacks from the
 * adapter are passed on to the listener of the host's GalleryController. The selection mode can be
 * set at any time: it is kept in a field and handed to the adapter once one exists.
 */
package com.lorrelio.manly_pro.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentGridLayoutManager;

public class GridFragment extends BaseFragment {
    private ImageAdapter adapter;

    private RecyclerView recyclerView;

    private SelectionHost listener;

    private boolean selectionMode;

    private View emptyView;

    /**
     * Does nothing until the fragment is added. After that it reloads the images and shows the
     * empty view when the adapter reports zero items or has not been built yet.
     */
    public void refresh() {
        if (!isAdded())
            return;
        if (adapter != null) {
            adapter.reloadImages();
            if (adapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void stopScrolling() {
        if (recyclerView != null)
            recyclerView.stopScroll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The parent fragment takes priority over the context. The test is for BucketListener but
        // the stored type is SelectionHost, so the host has to implement both interfaces.
        if (parent != null && parent instanceof BucketListener)
            listener = (SelectionHost) parent;
        else if (context instanceof BucketListener)
            listener = (SelectionHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.c5, container, false);
        recyclerView = (RecyclerView) findView(root, R.id.gx);
        emptyView = findView(root, R.id.kb);
        return root;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host so the fragment holds no reference to it while detached.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, 1, false));
        // Both callbacks end in the same onCountChanged on the GalleryController's listener, so a
        // size change is reported as a count.
        adapter = new ImageAdapter(listener, new SelectionManager.SelectionListener() {
            @Override
            public void onCountChanged(int count) {
                listener.getSelectionManager().getListener().onCountChanged(count);
            }

            @Override
            public void onSizeChanged(int newSize) {
                Log.e("msc", "neSize = " + newSize);
                listener.getSelectionManager().getListener().onCountChanged(newSize);
            }
        });
        adapter.setSelectionMode(selectionMode);
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() > 0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews(View view) {

    }

    /**
     * When no adapter exists yet, only the field changes; onViewCreated applies it when the
     * adapter is built.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (adapter != null)
            adapter.setSelectionMode(this.selectionMode);
    }
}
