/*
 * A type record persisted in Realm and keyed by uniqueID; because uniqueID is the primary key,
 * storing a second object with the same uniqueID replaces or conflicts with the first rather than
 * adding a duplicate.
 */
package com.lorrelio.manly_pro.utils.data_service;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 类型实体
 */
public class TypeInfoEntity extends RealmObject {

    @PrimaryKey
    private int uniqueID;
    private String desc;

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
