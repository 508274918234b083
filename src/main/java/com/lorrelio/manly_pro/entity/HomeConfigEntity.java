package com.lorrelio.manly_pro.entity;

/**
 * One key/value pair of the home config (e.g. "notificationShowLocalPictureOrOnline" with a
 * percentage).
 */
public class HomeConfigEntity {
    public String key;
    public String value;

    @Override
    public String toString() {
        return "HomeConfigEntity{key=" + key + ", value=" + value + '}';
    }
}
