/*
 * Lets the host hear which style option or eraser side was chosen.
 */
package com.lorrelio.manly_pro.main.fragment;

public interface StyleCallback {
    void onFirstOptionSelected();
    void onSecondOptionSelected();
    void onEraserToggled(boolean eraserMode);
}
