/*
 * The contract a gallery grid uses to query and change which images are selected, and the listener
 * through which selection counts and sizes are reported.
 */
package com.lorrelio.manly_pro.gallery;

import android.support.annotation.NonNull;
import android.view.View;

import com.lorrelio.manly_pro.home.ImageEntity;

import java.util.List;

public interface SelectionManager {
    /**
     * Callbacks for a new selected count and a new size.
     */
    interface SelectionListener {
        void onCountChanged(int count);

        void onSizeChanged(int newSize);
    }

    boolean isSelectionEnabled();

    int findIndex(ImageEntity entity);

    List<ImageEntity> getSelectedImages();

    boolean select(View trigger, ImageEntity image, SelectionManager.SelectionListener listener);

    int indexOfSelected(@NonNull ImageEntity image);

    void setMaxCount(int count);
}
