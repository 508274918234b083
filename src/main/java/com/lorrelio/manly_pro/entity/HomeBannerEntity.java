/*
 * Carries six strings for a banner entry (title, largerPic, date, color, type, name) and can be
 * passed between Android components as a Parcelable. A parcel stores values by position, not by
 * name, so writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.lorrelio.manly_pro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeBannerEntity implements Parcelable {

    private String title;
    private String largerPic;
    private String date;
    private String color;
    private String type;
    private String name;

    public HomeBannerEntity() {}


    public String getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public String getLargerPic() {
        return largerPic;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLargerPic(String largerPic) {
        this.largerPic = largerPic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "HomeBannerEntity{" +
                "title='" + title + '\'' +
                ", largerPic='" + largerPic + '\'' +
                ", date='" + date + '\'' +
                ", color='" + color + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(largerPic);
        parcel.writeString(date);
        parcel.writeString(color);
        parcel.writeString(type);
        parcel.writeString(name);
    }

    public HomeBannerEntity(String title, String largerPic, String date, String color, String type, String name) {
        this.title = title;
        this.largerPic = largerPic;
        this.date = date;
        this.color = color;
        this.type = type;
        this.name = name;
    }

    /**
     * Reads the six strings back in exactly the order writeToParcel writes them. A mismatch would
     * silently put values into the wrong fields.
     */
    protected HomeBannerEntity(Parcel parcel) {
        this.title = parcel.readString();
        this.largerPic = parcel.readString();
        this.date = parcel.readString();
        this.color = parcel.readString();
        this.type = parcel.readString();
        this.name = parcel.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     * newArray only allocates an empty array of the requested size.
     */
    public static final  Parcelable.Creator<HomeBannerEntity> CREATOR = new Parcelable.Creator<HomeBannerEntity>(){
        @Override
        public HomeBannerEntity createFromParcel(Parcel parcel) {
            return new HomeBannerEntity(parcel);
        }

        @Override
        public HomeBannerEntity[] newArray(int i) {
            return new HomeBannerEntity[i];
        }
    };
}
