/*
 * Plain holder for one video's display data: title and subtitle text, a file path, a thumbnail
 * string, a duration string and an Android Uri. Every field starts as null, and the accessors
 * neither check nor derive values, so a value reads back exactly as it was stored.
 */
package com.lorrelio.manly_pro.autoplayvideos;

import android.net.Uri;

public class AutoplayVideo {
    private String title;
    private String subtitle;
    private String path;
    private String thumbnail;
    private String duration;
    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Uri getUri() {
        return uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
