/*
 * Single-method callback through which a caller hands over one float value.
 */
package com.lorrelio.manly_pro.callback;

public interface FloatReceiver {
    public void onFloatReceive(float r);
}
