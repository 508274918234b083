/*
 * Abstract PointProvider base that adds a getMesh accessor for subclasses.
 */
package com.lorrelio.manly_pro.mesh;

public abstract class MeshSource implements PointProvider {
    public Mesh getMesh() {
        throw null;
    }
}
