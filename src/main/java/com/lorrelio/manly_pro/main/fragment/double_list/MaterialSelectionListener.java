/*
 * Callbacks the host implements: applying a chosen material with its file, purchase flag and
 * colours, reading or clearing the selection, and readiness.
 */
package com.lorrelio.manly_pro.main.fragment.double_list;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

public interface MaterialSelectionListener {
    void applyMaterial(MaterialsInfoEntity info, File file, boolean needsPurchase, int[] availableColors);
    MaterialsInfoEntity getSelectedMaterial();
    void applyDefault();
    void clearSelection();
    void setMaterialsReady(boolean ready);
}
