/*
 * Holds one material, of a kind named by the TYPE_DATA constants, as returned by the server or
 * copied from a ChestItem. From it the class derives a local file for the original URL, an ARGB
 * display color and a normalized overlay mode. All eighteen instance fields are parceled in a
 * fixed order that writeToParcel and the Parcel constructor share.
 */
package com.lorrelio.manly_pro.utils.data_service;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.FileDownloader;

import java.io.File;

public class MaterialsInfoEntity implements Parcelable {
    
    public static final String TYPE_DATA_BEARD = "beard";//胡子
    public static final String TYPE_DATA_ACCESSORIES = "accessories";//配饰
    public static final String TYPE_DATA_FILTER = "filter";//滤镜
    public static final String TYPE_DATA_CHEST = "chest";//胸肌
    public static final String TYPE_DATA_ABS = "abs";//腹肌
    public static final String TYPE_DATA_HAIR = "hair";//发型
    public static final String TYPE_DATA_TATTOO = "tattoo";//纹身
    public static final String TYPE_DATA_COLORLEN = "ColorLens";//美瞳
    /**
     * This is the same string as TYPE_DATA_COLORLEN, so a type value that matches one always
     * matches the other.
     */
    public static final String TYPE_DATA_EYE_COLOR = "ColorLens";//眼睛
    public static final String TYPE_DATA_OVERLAY = "Overlay";//叠加
    
    /**
     * These are the overlay modes stored in supportOverlay; getStickerType maps any other value to
     * OVERLAY_DIRECT.
     */
    public static final int OVERLAY_DIRECT      = 0;
    public static final int OVERLAY_GRAYBLEND   = 1;
    public static final int OVERLAY_COLORBLEND  = 2;
    public static final int OVERLAY_3           = 3;
    public static final int OVERLAY_4           = 4;
    
    @IntDef({
            OVERLAY_DIRECT,
            OVERLAY_GRAYBLEND,
            OVERLAY_COLORBLEND,
            OVERLAY_3,
            OVERLAY_4,
    })
    public @interface OverlayType {}
    
    public int uniqueID;
    /**
     * isVip, isEncrypt, isLimitedFree, isFavourite and isNew are held as ints rather than
     * booleans; setData stores isFavourite as 1 for true and 0 for false.
     */
    public int isVip;
    public String thumbnailUrl;
    public String thumbnailSmallUrl;
    public String originalUrl;
    public String type;
    public String dataType;
    public String subType;
    public int width;
    public int height;
    public String disPlayName;
    /**
     * The default "#ff0000" parses in getColor to 0xFFFF0000, the same red it returns for values
     * that do not start with "#".
     */
    public String disPlayColor = "#ff0000";
    
    public int isEncrypt;
    
    public int isLimitedFree;
    
    public int isFavourite;
    /**
     * 扩展参数，用于其他功能的数据传递
     */
    public String extraConfig;
    // 是否新
    public int isNew;
    //图层模式
    public int supportOverlay;

    public static final Creator<MaterialsInfoEntity> CREATOR = new Creator<MaterialsInfoEntity>() {
        @Override
        public MaterialsInfoEntity createFromParcel(Parcel in) {
            return new MaterialsInfoEntity(in);
        }
        
        @Override
        public MaterialsInfoEntity[] newArray(int size) {
            return new MaterialsInfoEntity[size];
        }
    };
    
    
    public MaterialsInfoEntity() { }
    
    /**
     * Copies every field except subType from the ChestItem, converting its boolean favourite flag
     * to 1 or 0.
     */
    public void setData(ChestItem chestItem) {
        uniqueID = chestItem.getUniqueID();
        isVip = chestItem.getIsVip();
        thumbnailUrl = chestItem.getThumbnailUrl();
        thumbnailSmallUrl = chestItem.getThumbnailSmallUrl();
        originalUrl = chestItem.getOriginalUrl();
        type = chestItem.getType();
        dataType = chestItem.getDataType();
        width = chestItem.getWidth();
        height = chestItem.getHeight();
        disPlayName = chestItem.getDisPlayName();
        disPlayColor = chestItem.getDisPlayColor();
        isEncrypt = chestItem.getIsEncrypt();
        isLimitedFree = chestItem.getIsLimitedFree();
        isNew = chestItem.getIsNew();
        isFavourite = chestItem.getIsFavourite() ? 1 : 0;
        supportOverlay = chestItem.getSupportOverlay();
        extraConfig = chestItem.getExtraConfig();
    }
    
