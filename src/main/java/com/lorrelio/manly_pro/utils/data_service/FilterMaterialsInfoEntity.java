/*
 * Builds a filter material that carries the shared material fields plus a FilterEntity, made
 * either from a material and a file or from an id and URL. When parceled, the parent fields are
 * written first and the FilterEntity last, and the Parcel constructor reads them back in that same
 * order.
 */
package com.lorrelio.manly_pro.utils.data_service;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterEntity;

import java.io.File;
import java.io.Serializable;

public class FilterMaterialsInfoEntity extends MaterialsInfoEntity implements Serializable, Parcelable {

    private FilterEntity mFilterEntity;

    public FilterEntity getFilterEntity() {
        return mFilterEntity;
    }

    public static final Creator<FilterMaterialsInfoEntity> CREATOR = new Creator<FilterMaterialsInfoEntity>() {
        @Override
        public FilterMaterialsInfoEntity createFromParcel(Parcel in) {
            return new FilterMaterialsInfoEntity(in);
        }

        @Override
        public FilterMaterialsInfoEntity[] newArray(int size) {
            return new FilterMaterialsInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields must go first because the Parcel constructor calls super(in) before it
        // reads the FilterEntity.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mFilterEntity, flags);
    }

    protected FilterMaterialsInfoEntity(Parcel in) {
        super(in);
        this.mFilterEntity = in.readParcelable(FilterEntity.class.getClassLoader());
    }

    /**
     * The task passed to runWithToast throws when entity.type differs from TYPE_DATA_FILTER, with
     * "debug crash" as its toast text. Fields are then copied one by one; subType, extraConfig and
     * supportOverlay are not copied, so they keep null, null and 0.
     */
    public FilterMaterialsInfoEntity(final MaterialsInfoEntity entity, File file) {
        ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {
            @Override
            public void run() {
                if (!TYPE_DATA_FILTER.equals(entity.type)) {
                    throw new RuntimeException("not a filter");
                }
            }

            @Override
            public String toast() {
                return "debug crash";
            }
        });

        uniqueID = entity.uniqueID;
        isVip = entity.isVip;
        thumbnailUrl = entity.thumbnailUrl;
        thumbnailSmallUrl = entity.thumbnailSmallUrl;
        originalUrl = entity.originalUrl;
        type = entity.type;
        dataType = entity.dataType;
        width = entity.width;
        height = entity.height;
        disPlayName = entity.disPlayName;
        disPlayColor = entity.disPlayColor;
        isEncrypt = entity.isEncrypt;
        isLimitedFree = entity.isLimitedFree;
        isNew = entity.isNew;
        isFavourite = entity.isFavourite;
        mFilterEntity = new FilterEntity(entity,file);
    }

    /**
     * Only id, name and URL are set; every other inherited field keeps its default, including
     * disPlayColor "#ff0000".
     */
    public FilterMaterialsInfoEntity(int uniqueID,String disPlayName,String url){
        this.uniqueID = uniqueID;
        this.originalUrl = url;
        this.disPlayName = disPlayName;
        this.mFilterEntity = new FilterEntity(uniqueID,url);
    }
}
