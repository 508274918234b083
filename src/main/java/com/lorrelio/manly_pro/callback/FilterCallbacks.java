/*
 * Declares eight parameterless void hooks; implementers receive no filter level or other data
 * through them.
 */
package com.lorrelio.manly_pro.callback;

public interface FilterCallbacks {
    public void applyFilterLevel();
    public void onFilterOpen();
    public void onFilterRedo();
    public void onFilterLoad();
    public void onFilterTap();
    public void onFilterVisible();
    public void onFilterWait();
    public void resetFilter();
}
