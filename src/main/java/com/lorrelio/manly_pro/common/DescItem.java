/*
 * Persists a title, a type string and a description as a Realm object keyed by a unique integer
 * ID. The subtitle accessors, including setSubtitleText and getSubtitleText, read and write the
 * type field. The *Text methods only forward to the plain title and subtitle accessors.
 */
package com.lorrelio.manly_pro.common;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DescItem extends RealmObject {
    @PrimaryKey
    private int uniqueID;
    private String title;
    /**
     * The subtitle is the subtype's material type; queries select a type's subtypes by "type".
     */
    private String type;
    private String desc;


    /**
     * uniqueID and desc are reached through realmGet$ and realmSet$ methods, while title and type
     * are accessed directly.
     */
    public int getUniqueID() {
        return realmGet$uniqueID();
    }



    public String getDesc() {
        return realmGet$desc();
    }



    /**
     * setTitleText and getTitleText only forward to setTitle and getTitle.
     */
    public void setTitleText(String title) {
        setTitle(title);
    }



    public void setSubtitleText(String subtitle) {
        setSubtitle(subtitle);
    }

    public void setDesc(String desc) {
        realmSet$desc(desc);
    }

    public void setUniqueID(int uniqueID) {
        realmSet$uniqueID(uniqueID);
    }

    public String getTitleText() {
        return getTitle();
    }
    public String getSubtitleText() {
        return getSubtitle();
    }



    public String getSubtitle() {
        return type;
    }

    public void setSubtitle(String subtitle) {
        this.type = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String realmGet$desc() {
        return desc;
    }

    public int realmGet$uniqueID() {
        return uniqueID;
    }

    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    public void realmSet$uniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getTitle() {
        return title;
    }
}
