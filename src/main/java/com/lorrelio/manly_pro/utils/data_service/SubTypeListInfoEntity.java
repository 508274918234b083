/*
 * Pairs a page of SubTypeInfoEntity items with a lastPage value.
 */
package com.lorrelio.manly_pro.utils.data_service;

import java.util.List;

/**
 * 子类型列表实体
 */
public class SubTypeListInfoEntity {

    public int lastPage;

    public List<SubTypeInfoEntity> list;//子类型信息列表
}
