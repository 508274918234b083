/*
 * Lists image folders in a RecyclerView from the BucketManager reached through
 * manager.getSelectionManager().getBucketManager(), building each row through a supplied
 * FolderViewBinder and loading the folder's first image as a Picasso thumbnail. A row tap calls
 * selectFolder, which compares bucket ids with the current folder: a different folder becomes
 * current and goes to onFolderSelected, while tapping the current one leaves it in place and
 * produces onSelectionCleared. Either way reloadFolders copies the bucket list again and posts
 * notifyDataSetChanged to the main looper, so rebinding marks the title of the row whose id
 * matches the current folder.
 */
package com.lorrelio.manly_pro.gallery;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.home.ImageBucket;
import com.lorrelio.manly_pro.home.ImageEntity;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.PicassoProvider;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Told the outcome of a row tap: onFolderSelected receives the folder now current,
     * onSelectionCleared fires when the tapped folder already was current.
     */
    public interface FolderSelectionListener {
        public void onFolderSelected(ImageBucket folder);

        public void onSelectionCleared();
    }


    /**
     * The three view fields are filled in by onCreateViewHolder from the binder, not by this
     * constructor.
     */
    protected static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;
        ImageView thumbnail;

        public FolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Supplies the row layout and its three child views so the adapter needs no layout ids;
     * createItemView runs once per holder, and each find method looks inside the view it returned.
     */
    public interface FolderViewBinder {
        public View createItemView(ViewGroup parent);

        public TextView findCountView(View itemView);

        public ImageView findThumbnailView(View itemView);

        public TextView findTitleView(View itemView);
    }

    /**
     * Snapshot of the bucket list, replaced wholesale by reloadFolders; getItemCount, getFolder
     * and binding all read this copy.
     */
    private final List<ImageBucket> folders = new ArrayList<>();

    private FolderViewBinder viewBinder;

    private FolderSelectionListener selectionListener;

    /**
     * Path to the shared BucketManager that holds the chosen folder; when null, getSelectedFolder
     * returns null and selectFolder returns at once.
     */
    private SelectionHost manager;

    /**
     * Bound to the main looper so that notifyDataSetChanged runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler;

    public FolderAdapter(SelectionHost manager, FolderSelectionListener selectionListener,
                         FolderViewBinder viewBinder) {
        this.selectionListener = selectionListener;
        this.manager = manager;
        this.viewBinder = viewBinder;
        // The handler must exist before reloadFolders below, which posts through it.
        handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The copy into folders happens synchronously here, so getItemCount is right when the
        // constructor returns; two redraws are queued, the one above and the one reloadFolders
        // posts.
        reloadFolders();
    }


    /**
     * Returns the BucketManager's current folder, which falls back to the all-images bucket while
     * none is chosen, so null comes back only when manager is null or the lookup throws.
     */
    public ImageBucket getSelectedFolder() {
        if (manager == null) {
            return null;
        }
        try {
            BucketManager source = manager.getSelectionManager().getBucketManager();
            return source.getCurrentFolder();
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Synchronized on the adapter so two reloads cannot interleave their clear and addAll; the
     * copy runs on the calling thread while the redraw is deferred to the main thread.
     */
    public synchronized void reloadFolders() {
        folders.clear();
        folders.addAll(manager.getSelectionManager().getBucketManager().getBuckets());
        try {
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

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * The choice rests only on bucket ids: with folder 7 current, tapping 7 keeps 7 current and
     * calls onSelectionCleared, while tapping 9 makes 9 current and passes it to onFolderSelected.
     * folder and its id must be non-null, since equals is called on the id.
     */
    public void selectFolder(int position, ImageBucket folder, FolderSelectionListener listener) {
        if (manager == null) {
            return;
        }

        ImageBucket currentFolder = getSelectedFolder();
        Integer currentId = currentFolder == null ? null : currentFolder.getBucketId();
        Integer folderId = folder.getBucketId();

        // currentId is null when no current folder could be read; equals then gives false and the
        // tapped folder is chosen.
        if (folderId.equals(currentId)) {
            reloadFolders();
            if (listener != null)
                listener.onSelectionCleared();
        } else {

            BucketManager source = manager.getSelectionManager().getBucketManager();
            source.setCurrentFolder(folder);

            // The reload runs after setCurrentFolder so rebinding already sees the new choice when
            // rows are redrawn.
            reloadFolders();

            if (listener != null)
                listener.onFolderSelected(manager.getSelectionManager().getBucketManager().getCurrentFolder());
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final FolderViewHolder holder = new FolderViewHolder(viewBinder.createItemView(parent));
        holder.title = viewBinder.findTitleView(holder.itemView);
        holder.count = viewBinder.findCountView(holder.itemView);
        holder.thumbnail = viewBinder.findThumbnailView(holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A holder that is being removed or not yet laid out reports NO_POSITION (-1), and
                // after a reload a stale position may lie past the end, so such taps are ignored.
                if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= getItemCount())
                    return;

                int position = holder.getAdapterPosition();
                selectFolder(position, getFolder(position), selectionListener);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        ImageBucket folder = getFolder(position);

        holder.title.setText(folder.getBucketName());
        // Locale.US keeps the count in ASCII digits whatever the device locale is.
        holder.count.setText(String.format(Locale.US, "%d", folder.getImageCount()));
        try {
            // A recycled row's earlier load is cancelled and its picture cleared, so that a folder
            // with no images, which throws below, shows the row's plain thumbnail; the title is
            // still marked below.
            PicassoProvider.getPicasso(ResUtil.getAppContext()).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            ImageEntity image0 = folder.getImages().get(0);
            RequestCreator picasso = PicassoProvider.
                    getPicasso(ResUtil.getAppContext()).
                    load(image0.getFile());

            // With either stored dimension 0 no resize is set. Otherwise the shorter side is
            // matched to the view, with 0 on the other side keeping the aspect ratio: a 1000x2000
            // portrait image in a 200px-wide view becomes 200x400, and a landscape or square image
            // is sized to the view's height.
            if (image0.getHeight() !=0 && image0.getWidth()!=0) {
                if (image0.getHeight() > image0.getWidth()) {
                    int w = holder.thumbnail.getWidth();
                    // The view may not be measured yet on its first bind and report 0, so 80dp is
                    // used instead.
                    picasso.resize(w <= 0 ? DensityUtil.dpToPx(80.0F) : w, 0);
                } else {
                    int h = holder.thumbnail.getHeight();
                    picasso.resize(0, h <= 0 ? DensityUtil.dpToPx(80.0F) : h);
                }
            }
            // A source smaller than the target keeps its own size instead of being enlarged.
            picasso.onlyScaleDown();
            picasso.into(holder.thumbnail);
        }catch(Exception e) {
            e.printStackTrace();
        }
        ImageBucket currentBucket = getSelectedFolder();

        Integer currentId = currentBucket == null? null: currentBucket.getBucketId();
        Integer folderId = folder.getBucketId();
        // Set both ways because a recycled holder keeps the selected state of the folder it showed
        // before.
        if (folderId.equals(currentId)) {
            holder.title.setSelected(true);
        } else {
            holder.title.setSelected(false);
        }
    }


    /**
     * Returns null outside 0..size-1 rather than throwing; onBindViewHolder relies on RecyclerView
     * passing in-range positions.
     */
    public ImageBucket getFolder(int index) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        } else {
            return folders.get(index);
        }
    }


}
