package com.lorrelio.manly_pro.callback;

/**
 * 设置 float 值
 */
public interface FloatCallback {
    /**
     * Carries one float; this interface imposes no range on it.
     */
    public void onFloatSet(float r);
}
