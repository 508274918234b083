/*
 * Shared static size: MeshDeformer.buildMeshes sets it and applyOffset reads it.
 */
package com.lorrelio.manly_pro.mesh;

public class SizeHolder {
    public static Size2D current;
}
