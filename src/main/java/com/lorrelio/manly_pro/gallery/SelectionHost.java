/*
 * A host gets selection changes, with the triggering view and entity, and supplies the
 * GalleryController.
 */
package com.lorrelio.manly_pro.gallery;

import android.view.View;

import com.lorrelio.manly_pro.home.ImageEntity;

public interface SelectionHost {
    void onSelectionChanged(boolean manual, View view, ImageEntity entity);

    GalleryController getSelectionManager();
}
