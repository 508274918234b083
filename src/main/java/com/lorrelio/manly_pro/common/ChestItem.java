/*
 * Persists one item as a Realm object under the schema class name "Chest", keyed by a unique
 * integer ID. Every stored value has a plain getter and setter. The read*, write* and alias
 * setters only forward to those, so any spelling reads or writes the same field. The integer state
 * is also exposed as a boolean, where 1 means active. The extraConfig column is the one
 * ChestMigration adds when a database moves from version 0 to 1.
 */
package com.lorrelio.manly_pro.common;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * This name, not the Java class name, is the schema name that ChestMigration looks up with
 * schema.get("Chest"), so renaming one without the other breaks that lookup.
 */
@RealmClass(name = "Chest")
public class ChestItem extends RealmObject {

    /**
     * uniqueID is the primary key, so its value must differ between stored items; the public
     * accessors reach it only through realmGet$uniqueID and realmSet$uniqueID.
     */
    @PrimaryKey
    private int uniqueID;
    private String url;
    /**
     * isStateActive treats only the value 1 as active; setStateActive writes 1 or 0, but setState
     * accepts any integer.
     */
    private int state;
    private int index;
    private int position;
    private int rank;
    private int level;
    private String extra;
    private int size;
    private String icon;
    private String cover;//封面

    /**
     * Unlike the other fields this one is public, so code can change it without going through
     * setFlag or writeFlag.
     */
    public int flag;
    private String remark;//备注
    private String description;
    private String label;
    private String name;//名字
    private int sortOrder;//排序
    private String tag;
    private int isVip;
    private String thumbnailUrl;
    private String thumbnailSmallUrl;
    private String originalUrl;
    private String type;
    private String dataType;
    private String subType;
    private int width;
    private int height;
    private String disPlayName;
    private String disPlayColor;
    private int isEncrypt;
    private int isLimitedFree;
    private int isNew;
    private boolean isFavourite;
    private int supportOverlay;
    /**
     * Starts non-null because the migration adds extraConfig as a required column, which cannot
     * hold null, so callers should not store null here.
     */
    private String extraConfig = "";

    /**
     * True only for state 1; values such as 0, 2 or -1 all read as inactive.
     */
    public boolean isStateActive() {
        return getState() == 1;
    }

    /**
     * Each read* method returns exactly what the matching get* method returns, with no conversion
     * or default.
     */
    public int readIndex() {
        return getIndex();
    }

    public int readPosition() {
        return getPosition();
    }

    public int readLevel() {
        return getLevel();
    }

    public String readTag() {
        return getTag();
    }

    public String readDescription() {
        return getDescription();
    }

    public int readFlag() {
        return getFlag();
    }

    public String readRemark() {
        return getRemark();
    }

    public String readName() {
        return getName();
    }

    public String readCover() {
        return getCover();
    }

    public int readSortOrder() {
        return getSortOrder();
    }


    /**
     * Maps true to 1 and false to 0, the inverse of isStateActive for those two values.
     */
    public void setStateActive(boolean stateActive) {
        int state = stateActive ? 1 : 0;
        setState(state);
    }


    public int getUniqueID() {
        return realmGet$uniqueID();
    }

    /**
     * Each write* method only calls the matching set* method, so both spellings change the same
     * field.
     */
    public void writeRank(int rank) {
        setRank(rank);
    }

    public void writeSize(int size) {
        setSize(size);
    }

    public void writeIcon(String icon) {
        setIcon(icon);
    }

    public void writeLabel(String label) {
        setLabel(label);
    }

    public void writeLevel(int level) {
        setLevel(level);
    }

    public void writeExtra(String extra) {
        setExtra(extra);
    }

    public void writeTag(String tag) {
        setTag(tag);
    }

    public void writeDescription(String description) {
        setDescription(description);
    }

    public void writeRemark(String remark) {
        setRemark(remark);
    }

    public void writeName(String name) {
        setName(name);
    }

    public void writeCover(String cover) {
        setCover(cover);
    }

    public void setUniqueID(int uniqueID) {
        realmSet$uniqueID(uniqueID);
    }

    public String readIcon() {
        return getIcon();
    }

    public String readLabel() {
        return getLabel();
    }

    public String readUrl() {
        return getUrl();
    }

    public String readExtra() {
        return getExtra();
    }

    public int readRank() {
        return getRank();
    }

    public int readSize() {
        return getSize();
    }

    public void writeIndex(int index) {
        setIndex(index);
    }

    public void writePosition(int position) {
        setPosition(position);
    }

    public void writeUrl(String url) {
        setUrl(url);
    }

    public void writeFlag(int flag) {
        setFlag(flag);
    }

    public void writeSortOrder(int sortOrder) {
        setSortOrder(sortOrder);
    }

    public String getCover() {
        return cover;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getFlag() {
        return flag;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getIcon() {
        return icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }



    public void setUrl(String url) {
        this.url = url;
    }

    public int getRank() {
        return rank;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getPosition() {
        return position;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }



    public String getTag() {
        return tag;
    }



    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getState() {
        return state;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * These two are the only accessors that touch uniqueID directly; getUniqueID and setUniqueID
     * route through them.
     */
    public int realmGet$uniqueID() {
        return uniqueID;
    }

    public void realmSet$uniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getSize() {
        return size;
    }

    /**
     * isVip is an int, not a boolean; setVip below forwards to setIsVip.
     */
    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setVip(int isVip) {
        setIsVip(isVip);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailSmallUrl() {
        return thumbnailSmallUrl;
    }

    public void setThumbnailSmallUrl(String thumbnailSmallUrl) {
        this.thumbnailSmallUrl = thumbnailSmallUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDisPlayName() {
        return disPlayName;
    }

    public void setDisPlayName(String disPlayName) {
        this.disPlayName = disPlayName;
    }

    /**
     * setDisplayName and setDisplayColor, spelled with a lowercase p, forward to the disPlay*
     * setters, so both spellings update the same field.
     */
    public void setDisplayName(String disPlayName) {
        setDisPlayName(disPlayName);
    }

    public String getDisPlayColor() {
        return disPlayColor;
    }

    public void setDisPlayColor(String disPlayColor) {
        this.disPlayColor = disPlayColor;
    }

    public void setDisplayColor(String disPlayColor) {
        setDisPlayColor(disPlayColor);
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    /**
     * setEncrypt, setLimitedFree and setNew forward to setIsEncrypt, setIsLimitedFree and
     * setIsNew; these values are stored as ints.
     */
    public void setEncrypt(int isEncrypt) {
        setIsEncrypt(isEncrypt);
    }

    public int getIsLimitedFree() {
        return isLimitedFree;
    }

    public void setIsLimitedFree(int isLimitedFree) {
        this.isLimitedFree = isLimitedFree;
    }

    public void setLimitedFree(int isLimitedFree) {
        setIsLimitedFree(isLimitedFree);
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setNew(int isNew) {
        setIsNew(isNew);
    }

    /**
     * Unlike the int values above, isFavourite is a boolean, read through getIsFavourite rather
     * than an is-prefixed getter.
     */
    public boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public int getSupportOverlay() {
        return supportOverlay;
    }

    public void setSupportOverlay(int supportOverlay) {
        this.supportOverlay = supportOverlay;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }

    /**
     * Returns the same value as getCover and readCover; no separate stored copy exists.
     */
    public String getStoredCover() {
        return getCover();
    }
}
