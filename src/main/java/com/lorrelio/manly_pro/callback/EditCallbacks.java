/*
 * Declares twenty parameterless void callbacks. None passes data or returns a value, so an
 * implementer learns only which event fired, must fetch any state it needs itself, and must
 * implement every one.
 */
package com.lorrelio.manly_pro.callback;

/**
 * 编辑界面回调
 */

public interface EditCallbacks {
    public void onEditBegin();

    public void onEditCancel();

    public void onEditDone();

    public void onEditFinish();

    public void onEditHide();

    public void onEditInit();

    public void onEditJump();

    public void onEditKeep();

    public void onEditNext();

    public void onEditOpen();

    public void onEditPaste();

    public void onEditRedo();

    public void onEditReset();

    public void onEditSave();

    public void onEditTrim();

    public void onEditUndo();

    public void onEditVisible();

    public void onEditWait();

    public void onEditExit();

    public void onEditFaceWidth();
}
