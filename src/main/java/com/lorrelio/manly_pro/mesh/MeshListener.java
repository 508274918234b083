/*
 * Callback that MeshDeformer.updateMesh calls with the moved mesh and every frame's triangle
 * indices.
 */
package com.lorrelio.manly_pro.mesh;

import java.util.List;

public interface MeshListener {
    void onMeshUpdated(boolean flag, Mesh mesh, List<int[]> list);
}
