package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;
import java.util.Vector;

/**
 * Quad mesh in which each face lists four vertex indices. The indices vector is filled only by
 * fromPoints and is not read by MeshDeformer.
 */
public class Mesh {
    private Vector<MeshFace> faces;
    private Vector<Integer> indices;
    private Vector<MeshVertex> vertices;

    public Mesh() {
        initLists();
    }

    /**
     * list2 must be at least as long as list. No faces are added, so getFaceCount is 0 for a mesh
     * built here.
     */
    public static Mesh fromPoints(List<PointF> list, List<PointF> list2, List<Integer> list3) {
        Mesh mesh = new Mesh();
        for (int i = 0; i < list.size(); i++) {
            PointF pointF = list.get(i);
            PointF pointF2 = list2.get(i);
            mesh.addVertex(new MeshVertex(pointF, new Point3D(pointF2.x, pointF2.y, 0.0f)));
        }
        for (int i2 = 0; i2 < list3.size(); i2++) {
            mesh.addIndex(list3.get(i2).intValue());
        }
        return mesh;
    }

    /**
     * An out-of-range index is logged, and Vector.get then still throws.
     */
    public MeshFace getFace(int i) {
        if (i >= this.faces.size()) {
            Log.i("ESMeshTransform", "---log--->Requested faceIndex (%lu) is larger or equal to number of faces (%lu)");
        }
        return this.faces.get(i);
    }

    public Vector<MeshVertex> getVertices() {
        return this.vertices;
    }

    void initLists() {
        this.faces = new Vector<MeshFace>();
        this.vertices = new Vector<MeshVertex>();
        this.indices = new Vector<Integer>();
    }

    public int getVertexCount() {
        return this.vertices.size();
    }

    public MeshVertex getVertex(int i) {
        if (i >= this.vertices.size()) {
            Log.i("ESMeshTransform", "---log--->Requested vertexIndex (%lu) is larger or equal to number of vertices (%lu)");
        }
        return this.vertices.get(i);
    }

    public Vector<Integer> getIndices() {
        return this.indices;
    }

