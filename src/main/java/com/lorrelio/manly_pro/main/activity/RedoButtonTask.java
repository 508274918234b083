/*
 * Sets the redo button's selected state on the UI thread, where UndoRedoStateListener posts it.
 */
package com.lorrelio.manly_pro.main.activity;

class RedoButtonTask implements Runnable {
    final UndoRedoStateListener undoRedoStateListener;
    final boolean selected;

    RedoButtonTask(UndoRedoStateListener undoRedoStateListener, boolean selected) {
        this.undoRedoStateListener = undoRedoStateListener;
        this.selected = selected;
    }

    @Override
    public void run() {
        // The selected state simply follows the canRedo value the listener received.
        if (selected) {
            undoRedoStateListener.faceDetectTask.bitmapLoadTask.activity.redoButton.setSelected(true);
        } else {
            undoRedoStateListener.faceDetectTask.bitmapLoadTask.activity.redoButton.setSelected(false);
        }
    }
}
