/*
 * Shows one folder's locally stored materials as a grid with a leading header row, and reports
 * selections to a MaterialListFragment.FragmentListener that owns the selected material. Position
 * 0 is the header, built from its own layout and holder, and positions 1 and up map to localItems
 * shifted down by one. setItems copies the new list at once; then, on the main looper, it selects
 * the first item if nothing is selected and refreshes. Tapping an item selects that entity,
 * tapping the header selects null, and each bind marks the row whose entity equals the listener's
 * current selection.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.materials;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.click.DebouncedClickListener;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.holder.MaterialListFragment;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class LocalMaterialAdapter extends RecyclerView.Adapter<LocalMaterialAdapter.LocalItemHolder> {

    /**
     * Real items only; the header has no entry here, so list index is adapter position minus one.
     */
    private final List<LocalMaterialInfoEntity> localItems = new ArrayList<>();

    private MaterialListFragment.FragmentListener controller;
    private String folderName;

    public LocalMaterialAdapter(String folderName, MaterialListFragment.FragmentListener controller) {
        this.folderName = folderName;
        this.controller = controller;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return localItems.size() + 1;
    }

    public LocalItemHolder createItemHolder(ViewGroup parent){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.d0, parent, false);
        return new LocalItemHolder(itemView);
    }

    public LocalHeaderHolder createHeaderHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.d1, parent, false);
        return new LocalHeaderHolder(headerView);
    }

    @Override
    public LocalItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes only from position 0, as getItemViewType returns it for that position
        // alone.
        if(viewType == 1){
            return createHeaderHolder(parent);
        }
        return createItemHolder(parent);
    }

    public LocalMaterialInfoEntity getItem(int position) {
        // Shifts past the header: position 1 gives index 0, and position 0 gives -1, so both the
        // header and any out-of-range position yield null.
        position -= 1;
        if (position >= 0 && position < localItems.size()) {
            return localItems.get(position);
        }
        return null;
    }

    /**
     * The copy runs on the calling thread; only the auto-selection and the refresh are posted to
     * the main looper.
     */
    public synchronized void setItems(List<LocalMaterialInfoEntity> items){
        if (localItems != items) {
            localItems.clear();
            if (items != null) {
                localItems.addAll(items);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Picks the first local item only when the listener has no selection yet, so an
                // existing choice survives a reload.
                if (localItems.size() > 0 && controller.getSelectedMaterial() == null) {
                    controller.onMaterialSelected(localItems.get(0), folderName);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(LocalItemHolder holder, int position) {
        if(holder instanceof LocalHeaderHolder){
            return;
        }
        holder.bindEntity(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // the first position is the header
        if(position == 0){
            return 1;
        }
        return 0;
    }


    public class LocalItemHolder extends RecyclerView.ViewHolder{

        public ImageView thumbImage;
        public View checkedOverlay;

        public LocalItemHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        protected void initViews(View itemView){
            thumbImage = (ImageView) itemView.findViewById(R.id.i3);
            checkedOverlay = itemView.findViewById(R.id.g8);
            thumbImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A holder with no adapter position (-1) maps to null through getItem, which
                    // is the same selection the header makes.
                    int adapterPosition = getAdapterPosition();
                    LocalMaterialInfoEntity entity = getItem(adapterPosition);
                    controller.onMaterialSelected(entity, folderName);
                    // A full refresh lets both the previously selected row and the new one redraw
                    // their overlay.
                    notifyDataSetChanged();
                }
            });
            checkedOverlay.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    controller.onRefreshRequested();
                }
            });
        }

        public void bindEntity(LocalMaterialInfoEntity entity){
            LocalMaterialInfoEntity selectedItem = controller.getSelectedMaterial();
            // equals on the listener's stored entity decides the mark; a null selection marks no
            // row.
            if(selectedItem != null && selectedItem.equals(entity)){
                checkedOverlay.setVisibility(View.VISIBLE);
            }else{
                checkedOverlay.setVisibility(View.GONE);
            }
            // The thumbnail is resized to the dx dimension on both sides, only ever shrunk, and
            // center-cropped.
            RequestCreator creator = Picasso.with(itemView.getContext())
                    .load(LocalMaterialInfoEntity.getPicassoPath(folderName, entity.originFileThumbSmall));
            creator.resize(ResUtil.getDimensionPixelSize(R.dimen.dx), ResUtil.getDimensionPixelSize(R.dimen.dx));
            creator.onlyScaleDown();
            creator.centerCrop();
            creator.into(thumbImage);
        }

    }

    /**
     * The no-op initViews override, which runs from the superclass constructor, leaves thumbImage
     * and checkedOverlay null, so onBindViewHolder returns before bindEntity for this holder.
     */
    public class LocalHeaderHolder extends LocalItemHolder{

        public LocalHeaderHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Selecting null clears the listener's selection, and the refresh removes the
                    // overlay from the previously checked row.
                    controller.onMaterialSelected(null, folderName);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void bindEntity(LocalMaterialInfoEntity entity) {
            super.bindEntity(entity);
        }

        @Override
        protected void initViews(View itemView) {

        }
    }
}
