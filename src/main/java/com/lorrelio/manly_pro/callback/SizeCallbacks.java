/*
 * Declares three parameterless void hooks whose calls carry no size values.
 */
package com.lorrelio.manly_pro.callback;

public interface SizeCallbacks {
    public void onSizeBase();

    public void onSizeInit();

    public void onSizeJump();
}
