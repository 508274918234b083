/*
 * Shows the images of the BucketManager's current folder as a RecyclerView grid of Picasso
 * thumbnails, each with a check overlay shown while the image is in the SelectionManager's
 * selected list and selectionMode is off. A row tap is routed by selectionMode and
 * isSelectionAllowed either to select or, for an already selected image, to setMaxCount, and the
 * listener then hears the new count. When isSelectionAllowed is false each row also gets a tap
 * target that calls findIndex and a counter of how often the image occurs in the selection.
 * reloadImages refills the list from the current folder and posts the redraw to the main thread.
 */
package com.lorrelio.manly_pro.gallery;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.home.ImageEntity;
import com.lorrelio.manly_pro.home.ImageSizeUtils;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.PicassoProvider;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙，展示
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Reached for both the bucket manager, which gives the image list, and the folder source,
     * which holds the selection; tap handlers and updateBadge check getSelectionManager for null
     * first.
     */
    private SelectionHost controller;
    /**
     * Adapter position of the last row tap, or -1 before any tap and after an overlay tap; a
     * select on another row while it is set redraws every row so the earlier row's overlay is
     * refreshed.
     */
    private int lastSelectedPosition = -1;
    private SelectionManager.SelectionListener selectionListener;
    /**
     * While true, row taps always call select and every check overlay stays hidden; setting it
     * redraws nothing by itself.
     */
    private boolean selectionMode;// 选择模式，是选择还是取消选择

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it counts holders built by every adapter in the process; incremented under
         * the class lock for that reason.
         */
        private static int viewHolderCount;

        public ImageView thumbnail;
        public View checkOverlay;
        public View selectOverlay;
        public TextView countText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            synchronized (ImageViewHolder.class) {
                viewHolderCount++;
            }
        }
    }

    private final List<ImageEntity> images = new ArrayList<>();
    private Handler handler;

    public ImageAdapter(SelectionHost controller, SelectionManager.SelectionListener selectionListener) {
        // Stable ids let RecyclerView match holders to images across notifyDataSetChanged; they
        // come from getItemId.
        setHasStableIds(true);
        this.selectionListener = selectionListener;
        this.controller = controller;
        handler = new Handler(Looper.getMainLooper());
        // The list is filled synchronously, so getItemCount is right once the constructor returns.
        reloadImages();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        String id = ImageEntity.getIdForNative(getImage(position));
        // The item id is the hash of the native id string, so two entries with equal native ids
        // get equal ids; an image without one gets -1.
        return id == null ? -1 : id.hashCode();
    }

    private void updateBadge(ImageViewHolder holder, int pos) {
        // Reads the holder's current adapter position and skips a holder that has none or points
        // past the list.
        if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= getItemCount())
            return;
        ImageEntity image = getImage(holder.getAdapterPosition());
        if (image == null) {
            return;
        }

        int index = -1;
        // index stays -1 without a selection manager, which hides the overlay.
        if (controller.getSelectionManager() != null)
            index = controller.getSelectionManager().getFolderSource().indexOfSelected(image);

        if (index >= 0 && !selectionMode) {

            if (!isSelectionAllowed()) {
                // 统计该图片被选中的次数
                int count = 0;
                // Matches by native id and skips entries without one; with a selection of [A, B,
                // A], image A shows 2.
                for (ImageEntity i : controller.getSelectionManager().getFolderSource().getSelectedImages()) {
                    if (ImageEntity.getIdForNative(i) != null && ImageEntity.getIdForNative(i).equals(ImageEntity.getIdForNative(image))) {
                        count++;
                    }
                }
                holder.countText.setText("" + count);
            }
            holder.checkOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.checkOverlay.setVisibility(View.GONE);
        }
    }

    private boolean isSelectionAllowed() {
        try {
            // Any failure reaching the folder source counts as allowed, which hides the overlay
            // tap target and the counter on new holders.
            return !controller.getSelectionManager().getFolderSource().isSelectionEnabled();
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ResUtil.
                inflateLayoutDeprecated(R.layout.cs, parent, false);
        final ImageViewHolder holder = new ImageViewHolder(v);
        holder.thumbnail = (ImageView) v.findViewById(R.id.gt);
        holder.checkOverlay = v.findViewById(R.id.gu);
        holder.selectOverlay = v.findViewById(R.id.gv);
        holder.countText = (TextView) v.findViewById(R.id.gw);
        // Decided once, when the holder is created, so a later change of isSelectionEnabled
        // affects only holders built afterwards.
        if (isSelectionAllowed()) {
            holder.selectOverlay.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
        } else {
            holder.selectOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();

                    if (controller.getSelectionManager() == null) {
                        return;
                    }

                    if (position < 0 || position >= getItemCount()) {
                        return;
                    }
                    ImageEntity image = getImage(position);
                    SelectionManager selectionManager = controller.getSelectionManager().getFolderSource();
                    selectionManager.findIndex(image);

                    // The count is re-read after findIndex, so the listener sees the selection as
                    // that call left it; only this row's overlay is refreshed.
                    selectionListener.onCountChanged(selectionManager.getSelectedImages().size());
                    updateBadge(holder, position);

                    // Reset so that the next row tap does not set off a full redraw.
                    lastSelectedPosition = -1;
                }
            });
        }
        holder.itemView.setOnClickListener(new LoggingDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {

                int position = holder.getAdapterPosition();
                if (position < 0 || position >= getItemCount()) {
                    return;
                }
                ImageEntity image = getImage(position);

                if (controller.getSelectionManager() == null) {
                    return;
                }
                SelectionManager selectionManager = controller.getSelectionManager().getFolderSource();

                if (selectionMode) {// 点击选择图片
                    selectionManager.select(view, image, selectionListener);
                } else {
                    if (isSelectionAllowed()) {// 单选
                        int index = selectionManager.indexOfSelected(image);
                        if (index < 0) {// 点击切换
                            selectionManager.select(view, image, selectionListener);
                            // Redraws all rows only when the previous tap was on a different row,
                            // so that row's overlay catches up; a repeat tap on the same row needs
                            // only updateBadge below.
                            if (lastSelectedPosition >= 0 && lastSelectedPosition != position) {
                                notifyDataSetChanged();
                            }
                        } else {// 取消前面的所有选择
                            // An already selected image passes its index in the selected list to
                            // setMaxCount, and the count read afterwards is what the listener
                            // receives.
                            selectionManager.setMaxCount(index);
                            selectionListener.onCountChanged(selectionManager.getSelectedImages().size());
                        }
                    } else {// 多选
                        selectionManager.select(view, image, selectionListener);
                        if (lastSelectedPosition >= 0 && lastSelectedPosition != position) {
                            notifyDataSetChanged();
                        }

                    }
                }
                // Runs after every branch, then this row becomes lastSelectedPosition for the next
                // tap's redraw check.
                updateBadge(holder, position);
                lastSelectedPosition = position;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        ImageEntity image = getImage(holder.getAdapterPosition());
        if (image == null) {
            return;
        }
        // A thumbnail size with a 0 side falls back to a 100x100 box.
        final int[] wh = ImageSizeUtils.getThumbnailSize(image, null);
        if (wh[0] == 0 || wh[1] == 0) {
            wh[0] = wh[1] = 100;
        }
        RequestCreator picasso = PicassoProvider.getPicasso(holder.thumbnail.getContext()).
                load(image.getFile());
        // RGB_565 uses 2 bytes per pixel with no alpha, so a 100x100 thumbnail takes 20,000 bytes
        // instead of the 40,000 of ARGB_8888.
        picasso.config(Bitmap.Config.RGB_565);
        picasso.resize(wh[0], wh[1]);
        picasso.onlyScaleDown();
        // centerCrop fills the box by cropping the longer side, and Picasso requires a resize for
        // it, which is always set above; onlyScaleDown leaves a smaller source unenlarged.
        picasso.centerCrop();
        picasso.into(holder.thumbnail);
        updateBadge(holder, position);
    }

    public ImageEntity getImage(int index) {
        // Returns null for NO_POSITION (-1) and for an index at or past the end.
        if (index == -1 || index >= getItemCount())
            return null;
        return images.get(index);
    }

    public synchronized void reloadImages() {
        try {
            List<ImageEntity> newData = controller.getSelectionManager().
                    getBucketManager().getImages();
            // Cleared only after getImages has returned, so a failing lookup leaves the previous
            // images in place.
            images.clear();
            images.addAll(newData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Posted to the main looper so that a caller on any thread gets the redraw on the UI
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes effect on the next tap and the next badge update; callers wanting current rows redrawn
     * must trigger that themselves.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }
}
