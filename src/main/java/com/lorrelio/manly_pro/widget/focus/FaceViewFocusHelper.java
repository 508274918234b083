package com.lorrelio.manly_pro.widget.focus;

import com.lorrelio.manly_pro.widget.BeardFrameView;

/**
 * Focus of one face frame. A frame holds the focus when it is StickerFocusHelper.focusedView; only
 * the focused frame can be dragged and it draws its guide lines in blue.
 */
public class FaceViewFocusHelper {

    private final BeardFrameView view;

    public FaceViewFocusHelper(BeardFrameView view) {
        this.view = view;
    }

    public boolean isFocused() {
        return StickerFocusHelper.focusedView == view;
    }

    public void focus() {
        StickerFocusHelper.focusedView = view;
        StickerFocusHelper.notifyFocusChanged();
    }

    public void requestFocus() {
        focus();
    }

    public void onFocusChanged() {
        view.onFocusChanged();
    }
}
