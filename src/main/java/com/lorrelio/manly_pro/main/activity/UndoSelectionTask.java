package com.lorrelio.manly_pro.main.activity;

/**
 * Copies the reported undo state onto the activity's undo button, reached through the listener's
 * parent and owner.
 */
class UndoSelectionTask implements Runnable {
    final FitWindowsFragment.RedoUndoStateListener listener;
    final boolean selected;

    UndoSelectionTask(FitWindowsFragment.RedoUndoStateListener listener, boolean selected) {
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void run() {
        if (selected) {
            listener.parent.owner.activity.undoButton.setSelected(true);
        } else {
            listener.parent.owner.activity.undoButton.setSelected(false);
        }
    }
}
