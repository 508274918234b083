/*
 * Keeps a titled group of photo-size options, its preference key and the one selected option. The
 * adapter asks it for counts and items by index. A click calls selectAt, which hands the option to
 * the abstract onOptionSelected. The subclass decides how to persist the choice and calls
 * setSelected to move the selection.
 */
package com.lorrelio.manly_pro.setting;

import java.util.List;

public abstract class SelectionGroup implements Selector<PhotoSizeOption> {

    private String title;
    private String subtitle;
    private String key;
    private List<PhotoSizeOption> options;
    private PhotoSizeOption selected;

    public SelectionGroup(String title, String subtitle, String key, List<PhotoSizeOption> options) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.options = options;
    }

    /**
     * Returns null instead of throwing when the index is out of range or the list is null; the
     * exception is only printed.
     */
    public PhotoSizeOption getOption(int index) {
        PhotoSizeOption option = null;
        try {
            option = options.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return option;
    }

    /**
     * True one past the last item, for example index 3 with three options, not at the last option
     * itself.
     */
    public boolean isAtEnd(int index) {
        return index == getCount();
    }

    public List<PhotoSizeOption> getOptions() {
        return options;
    }

    /**
     * An invalid index reaches onOptionSelected as null, so implementations must expect a null
     * option.
     */
    public void selectAt(int index) {
        onOptionSelected(getOption(index));
    }

    public String getTitle() {
        return title;
    }

    public int getVisibleCount() {
        return getCount();

    }

    public void setSelected(PhotoSizeOption selected) {
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        // A null list counts as zero options.
        return this.options == null ? 0 : this.options.size();
    }

    public abstract void onOptionSelected(PhotoSizeOption t);

    /**
     * With no selection stored, no option matches. The match uses equals on the stored selection.
     */
    public boolean isSelected(PhotoSizeOption option) {
        return selected != null && selected.equals(option);
    }

    /**
     * Checks only whether index is 0; the options are not consulted.
     */
    public boolean isFirst(int index) {
        return index == 0;
    }
}
