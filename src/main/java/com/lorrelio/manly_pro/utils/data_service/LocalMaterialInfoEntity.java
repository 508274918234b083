/*
 * Describes a material loaded from local files: a display name, a color string and three file
 * paths. It can be parceled, compared by value over all five strings, and turned into an asset URL
 * for Picasso through getPicassoPath.
 */
package com.lorrelio.manly_pro.utils.data_service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地素材实体，用来描述采用本地加载的数据
 */
public class LocalMaterialInfoEntity implements Parcelable {
    
    public String disPlayName;
    /**
     * This default only holds after the no-argument constructor; the Parcel constructor overwrites
     * it with whatever was written, which may be null.
     */
    public String disPlayColor = "#ff0000";
    
    public String originFile;
    public String originFileThumb;
    public String originFileThumbSmall;
    
    public static final Creator<LocalMaterialInfoEntity> CREATOR = new Creator<LocalMaterialInfoEntity>() {
        @Override
        public LocalMaterialInfoEntity createFromParcel(Parcel in) {
            return new LocalMaterialInfoEntity(in);
        }
        
        @Override
        public LocalMaterialInfoEntity[] newArray(int size) {
            return new LocalMaterialInfoEntity[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means an instance never equals an instance of a subclass,
        // even when every field matches.
        if (o == null || LocalMaterialInfoEntity.class != o.getClass()) return false;
        
        LocalMaterialInfoEntity that = (LocalMaterialInfoEntity) o;
        
        // Each field is compared null-safely: two nulls match, but a null and a non-null string do
        // not.
        if (disPlayName != null ? !disPlayName.equals(that.disPlayName) : that.disPlayName != null)
            return false;
        if (disPlayColor != null ? !disPlayColor.equals(that.disPlayColor) : that.disPlayColor != null)
            return false;
        if (originFile != null ? !originFile.equals(that.originFile) : that.originFile != null)
            return false;
        if (originFileThumb != null ? !originFileThumb.equals(that.originFileThumb) : that.originFileThumb != null)
            return false;
        return originFileThumbSmall != null ? originFileThumbSmall.equals(that.originFileThumbSmall) : that.originFileThumbSmall == null;
    }
    
    @Override
    public int hashCode() {
        // Combines the same five fields as equals, using the multiplier 31 and 0 for null, so
        // objects that are equal share a hash.
        int result = disPlayName != null ? disPlayName.hashCode() : 0;
        result = 31 * result + (disPlayColor != null ? disPlayColor.hashCode() : 0);
        result = 31 * result + (originFile != null ? originFile.hashCode() : 0);
        result = 31 * result + (originFileThumb != null ? originFileThumb.hashCode() : 0);
        result = 31 * result + (originFileThumbSmall != null ? originFileThumbSmall.hashCode() : 0);
        return result;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor, because Parcel values carry
        // no names.
        dest.writeString(this.disPlayName);
        dest.writeString(this.disPlayColor);
        dest.writeString(this.originFile);
        dest.writeString(this.originFileThumb);
        dest.writeString(this.originFileThumbSmall);
    }
    
    protected LocalMaterialInfoEntity(Parcel in) {
        this.disPlayName = in.readString();
        this.disPlayColor = in.readString();
        this.originFile = in.readString();
        this.originFileThumb = in.readString();
        this.originFileThumbSmall = in.readString();
    }
    
    /**
     * Leaves the name and all paths null and disPlayColor at "#ff0000".
     */
    public LocalMaterialInfoEntity() { }
    
    /**
     * 获取可用于传递给{@link com.squareup.picasso.Picasso#load(String)}的url
     * <pre>
     *     url = "file:///android_asset/" + folder + subFile
     * </pre>
     */
    public static String getPicassoPath(String folder, String subFile) {
        return "file:///android_asset/" + folder + subFile;
    }
    
    @Override
    public String toString() {
        return "LocalMaterialInfoEntity{" +
                "disPlayName='" + disPlayName + '\'' +
                ", disPlayColor='" + disPlayColor + '\'' +
                ", originFile='" + originFile + '\'' +
                ", originFileThumb='" + originFileThumb + '\'' +
                ", originFileThumbSmall='" + originFileThumbSmall + '\'' +
                '}';
    }
}
