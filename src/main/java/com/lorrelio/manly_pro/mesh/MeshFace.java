/*
 * Holds one quad's four vertex indices, kept by reference; createGrid orders them top-left,
 * top-right, bottom-right, bottom-left.
 */
package com.lorrelio.manly_pro.mesh;

public class MeshFace {
    int[] vertexIndices;

    MeshFace(int[] indices) {
        this.vertexIndices = indices;
    }
}
