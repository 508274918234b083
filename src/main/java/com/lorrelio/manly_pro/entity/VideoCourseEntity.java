/*
 * Carries four strings for a video course entry and can be passed between Android components as a
 * Parcelable. equals and hashCode both use all four fields, so entries with equal values match in
 * hash-based collections. The Parcel constructor reads the fields in the order writeToParcel
 * writes them.
 */
package com.lorrelio.manly_pro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoCourseEntity implements Parcelable {

    private String videoName;
    private String videoID;
    private String videoInfo;
    private String videoPath;

    public VideoCourseEntity() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a plain
        // VideoCourseEntity, even with identical fields.
        if (o == null || VideoCourseEntity.class != o.getClass()) return false;

        VideoCourseEntity that = (VideoCourseEntity) o;

        // Each field comparison handles null: two nulls count as equal, but a null and a value do
        // not.
        if (videoName != null ? !videoName.equals(that.videoName) : that.videoName != null)
            return false;
        if (videoID != null ? !videoID.equals(that.videoID) : that.videoID != null) return false;
        if (videoInfo != null ? !videoInfo.equals(that.videoInfo) : that.videoInfo != null)
            return false;
        return videoPath != null ? videoPath.equals(that.videoPath) : that.videoPath == null;

    }

    public String getVideoID() {
        return videoID;
    }

    public String getVideoInfo() {
        return videoInfo;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields equals compares with the usual multiplier of 31, counting
        // null as 0, so equal objects get equal hashes.
        int result = videoName != null ? videoName.hashCode() : 0;
        result = 31 * result + (videoID != null ? videoID.hashCode() : 0);
        result = 31 * result + (videoInfo != null ? videoInfo.hashCode() : 0);
        result = 31 * result + (videoPath != null ? videoPath.hashCode() : 0);
        return result;
    }

    /**
     * Setters change fields that equals and hashCode use, so changing an entry held in a
     * hash-based collection can make it unreachable there.
     */
    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        return "VideoCourseEntity{" +
                "videoName='" + videoName + '\'' +
                ", videoID='" + videoID + '\'' +
                ", videoInfo='" + videoInfo + '\'' +
                ", videoPath='" + videoPath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(videoName);
        parcel.writeString(videoID);
        parcel.writeString(videoInfo);
        parcel.writeString(videoPath);
    }

    /**
     * Must read in the writeToParcel order: name, ID, info, path.
     */
    protected VideoCourseEntity(Parcel parcel) {
        this.videoName = parcel.readString();
        this.videoID = parcel.readString();
        this.videoInfo = parcel.readString();
        this.videoPath = parcel.readString();
    }

    /**
     * Android finds this static CREATOR by name when unparcelling.
     */
    public static final  Parcelable.Creator<VideoCourseEntity> CREATOR = new Parcelable.Creator<VideoCourseEntity>(){

        @Override
        public VideoCourseEntity createFromParcel(Parcel parcel) {
            return new VideoCourseEntity(parcel);
        }

        @Override
        public VideoCourseEntity[] newArray(int i) {
            return new VideoCourseEntity[i];
        }
    };

}
