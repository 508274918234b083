/*
 * Shows an ImageGridAdapter grid in a RecyclerView, with an empty view when there are no image
 * rows. onAttach stores the host. onCreateView finds the list and the empty view. onViewCreated
 * builds the adapter and passes its count callbacks to the GalleryController's listener. Because
 * the adapter always adds a header row, every emptiness check compares the item count with 1
 * rather than 0. A selection mode set before the adapter exists is kept in a field and applied
 * when the adapter is created.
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

public class ImageGridFragment extends BaseFragment {

    private ImageGridAdapter adapter;

    private RecyclerView recyclerView;

    private SelectionHost listener;

    private boolean selectionMode;

    private View emptyView;

    /**
     * Does nothing when the fragment is not added. The count includes the header row, so the
     * grid holds images when it is above 1.
     */
    public void refresh() {
        if (!isAdded())
            return;
        if (adapter != null) {
            adapter.reloadImages();
            if (adapter.getItemCount() > 1) {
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
        // The parent fragment is preferred over the context. The check is for BucketListener but
        // the cast is to SelectionHost, so the host has to implement both interfaces.
        if (parent != null && parent instanceof BucketListener)
            listener = (SelectionHost) parent;
        else if (context instanceof BucketListener)
            listener = (SelectionHost) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.c6, container, false);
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
        // Releases the host so no reference to it is kept while detached.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, 1, false));
        // 图片加载
        adapter = new ImageGridAdapter(getActivity(), listener, new SelectionManager.SelectionListener() {
            // A size change is reported through the same onCountChanged as a count change, so the
            // receiver cannot tell the two apart.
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
        // Applies a mode set through setSelectionMode while the adapter was still null.
        adapter.setSelectionMode(selectionMode);
        recyclerView.setAdapter(adapter);
        // The header row keeps this count at 1 or more, so images make it above 1.
        if (adapter.getItemCount() > 1){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews(View view) {

    }

    public void setSelectionMode(boolean selectionMode) {
        // Only the field changes until onViewCreated creates the adapter; after that, each call
        // also updates the adapter.
        this.selectionMode = selectionMode;
        if (adapter != null)
            adapter.setSelectionMode(this.selectionMode);
    }
}
