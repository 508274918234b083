/*
 * Sets the undo button's selected state on the UI thread, where UndoRedoStateListener posts it.
 */
package com.lorrelio.manly_pro.main.activity;

class UndoButtonTask implements Runnable {
    final UndoRedoStateListener undoRedoStateListener;
    final boolean selected;

    UndoButtonTask(UndoRedoStateListener undoRedoStateListener, boolean selected) {
        this.undoRedoStateListener = undoRedoStateListener;
        this.selected = selected;
    }

    @Override
    public void run() {
        // The selected state simply follows the canUndo value the listener received.
        if (selected) {
            undoRedoStateListener.faceDetectTask.bitmapLoadTask.activity.undoButton.setSelected(true);
        } else {
            undoRedoStateListener.faceDetectTask.bitmapLoadTask.activity.undoButton.setSelected(false);
        }
    }
}