    /**
     * The result is <filesDir>/Manly/ plus the name FileDownloader.toFileName derives from
     * originalUrl. The Manly directory is created on first use; the returned file itself is
     * neither created nor checked.
     */
    public static File getFile(Context context, MaterialsInfoEntity info) {
        String originalUrl = info.originalUrl;
        File dir = new File(context.getFilesDir(), "Manly");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, FileDownloader.toFileName(originalUrl));
    }
    
    @Override
    public String toString() {
        return "MaterialsInfoEntity{" +
                "uniqueID=" + uniqueID +
                ", isVip=" + isVip +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", thumbnailSmallUrl='" + thumbnailSmallUrl + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
                ", type='" + type + '\'' +
                ", dataType='" + dataType + '\'' +
                ", subType='" + subType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", disPlayName='" + disPlayName + '\'' +
                ", disPlayColor='" + disPlayColor + '\'' +
                ", isEncrypt=" + isEncrypt +
                ", isLimitedFree=" + isLimitedFree +
                ", isFavourite=" + isFavourite +
                ", extraConfig=" + extraConfig +
                ", isNew=" + isNew +
                ", supportOverlay=" + supportOverlay +
                '}';
    }
    
    /**
     * disPlayColor must be non-null. A value starting with "#" is parsed by Color.parseColor,
     * which throws on malformed text, and any other value yields opaque red 0xFFFF0000.
     */
    public int getColor() {
        int color;
        if (disPlayColor.startsWith("#")) {
            // Adding -0x1000000 sets the alpha byte to FF. For example, "#0000ff00" parses to
            // 0x0000FF00 with alpha 0 and becomes 0xFF00FF00, while a six-digit "#00ff00" already
            // parses with alpha FF and is left unchanged.
            color = Color.parseColor(disPlayColor);
            // 没有 alpha 的颜色补为不透明
            if ((color & 0xFF000000) == 0) color = -0x1000000 + color;

            
        } else {
            color = 0xFFFF0000;
        }
        
        return color;
    }
    
    /** 对 @OverlayType 的处理 */
    public static int getStickerType(MaterialsInfoEntity entity) {
        // Returns supportOverlay unchanged when it is between 0 and 4; any other value, such as 7
        // or -1, falls back to OVERLAY_DIRECT.
        switch (entity.supportOverlay) {
            case OVERLAY_DIRECT:
                return OVERLAY_DIRECT;
            case OVERLAY_GRAYBLEND:
                return OVERLAY_GRAYBLEND;
            case OVERLAY_COLORBLEND:
                return OVERLAY_COLORBLEND;
            case OVERLAY_3:
                return OVERLAY_3;
            case OVERLAY_4:
                return OVERLAY_4;
            default:
                return OVERLAY_DIRECT;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, and
        // FilterMaterialsInfoEntity appends its own data after these fields. Adding a field
        // therefore means updating both methods at the same position.
        dest.writeInt(this.uniqueID);
        dest.writeInt(this.isVip);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.thumbnailSmallUrl);
        dest.writeString(this.originalUrl);
        dest.writeString(this.type);
        dest.writeString(this.dataType);
        dest.writeString(this.subType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.disPlayName);
        dest.writeString(this.disPlayColor);
        dest.writeInt(this.isEncrypt);
        dest.writeInt(this.isLimitedFree);
        dest.writeInt(this.isFavourite);
        dest.writeString(this.extraConfig);
        dest.writeInt(this.isNew);
        dest.writeInt(this.supportOverlay);
    }
    
    /**
     * Reads the eighteen values in write order; it is protected so that subclasses can restore the
     * shared fields through super(in).
     */
    protected MaterialsInfoEntity(Parcel in) {
        this.uniqueID = in.readInt();
        this.isVip = in.readInt();
        this.thumbnailUrl = in.readString();
        this.thumbnailSmallUrl = in.readString();
        this.originalUrl = in.readString();
        this.type = in.readString();
        this.dataType = in.readString();
        this.subType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.disPlayName = in.readString();
        this.disPlayColor = in.readString();
        this.isEncrypt = in.readInt();
        this.isLimitedFree = in.readInt();
        this.isFavourite = in.readInt();
        this.extraConfig = in.readString();
        this.isNew = in.readInt();
        this.supportOverlay = in.readInt();
    }
    
}
