/*
 * Callbacks that a host Context implements: the materials fragment calls openStore from its store
 * button, and hands the other method to the grid adapter as the item callback.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

public interface MaterialActionListener {

    void openStore();

    void onMaterialDownloaded(MaterialsInfoEntity entity,
                              File overlayFile, int position,
                              String overlay);
}
