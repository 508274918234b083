/*
 * Callback that receives the adapter's type, the chosen entity and its downloaded local file.
 */
package com.lorrelio.manly_pro.store;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;

interface MaterialSelectListener {
    void onMaterialSelected(String materialType, MaterialsInfoEntity item, File path);
}
