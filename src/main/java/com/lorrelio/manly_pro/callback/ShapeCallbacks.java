/*
 * Declares three parameterless void hooks; implementers are notified but receive no shape data.
 */
package com.lorrelio.manly_pro.callback;

/**
 * 形状的回调
 *
 */
public interface ShapeCallbacks {
    public void onShapeAdd();

    public void onShapeClear();

    public void onShapeGroup();
}
