/*
 * Treats the last image passed to select as the only selected image. select stores the image,
 * reports a size of 1 and tells the host with manual set to true. isSelectionEnabled always
 * returns false. findIndex always returns -1, and setMaxCount does nothing.
 */
package com.lorrelio.manly_pro.gallery;

import android.support.annotation.NonNull;
import android.view.View;

import com.lorrelio.manly_pro.home.ImageEntity;

import java.util.ArrayList;
import java.util.List;

class SelectionManagerImpl implements SelectionManager {
    private ImageEntity lastImage;

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    private SelectionHost host;

    public SelectionManagerImpl(SelectionHost host){
        this.host = host;
    }

    @Override
    public boolean select(View trigger, ImageEntity image, SelectionListener listener) {
        lastImage = image;
        if (listener != null)
            listener.onSizeChanged(1);
        if (host != null)
            host.onSelectionChanged(true, trigger, image);
        return true;
    }

    @Override
    public int indexOfSelected(ImageEntity image) {
        // Returns 0 when the image has the same native id as the last selected image, and -1
        // otherwise.
        boolean same = ImageEntity.getIdForNative(image).equals(ImageEntity.getIdForNative(lastImage));
        return same ? 0 : -1;
    }

    @Override
    public List<ImageEntity> getSelectedImages() {
        // Always returns one element, which is null until select has been called.
        List<ImageEntity> result = new ArrayList<>();
        result.add(lastImage);
        return result;
    }

    @Override
    public int findIndex(@NonNull ImageEntity image) {
        return -1;
    }

    @Override
    public void setMaxCount(int count) {

    }
}
