/*
 * Logs the redo and undo counts from a lens event's RedoUndoAnnouncer, and posts the can-redo and
 * can-undo changes to the UI thread. FaceDetectTask registers it on the left color lens.
 */
package com.lorrelio.manly_pro.main.activity;

import android.util.Log;

import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;

class RedoUndoStateListener implements RedoUndoAnnouncer.Listener {
    final FaceDetectTask faceDetectTask;

    RedoUndoStateListener(FaceDetectTask faceDetectTask) {
        this.faceDetectTask = faceDetectTask;
    }

    @Override
    public void onRedoCount(int redoSize) {
        Log.e("msc", "redo size = " + redoSize);
    }

    @Override
    public void onUndoCount(int undoSize) {
        Log.e("msc", "undo size = " + undoSize);
    }

    @Override
    public void onCanRedo(final boolean canRedo) {
        Log.e("msc", "canRedo = " + canRedo);
        // Announcer callbacks are not assumed to arrive on the UI thread, so the change is posted
        // there.
        faceDetectTask.bitmapLoadTask.activity.runOnUiThread(new CanRedoTask(this, canRedo));
    }

    @Override
    public void onCanUndo(final boolean canUndo) {
        Log.e("msc", "canUndo = " + canUndo);
        faceDetectTask.bitmapLoadTask.activity.runOnUiThread(new CanUndoTask(this, canUndo));
    }
}
