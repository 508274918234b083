package com.lorrelio.manly_pro.main.activity;

/**
 * Copies the reported undo state onto the activity's undo button, reached through the listener's
 * face detection task.
 */
class CanUndoTask implements Runnable {
    final RedoUndoStateListener listener;
    final boolean selected;

    CanUndoTask(RedoUndoStateListener listener, boolean selected) {
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void run() {
        if (selected) {
            listener.faceDetectTask.bitmapLoadTask.activity.undoButton.setSelected(true);
        } else {
            listener.faceDetectTask.bitmapLoadTask.activity.undoButton.setSelected(false);
        }
    }
}