    /**
     * Builds a grid of i rows and i2 columns over region, framed by an extra ring of vertices on
     * the 0..1 border. That gives i+3 rows of i2+3 vertices, so i=1, i2=1 yields 16 vertices and 9
     * faces. i and i2 must be positive, because 0 divides 0 by 0 and yields NaN coordinates.
     */
    public static Mesh createGrid(Region region, int i, int i2) {
        float f;
        Mesh mesh = new Mesh();
        for (int i3 = 0; i3 <= i; i3++) {
            // The first pass adds the y = 0 border row: corner (0,0), then the column positions,
            // then corner (1,0).
            if (i3 == 0) {
                mesh.addVertex(new MeshVertex(new PointF(0.0f, 0.0f), new Point3D(0.0f, 0.0f, 0.0f)));
                for (int i4 = 0; i4 <= i2; i4++) {
                    float f3 = region.origin.x + ((((float) i4) / ((float) i2)) * region.size.width);
                    mesh.addVertex(new MeshVertex(new PointF(f3, 0.0f), new Point3D(f3, 0.0f, 0.0f)));
                }
                mesh.addVertex(new MeshVertex(new PointF(1.0f, 0.0f), new Point3D(1.0f, 0.0f, 0.0f)));
            }
            int i5 = 0;
            while (true) {
                f = region.origin.x;
                if (i5 > i2) {
                    break;
                }
                // Each interior row gets a left border vertex at x = 0 before its first column and
                // a right border vertex at x = 1 after its last.
                if (i5 == 0) {
                    PointF pointF4 = new PointF(0.0f, region.origin.y + ((((float) i3) / ((float) i)) * region.size.height));
                    mesh.addVertex(new MeshVertex(pointF4, new Point3D(pointF4.x, pointF4.y, 0.0f)));
                }
                float f4 = f + ((((float) i5) / ((float) i2)) * region.size.width);
                float f5 = region.origin.y + ((((float) i3) / ((float) i)) * region.size.height);
                PointF pointF5 = new PointF(f4, f5);
                mesh.addVertex(new MeshVertex(pointF5, new Point3D(f4, f5, 0.0f)));
                if (i5 == i2) {
                    PointF pointF6 = new PointF(1.0f, region.origin.y + ((((float) i3) / ((float) i)) * region.size.height));
                    mesh.addVertex(new MeshVertex(pointF6, new Point3D(pointF6.x, pointF6.y, 0.0f)));
                }
                i5++;
            }
            // The last pass adds the y = 1 border row with the same layout as the top row.
            if (i3 == i) {
                PointF pointF7 = new PointF(0.0f, 1.0f);
                mesh.addVertex(new MeshVertex(pointF7, new Point3D(pointF7.x, pointF7.y, 0.0f)));
                int i6 = 0;
                while (i6 <= i2) {
                    float f6 = region.origin.x + ((((float) i6) / ((float) i2)) * region.size.width);
                    mesh.addVertex(new MeshVertex(new PointF(f6, 1.0f), new Point3D(f6, 1.0f, 0.0f)));
                    i6++;
                }
                mesh.addVertex(new MeshVertex(new PointF(1.0f, 1.0f), new Point3D(1.0f, 1.0f, 0.0f)));
            }
        }
        // There are i+2 quad rows and i2+2 quad columns. The row stride is i2+3 vertices, so face
        // (r, c) uses r*(i2+3)+c, the next vertex, and the two below them in reverse order.
        int i7 = i + 2;
        int i8 = i2 + 2;
        for (int i9 = 0; i9 < i7; i9++) {
            for (int i10 = 0; i10 < i8; i10++) {
                int i11 = i9 + 0;
                int i12 = (i8 + 1) * i11;
                mesh.addFace(new MeshFace(new int[]{i12 + i10, (i12 + i10) + 1, ((i11 + 1) * (i8 + 1)) + i10 + 1, ((i11 + 1) * (i8 + 1)) + i10}));
            }
        }
        return mesh;
    }

    /**
     * Takes the bounding box of landmarks 0..67, so the set must hold at least 68 points. The
     * minimum starts at 1 and the maximum at 0, which gives the exact box for coordinates in 0..1.
     */
    public static Mesh fromLandmarks(Landmarks landmarks, Size2D size2D) {
        float f = 1.0f;
        float f2 = 1.0f;
        float f3 = 0.0f;
        float f4 = 0.0f;
        for (int i = 0; i < 68; i++) {
            float f5 = landmarks.getPoint(i).x;
            float f6 = landmarks.getPoint(i).y;
            if (f5 < f) {
                f = f5;
            }
            if (f5 > f3) {
                f3 = f5;
            }
            if (f6 < f2) {
                f2 = f6;
            }
            if (f6 > f4) {
                f4 = f6;
            }
        }
        // Uses 30 rows, and columns = boxHeight*30/boxWidth * height/width, truncated. For
        // example, a box 0.4 wide and 0.5 tall in a 1000 x 800 size gives 0.5*30/0.4 = 37.5, times
        // 0.8 = 30. A box of zero width divides by zero, and a result below 1 means zero columns.
        return createGrid(Region.create(f, f2, f3 - f, f4 - f2), 30, (int) ((((Math.abs(f4 - f2) * 30.0f) / Math.abs(f - f3)) * size2D.height) / size2D.width));
    }

    public int getFaceCount() {
        return this.faces.size();
    }

    public void addFace(MeshFace meshFace) {
        this.faces.add(meshFace);
    }

    public void addIndex(int i) {
        this.indices.add(Integer.valueOf(i));
    }

    public void addVertex(MeshVertex meshVertex) {
        this.vertices.add(meshVertex);
    }

    public void setVertex(int i, MeshVertex meshVertex) {
        this.vertices.set(i, meshVertex);
    }
}
