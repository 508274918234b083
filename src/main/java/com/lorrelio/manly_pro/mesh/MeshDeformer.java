/*
 * Holds one mesh per landmark frame and warps the current frame's mesh by moving its vertices
 * inside elliptical warp regions. buildMeshes creates the meshes and their triangle index arrays
 * and stores the size in SizeHolder. updateMesh resets vertices to rest, builds regions and
 * offsets from the editor's shape on first use or after invalidate, runs five offset passes scaled
 * by the point level, and hands the result to the listener. Regions and offsets persist across
 * calls until invalidate clears initialized.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MeshDeformer {
    /**
     * Offsets are stored unscaled, and each update multiplies them by the current point level.
     */
    PointF cheekOffset;
    PointF jawOffset;
    WarpRegion jawRegion;
    List<WarpRegion> jawRegions;
    WarpRegion leftCheekRegion;
    WarpRegion leftEyeRegion;
    List<WarpRegion> leftEyeRegions;
    PointF leftEyeOffset;
    WarpRegion leftMouthRegion;
    List<WarpRegion> leftSideRegions;
    private MeshListener listener;
    public List<Mesh> meshes;
    PointF mouthOffset;
    WarpRegion rightCheekRegion;
    WarpRegion rightEyeRegion;
    List<WarpRegion> rightEyeRegions;
    PointF rightEyeOffset;
    WarpRegion rightMouthRegion;
    List<WarpRegion> rightSideRegions;

    private List<int[]> faceIndexLists;
    /**
     * False until updateMesh builds the regions; invalidate resets it so the next update rebuilds
     * them from the current shape.
     */
    boolean initialized;

    /**
     * Returns the vertex's live point, so changing it moves the vertex.
     */
    public static Point3D getPoint3D(Mesh mesh, int i) {
        return mesh.getVertex(i).point3D;
    }

    public void buildMeshes(List<Landmarks> frames, Size2D size2D) {
        // applyOffset reads this shared static size, so buildMeshes must run before any offset is
        // applied.
        SizeHolder.current = size2D;
        this.meshes = new ArrayList<Mesh>();
        this.faceIndexLists = new ArrayList<int[]>();
        // meshes and faceIndexLists stay index-aligned with frames.
        for (int i = 0; i < frames.size(); i++) {
            Landmarks landmarks = frames.get(i);
            Mesh mesh = Mesh.fromLandmarks(landmarks, size2D);
            this.meshes.add(mesh);
            this.faceIndexLists.add(buildFaceIndices(mesh));
        }
    }

    public void setListener(MeshListener meshListener) {
        this.listener = meshListener;
    }

    public Mesh getMesh(int i) {
        return this.meshes.get(i);
    }

    /**
     * Clearing the flag makes the next updateMesh rebuild regions and offsets from the editor's
     * shape.
     */
    public void invalidate(Landmarks landmarks, int i) {
        this.initialized = false;
    }

    /**
     * Moves every vertex by weight * offset, where weight is the largest value any of the regions
     * gives that vertex. Weights are not summed, so overlapping regions cannot push a vertex twice
     * as far.
     */
    public void applyOffset(List<WarpRegion> regions, PointF offset, int i) {
        Size2D size2D = SizeHolder.current;
        Mesh mesh = getMesh(i);
        int vertexCount = mesh.getVertexCount();
        // Weights from every region are gathered before any vertex moves, so within one call each
        // region measures the same positions.
        SparseArray<Float> weights = new SparseArray<Float>();
        for (int regionIndex = 0; regionIndex < regions.size(); regionIndex++) {
            WarpRegion region = regions.get(regionIndex);
            for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                MeshVertex vertex = mesh.getVertex(vertexIndex);
                PointF position = new PointF(vertex.point3D.x, vertex.point3D.y);
                float weight = region.computeWeight(position, size2D);
                // Only positive weights are stored; vertices outside every ellipse get 0 and are
                // skipped below.
                if (weight > 0.0f) {
                    // With weights 0.2 and 0.4 from two regions the vertex keeps 0.4, so an offset
                    // of (10, 0) moves it 4 units in x.
                    float stored = weights.get(vertexIndex) == null ? 0.0f : weights.get(vertexIndex);
                    if (0.0f == stored) {
                        weights.put(vertexIndex, weight);
                    } else if (stored < weight) {
                        weights.put(vertexIndex, weight);
                    }
                }
            }
        }
        for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
            MeshVertex vertex = mesh.getVertex(vertexIndex);
            float weight = weights.get(vertexIndex) == null ? 0.0f : weights.get(vertexIndex);
            if (weight != 0.0f) {
                // Moves point3D in place; setVertex then stores the same object again.
                Point3D point3D = vertex.point3D;
                point3D.x += weight * offset.x;
                point3D.y += weight * offset.y;
                mesh.setVertex(vertexIndex, vertex);
            }
        }
    }

    public static PointF scalePoint(PointF point, float factor) {
        return new PointF(point.x * factor, point.y * factor);
    }

    /**
     * Passes both live points and the ratio to FaceLandmarkEditor.blendPoint and keeps x and y of
     * the result.
     */
    public static PointF interpolateVertex(Mesh mesh, int from, int to, float ratio) {
        Point3D blendPoint = FaceLandmarkEditor.blendPoint(getPoint3D(mesh, from), getPoint3D(mesh, to), ratio);
        return new PointF(blendPoint.x, blendPoint.y);
    }

    public static PointF getVertexPosition(Mesh mesh, int i) {
        Point3D point3D = getPoint3D(mesh, i);
        return new PointF(point3D.x, point3D.y);
    }

    /**
     * Splits each quad into two triangles, six indices per face; a mesh with no faces, such as one
     * from fromPoints, gives an empty array.
     */
    public int[] buildFaceIndices(Mesh mesh) {
        int faceCount = mesh.getFaceCount();
        int[] indices = new int[(faceCount * 6)];
        for (int i = 0; i < faceCount; i++) {
            MeshFace face = mesh.getFace(i);
            // Corners 0,1,2 and 2,3,0 share the diagonal 0-2, so corners 6,7,11,10 give triangles
            // 6,7,11 and 11,10,6.
            int[][] corners = {new int[]{0, 1, 2}, new int[]{2, 3, 0}};
            for (int triangle = 0; triangle < 2; triangle++) {
                int[] faceVertices = face.vertexIndices;
                int first = faceVertices[corners[triangle][0]];
                int second = faceVertices[corners[triangle][1]];
                int third = faceVertices[corners[triangle][2]];
                // Each triangle of face i starts at i*6 + triangle*3, so triangle 1 of face 2 starts
                // at 15.
                int start = (i * 6) + (triangle * 3);
                indices[start + 0] = first;
                indices[start + 1] = second;
                indices[start + 2] = third;
            }
        }
        return indices;
    }

    public void updateMesh(int i, FaceLandmarkEditor faceLandmarkEditor) {
        // The editor's shape for frame i supplies the region geometry, while the vertices that
        // move belong to this deformer's own mesh i.
        float pointLevel = faceLandmarkEditor.getPointLevel(i);
        Mesh mesh = faceLandmarkEditor.getShape(i);
        Mesh ownMesh = getMesh(i);
        // Every vertex first returns to its rest position, so offsets from earlier calls do not
        // add up.
        for (int j = 0; j < ownMesh.getVertices().size(); j++) {
            MeshVertex meshVertex = ownMesh.getVertices().get(j);
            meshVertex.point3D.setX(meshVertex.position.x);
            meshVertex.point3D.setY(meshVertex.position.y);
        }
        if (!this.initialized) {
            this.initialized = true;
            this.leftSideRegions = new ArrayList<WarpRegion>();
            this.rightSideRegions = new ArrayList<WarpRegion>();
            this.leftEyeRegions = new ArrayList<WarpRegion>();
            this.rightEyeRegions = new ArrayList<WarpRegion>();
            this.jawRegions = new ArrayList<WarpRegion>();
            // Each offset is a fraction of the vector between two shape points: mouthOffset is a
            // quarter of the step from point 48 to point 102, and jawOffset a sixteenth of the
            // step from 8 to 33.
            this.mouthOffset = new PointF((getPoint3D(mesh, 102).x - getPoint3D(mesh, 48).x) / 4.0f, (getPoint3D(mesh, 102).y - getPoint3D(mesh, 48).y) / 4.0f);
            this.cheekOffset = new PointF((getPoint3D(mesh, 117).x - getPoint3D(mesh, 54).x) / 4.0f, (getPoint3D(mesh, 117).y - getPoint3D(mesh, 54).y) / 4.0f);
            this.jawOffset = new PointF((getPoint3D(mesh, 33).x - getPoint3D(mesh,  8).x) / 16.0f, (getPoint3D(mesh, 33).y - getPoint3D(mesh, 8).y) / 16.0f);
            this.leftEyeOffset = new PointF((getPoint3D(mesh, 38).x - getPoint3D(mesh, 40).x) / 8.0f, (getPoint3D(mesh, 38).y - getPoint3D(mesh, 40).y) / 8.0f);
            this.rightEyeOffset = new PointF((getPoint3D(mesh, 43).x - getPoint3D(mesh, 47).x) / 8.0f, (getPoint3D(mesh, 43).y - getPoint3D(mesh, 47).y) / 8.0f);
            // Eye and jaw regions use weight 1 at both ends, mouth regions go from 0.7 near E to
            // 0.5 near F, and cheek regions go from 0.5 to 0.8.
            this.leftEyeRegion = new WarpRegion(getVertexPosition(mesh, 110), getVertexPosition(mesh, 39), getVertexPosition(mesh, 122), getVertexPosition(mesh, 127), getVertexPosition(mesh, 41), getVertexPosition(mesh, 40), 1.0f, 1.0f);
            this.rightEyeRegion = new WarpRegion(getVertexPosition(mesh, 42), getVertexPosition(mesh, 120), getVertexPosition(mesh, 137), getVertexPosition(mesh, 132), getVertexPosition(mesh, 46), getVertexPosition(mesh, 47), 1.0f, 1.0f);
            this.jawRegion = new WarpRegion(getVertexPosition(mesh, 8), getVertexPosition(mesh, 33), getVertexPosition(mesh, 4), getVertexPosition(mesh, 12), getVertexPosition(mesh, 48), getVertexPosition(mesh, 54), 1.0f, 1.0f);
            this.leftMouthRegion = new WarpRegion(getVertexPosition(mesh, 4), getVertexPosition(mesh, 31), getVertexPosition(mesh, 109), getVertexPosition(mesh, 58), interpolateVertex(mesh, 165, 78, 0.5f), interpolateVertex(mesh, 48, 62, -0.2f), 0.7f, 0.5f);
            this.rightMouthRegion = new WarpRegion(getVertexPosition(mesh, 35), getVertexPosition(mesh, 12), getVertexPosition(mesh, 119), getVertexPosition(mesh, 56), interpolateVertex(mesh, 166, 90, 0.5f), interpolateVertex(mesh, 54, 62, -0.2f), 0.7f, 0.5f);
            this.leftCheekRegion = new WarpRegion(getVertexPosition(mesh, 2), getVertexPosition(mesh, 167), getVertexPosition(mesh, 122), interpolateVertex(mesh, 165, 78, 0.5f), interpolateVertex(mesh, 2, 109, 0.8f), getVertexPosition(mesh, 165), 0.5f, 0.8f);
            this.rightCheekRegion = new WarpRegion(getVertexPosition(mesh, 168), getVertexPosition(mesh, 14), getVertexPosition(mesh, 137), interpolateVertex(mesh, 166, 90, 0.5f), interpolateVertex(mesh, 14, 119, 0.8f), getVertexPosition(mesh, 166), 0.5f, 0.8f);
            // Mouth and cheek regions share one list per side, so a vertex in both keeps the
            // larger weight and moves only once.
            this.leftSideRegions.add(this.leftMouthRegion);
            this.rightSideRegions.add(this.rightMouthRegion);
            this.leftSideRegions.add(this.leftCheekRegion);
            this.rightSideRegions.add(this.rightCheekRegion);
            this.leftEyeRegions.add(this.leftEyeRegion);
            this.rightEyeRegions.add(this.rightEyeRegion);
            this.jawRegions.add(this.jawRegion);
        }
        // The passes run in this order, and each reads points that earlier passes moved, so
        // reordering changes the result. Level 0.5 moves a jaw vertex of weight 0.5 by a quarter
        // of jawOffset, which is one sixty-fourth of the 8-to-33 vector.
        applyOffset(this.leftEyeRegions, scalePoint(this.leftEyeOffset, pointLevel), i);
        applyOffset(this.rightEyeRegions, scalePoint(this.rightEyeOffset, pointLevel), i);
        applyOffset(this.jawRegions, scalePoint(this.jawOffset, pointLevel), i);
        applyOffset(this.leftSideRegions, scalePoint(this.mouthOffset, pointLevel), i);
        applyOffset(this.rightSideRegions, scalePoint(this.cheekOffset, pointLevel), i);
        // The listener must be set; it receives the moved mesh i and the index arrays of every
        // frame.
        this.listener.onMeshUpdated(true, getMesh(i), this.faceIndexLists);
    }
}
