/*
 * Lets the host hear beauty-type reselection and eraser on/off changes.
 */
package com.lorrelio.manly_pro.main.fragment;

public interface BeautyCallback {
    void onBeautyChanged();
    void setEraserActive(boolean active);
}
