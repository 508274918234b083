/*
 * Stores a deformable grid: each vertex keeps a rest position and a movable 3D point, and each
 * face lists four vertex indices. Meshes come from fromPoints or from createGrid, and
 * fromLandmarks lays a createGrid grid over the landmark bounding box. Vertices are addressed by
 * insertion order, so face indices stay valid only while vertices are appended in the order
 * createGrid uses.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class Mesh {
    private Vector<MeshFace> faces;
    /**
     * Filled only by addIndex, which createGrid never calls.
     */
    private Vector<Integer> indices;
    private Vector<MeshVertex> vertices;

    public Mesh() {
        initLists();
    }

    /**
     * points must be at least as long as positions. No faces are added, so getFaceCount is 0 for
     * a mesh built here.
     */
    public static Mesh fromPoints(List<PointF> positions, List<PointF> points, List<Integer> indices) {
        Mesh mesh = new Mesh();
        for (int i = 0; i < positions.size(); i++) {
            PointF position = positions.get(i);
            PointF point = points.get(i);
            // The rest position comes from positions and the movable point from points at the same
            // index, with z set to 0.
            mesh.addVertex(new MeshVertex(position, new Point3D(point.x, point.y, 0.0f)));
        }
        for (int j = 0; j < indices.size(); j++) {
            mesh.addIndex(indices.get(j).intValue());
        }
        return mesh;
    }

    public MeshFace getFace(int i) {
        // Only logs an index that is too large; Vector.get then throws
        // ArrayIndexOutOfBoundsException.
        if (i >= this.faces.size()) {
            Log.i("ESMeshTransform", "---log--->Requested faceIndex (%lu) is larger or equal to number of faces (%lu)");
        }
        return this.faces.get(i);
    }

    /**
     * Returns the live vector, so callers can change vertices in place, as MeshDeformer.updateMesh
     * does.
     */
    public Vector<MeshVertex> getVertices() {
        return this.vertices;
    }

    /**
     * The constructor calls this, and calling it again drops all vertices, faces and indices.
     */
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
     * Builds a grid of the given rows and columns over region, framed by an extra ring of vertices
     * on the 0..1 border. That gives rows+3 rows of columns+3 vertices, so rows=1, columns=1 yields
     * 16 vertices and 9 faces. rows and columns must be positive, because 0 divides 0 by 0 and
     * yields NaN coordinates.
     */
    public static Mesh createGrid(Region region, int rows, int columns) {
        float originX;
        Mesh mesh = new Mesh();
        // Vertices are appended strictly row by row and left to right, because the face loop finds
        // them by row stride.
        for (int row = 0; row <= rows; row++) {
            // Before the first grid row comes the top border row: corner (0,0), then columns+1
            // points at the grid's x positions with y 0, then corner (1,0).
            if (row == 0) {
                mesh.addVertex(new MeshVertex(new PointF(0.0f, 0.0f), new Point3D(0.0f, 0.0f, 0.0f)));
                for (int topColumn = 0; topColumn <= columns; topColumn++) {
                    // With origin.x 0.2, width 0.4 and columns 4, topColumn 1 gives x = 0.2 + 0.25
                    // * 0.4 = 0.3.
                    float x = region.origin.x + ((((float) topColumn) / ((float) columns)) * region.size.width);
                    mesh.addVertex(new MeshVertex(new PointF(x, 0.0f), new Point3D(x, 0.0f, 0.0f)));
                }
                mesh.addVertex(new MeshVertex(new PointF(1.0f, 0.0f), new Point3D(1.0f, 0.0f, 0.0f)));
            }
            int column = 0;
            // Each grid row adds a left border vertex at x 0, then the columns+1 grid vertices,
            // then a right border vertex at x 1, which keeps the stride at columns+3.
            while (true) {
                originX = region.origin.x;
                if (column > columns) {
                    break;
                }
                if (column == 0) {
                    PointF leftPoint = new PointF(0.0f, region.origin.y + ((((float) row) / ((float) rows)) * region.size.height));
                    mesh.addVertex(new MeshVertex(leftPoint, new Point3D(leftPoint.x, leftPoint.y, 0.0f)));
                }
                float x = originX + ((((float) column) / ((float) columns)) * region.size.width);
                float y = region.origin.y + ((((float) row) / ((float) rows)) * region.size.height);
                PointF point = new PointF(x, y);
                mesh.addVertex(new MeshVertex(point, new Point3D(x, y, 0.0f)));
                if (column == columns) {
                    PointF rightPoint = new PointF(1.0f, region.origin.y + ((((float) row) / ((float) rows)) * region.size.height));
                    mesh.addVertex(new MeshVertex(rightPoint, new Point3D(rightPoint.x, rightPoint.y, 0.0f)));
                }
                column++;
            }
            // After the last grid row, a bottom border row at y 1 mirrors the top one.
            if (row == rows) {
                PointF corner = new PointF(0.0f, 1.0f);
                mesh.addVertex(new MeshVertex(corner, new Point3D(corner.x, corner.y, 0.0f)));
                int bottomColumn = 0;
                while (bottomColumn <= columns) {
                    float x = region.origin.x + ((((float) bottomColumn) / ((float) columns)) * region.size.width);
                    mesh.addVertex(new MeshVertex(new PointF(x, 1.0f), new Point3D(x, 1.0f, 0.0f)));
                    bottomColumn++;
                }
                mesh.addVertex(new MeshVertex(new PointF(1.0f, 1.0f), new Point3D(1.0f, 1.0f, 0.0f)));
            }
        }
        // There are rows+2 quad rows and columns+2 quad columns. The row stride is columns+3
        // vertices, so face (r, c) uses r*(columns+3)+c, the next vertex, and the two below them
        // in reverse order.
        int faceRows = rows + 2;
        int faceColumns = columns + 2;
        for (int faceRow = 0; faceRow < faceRows; faceRow++) {
            for (int faceColumn = 0; faceColumn < faceColumns; faceColumn++) {
                // With columns 1 the stride is 4, so face row 1, column 2 has rowStart 4 and
                // corners 6, 7, 11, 10.
                int rowStart = (faceColumns + 1) * faceRow;
                mesh.addFace(new MeshFace(new int[]{rowStart + faceColumn, (rowStart + faceColumn) + 1, ((faceRow + 1) * (faceColumns + 1)) + faceColumn + 1, ((faceRow + 1) * (faceColumns + 1)) + faceColumn}));
            }
        }
        return mesh;
    }

    public static Mesh fromLandmarks(Landmarks landmarks, Size2D size2D) {
        // min starts at 1 and max at 0, so minX and minY end at most 1 and maxX and maxY at least
        // 0, whatever the points are.
        float minX = 1.0f;
        float minY = 1.0f;
        float maxX = 0.0f;
        float maxY = 0.0f;
        // Reads only points 0 through 67, so landmarks must hold at least 68 points, and any
        // derived points beyond those leave the box unchanged.
        for (int i = 0; i < 68; i++) {
            float x = landmarks.getPoint(i).x;
            float y = landmarks.getPoint(i).y;
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }
        // Rows are fixed at 30. Columns are 30 scaled by the box's height-to-width ratio and by
        // the size's height-to-width ratio, then truncated. A box 0.4 wide and 0.5 tall at size
        // 1080x1920 gives 37.5, times 1920/1080, which is 66.67, so 66 columns.
        return createGrid(Region.create(minX, minY, maxX - minX, maxY - minY), 30, (int) ((((Math.abs(maxY - minY) * 30.0f) / Math.abs(minX - maxX)) * size2D.height) / size2D.width));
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

    /**
     * i must already exist, since Vector.set replaces an entry and does not grow the list.
     */
    public void setVertex(int i, MeshVertex meshVertex) {
        this.vertices.set(i, meshVertex);
    }
}
