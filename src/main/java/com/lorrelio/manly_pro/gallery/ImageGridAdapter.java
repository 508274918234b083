/*
 * Feeds a grid RecyclerView with image thumbnails taken from the host's bucket manager. A blank
 * full-width header row sits at position 0, so adapter position p maps to list index p - 1.
 * reloadImages copies the image list and posts a refresh to the main thread. onBindViewHolder
 * loads each thumbnail through Picasso, then updateBadge draws the selection overlay and count.
 * Taps go to the selection manager returned by getFolderSource on the host's GalleryController.
 * lastSelectedPosition remembers the last tapped row, so a tap on a different row redraws the
 * whole grid to clear the old badge.
 */
package com.lorrelio.manly_pro.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.home.ImageEntity;
import com.lorrelio.manly_pro.home.ImageSizeUtils;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.PicassoProvider;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {
    /**
     * Cached copy of the bucket's images; reloadImages replaces it in place and rows read it at
     * position - 1.
     */
    private final List<ImageEntity> images = new ArrayList<>();

    private SelectionManager.SelectionListener listener;

    private SelectionHost host;

    /**
     * Adapter position of the last row tapped through the row click. It is -1 before any tap and
     * after a click-area tap.
     */
    private int lastSelectedPosition = -1;

    /**
     * Main-looper handler, so notifyDataSetChanged runs on the UI thread even when reloadImages is
     * called from another thread.
     */
    private Handler handler;

    private boolean selectionMode;

    @Override
    public int getItemCount() {
        // One extra item for the header: three images give a count of 4, and an empty list still
        // gives 1.
        return images.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the hash of the image's native id; every row whose id is null gets
        // -1.
        String id = ImageEntity.getIdForNative(getEntityAt(position));
        if (id == null)
            return -1;
        return id.hashCode();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager){
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header fills the whole row; for example, with 4 spans position 0 takes 4
                    // and each image takes 1. This only applies when a GridLayoutManager is
                    // already set when the adapter is attached.
                    return getItemViewType(position) == 0? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    private void updateBadge(ImageViewHolder holder, int realPosition) {
        // Uses the holder's current adapter position. It returns early when that position is out
        // of range or maps to no image, as the header does.
        if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= getItemCount())
            return;
        final ImageEntity image = getEntityAt(holder.getAdapterPosition());
        if (image == null)
            return;
        // The overlay shows only outside selection mode, and only when the folder source reports
        // the image as selected.
        if (host.getSelectionManager() != null && host.getSelectionManager().getFolderSource().indexOfSelected(image) >= 0 && !selectionMode) {
            if (!isSelectionHidden()) {
                List<ImageEntity> selectedImages = host.getSelectionManager().getFolderSource().getSelectedImages();
                // Counts selected entries that share this image's native id, skipping entries
                // without an id; for example, two matching entries show 2.
                int count = 0;
                for (ImageEntity entity : selectedImages) {
                    if (ImageEntity.getIdForNative(entity) == null || !(ImageEntity.getIdForNative(entity).equals(ImageEntity.getIdForNative(image))))
                        continue;
                    count++;
                }
                holder.countLabel.setText(count + "");
            }
            holder.selectionOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.selectionOverlay.setVisibility(View.GONE);

        }
    }

    private boolean isSelectionHidden() {
        // Starts as hidden, so if any call in the chain throws, for example because
        // getSelectionManager returns null, the selection is treated as hidden.
        boolean hidden = true;
        try {
            hidden = !(host.getSelectionManager().getFolderSource().isSelectionEnabled());
        } catch (Exception e){
            e.printStackTrace();
        }
        return hidden;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The view fields stay null for header holders, which wrap a bare View.
         */
        public ImageView thumbnail;

        public View selectionOverlay;

        public View clickArea;

        public TextView countLabel;

        /**
         * Counts every holder built, header holders included, under a lock on the class.
         */
        private static int instanceCount = 0;

        public ImageViewHolder(View itemView) {
            super(itemView);

            synchronized (ImageViewHolder.class){
                instanceCount++;
            }
        }
    }

    public ImageGridAdapter(Activity activity, SelectionHost host, SelectionManager.SelectionListener listener) {
        // Stable ids let the RecyclerView match rows by getItemId across notifyDataSetChanged.
        setHasStableIds(true);
        this.listener = listener;
        this.host = host;
        // Created before reloadImages, which posts to this handler.
        handler = new Handler(Looper.getMainLooper());
        reloadImages();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the header; every other position is an image row of type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType ==0){
            return new ImageViewHolder(new View(parent.getContext()));
        }

        View inflate = ResUtil.inflateLayoutDeprecated(R.layout.cs, parent, false);
        final ImageViewHolder holder = new ImageViewHolder(inflate);
        holder.thumbnail = (ImageView) inflate.findViewById(R.id.gt);
        holder.selectionOverlay = inflate.findViewById(R.id.gu);
        holder.clickArea = inflate.findViewById(R.id.gv);
        holder.countLabel = (TextView) inflate.findViewById(R.id.gw);
        // Decided once per holder when it is created, so a recycled holder keeps the click-area
        // state it was built with.
        if (isSelectionHidden()){
            holder.clickArea.setVisibility(View.GONE);
            holder.countLabel.setVisibility(View.GONE);
        }else {
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = holder.getAdapterPosition();
                    if (host.getSelectionManager() == null)
                        return;
                    if (position < 0 || position >= getItemCount())
                        return;
                    final ImageEntity image = getEntityAt(position);
                    // A click-area tap goes through findIndex, reports the current selected count,
                    // redraws this row's badge and forgets the last tapped row.
                    SelectionManager selectionManager = host.getSelectionManager().getFolderSource();
                    selectionManager.findIndex(image);
                    listener.onCountChanged(selectionManager.getSelectedImages().size());
                    updateBadge(holder, position);
                    lastSelectedPosition = -1;
                }
            });
        }
        holder.itemView.setOnClickListener(new LoggingDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                final int position = holder.getAdapterPosition();
                if (position < 0 || position >= getItemCount())
                    return;

                final ImageEntity image = getEntityAt(position);

                if (!image.getFile().exists()){
                    return;
                }

                if (host.getSelectionManager() == null)
                    return;

                SelectionManager selectionManager = host.getSelectionManager().getFolderSource();
                // In selection mode a tap always selects, and no other rows are redrawn.
                if (selectionMode)
                    selectionManager.select(v, image, listener);
                else if (isSelectionHidden()) {
                    // With the selection UI hidden, a tap on an unselected image selects it. A tap
                    // on an already selected image passes its index to setMaxCount and reports the
                    // count again.
                    int idx = selectionManager.indexOfSelected(image);
                    if (idx < 0) {
                        selectionManager.select(v, image, listener);
                        // A different row was tapped before, so the whole grid is redrawn to clear
                        // that row's badge; for example, tapping 3 then 5 redraws, but tapping 5
                        // twice does not.
                        if (lastSelectedPosition >= 0 && lastSelectedPosition != position) {
                            notifyDataSetChanged();
                        }
                    } else {
                        selectionManager.setMaxCount(idx);
                        listener.onCountChanged(selectionManager.getSelectedImages().size());
                    }
                } else {
                    selectionManager.select(v, image, listener);
                    if (lastSelectedPosition >= 0 && lastSelectedPosition != position){
                        notifyDataSetChanged();
                    }
                }
                // This row's badge is redrawn at once, and its position is kept for the next tap.
                updateBadge(holder, position);
                lastSelectedPosition = position;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if (holder.getItemViewType() == 0)
            return;
        final ImageEntity entity = getEntityAt(holder.getAdapterPosition());
        if (entity == null)
            return;
        // The size comes from the entity; a zero width or height falls back to 100 by 100.
        int[] sizes = ImageSizeUtils.getThumbnailSize(entity, null);

        if (sizes[0] == 0 || sizes[1] == 0) {
            sizes[0] = 100;
            sizes[1] = 100;
        }

        // RGB_565 uses 2 bytes per pixel and has no alpha. onlyScaleDown leaves smaller images at
        // their own size. centerCrop fills the box by cropping and needs the resize call above.
        RequestCreator request = PicassoProvider.getPicasso(holder.thumbnail.getContext()).load(entity.getFile());
        request.config(Bitmap.Config.RGB_565);
        request.resize(sizes[0], sizes[1]);
        request.onlyScaleDown();
        request.centerCrop();
        request.into(holder.thumbnail);
        // Redrawn on every bind so a recycled row shows this image's selection state.
        updateBadge(holder, position);
    }

    /**
     * Synchronized so that concurrent reloads do not interleave their clear and addAll. If
     * obtaining the list throws, the old images stay in place.
     */
    public synchronized void reloadImages() {
        try {
            List<ImageEntity> newImages = host.getSelectionManager().getBucketManager().getImages();
            this.images.clear();
            this.images.addAll(newImages);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            // getItemCount changes at once, but the RecyclerView learns of it only when the main
            // looper runs this posted refresh.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Position 0 is a full-width header placeholder, images start at position 1.
    public ImageEntity getEntityAt(int position) {
        // For example, position 1 returns images.get(0), while position 0 and any position at or
        // past getItemCount return null.
        if (position < 1 || position >= getItemCount())
            return null;
        return images.get(position - 1);
    }

    public void setSelectionMode(boolean selectionMode) {
        // Only stores the flag; rows already bound keep their badges until they are bound or
        // tapped again.
        this.selectionMode = selectionMode;
    }
}
