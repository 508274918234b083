package com.lorrelio.manly_pro.setting;

/**
 * One photo size choice: the value stored in the preferences and the label shown.
 */
public class PhotoSizeOption {
    private final String value;
    private final String label;

    public PhotoSizeOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoSizeOption && value.equals(((PhotoSizeOption) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
