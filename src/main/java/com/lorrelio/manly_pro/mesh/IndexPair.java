/*
 * Mutable pair of ints held in the public fields first and second.
 */
package com.lorrelio.manly_pro.mesh;

public class IndexPair {
    public int first;
    public int second;

    public IndexPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
