/*
 * Base holder for a material grid cell. Its constructor inflates the cell layout and looks up the
 * thumbnail, badge, lock, progress, name, checked, header and footer views. bindEntity sets the
 * progress, badge and name visibility that all rows share. Position 0 is treated as the none row,
 * with all three hidden, and every other row expects a non-null entity. Subclasses call this
 * bindEntity first and then set thumbnails, selection and clicks.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.materials;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.widget.RoundProgressBar;

import java.io.File;

public abstract class MaterialViewHolder<T extends MaterialsInfoEntity> extends RecyclerView.ViewHolder {

    /**
     * Not set here; MaterialsAdapter's holder stores the bound entity's uniqueID in it.
     */
    public int position;

    public ImageView thumbView;
    public ImageView badgeView;
    public ImageView lockView;
    public  RoundProgressBar progressBar;
    public  TextView nameText;
    public View checkedView;
    public View headerView;
    public View footerView;

    public MaterialViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.cl, parent, false));
        thumbView = (ImageView) itemView.findViewById(R.id.i3);
        badgeView = (ImageView) itemView.findViewById(R.id.hz);
        lockView = (ImageView) itemView.findViewById(R.id.na);
        ProgressBar bar = (ProgressBar) itemView.findViewById(R.id.i6);
        progressBar = (RoundProgressBar) itemView.findViewById(R.id.i0);
        nameText = (TextView) itemView.findViewById(R.id.i8);
        checkedView = itemView.findViewById(R.id.g8);
        headerView = itemView.findViewById(R.id.kq);
        footerView = itemView.findViewById(R.id.e6);
    }

    public void bindEntity(final T entity, final int adapterPosition) {
        if (adapterPosition != 0) {
            File file = MaterialsInfoEntity.getFile(itemView.getContext(), entity);
            // The badge shows while the material file is not yet on disk and is hidden once the
            // file exists; the progress bar is hidden either way.
            if (!file.exists()) {
                progressBar.setVisibility(View.INVISIBLE);
                badgeView.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.INVISIBLE);
                badgeView.setVisibility(View.INVISIBLE);
            }
            String disPlayName = entity.disPlayName;
            // A name is shown only when it has both non-empty text and a color string; otherwise
            // the label is hidden.
            if (disPlayName == null || "".equals(disPlayName) || entity.disPlayColor == null) {
                nameText.setVisibility(View.INVISIBLE);
            } else {
                nameText.setText(entity.disPlayName);
                int disPlayColor;
                try {
                    // Color.parseColor throws IllegalArgumentException for strings it cannot read,
                    // such as "#12", so such colors fall back to black.
                    disPlayColor = Color.parseColor(entity.disPlayColor);
                } catch (Exception e) {
                    disPlayColor = Color.parseColor("#000000");
                }
                nameText.setBackgroundColor(disPlayColor);
                nameText.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            badgeView.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.INVISIBLE);
        }
    }
}
