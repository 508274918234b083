package com.lorrelio.manly_pro.main.activity;

/**
 * Copies the reported redo state onto the activity's redo button, reached through the listener's
 * face detection task.
 */
class CanRedoTask implements Runnable {
    final RedoUndoStateListener listener;
    final boolean selected;

    CanRedoTask(RedoUndoStateListener listener, boolean selected) {
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void run() {
        if (selected) {
            listener.faceDetectTask.bitmapLoadTask.activity.redoButton.setSelected(true);
        } else {
            listener.faceDetectTask.bitmapLoadTask.activity.redoButton.setSelected(false);
        }
    }
}
