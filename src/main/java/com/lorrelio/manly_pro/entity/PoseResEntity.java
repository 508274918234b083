/*
 * Plain holder with public fields for file names, group position and subType.
 */
package com.lorrelio.manly_pro.entity;

public class PoseResEntity {

    public String originFile;
    public String originFileThumbSmall;
    public int groupSize;
    public int groupIndex;
    public int itemIndex;
    public String subType;

}
