/*
 * Extends the base point with a link index and link type, both set once in the constructor, plus a
 * list of MiArrayPair objects that starts empty and is filled by callers.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class LinkedArrayPointWapper extends PointWapper {
    private int linkIndex;
    private int linkType;
    private List<MiArrayPair> pairs = new ArrayList<>();

    public LinkedArrayPointWapper(int linkIndex, int linkType, PointF left) {
        super(left);
        this.linkIndex = linkIndex;
        this.linkType = linkType;
    }

    public int getLinkType() {
        return linkType;
    }

    /**
     * Returns the live list, so callers add and remove pairs through it.
     */
    public List<MiArrayPair> getPairs() {
        return pairs;
    }

    public int getLinkIndex() {
        return linkIndex;
    }
}
