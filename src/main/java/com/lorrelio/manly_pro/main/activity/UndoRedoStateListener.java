/*
 * Logs redo and undo counts from the right color lens's RedoUndoAnnouncer and mirrors its can-redo
 * and can-undo flags onto the activity's redo and undo buttons, through tasks posted to the UI
 * thread.
 */
package com.lorrelio.manly_pro.main.activity;

import android.util.Log;

import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;

class UndoRedoStateListener implements RedoUndoAnnouncer.Listener {
    final FaceDetectTask faceDetectTask;

    UndoRedoStateListener(FaceDetectTask faceDetectTask) {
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
        // The redo button's selected state is set through RedoButtonTask on the UI thread.
        faceDetectTask.bitmapLoadTask.activity.runOnUiThread(new RedoButtonTask(this, canRedo));

    }

    @Override
    public void onCanUndo(final boolean canUndo) {
        Log.e("msc", "canUndo = " + canUndo);
        // The undo button's selected state is set through UndoButtonTask on the UI thread.
        faceDetectTask.bitmapLoadTask.activity.runOnUiThread(new UndoButtonTask(this, canUndo));

    }
}
