package com.lorrelio.manly_pro.widget.focus;

/**
 * An editor overlay (sticker or face frame) that redraws when the editor's one focus moves.
 * Sticker views override onFocusChanged, face frames override redraw.
 */
public interface FocusChangeListener {

    default void onFocusChanged() {
        redraw();
    }

    default void redraw() {
    }
}
