package com.lorrelio.manly_pro.main.fragment;

/**
 * Callbacks EraserFragment sends to the activity it attaches to; isOriginMode is true when the
 * eraser's left side is chosen.
 */
public interface EraserListener {
    void onEraserToggle(boolean isOriginMode);

    void onReset();

    void onFourthAction();

    void onSecondAction();

    void onThirdAction();

    void onTypeSelected(String type);
}
