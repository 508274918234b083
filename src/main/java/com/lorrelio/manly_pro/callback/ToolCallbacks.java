/*
 * Declares ten parameterless void hooks that an implementer must all provide; since none takes
 * arguments, any tool state has to be read from elsewhere.
 */
package com.lorrelio.manly_pro.callback;

/**
 * tools callbacks
 */

public interface ToolCallbacks {
    public void onToolCollapse();

    public void onToolExpand();

    public void onToolLock();

    public void onToolMove();

    public void onToolOpen();

    public void onToolQuit();

    public void onToolUse();

    public void onToolView();

    public void onToolYield();

    public void onToolZoom();
}
