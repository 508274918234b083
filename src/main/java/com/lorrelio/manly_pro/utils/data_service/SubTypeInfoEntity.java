package com.lorrelio.manly_pro.utils.data_service;

import com.lorrelio.manly_pro.common.DescItem;

/**
 * A subtype of a material type: name is its title, desc its key (the materials' subtype), type the
 * material type it belongs to.
 */
public class SubTypeInfoEntity {
    public int uniqueID;
    public String name;
    public String desc;
    public String type;

    public SubTypeInfoEntity() {
    }

    /** Copies a stored subtype; null gives an empty one. */
    public SubTypeInfoEntity(DescItem item) {
        if (item != null) {
            uniqueID = item.getUniqueID();
            name = item.getTitle();
            type = item.getSubtitle();
            desc = item.getDesc();
        }
    }

    public String getDesc() {
        return desc;
    }
}
