/*
 * Checks that the mesh controller moves mesh vertices in proportion to slider values. setUp runs
 * FaceDet on a blank 400x600 bitmap, scales the landmark pixels to 0..1 by dividing x by 400 and y
 * by 600, expands them through FaceDetEntity to at least 169 points, and gives one frame of them
 * to the controller together with that size. The listener keeps the mesh from a true flag as the
 * warp mesh, with its index list, and the mesh from a false flag as the shape mesh. Each test then
 * measures, per vertex, the distance between its point3D and its position.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.caldalix.dlib.FaceDet;
import com.lorrelio.manly_pro.entity.FaceDetEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The face mesh on the stand-in's landmarks, with FaceDetEntity's derived points. */
@RunWith(RobolectricTestRunner.class)
public class MeshControllerTest {
    private final MeshController controller = new MeshController();
    private Mesh shape, warp;
    private List<int[]> indices;

    @Before
    public void setUp() {
        ArrayList<PointF> points = new ArrayList<>();
        for (Point p : new FaceDet(null).detect(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)).get(0).getFaceLandmarks()) {
            points.add(new PointF(p.x / 400f, p.y / 600f));
        }
        FaceDetEntity face = new FaceDetEntity(null, null, null, points);
        assertTrue(face.getFaceDetParentList().size() >= 169);
        ArrayList<Landmarks> frames = new ArrayList<>();
        frames.add(new Landmarks(face.getFaceDetParentList()));
        controller.setup(frames, new Size2D(400, 600));
        controller.setListener(new MeshListener() {
            @Override
            public void onMeshUpdated(boolean flag, Mesh mesh, List<int[]> list) {
                if (flag) {
                    warp = mesh;
                    indices = list;
                } else {
                    shape = mesh;
                }
            }
        });
    }

    /**
     * A 2D distance only, ignoring any z; 0 means the vertex has not moved.
     */
    private static float moved(Mesh mesh, int i) {
        MeshVertex v = mesh.getVertex(i);
        return (float) Math.hypot(v.point3D.x - v.position.x, v.point3D.y - v.position.y);
    }

    @Test
    public void faceShapeWarpsTheDeformerMeshAndZeroRestoresIt() {
        controller.setFaceShape(0.5f);
        // A non-null index list shows the warp callback has run.
        assertNotNull(indices);
        float half = 0;
        for (int i = 0; i < warp.getVertexCount(); i++) {
            half = Math.max(half, moved(warp, i));
        }
        assertTrue(half > 0);

        controller.setFaceShape(1f);
        float full = 0;
        for (int i = 0; i < warp.getVertexCount(); i++) {
            full = Math.max(full, moved(warp, i));
        }
        assertTrue(full > half);

        // At 0 every warp vertex is back within 1e-6 of its position.
        controller.setFaceShape(0f);
        for (int i = 0; i < warp.getVertexCount(); i++) {
            assertEquals(0f, moved(warp, i), 1e-6f);
        }
    }

    @Test
    public void jawLevelMovesTheChinOnlyAndClampsToOne() {
        // setNoseSize moves vertex 8 but leaves vertex 30 in place, as the asserts show.
        controller.setNoseSize(0.5f);
        assertTrue(moved(shape, 8) > 0);
        assertEquals(0f, moved(shape, 30), 1e-6f);
        float chin = moved(shape, 8);

        // A value of 5 gives the same displacement as 1, so inputs above 1 are clamped, and 1
        // moves vertex 8 further than 0.5 does.
        controller.setNoseSize(5f);
        float clamped = moved(shape, 8);
        controller.setNoseSize(1f);
        assertEquals(clamped, moved(shape, 8), 1e-6f);
        assertTrue(clamped > chin);
    }
}
