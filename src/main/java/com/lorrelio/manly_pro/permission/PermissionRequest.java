/*
 * Wraps one permission name with grant and deny hooks and a done flag, so whichever of execute
 * (grant) or executeOnce (deny) runs first fires its hook, and later calls of either do nothing.
 * Subclasses supply onGranted and onDenied.
 */
package com.lorrelio.manly_pro.permission;

/**
 * 权限请求的抽象类
 */

public abstract class PermissionRequest {

    private boolean done = false; // 是否完成
    private String permission;

    public PermissionRequest(String permission) {
        this.permission = permission;
    }

    public void execute() {
        if (!done) {
            onGranted();
            done = true;
        }
    }

    public void executeOnce() {
        if (!done) {
            onDenied();
            done = true;
        }
    }

    /**
     * 问题是否处理完成
     */
    public boolean isDone() {
        return done;
    }

    /**
     * 获取权限问题
     */
    public String getPermission() {
        return permission;
    }

    /**
     * 未获取到权限
     */
    protected abstract void onDenied();

    /**
     * 应用获取到权限
     */
    protected abstract void onGranted();
}
