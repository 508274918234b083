package com.lorrelio.manly_pro.widget.focus;

import android.view.View;

import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.FocusHelperRegistry;
import com.squareup.otto.Subscribe;

/**
 * Keeps the one focused overlay of the editor (a sticker view or a face frame) in focusedView.
 * A focus change is posted on the EventBus, where the attached sticker views' helpers are
 * registered, and told to the face frames of the FocusHelperRegistry, so every overlay redraws.
 */
public class StickerFocusHelper {

    public static View focusedView;

    private final View view;

    public StickerFocusHelper(View view) {
        this.view = view;
    }

    public boolean isFocused() {
        return focusedView == view;
    }

    public boolean hasFocus() {
        return isFocused();
    }

    public void focus() {
        focusedView = view;
        notifyFocusChanged();
    }

    public void refocus() {
        focus();
    }

    /**
     * Drops the focus, whichever overlay holds it.
     */
    public void reset() {
        focusedView = null;
        notifyFocusChanged();
    }

    static void notifyFocusChanged() {
        EventBus.getInstance().post(new FocusChangedEvent());
        FocusHelperRegistry.getInstance().notifyFocusChanged();
    }

    @Subscribe
    public void onFocusChanged(FocusChangedEvent event) {
        if (view instanceof FocusChangeListener) {
            ((FocusChangeListener) view).onFocusChanged();
        }
    }

    public static class FocusChangedEvent {
    }
}
