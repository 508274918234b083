/*
 * One page of getMaterials results: the materials plus lastPage.
 */
package com.lorrelio.manly_pro.utils.data_service;

import java.util.List;

/**
 * 素材列表实体
 */
public class MaterialsListInfoEntity {

    public int lastPage;

    public List<MaterialsInfoEntity> list;//素材信息列表
}
