package com.lorrelio.manly_pro.main.activity;

/**
 * Copies the reported redo state onto the activity's redo button, reached through the listener's
 * parent and owner.
 */
class RedoSelectionTask implements Runnable {
    final FitWindowsFragment.RedoUndoStateListener listener;
    final boolean selected;

    RedoSelectionTask(FitWindowsFragment.RedoUndoStateListener listener, boolean selected) {
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void run() {
        if (selected) {
            listener.parent.owner.activity.redoButton.setSelected(true);
        } else {
            listener.parent.owner.activity.redoButton.setSelected(false);
        }
    }
}
