/*
 * Declares two parameterless void hooks that pass no data to implementers.
 */
package com.lorrelio.manly_pro.callback;

public interface LayerCallbacks {
    public void onLayerEnter();

    public void onLayerTop();
}
