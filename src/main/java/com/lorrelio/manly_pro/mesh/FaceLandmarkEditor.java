/*
 * Keeps a list of face-landmark frames and rebuilds a deformed mesh for the selected frame
 * whenever one of its slider levels changes. setFrames stores the landmarks, publishes the image
 * size through SizeHolder.current and builds one starting mesh per frame. Each level setter except
 * setPointLevel records its value under currentIndex in a SparseArray and calls updateShape.
 * updateShape starts again from the untouched landmarks, runs applyFaceLevels (chin, contour,
 * eyes, cheeks) and then applyMouthLevels (nose and lips), stores the result in shapes and passes
 * it to the listener. setFrames and setListener must run before any setter that rebuilds.
 */
package com.lorrelio.manly_pro.mesh;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;

import cn.beltevo.slamtexture.waaaaahhh.event.FaceLiteLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds the levels for one set of frames, but currentMode is static, so the nose mode
 * chosen through any instance applies to all of them.
 */
public class FaceLandmarkEditor {
    /**
     * Per-frame levels keyed by frame index. For contour, chin, eye size, cheek, eye position and
     * eye rotation, a missing key means applyFaceLevels skips that step entirely.
     */
    private SparseArray<Float> contourLevels;
    private SparseArray<Float> pointLevels;
    private SparseArray<Float> chinLevels;
    /**
     * Source landmarks that this class only reads; each rebuild creates a new mesh from them, so
     * levels never pile up across rebuilds.
     */
    private List<Landmarks> frames;
    /**
     * Index list passed to every Mesh.fromPoints call here; because it is public and mutable,
     * changing it alters every mesh built afterwards.
     */
    public ArrayList<Integer> landmarkIndices;
    /**
     * Must be set before the first updateShape, which calls onMeshUpdated on it without a null
     * check.
     */
    private MeshListener listener;
    /**
     * Meshes kept at the same positions as frames; updateShape replaces the entry at currentIndex,
     * and getShape reads by position.
     */
    private List<Mesh> shapes;
    /**
     * Frame that every setter and rebuild targets; setFrames resets it to 0.
     */
    private int currentIndex;
    /**
     * Unlike the face levels, lip width, lip height and mouth corner are unboxed in
     * applyMouthLevels with no null check, which is why resetLevels gives them a zero for every
     * frame.
     */
    private SparseArray<Float> lipWidthLevels;
    private SparseArray<Float> lipHeightLevels;
    private SparseArray<Float> mouthCornerLevels;
    private SparseArray<Float> eyeSizeLevels;
    private SparseArray<Float> cheekLevels;
    private SparseArray<Float> eyeLevels;
    private SparseArray<Float> eyeRotationLevels;
    /**
     * Five floats per frame, created lazily by getNoseParams; the slot layout is documented there.
     */
    private SparseArray<List<Float>> noseParams;

    /**
     * Chooses which nose parameter applyNoseLevel writes. It starts at INVALID, so applyNoseLevel
     * does nothing until a mode is assigned.
     */
    public static FaceLiteLevel.MODE currentMode = FaceLiteLevel.MODE.INVALID;

    /**
     * initLists must run first: it creates the landmarkIndices list that initLandmarkIndices then
     * clears and fills.
     */
    public FaceLandmarkEditor() {
        initLists();
        initLandmarkIndices();
    }

    private void initLists() {
        this.frames = new ArrayList<>();
        this.shapes = new ArrayList<>();
        this.contourLevels = new SparseArray<>();
        this.pointLevels = new SparseArray<>();
        this.chinLevels = new SparseArray<>();
        this.lipWidthLevels = new SparseArray<>();
        this.lipHeightLevels = new SparseArray<>();
        this.mouthCornerLevels = new SparseArray<>();
        this.eyeSizeLevels = new SparseArray<>();
        this.cheekLevels = new SparseArray<>();
        this.eyeLevels = new SparseArray<>();
        this.eyeRotationLevels = new SparseArray<>();
        SparseArray<List<Integer>> regions = new SparseArray<>();
        this.noseParams = new SparseArray<>();
        this.landmarkIndices = new ArrayList<>();
    }

    /**
     * Puts 0 for each frame index in seven of the level arrays. Cheek, eye position, eye rotation
     * and nose entries stay absent, so those steps are skipped or created lazily. It reads
     * frames.size(), so it only works after frames has been assigned.
     */
    private void resetLevels() {
        if (frames == null) return;
        for (int i = 0; i < frames.size(); i++) {
            contourLevels.put(i, 0.0f);
            pointLevels.put(i, 0.0f);
            chinLevels.put(i, 0.0f);
            lipWidthLevels.put(i, 0.0f);
            lipHeightLevels.put(i, 0.0f);
            mouthCornerLevels.put(i, 0.0f);
            eyeSizeLevels.put(i, 0.0f);
        }
    }

    /**
     * The list is stored by reference, and any earlier per-frame levels for indices 0..size-1 are
     * zeroed by resetLevels before the meshes are built.
     */
    public void setFrames(ArrayList<Landmarks> landmarkList, Size2D size) {
        frames = landmarkList;
        currentIndex = 0;
        // Shared image size that the rotation, warp and lip code use to convert between normalized
        // coordinates and pixels.
        SizeHolder.current = size;
        resetLevels();
        for (int i = 0; i < landmarkList.size(); i++) {
            Landmarks landmarks = landmarkList.get(i);
            // Starting mesh for each frame, built from the landmark points with no levels applied.
            Mesh mesh = Mesh.fromPoints(landmarks.getPoints(), landmarks.getPoints(), landmarkIndices);
            shapes.add(mesh);
        }
    }

    /**
     * Rebuilds immediately, so the new level shows at once on the current frame.
     */
    public void setContourLevel(Float level) {
        contourLevels.put(currentIndex, level);
        updateShape();
    }

    /**
     * Neither checks bounds nor rebuilds; the next setter or updateShape call works on this frame.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Builds mirrored left/right vertex pairs on each call. addIndexRange walks one range up and
     * the other down, so (17, 21, 26, 22) yields (17,26), (18,25), (19,24), (20,23) and (21,22).
     * The centre vertex 8 of the 0–16 run is left unpaired.
     */
    public List<IndexPair> buildIndexPairs() {
        List<IndexPair> pairs = new ArrayList<>();
        addIndexRange(17, 21, 26, 22, pairs);
        addIndexRange(0, 7, 16, 9, pairs);
        addIndexRange(102, 106, 117, 113, pairs);
        addIndexRange(122, 127, 137, 132, pairs);
        addIndexRange(128, 131, 138, 141, pairs);
        // Single mirrored pairs that do not form runs are added one at a time.
        pairs.add(new IndexPair(36, 45));
        pairs.add(new IndexPair(41, 46));
        pairs.add(new IndexPair(40, 47));
        pairs.add(new IndexPair(39, 42));
        pairs.add(new IndexPair(37, 44));
        pairs.add(new IndexPair(38, 43));
        pairs.add(new IndexPair(142, 143));
        pairs.add(new IndexPair(144, 145));
        addIndexRange(108, 111, 118, 121, pairs);
        pairs.add(new IndexPair(165, 166));
        pairs.add(new IndexPair(167, 168));
        pairs.add(new IndexPair(171, 172));
        pairs.add(new IndexPair(154, 155));
        pairs.add(new IndexPair(48, 54));
        pairs.add(new IndexPair(60, 64));
        addIndexRange(156, 158, 162, 160, pairs);
        addIndexRange(48, 50, 54, 52, pairs);
        // The second range is longer here: 60..58 has three entries and 64..56 has nine, so only
        // (60,64), (59,63) and (58,62) are produced, and 61..56 on the right go unused.
        addIndexRange(60, 58, 64, 56, pairs);
        addIndexRange(78, 83, 90, 85, pairs);
        return pairs;
    }

    /**
     * Requires that setFrames has run and the listener is set; currentIndex must be a valid frame
     * position.
     */
    public void updateShape() {
        Landmarks landmarks = frames.get(currentIndex);
        // Starting over from the raw landmarks is what lets a setter lower a level: the mesh
        // reflects only the levels stored now, not earlier ones.
        Mesh mesh = Mesh.fromPoints(landmarks.getPoints(), landmarks.getPoints(), landmarkIndices);
        // The face steps run first, and the nose and lip steps read vertices such as 29, 39 and 42
        // where the face steps left them.
        applyFaceLevels(mesh);
        applyMouthLevels(mesh);
        shapes.set(currentIndex, mesh);
        // The listener gets the new mesh with false and null as the other arguments.
        listener.onMeshUpdated(false, mesh, null);
    }

    /**
     * Sends one slider value to whichever nose parameter the static mode selects. Any mode without
     * a case here, including INVALID, changes nothing and triggers no rebuild.
     */
    public void applyNoseLevel(float level) {
        switch (currentMode) {
            case INVALID: {
                break;
            }
            case NOSE_BRIDGE: {
                setNoseBridge(level);
                break;
            }
            case NOSE_BOTTOM: {
                setNoseBottom(level);
                break;
            }
            case NOSE_POSITION: {
                setNosePosition(level);
                break;
            }
            case NOSE_SIZE: {
                setNoseSize(level);
                break;
            }
            case NOSE_TIP: {
                setNoseTip(level);
                break;
            }
        }
    }

    /**
     * Slot 0 of the nose list holds the bridge level. The put stores the same list object that
     * getNoseParams already stored, and then the mesh is rebuilt.
     */
    public void setNoseBridge(float level) {
        List<Float> noseParamList = getNoseParams();
        noseParamList.set(0, level);
        noseParams.put(currentIndex, noseParamList);
        updateShape();
    }

    public void setNosePosition(float level) {
        List<Float> noseParamList = getNoseParams();
        noseParamList.set(3, level);
        noseParams.put(currentIndex, noseParamList);
        updateShape();
    }

    public void setNoseSize(float level) {
        List<Float> noseParamList = getNoseParams();
        noseParamList.set(1, level);
        noseParams.put(currentIndex, noseParamList);
        updateShape();
    }

    public void setNoseTip(float level) {
        List<Float> noseParamList = getNoseParams();
        noseParamList.set(4, level);
        noseParams.put(currentIndex, noseParamList);
        updateShape();
    }

    /**
     * Only records the value: nothing is rebuilt, and the deformation steps never read
     * pointLevels; getPointLevel is its only reader.
     */
    public void setPointLevel(float level) {
        pointLevels.put(currentIndex, level);
    }

    public void setChinLevel(Float level) {
        chinLevels.put(currentIndex, level);
        updateShape();
    }

    /**
     * Applies the face levels to the given mesh in a fixed order: chin, contour, eye size, cheek,
     * eye position, eye rotation. Each step reads the positions left by the steps before it, so
     * reordering them changes the result. The same mesh is returned after being changed in place.
     */
    public Mesh applyFaceLevels(Mesh mesh) {
        // Chin: pulls jaw vertices 2–14 toward vertex 29. Weights rise from 0.25 at the ends to 1
        // at vertices 5 and 11 and dip to 0.5 at vertex 8.
        if (chinLevels.get(currentIndex) != null) {
            float chinLevel = chinLevels.get(currentIndex);
            // applyMouthLevel re-measures its ratios from the live mesh on each call, and vertices
            // 4 and 12 are moved within this sequence, so the calls after them see the shifted
            // positions.
            applyMouthLevel(chinLevel, mesh, 2, 0.25f);
            applyMouthLevel(chinLevel, mesh, 3, 0.5f);
            applyMouthLevel(chinLevel, mesh, 4, 0.8f);
            applyMouthLevel(chinLevel, mesh, 5, 1f);
            applyMouthLevel(chinLevel, mesh, 6, 0.8f);
            applyMouthLevel(chinLevel, mesh, 7, 0.65f);
            applyMouthLevel(chinLevel, mesh, 8, 0.5f);
            applyMouthLevel(chinLevel, mesh, 9, 0.65f);
            applyMouthLevel(chinLevel, mesh, 10, 0.8f);
            applyMouthLevel(chinLevel, mesh, 11, 1f);
            applyMouthLevel(chinLevel, mesh, 12, 0.8f);
            applyMouthLevel(chinLevel, mesh, 13, 0.5f);
            applyMouthLevel(chinLevel, mesh, 14, 0.25f);
        }

        float strength;
        // Contour: every mirrored pair from buildIndexPairs is moved along the line joining its
        // two vertices by moveEyeCorners, and selected vertices are also pulled vertically toward
        // vertex 29.
        if (contourLevels.get(currentIndex) != null) {
            strength = contourLevels.get(currentIndex);
            List<IndexPair> pairs = buildIndexPairs();
            for (int i = 0; i < pairs.size(); i++) {
                moveEyeCorners(strength, mesh, pairs.get(i).first, pairs.get(i).second);
            }
            for (int i = 0; i < pairs.size(); i++) {
                moveEyeCorners(strength, mesh, pairs.get(i).first, pairs.get(i).second);
            }
        }

        // eyeSize stays 0 when no eye size level is stored, so the cheek offsets below then come
        // from the cheek level alone.
        float eyeSize = 0;
        float eyeSizeValue;
        if (eyeSizeLevels.get(currentIndex) != null) {
            float eyeLevel = eyeSizeLevels.get(currentIndex);
            eyeSize = eyeLevel * 0.33f;
            // The four ring corners (122, 127, 132, 137) get 1.1 times the level, so they move
            // slightly further than the other ring vertices.
            eyeSizeValue = 1.1f * eyeLevel;
            // Each ring vertex from 122 to 141 moves toward a vertex in 102–121 for positive
            // levels or toward one in 36–47 for negative levels. Example: level 1 moves vertex 123
            // 25% of the way to 103, and corner 122 27.5% of the way to 102.
            bendEyeCorner(eyeSizeValue, mesh, 122, 102, 36);
            bendEyeCorner(eyeLevel, mesh, 123, 103, 36);
            bendEyeCorner(eyeLevel, mesh, 124, 104, 37);
            bendEyeCorner(eyeLevel, mesh, 125, 105, 38);
            bendEyeCorner(eyeLevel, mesh, 126, 106, 39);
            bendEyeCorner(eyeSizeValue, mesh, 127, 107, 39);
            bendEyeCorner(eyeLevel, mesh, 131, 111, 39);
            bendEyeCorner(eyeLevel, mesh, 130, 110, 40);
            bendEyeCorner(eyeLevel, mesh, 129, 109, 41);
            bendEyeCorner(eyeLevel, mesh, 128, 108, 36);
            bendEyeCorner(eyeSizeValue, mesh, 132, 112, 42);
            bendEyeCorner(eyeLevel, mesh, 133, 113, 42);
            bendEyeCorner(eyeLevel, mesh, 134, 114, 43);
            bendEyeCorner(eyeLevel, mesh, 135, 115, 44);
            bendEyeCorner(eyeLevel, mesh, 136, 116, 45);
            bendEyeCorner(eyeSizeValue, mesh, 137, 117, 45);
            bendEyeCorner(eyeLevel, mesh, 138, 118, 45);
            bendEyeCorner(eyeLevel, mesh, 139, 119, 46);
            bendEyeCorner(eyeLevel, mesh, 140, 120, 47);
            bendEyeCorner(eyeLevel, mesh, 141, 121, 42);
        }

        Log.e("msc", "eyeSize = " + eyeSize);
        // bendEyeCorner always starts from position, so this step replaces the eye size result for
        // these eight vertices instead of adding to it. For that reason each offset adds eyeSize
        // back in. Example: eye level 1 and cheek level 1 give 0.33 + 0.5 = 0.83 for vertices 124
        // and 135.
        if (cheekLevels.get(currentIndex) != null) {
            float cheekLevel = cheekLevels.get(currentIndex) * 0.5f;
            float offset6 = eyeSize + cheekLevel * 0.6f;
            float offset5 = eyeSize + cheekLevel;
            float offset4 = eyeSize + cheekLevel * 0.8f;
            float offset3 = eyeSize + cheekLevel * 0.5f;
            // strength is reused so that vertex 133 gets the same offset as 126, which mirrors the
            // sides: 123/136, 124/135, 125/134 and 126/133 each share an offset.
            strength = offset3;
            bendEyeCorner(offset6, mesh, 123, 103, 36);
            bendEyeCorner(offset5, mesh, 124, 104, 37);
            bendEyeCorner(offset4, mesh, 125, 105, 38);
            bendEyeCorner(offset3, mesh, 126, 106, 39);
            bendEyeCorner(strength, mesh, 133, 113, 42);
            bendEyeCorner(offset4, mesh, 134, 114, 43);
            bendEyeCorner(offset5, mesh, 135, 115, 44);
            bendEyeCorner(offset6, mesh, 136, 116, 45);
        }

        if (eyeLevels.get(currentIndex) != null) {
            // Eye position: both rings shift along the vector from the ring's inner corner (127 or
            // 132) to vertex 144 or 145. Example: level 1 gives a ratio of 0.3, so a dxLeft of
            // 0.05 shifts every left-ring vertex by 0.015 in x.
            float eyeMoveRatio = eyeLevels.get(currentIndex) * 0.3f;
            Point3D leftCenter = mesh.getVertex(144).point3D;
            Point3D leftInner = mesh.getVertex(127).point3D;
            Point3D rightCenter = mesh.getVertex(145).point3D;
            Point3D rightInner = mesh.getVertex(132).point3D;
            float dxLeft = leftCenter.x - leftInner.x;
            float dyLeft = leftCenter.y - leftInner.y;
            float dxRight = rightCenter.x - rightInner.x;
            float dyRight = rightCenter.y - rightInner.y;
            // The deltas are computed before the loops, so all ten ring vertices move by the same
            // amount even though 127 and 132 are themselves moved.
            for (int i = 122; i <= 131; i++) {
                translatePoint(mesh, i, dxLeft * eyeMoveRatio, dyLeft * eyeMoveRatio);
            }
            for (int i = 132; i <= 141; i++) {
                translatePoint(mesh, i, dxRight * eyeMoveRatio, dyRight * eyeMoveRatio);
            }
        }

        // Eye rotation: each ring turns about the midpoint of its two corners (122/127 on the
        // left, 132/137 on the right).
        if (eyeRotationLevels.get(currentIndex) != null) {
            float rotationLevel = eyeRotationLevels.get(currentIndex);
            Point3D left1 = mesh.getVertex(122).point3D;
            Point3D left2 = mesh.getVertex(127).point3D;
            Point3D right1 = mesh.getVertex(132).point3D;
            Point3D right2 = mesh.getVertex(137).point3D;
            Point3D leftCenter = interpolatePoint(left1, left2, 0.5f);
            Point3D rightCenter = interpolatePoint(right1, right2, 0.5f);
            // Matrix.postRotate takes degrees, so level 1 turns the left ring by 8 degrees and the
            // right ring by -8 degrees.
            float radiansStep1 = rotationLevel * 8.0f;
            Matrix matrix = new Matrix();
            // The rotation is built in pixel space by scaling the normalized centre by the image
            // size. This keeps the turn circular on non-square images; rotateLandmark converts
            // back afterwards.
            matrix.setTranslate(-leftCenter.x * SizeHolder.current.width, -leftCenter.y * SizeHolder.current.height);
            matrix.postRotate(radiansStep1, 0.0f, 0.0f);
            matrix.postTranslate(leftCenter.x * SizeHolder.current.width, leftCenter.y * SizeHolder.current.height);
            for (int i = 122; i <= 131; i++) {
                rotateLandmark(mesh, matrix, i);
            }
            matrix = new Matrix();
            matrix.setTranslate(-rightCenter.x * SizeHolder.current.width, -rightCenter.y * SizeHolder.current.height);
            // The opposite sign makes the two eyes turn as mirror images.
            matrix.postRotate(-radiansStep1, 0.0f, 0.0f);
            matrix.postTranslate(rightCenter.x * SizeHolder.current.width, rightCenter.y * SizeHolder.current.height);
            for (int i = 132; i <= 141; i++) {
                rotateLandmark(mesh, matrix, i);
            }
        }
        return mesh;
    }

    /**
     * Returns the unmodified landmarks of the selected frame; the deformed result is in shapes.
     */
    public Landmarks getCurrentFrame() {
        return frames.get(currentIndex);
    }

    /**
     * Returns only the offset (end - start) * alpha, not a position on the line. Callers add it to
     * a vertex. Example: start (0.40, 0.50), end (0.50, 0.50) and alpha 0.35 give (0.035, 0, 0).
     */
    public static Point3D lerpPoint(Point3D start, Point3D end, float alpha) {
        return new Point3D((end.x - start.x) * alpha, (end.y - start.y) * alpha, (end.z - start.z) * alpha);
    }

    public void setEyeRotationLevel(float level) {
        eyeRotationLevels.put(currentIndex, level);
        updateShape();
    }

    /**
     * Fills landmarkIndices with the fixed vertex index sequence that every Mesh.fromPoints call
     * here receives.
     */
    private void initLandmarkIndices() {
        int[] indices = new int[] {68, 75, 0, 17, 0, 68, 18, 17, 68, 18, 68, 19, 20, 19, 69, 68, 19, 69, 20, 21, 69, 21, 69, 22, 22,
                69, 23, 23, 69, 24, 70, 69, 24, 70, 25, 24, 26, 25, 70, 16, 26, 70, 16, 70,
                71, 0, 1, 75, 2, 75, 1, 2, 75, 91, 91, 75, 76, 2, 3, 91, 76, 92, 91, 92, 3, 91,
                3, 4, 92, 81, 4, 80, 5, 4, 92, 5, 92, 93, 5, 4, 81, 74, 92, 76, 74, 92, 93, 94,
                74, 93, 5, 94, 93, 5, 6, 94, 6, 7, 94, 7, 95, 94, 74, 95, 94, 81, 82, 59, 5,
                82, 81, 5, 6, 82, 6, 83, 82, 6, 83, 7, 96, 95, 74, 74, 96, 73, 83, 7, 84, 7,
                8, 84, 7, 8, 95, 95, 8, 96, 97, 8, 96, 97, 73, 96, 9, 8, 97, 9, 8, 84, 83,
                82, 59, 58, 83, 59, 57, 83, 58, 57, 83, 84, 85, 9, 84, 57, 85, 84, 57, 56, 85,
                85, 55, 56, 85, 55, 86, 55, 87, 86, 85, 9, 10, 85, 86, 10, 86, 11, 10, 86, 87,
                11, 12, 87, 11, 12, 87, 88, 9, 98, 97, 9, 10, 98, 98, 11, 10, 99, 98, 11, 100,
                99, 11, 12, 100, 11, 100, 12, 13, 16, 15, 71, 71, 15, 14, 14, 101, 13, 71,
                101, 14, 77, 101, 71, 100, 101, 13, 100, 77, 101, 100, 72, 77, 100, 99, 72,
                99, 98, 72, 72, 98, 97, 72, 97, 73, 0, 17, 102, 18, 102, 17, 18, 102, 103, 18,
                19, 103, 103, 19, 104, 20, 104, 19, 20, 105, 104, 20, 105, 21, 21, 105, 106,
                114, 23, 22, 114, 115, 23, 115, 23, 24, 115, 116, 24, 24, 116, 25, 25, 116,
                117, 26, 117, 25, 16, 26, 117, 16, 15, 117, 102, 0, 1, 15, 117, 118, 102, 108,
                1, 14, 15, 118, 2, 108, 1, 2, 108, 109, 119, 14, 118, 122, 108, 102, 122, 108,
                128, 108, 128, 129, 108, 109, 129, 109, 130, 129, 109, 130, 110, 131, 130,
                110, 131, 111, 110, 131, 127, 111, 106, 126, 125, 105, 125, 106, 124, 125,
                105, 124, 104, 105, 124, 123, 104, 104, 123, 103, 122, 123, 103, 122, 102,
                103, 113, 133, 132, 121, 132, 141, 120, 140, 141, 121, 120, 141, 120, 140,
                139, 120, 139, 119, 119, 139, 138, 138, 119, 118, 118, 117, 137, 117, 116,
                137, 136, 116, 137, 115, 135, 136, 115, 116, 136, 114, 135, 134, 114, 115,
                135, 114, 133, 113, 134, 133, 114, 138, 118, 137, 122, 124, 123, 122, 128,
                129, 122, 124, 129, 127, 126, 125, 131, 127, 130, 127, 130, 125, 124, 130,
                129, 124, 125, 130, 134, 133, 132, 140, 132, 141, 134, 140, 132, 135, 140,
                139, 134, 135, 140, 137, 139, 138, 136, 135, 137, 135, 139, 137, 142, 21, 22,
                142, 22, 143, 126, 106, 144, 127, 126, 144, 111, 127, 144, 142, 21, 106, 113,
                22, 143, 113, 114, 22, 145, 113, 143, 145, 113, 132, 145, 121, 132, 142, 106,
                144, 27, 142, 143, 142, 27, 146, 27, 147, 143, 142, 146, 144, 145, 147, 143,
                27, 29, 146, 27, 147, 29, 150, 29, 146, 163, 111, 144, 163, 144, 146, 163,
                150, 146, 151, 147, 29, 145, 164, 121, 145, 164, 147, 151, 164, 147, 163, 111,
                110, 167, 163, 110, 167, 109, 110, 2, 165, 109, 167, 165, 109, 167, 165, 171,
                165, 78, 171, 2, 3, 165, 3, 78, 165, 78, 3, 79, 80, 4, 79, 3, 4, 79, 12, 89,
                88, 12, 89, 13, 89, 90, 13, 78, 171, 79, 167, 171, 154, 163, 167, 154, 171,
                154, 79, 156, 154, 79, 121, 120, 164, 168, 164, 120, 168, 120, 119, 168, 166,
                119, 119, 166, 14, 14, 166, 13, 166, 90, 13, 168, 164, 155, 168, 155, 172,
                168, 166, 172, 166, 90, 172, 89, 90, 172, 172, 89, 155, 162, 89, 155, 35, 162,
                155, 35, 162, 161, 156, 154, 31, 157, 156, 31, 158, 33, 159, 160, 33, 159,
                156, 49, 157, 162, 53, 161, 158, 49, 157, 158, 50, 49, 158, 50, 159, 51, 50,
                159, 51, 52, 159, 160, 52, 159, 160, 53, 161, 160, 53, 52, 163, 173, 154, 174,
                164, 155, 163, 177, 150, 150, 177, 29, 177, 29, 178, 179, 178, 29, 151, 179,
                29, 179, 164, 151, 163, 173, 177, 179, 164, 174, 173, 175, 177, 152, 177, 175,
                152, 30, 177, 30, 177, 178, 30, 179, 178, 30, 179, 153, 179, 176, 153, 179,
                176, 174, 35, 174, 155, 173, 154, 31, 32, 158, 31, 158, 157, 31, 32, 158, 33,
                32, 33, 180, 182, 33, 180, 182, 33, 181, 34, 181, 33, 160, 33, 34, 160, 35,
                161, 35, 160, 34, 176, 181, 34, 174, 176, 34, 35, 174, 34, 32, 173, 31, 32,
                173, 175, 32, 175, 180, 152, 175, 180, 152, 182, 180, 152, 30, 182, 182, 30,
                153, 182, 181, 153, 176, 181, 153, 156, 49, 79, 162, 53, 89, 88, 89, 54, 88,
                87, 54, 63, 51, 52, 51, 62, 63, 51, 62, 61, 51, 50, 61, 50, 49, 61, 49, 61,
                60, 48, 49, 60, 48, 49, 79, 48, 79, 80, 81, 48, 80, 48, 60, 59, 59, 60, 67,
                58, 67, 59, 58, 67, 66, 57, 58, 66, 57, 56, 66, 65, 56, 66, 65, 55, 56, 64, 53,
                54, 89, 53, 54, 64, 55, 54, 87, 55, 54, 63, 53, 52, 64, 53, 63, 64, 65, 55, 60,
                61, 67, 63, 65, 64, 63, 65, 62, 62, 67, 61, 62, 67, 66, 62, 65, 66, 48, 81, 59};
        // Clearing first means a repeat call replaces the list instead of appending a second copy.
        landmarkIndices.clear();
        for (int i : indices) {
            landmarkIndices.add(i);
        }
    }

    public void setEyeLevel(float f) {
        eyeLevels.put(currentIndex, f);
        updateShape();
    }

    public void setLipWidthLevel(float lipWidthLevel) {
        lipWidthLevels.put(currentIndex, lipWidthLevel);
        updateShape();
    }

    /**
     * Unboxes the stored Float, so a position with no entry throws a NullPointerException. Entries
     * exist for each frame index after setFrames and for positions given to setPointLevel.
     */
    public float getPointLevel(int position) {
        return pointLevels.get(position);
    }

    public void setEyeSizeLevel(Float eyeSize) {
        eyeSizeLevels.put(currentIndex, eyeSize);
        updateShape();
    }

    public void setNoseBottom(float level) {
        List<Float> noseParamList = getNoseParams();
        noseParamList.set(2, level);
        noseParams.put(currentIndex, noseParamList);
        updateShape();
    }

    public void setListener(MeshListener listener) {
        this.listener = listener;
    }

    /**
     * Appends pairs made from two inclusive index runs. A run counts up when its start is below
     * its end and down otherwise, so equal bounds give one index. Example: (0, 7, 16, 9) gives
     * 0..7 paired with 16..9.
     */
    public void addIndexRange(int start1, int end1, int start2, int end2, List<IndexPair> pairs) {
        List<Integer> range1 = new ArrayList();
        if (start1 < end1) {
            for (int i = start1; i <= end1; i++) {
                range1.add(i);
            }
        } else {
            for (int i = start1; i >= end1; i--) {
                range1.add(i);
            }
        }
        List<Integer> range2 = new ArrayList();
        if (start2 < end2) {
            for (int i = start2; i <= end2; i++) {
                range2.add(i);
            }
        } else {
            for (int i = start2; i >= end2; i--) {
                range2.add(i);
            }
        }
        // Pairing stops at the length of the first run. The second run must be at least as long,
        // or range2.get fails; extra entries in the second run are ignored.
        for (int i = 0; i < range1.size(); i++) {
            pairs.add(new IndexPair(range1.get(i), range2.get(i)));
        }
    }

    public void setMouthCornerLevel(float level) {
        mouthCornerLevels.put(currentIndex, level);
        updateShape();
    }

    /**
     * Applies a pixel-space matrix to one vertex. The copy is scaled up to pixels, mapped, then
     * divided back into normalized coordinates and written into the vertex.
     */
    private void rotateLandmark(Mesh mesh, Matrix matrix, int index) {
        MeshVertex vertex = mesh.getVertex(index);
        Point3D positionCopy = getLandmarkPoint(mesh, index);
        positionCopy.x *= SizeHolder.current.width;
        positionCopy.y *= SizeHolder.current.height;
        float[] points = new float[]{positionCopy.x, positionCopy.y};
        matrix.mapPoints(points);
        Point3D position = vertex.point3D;
        position.x = (points[0]) / SizeHolder.current.width;
        position.y = (points[1]) / SizeHolder.current.height;
        // z is reset to 0 on every vertex rotated here.
        position.z = 0.0f;
        mesh.setVertex(index, vertex);
    }

    public void setLipHeightLevel(float level) {
        lipHeightLevels.put(currentIndex, level);
        updateShape();
    }

    /**
     * Moves vertex index toward vertex 29 by level * ratio * weight. The ratio is 0.2 times the
     * 4→80 distance over the 4→29 distance on the left, or the same from 12, 88 and 29 on the
     * right.
     */
    public void applyMouthLevel(float level, Mesh mesh, int index, float weight) {
        MeshVertex v4 = mesh.getVertex(4);
        MeshVertex v80 = mesh.getVertex(80);
        MeshVertex v12 = mesh.getVertex(12);
        MeshVertex v88 = mesh.getVertex(88);
        MeshVertex v29 = mesh.getVertex(29);
        MeshVertex v = mesh.getVertex(index);
        float leftDist = distance(v4.point3D.x, v4.point3D.y, v80.point3D.x, v80.point3D.y);
        float leftRef = distance(v4.point3D.x, v4.point3D.y, v29.point3D.x, v29.point3D.y);
        float rightDist = distance(v12.point3D.x, v12.point3D.y, v88.point3D.x, v88.point3D.y);
        float rightRef = distance(v12.point3D.x, v12.point3D.y, v29.point3D.x, v29.point3D.y);
        // Example: a 4→80 distance of 0.1 and a 4→29 distance of 0.4 give 0.02 / 0.4 = 0.05, so
        // level 1 with weight 1 moves the vertex 5% of the way to vertex 29.
        float leftRatio = (leftDist * 0.2f) / leftRef;
        float rightRatio = (rightDist * 0.2f) / rightRef;
        // Indices up to 8 use the left-side ratio; higher indices keep the right-side one.
        if (index <= 8) {
            rightRatio = leftRatio;
        }
        float dx = v29.point3D.x - v.point3D.x;
        float dy = v29.point3D.y - v.point3D.y;
        v.point3D.x += dx * level * rightRatio * weight;
        v.point3D.y += dy * level * rightRatio * weight;
        mesh.setVertex(index, v);
    }

    /**
     * Plain 2D Euclidean distance in whatever units the coordinates use, normalized here.
     */
    public float distance(float x0, float y0, float x1, float y1) {
        float dx = x0 - x1;
        float dy = y0 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // Moves the point from its original 2D position toward positiveTarget (level >= 0) or negativeTarget (level < 0).
    public void bendEyeCorner(float level, Mesh mesh, int index, int positiveTarget, int negativeTarget) {
        // The start and both targets come from position, and only point3D x and y are written.
        // Repeated calls on one index therefore overwrite each other. Example: level 1 moves the
        // point 25% of the way to positiveTarget.
        MeshVertex vertex = mesh.getVertex(index);
        MeshVertex positiveVertex = mesh.getVertex(positiveTarget);
        MeshVertex negativeVertex = mesh.getVertex(negativeTarget);
        float x = vertex.position.x;
        float y = vertex.position.y;
        float ratio;
        float newX;
        float targetY;
        if (level >= 0.0f) {
            ratio = level * 0.25f;
            PointF target = positiveVertex.position;
            newX = x + (target.x - x) * ratio;
            targetY = target.y;
        } else {
            // Negating the level keeps the ratio positive while switching targets. Example: level
            // -2 gives ratio 0.5, placing the point halfway to negativeTarget.
            ratio = -level * 0.25f;
            PointF target = negativeVertex.position;
            newX = x + (target.x - x) * ratio;
            targetY = target.y;
        }
        float newY = y + ratio * (targetY - y);
        Point3D point = vertex.point3D;
        point.x = newX;
        point.y = newY;
        mesh.setVertex(index, vertex);
    }

    /**
     * Moves a pair of vertices toward each other for positive levels, or apart for negative ones,
     * along the line joining them. The step is scaled by how the pair's width compares with the
     * 4–12 face width.
     */
    public void moveEyeCorners(float level, Mesh mesh, int index1, int index2) {
        MeshVertex v1 = mesh.getVertex(index1);
        MeshVertex v2 = mesh.getVertex(index2);
        MeshVertex v4 = mesh.getVertex(4);
        MeshVertex v12 = mesh.getVertex(12);
        float faceWidth = distance(v4.point3D.x, v4.point3D.y, v12.point3D.x, v12.point3D.y);
        float eyeWidth = distance(v1.point3D.x, v1.point3D.y, v2.point3D.x, v2.point3D.y);
        float ratio = eyeWidth / faceWidth;
        // min(ratio, 1/ratio) is subtracted from 1, so smallFace is 0 when the pair is as wide as
        // the face and grows toward 1 as the widths differ. Example: ratio 0.5 gives smallFace 0.5
        // and factor (1 - 0.25) / 60 = 0.0125.
        float smallFace = 1.0f - (ratio > 1.0f ? 1.0f / ratio : ratio);
        float factor = (float) ((1.0f - smallFace * smallFace) * 0.016666666666666666);

        // With factor 0.0125 and level 1, v1 moves 1.25% of the vector toward v2 and v2 moves the
        // same amount back, so the pair closes by 2.5% of its gap.
        float scaleX = (v2.point3D.x - v1.point3D.x) * level * factor;
        float scaleY = (v2.point3D.y - v1.point3D.y) * level * factor;
        float eyeHeightOffset = 0.0f;
        float mouthHeightOffset = 0.0f;

        // these points are additionally pulled vertically relative to point 29
        if (index1 == 3 || index1 == 4 || index1 == 5 || index1 == 6 || index1 == 7 || index1 == 165 || index1 == 78
                || index1 == 79 || index1 == 80 || index1 == 81 || index1 == 82 || index1 == 83) {
            float referenceY = mesh.getVertex(29).point3D.y;

            // Both vertical offsets use each vertex's y before this call moves it. Example: a y
            // gap of 0.1 to vertex 29 with level 1 and factor 0.0125 adds 0.0025.
            eyeHeightOffset = (referenceY - v1.point3D.y) * level * factor * 2.0f;
            mouthHeightOffset = (referenceY - v2.point3D.y) * level * factor * 2.0f;
        }

        v1.point3D.x += scaleX;
        v1.point3D.y = v1.point3D.y + scaleY + eyeHeightOffset;
        mesh.setVertex(index1, v1);

        v2.point3D.x -= scaleX;
        v2.point3D.y = v2.point3D.y - scaleY + mouthHeightOffset;
        mesh.setVertex(index2, v2);
    }

    /**
     * Returns the current frame's nose list, creating and storing five zeros on first use. Slots:
     * 0 bridge, 1 size, 2 bottom, 3 position, 4 tip. The setters write into this list in place.
     */
    public List<Float> getNoseParams() {
        List<Float> result = noseParams.get(currentIndex);
        if (result == null) {
            result = new ArrayList<>();
            result.add(0.0f);
            result.add(0.0f);
            result.add(0.0f);
            result.add(0.0f);
            result.add(0.0f);
            noseParams.put(currentIndex, result);
        }
        return result;
    }

    /**
     * Returns a point on the line from from to to; t 0.5 gives the midpoint. It computes the same
     * result as blendPoint.
     */
    public Point3D interpolatePoint(Point3D from, Point3D to, float t) {
        return new Point3D(
                from.x + (to.x - from.x) * t,
                from.y + (to.y - from.y) * t,
                from.z + (to.z - from.z) * t
        );
    }

    /**
     * Applies the nose bridge, bottom, position, size and tip levels, then the lip width, mouth
     * corner and lip height levels, changing the mesh in place. Every call runs each step, and a
     * zero level yields zero offsets.
     */
    public Mesh applyMouthLevels(Mesh mesh) {
        List<Float> noseParamList = getNoseParams();
        float noseBridgeLevel = noseParamList.get(0);
        float noseSizeLevel = noseParamList.get(1);
        float noseBottomLevel = noseParamList.get(2);
        float nosePositionLevel = noseParamList.get(3);
        float noseTipLevel = noseParamList.get(4);

        // These unboxings rely on resetLevels having stored a value for the current frame.
        float lipWidth = lipWidthLevels.get(currentIndex);
        float mouthCorner = mouthCornerLevels.get(currentIndex);
        float lipHeight = lipHeightLevels.get(currentIndex);

        MeshVertex lowerEyeTop1 = mesh.getVertex(146);
        MeshVertex lowerEyeTop2 = mesh.getVertex(147);
        MeshVertex lowerEyeTop3 = mesh.getVertex(148);
        MeshVertex lowerEyeTop4 = mesh.getVertex(149);
        MeshVertex lowerEyeTop5 = mesh.getVertex(150);
        MeshVertex lowerEyeTop6 = mesh.getVertex(151);
        MeshVertex lowerEyeTop7 = mesh.getVertex(152);
        MeshVertex lowerEyeTop8 = mesh.getVertex(153);
        MeshVertex noseBottom = mesh.getVertex(27);
        MeshVertex eyeCornerLeft = mesh.getVertex(177);
        MeshVertex eyeCornerRight = mesh.getVertex(179);
        // Bridge: 0.35 times the level sets how far vertices 146 and 147 are offset. Example:
        // level 1 gives an offset of 35% of the vector from 146 to vertex 27.
        float eyeNoseRatio = 0.35f * noseBridgeLevel;

        Point3D leftShift;
        Point3D rightShift;

        // Positive levels aim the offsets at vertex 27. Zero or negative levels aim them at 144
        // and 145 using -eyeNoseRatio, which is then non-negative, so a level of 0 yields zero
        // offsets.
        if (noseBridgeLevel > 0) {
            leftShift = lerpPoint(lowerEyeTop1.point3D, noseBottom.point3D, eyeNoseRatio);
            rightShift = lerpPoint(lowerEyeTop2.point3D, noseBottom.point3D, eyeNoseRatio);
        } else {
            MeshVertex upperEyeTop1 = mesh.getVertex(144);
            MeshVertex upperEyeTop2 = mesh.getVertex(145);
            leftShift = lerpPoint(lowerEyeTop1.point3D, upperEyeTop1.point3D, -eyeNoseRatio);
            rightShift = lerpPoint(lowerEyeTop2.point3D, upperEyeTop2.point3D, -eyeNoseRatio);
        }

        // The left offset moves 146, 148, 150, 152 and 177, and the right offset moves 147, 149,
        // 151, 153 and 179, so each side's column shifts as one.
        lowerEyeTop1.point3D.x += leftShift.x;
        lowerEyeTop1.point3D.y += leftShift.y;
        mesh.setVertex(146, lowerEyeTop1);
        lowerEyeTop2.point3D.x += rightShift.x;
        lowerEyeTop2.point3D.y += rightShift.y;
        mesh.setVertex(147, lowerEyeTop2);
        lowerEyeTop3.point3D.x += leftShift.x;
        lowerEyeTop3.point3D.y += leftShift.y;
        lowerEyeTop4.point3D.x += rightShift.x;
        lowerEyeTop4.point3D.y += rightShift.y;
        mesh.setVertex(148, lowerEyeTop3);
        mesh.setVertex(149, lowerEyeTop4);
        lowerEyeTop5.point3D.x += leftShift.x;
        lowerEyeTop5.point3D.y += leftShift.y;
        lowerEyeTop6.point3D.x += rightShift.x;
        lowerEyeTop6.point3D.y += rightShift.y;
        mesh.setVertex(150, lowerEyeTop5);
        mesh.setVertex(151, lowerEyeTop6);
        lowerEyeTop7.point3D.x += leftShift.x;
        lowerEyeTop7.point3D.y += leftShift.y;
        lowerEyeTop8.point3D.x += rightShift.x;
        lowerEyeTop8.point3D.y += rightShift.y;
        mesh.setVertex(152, lowerEyeTop7);
        mesh.setVertex(153, lowerEyeTop8);
        eyeCornerLeft.point3D.x += leftShift.x;
        eyeCornerLeft.point3D.y += leftShift.y;
        eyeCornerRight.point3D.x += rightShift.x;
        eyeCornerRight.point3D.y += rightShift.y;
        mesh.setVertex(177, eyeCornerLeft);
        mesh.setVertex(179, eyeCornerRight);

        MeshVertex eye1 = mesh.getVertex(39);
        MeshVertex eye2 = mesh.getVertex(42);

        // The weights compare the distances from vertex 27 to vertices 39 and 42; their product is
        // always 1. Example: 0.12 and 0.08 give a left weight of sqrt(1.5) ≈ 1.225 and a right
        // weight of ≈ 0.816.
        float dist1 = (float) Math.hypot(noseBottom.point3D.x - eye1.point3D.x, noseBottom.point3D.y - eye1.point3D.y);
        float dist2 = (float) Math.hypot(noseBottom.point3D.x - eye2.point3D.x, noseBottom.point3D.y - eye2.point3D.y);
        float leftWeight = (float) Math.sqrt(dist1 / dist2);
        float rightWeight = (float) Math.sqrt(dist2 / dist1);

        // Bottom: each call draws a mirrored pair toward its midpoint. 0x9a/0x9b are vertices
        // 154/155, 0x9d/0xa1 are 157/161, and 0x1f/0x23 are 31/35. 0xa3/0xa4, 0xa7/0xa8, 0xad/0xae
        // and 0x20/0x22 are 163/164, 167/168, 173/174 and 32/34.
        pullTowards(mesh, 0x9a, 0x9b, leftWeight, rightWeight, noseBottomLevel);
        pullTowards(mesh, 0x9d, 0xa1, leftWeight, rightWeight, noseBottomLevel * 0.6f);
        pullTowards(mesh, 0x1f, 0x23, leftWeight, rightWeight, noseBottomLevel);
        pullTowards(mesh, 0xa3, 0xa4, leftWeight, rightWeight, noseBottomLevel);
        pullTowards(mesh, 0xa7, 0xa8, leftWeight, rightWeight, noseBottomLevel);
        pullTowards(mesh, 0xad, 0xae, leftWeight, rightWeight, noseBottomLevel * 0.6f);
        pullTowards(mesh, 0x20, 0x22, leftWeight, rightWeight, noseBottomLevel * 0.3f);
        // Vertices 156 and 162 (0x9c, 0xa2) are placed 75% of the way from 48 and 54 to the pulled
        // 154 and 155. Vertices 171 and 172 are placed 60% of the way from 165 and 166.
        lerpLandmark(mesh, 0x9c, 0x30, 0x9a, 0.75f);
        lerpLandmark(mesh, 0xa2, 0x36, 0x9b, 0.75f);
        lerpLandmark(mesh, 0xab, 0xa5, 0x9a, 0.6f);
        lerpLandmark(mesh, 0xac, 0xa6, 0x9b, 0.6f);

        Point3D nosePoint1 = mesh.getVertex(142).point3D;
        Point3D nosePoint2 = mesh.getVertex(143).point3D;
        // Midpoint of vertices 142 and 143, the target for a positive position level.
        Point3D noseMiddle = blendPoint(nosePoint1, nosePoint2, 0.5f);
        MeshVertex eyeLeft = mesh.getVertex(33);
        MeshVertex eyeRight = mesh.getVertex(159);
        Point3D noseMove;

        // Positive levels give an offset from vertex 27 toward that midpoint scaled by 0.8 times
        // the level. Other levels give (33 - 159) times the level, pointing from 33 toward 159
        // when the level is negative.
        if (nosePositionLevel > 0) {
            noseMove = lerpPoint(noseBottom.point3D, noseMiddle, nosePositionLevel * 0.8f);
        } else {
            noseMove = lerpPoint(eyeRight.point3D, eyeLeft.point3D, nosePositionLevel);
        }

        // The one offset is spread with weights: 0.5 for 146, 27 and 147; 1 for most nose
        // vertices; 0.8, 0.4, 0.3 and 0.2 for the groups further out.
        float moveX1 = noseMove.x * 0.5f;
        float moveY1 = noseMove.y * 0.5f;

        translatePoint(mesh, 146, moveX1, moveY1);
        translatePoint(mesh, 27, moveX1, moveY1);
        translatePoint(mesh, 147, moveX1, moveY1);

        translatePoint(mesh, 148, noseMove.x, noseMove.y);
        translatePoint(mesh, 28, noseMove.x, noseMove.y);
        translatePoint(mesh, 149, noseMove.x, noseMove.y);
        translatePoint(mesh, 163, noseMove.x, noseMove.y);

        translatePoint(mesh, 150, noseMove.x, noseMove.y);
        translatePoint(mesh, 29, noseMove.x, noseMove.y);
        translatePoint(mesh, 151, noseMove.x, noseMove.y);
        translatePoint(mesh, 164, noseMove.x, noseMove.y);

        translatePoint(mesh, 152, noseMove.x, noseMove.y);
        translatePoint(mesh, 30, noseMove.x, noseMove.y);
        translatePoint(mesh, 153, noseMove.x, noseMove.y);

        translatePoint(mesh, 177, noseMove.x, noseMove.y);
        translatePoint(mesh, 178, noseMove.x, noseMove.y);
        translatePoint(mesh, 179, noseMove.x, noseMove.y);

        translatePoint(mesh, 173, noseMove.x, noseMove.y);
        translatePoint(mesh, 174, noseMove.x, noseMove.y);

        float moveX2 = noseMove.x * 0.8f;
        float moveY2 = noseMove.y * 0.8f;

        translatePoint(mesh, 167, moveX2, moveY2);
        translatePoint(mesh, 168, moveX2, moveY2);

        float moveX3 = noseMove.x * 0.3f;
        float moveY3 = noseMove.y * 0.3f;

        translatePoint(mesh, 171, moveX3, moveY3);
        translatePoint(mesh, 172, moveX3, moveY3);

        translatePoint(mesh, 154, moveX2, moveY2);
        translatePoint(mesh, 155, moveX2, moveY2);
        translatePoint(mesh, 31, moveX2, moveY2);
        translatePoint(mesh, 32, moveX2, moveY2);
        translatePoint(mesh, 33, moveX2, moveY2);
        translatePoint(mesh, 34, moveX2, moveY2);
        translatePoint(mesh, 35, moveX2, moveY2);

        float moveX4 = noseMove.x * 0.4f;
        float moveY4 = noseMove.y * 0.4f;

        translatePoint(mesh, 156, moveX4, moveY4);
        translatePoint(mesh, 157, moveX3, moveY3);

        float moveX5 = noseMove.x * 0.2f;
        float moveY5 = noseMove.y * 0.2f;

        translatePoint(mesh, 158, moveX5, moveY5);
        translatePoint(mesh, 159, moveX5, moveY5);
        translatePoint(mesh, 160, moveX5, moveY5);
        translatePoint(mesh, 161, moveX3, moveY3);
        translatePoint(mesh, 162, moveX4, moveY4);

        // Vertices 175, 176, 180, 181 and 182 are placed at midpoints of their moved neighbours
        // instead of being translated. 182 comes last because it depends on 180 and 181.
        lerpLandmark(mesh, 175, 152, 173, 0.5f);
        lerpLandmark(mesh, 176, 153, 174, 0.5f);
        lerpLandmark(mesh, 180, 152, 32, 0.5f);
        lerpLandmark(mesh, 181, 153, 34, 0.5f);
        lerpLandmark(mesh, 182, 180, 181, 0.5f);

        // Vertices reshaped by the nose size warp centred on vertex 29.
        List<Integer> landmarkIndices1 = new ArrayList<>();
        landmarkIndices1.add(146);
        landmarkIndices1.add(27);
        landmarkIndices1.add(147);

        landmarkIndices1.add(148);
        landmarkIndices1.add(28);
        landmarkIndices1.add(149);
        landmarkIndices1.add(163);

        landmarkIndices1.add(164);
        landmarkIndices1.add(150);
        landmarkIndices1.add(29);
        landmarkIndices1.add(151);
        landmarkIndices1.add(152);
        landmarkIndices1.add(30);
        landmarkIndices1.add(153);

        landmarkIndices1.add(167);
        landmarkIndices1.add(168);

        landmarkIndices1.add(154);
        landmarkIndices1.add(155);

        landmarkIndices1.add(156);
        landmarkIndices1.add(157);
        landmarkIndices1.add(158);
        landmarkIndices1.add(159);
        landmarkIndices1.add(160);
        landmarkIndices1.add(161);
        landmarkIndices1.add(162);

        landmarkIndices1.add(171);
        landmarkIndices1.add(172);

        landmarkIndices1.add(31);
        landmarkIndices1.add(32);
        landmarkIndices1.add(33);
        landmarkIndices1.add(34);
        landmarkIndices1.add(35);

        landmarkIndices1.add(173);
        landmarkIndices1.add(174);
        landmarkIndices1.add(175);
        landmarkIndices1.add(176);
        landmarkIndices1.add(177);
        landmarkIndices1.add(178);
        landmarkIndices1.add(179);
        landmarkIndices1.add(180);
        landmarkIndices1.add(181);
        landmarkIndices1.add(182);

        // With group index 64, the warp measures its half-widths at vertices 171 and 172 and its
        // lower reach at vertex 159.
        warpBrowRegion(mesh, 64, landmarkIndices1, noseSizeLevel);

        // Vertices reshaped by the nose tip warp centred on vertex 30.
        List<Integer> landmarkIndices2 = new ArrayList<>();
        landmarkIndices2.add(175);
        landmarkIndices2.add(152);
        landmarkIndices2.add(30);
        landmarkIndices2.add(153);

        landmarkIndices2.add(176);
        landmarkIndices2.add(180);
        landmarkIndices2.add(181);
        landmarkIndices2.add(182);
        landmarkIndices2.add(177);
        landmarkIndices2.add(178);
        landmarkIndices2.add(179);

        landmarkIndices2.add(173);
        landmarkIndices2.add(174);
        landmarkIndices2.add(32);
        landmarkIndices2.add(33);
        landmarkIndices2.add(34);
        // With group index 64, this warp measures its half-widths at vertices 173 and 174 and its
        // lower reach at vertex 33.
        warpEyeRegion(mesh, 64, landmarkIndices2, noseTipLevel);

        // Vertex 182 (0xb6) is set back to the midpoint of 180 and 181 (0xb4, 0xb5) after the
        // warp.
        lerpLandmark(mesh, 0xb6, 0xb4, 0xb5, 0.5f);
        // The first call uses the lip width level for both stages of adjustContours. The second
        // uses the mouth corner level for the first stage and the lip height level for the second,
        // measuring the mesh as the first call left it.
        adjustContours(mesh, lipWidth, lipWidth);
        adjustContours(mesh, mouthCorner, lipHeight);

        return mesh;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Same linear interpolation as interpolatePoint; the warp, pull and lerp helpers use this
     * static form.
     */
    public static Point3D blendPoint(Point3D from, Point3D to, float t) {
        return new Point3D(
                from.x + (to.x - from.x) * t,
                from.y + (to.y - from.y) * t,
                from.z + (to.z - from.z) * t
        );
    }

    /**
     * Draws the listed vertices toward vertex 30 inside an ellipse centred on it, in a frame
     * rotated so the 27→30 nose line lies along +y. The half-axes differ on each side, and the
     * pull fades to zero at the ellipse edge.
     */
    public void warpEyeRegion(Mesh mesh, int eyeGroupIndex, List<Integer> landmarkIndices, float strength) {
        Matrix rotationMatrix = new Matrix();
        Point3D nosePoint1 = getLandmarkPoint(mesh, 27);
        Point3D nosePoint2 = getLandmarkPoint(mesh, 29);
        Point3D noseMidPoint = getLandmarkPoint(mesh, 30);

        Point3D eyePoint1 = getLandmarkPoint(mesh, eyeGroupIndex + 109);
        Point3D eyePoint2 = getLandmarkPoint(mesh, eyeGroupIndex + 110);
        Point3D eyeCenter = getLandmarkPoint(mesh, 33);

        // The angle is measured in pixels, and rotating by 90 degrees minus that angle turns the
        // 27→30 direction onto the +y axis.
        double noseAngle = (float) Math.atan2(SizeHolder.current.height * (noseMidPoint.y - nosePoint1.y), SizeHolder.current.width * (noseMidPoint.x - nosePoint1.x));
        float angle = (float) (Math.PI / 2 - noseAngle);
        rotationMatrix.setScale(SizeHolder.current.width, SizeHolder.current.height);
        rotationMatrix.postRotate((float) Math.toDegrees(angle));

        Point3D rotatedNoseMid = transformPoint(rotationMatrix, noseMidPoint);
        Point3D rotatedEyeCenter = transformPoint(rotationMatrix, eyeCenter);
        Point3D rotatedEye1 = transformPoint(rotationMatrix, eyePoint1);
        Point3D rotatedEye2 = transformPoint(rotationMatrix, eyePoint2);
        Point3D rotatedNoseBottom = transformPoint(rotationMatrix, nosePoint2);

        Point3D warpCenter = mesh.getVertex(30).point3D;
        // Up reach is the distance from 30 to 29, down reach is to 33, and the side reaches are to
        // vertices 173 and 174, each measured in the rotated pixel frame.
        float verticalScaleUp = Math.abs(rotatedNoseBottom.y - rotatedNoseMid.y);
        float verticalScaleDown = Math.abs(rotatedEyeCenter.y - rotatedNoseMid.y);
        float leftScale = Math.abs(rotatedEye1.x - rotatedNoseMid.x);
        float rightScale = Math.abs(rotatedEye2.x - rotatedNoseMid.x);

        for (int i = 0; i < landmarkIndices.size(); i++) {
            MeshVertex vertex = mesh.getVertex(landmarkIndices.get(i));
            Point3D rotatedPoint = transformPoint(rotationMatrix, getLandmarkPoint(mesh, landmarkIndices.get(i)));

            // The half-axis is chosen by the side of the centre the vertex lies on, so the ellipse
            // can be lopsided.
            float yScale = rotatedPoint.y > rotatedNoseMid.y ? verticalScaleDown : verticalScaleUp;
            float xScale = rotatedPoint.x > rotatedNoseMid.x ? rightScale : leftScale;

            float dx = (rotatedPoint.x - rotatedNoseMid.x) / xScale;
            float dy = (rotatedPoint.y - rotatedNoseMid.y) / yScale;
            double distanceSquared = Math.pow(dx, 2.0) + Math.pow(dy, 2.0);

            // warpFactor equals min(1, d²), and the falloff runs from 0.4 at the centre to 0 at or
            // beyond the edge. Example: d² = 0.25 gives (1 + cos(π/4)) × 0.2 ≈ 0.341 of strength.
            float warpFactor = 1.0F - (float) (1.0D - Math.min(1.0D, distanceSquared));
            float falloff = (float) ((1.0D + Math.cos(warpFactor * Math.PI)) * 0.4D / 2.0D);

            // warpCenter is vertex 30's live point. Vertex 30 itself has d² = 0 and blends toward
            // itself, so it stays in place. A negative strength pushes vertices away from the
            // centre.
            Point3D result = blendPoint(vertex.point3D, warpCenter, falloff * strength);
            vertex.point3D.x = result.x;
            vertex.point3D.y = result.y;

            mesh.setVertex(landmarkIndices.get(i), vertex);
        }
    }

    public Mesh getShape(int index) {
        return shapes.get(index);
    }

    public void setCheekLevel(float level) {
        cheekLevels.put(currentIndex, level);
        updateShape();
    }

    /**
     * Returns a copy so callers can scale or transform it without moving the vertex.
     */
    public Point3D getLandmarkPoint(Mesh mesh, int index) {
        MeshVertex vertex = mesh.getVertex(index);
        Point3D original = vertex.point3D;
        return new Point3D(original.x, original.y, original.z);
    }

    /**
     * Reshapes the lips in two stages. The first moves lip vertices along the nose-to-chin axis
     * (27 minus 8) by outerLipScale; the second moves them along the mouth-corner axis (48 minus
     * 54) by the second argument. Each move is proportional to the vertex's projected distance
     * from the inner-lip centre.
     */
    public void adjustContours(Mesh mesh, float outerLipScale, float rotationAngle) {
        Matrix matrix = new Matrix();
        Point3D pt48 = getLandmarkPoint(mesh, 48);
        Point3D pt49 = getLandmarkPoint(mesh, 49);
        Point3D pt50 = getLandmarkPoint(mesh, 50);
        Point3D pt51 = getLandmarkPoint(mesh, 51);
        Point3D pt52 = getLandmarkPoint(mesh, 52);
        Point3D pt53 = getLandmarkPoint(mesh, 53);
        Point3D pt54 = getLandmarkPoint(mesh, 54);
        Point3D pt55 = getLandmarkPoint(mesh, 55);
        Point3D pt56 = getLandmarkPoint(mesh, 56);
        Point3D pt57 = getLandmarkPoint(mesh, 57);
        Point3D pt58 = getLandmarkPoint(mesh, 58);
        Point3D pt59 = getLandmarkPoint(mesh, 59);
        Point3D pt60 = getLandmarkPoint(mesh, 60);
        Point3D pt61 = getLandmarkPoint(mesh, 61);
        Point3D pt62 = getLandmarkPoint(mesh, 62);
        Point3D pt63 = getLandmarkPoint(mesh, 63);
        Point3D pt64 = getLandmarkPoint(mesh, 64);
        Point3D pt65 = getLandmarkPoint(mesh, 65);
        Point3D pt66 = getLandmarkPoint(mesh, 66);
        Point3D pt67 = getLandmarkPoint(mesh, 67);
        Point3D outerTop = getLandmarkPoint(mesh, 80);
        Point3D outerLeftBottom = getLandmarkPoint(mesh, 83);
        Point3D outerRightBottom = getLandmarkPoint(mesh, 159);
        Point3D outerBottom = getLandmarkPoint(mesh, 88);
        Point3D outerLeft = getLandmarkPoint(mesh, 27);
        Point3D outerRight = getLandmarkPoint(mesh, 8);

        // The centre is the midpoint of inner-lip vertices 62 and 66, computed from copies taken
        // before any move.
        PointF baseCenter = new PointF((pt62.x + pt66.x) / 2.0F, (pt62.y + pt66.y) / 2.0F);
        PointF baseAxis = new PointF(outerLeft.x - outerRight.x, outerLeft.y - outerRight.y);

        PointF proj50 = projectOnto(baseAxis, new PointF(pt50.x - baseCenter.x, pt50.y - baseCenter.y));
        PointF proj52 = projectOnto(baseAxis, new PointF(pt52.x - baseCenter.x, pt52.y - baseCenter.y));
        // Of the two projections of vertices 50 and 52, the longer one measured in pixels is kept
        // in proj52.
        if (Math.hypot(proj50.x * SizeHolder.current.width, proj50.y * SizeHolder.current.height) >
                Math.hypot(proj52.x * SizeHolder.current.width, proj52.y * SizeHolder.current.height)) {
            proj52 = proj50;
        }

        PointF proj56 = projectOnto(baseAxis, new PointF(pt56.x - baseCenter.x, pt56.y - baseCenter.y));
        PointF proj57 = projectOnto(baseAxis, new PointF(pt57.x - baseCenter.x, pt57.y - baseCenter.y));
        PointF proj58 = projectOnto(baseAxis, new PointF(pt58.x - baseCenter.x, pt58.y - baseCenter.y));
        float dist56 = (float) Math.hypot(proj56.x * SizeHolder.current.width, proj56.y * SizeHolder.current.height);
        float dist57 = (float) Math.hypot(proj57.x * SizeHolder.current.width, proj57.y * SizeHolder.current.height);
        float dist58 = (float) Math.hypot(proj58.x * SizeHolder.current.width, proj58.y * SizeHolder.current.height);
        // Of vertices 56, 57 and 58, the projection with the greatest pixel length ends up in
        // proj57.
        float maxTopDist = Math.max(dist58, Math.max(dist56, dist57));
        if (maxTopDist == dist56) {
            proj57 = proj56;
        } else if (maxTopDist != dist57) {
            proj57 = proj58;
        }

        PointF projTop = projectOnto(baseAxis, new PointF(outerRightBottom.x - baseCenter.x, outerRightBottom.y - baseCenter.y));
        PointF projBottom = projectOnto(baseAxis, new PointF(outerLeftBottom.x - baseCenter.x, outerLeftBottom.y - baseCenter.y));
        // All these projections lie on the same axis, so their length ratio does not depend on
        // image size. Example: lengths 0.09 for vertex 159 and 0.03 for proj52 give (3 - 1) / 2 =
        // 1.
        float scaleX = (float) ((Math.hypot(projTop.x, projTop.y) / Math.hypot(proj52.x, proj52.y) - 1.0D) / 2.0D);
        float scaleY = (float) ((Math.hypot(projBottom.x, projBottom.y) / Math.hypot(proj57.x, proj57.y) - 1.0D) / 2.0D);
        float minScale = Math.min(scaleX, scaleY);

        // The smaller of the two scales drives the first stage, and the lip corners 48 and 54 are
        // not moved in it.
        moveLandmark(mesh, 49, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 50, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 51, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 52, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 53, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 55, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 56, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 57, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 58, baseAxis, baseCenter, minScale, outerLipScale);
        moveLandmark(mesh, 59, baseAxis, baseCenter, minScale, outerLipScale);

        // Second stage: 80 and 88 are projected onto the corner axis and compared with the
        // projections of corners 48 and 54.
        PointF baseAxis2 = new PointF(pt48.x - pt54.x, pt48.y - pt54.y);
        PointF proj48 = projectOnto(baseAxis2, new PointF(pt48.x - baseCenter.x, pt48.y - baseCenter.y));
        PointF proj54 = projectOnto(baseAxis2, new PointF(pt54.x - baseCenter.x, pt54.y - baseCenter.y));
        PointF projTopCurve = projectOnto(baseAxis2, new PointF(outerTop.x - baseCenter.x, outerTop.y - baseCenter.y));
        PointF projBottomCurve = projectOnto(baseAxis2, new PointF(outerBottom.x - baseCenter.x, outerBottom.y - baseCenter.y));

        // Example: a projection of 0.08 for vertex 80 against 0.05 for vertex 48 gives (1.6 - 1) /
        // 3 = 0.2.
        float avgTopScale = (float) ((Math.hypot(projTopCurve.x, projTopCurve.y) / Math.hypot(proj48.x, proj48.y) - 1.0D) / 3.0D);
        float avgBottomScale = (float) ((Math.hypot(projBottomCurve.x, projBottomCurve.y) / Math.hypot(proj54.x, proj54.y) - 1.0D) / 3.0D);

        // Vertices 48–50, 58–61 and 67 use the 48-side scale, and 52–56 and 63–65 use the 54-side
        // scale; 51, 57, 62 and 66 are not moved in this stage.
        moveLandmark(mesh, 48, baseAxis2, baseCenter, avgTopScale, rotationAngle);
        moveLandmark(mesh, 49, baseAxis2, baseCenter, avgTopScale, rotationAngle);
        moveLandmark(mesh, 50, baseAxis2, baseCenter, avgTopScale, rotationAngle);

        moveLandmark(mesh, 52, baseAxis2, baseCenter, avgBottomScale, rotationAngle);
        moveLandmark(mesh, 53, baseAxis2, baseCenter, avgBottomScale, rotationAngle);
        moveLandmark(mesh, 54, baseAxis2, baseCenter, avgBottomScale, rotationAngle);
        moveLandmark(mesh, 55, baseAxis2, baseCenter, avgBottomScale, rotationAngle);
        moveLandmark(mesh, 56, baseAxis2, baseCenter, avgBottomScale, rotationAngle);

        moveLandmark(mesh, 58, baseAxis2, baseCenter, avgTopScale, rotationAngle);
        moveLandmark(mesh, 59, baseAxis2, baseCenter, avgTopScale, rotationAngle);
        moveLandmark(mesh, 60, baseAxis2, baseCenter, avgTopScale, rotationAngle);
        moveLandmark(mesh, 61, baseAxis2, baseCenter, avgTopScale, rotationAngle);

        moveLandmark(mesh, 63, baseAxis2, baseCenter, avgBottomScale, rotationAngle);
        moveLandmark(mesh, 64, baseAxis2, baseCenter, avgBottomScale, rotationAngle);
        moveLandmark(mesh, 65, baseAxis2, baseCenter, avgBottomScale, rotationAngle);
        moveLandmark(mesh, 67, baseAxis2, baseCenter, avgTopScale, rotationAngle);
    }

    /**
     * Adds the projection of (vertex - center) onto the axis, times scale times the level.
     * Example: a projected offset of 0.02 with scale 1 and level 0.5 moves the vertex 0.01 outward
     * along the axis.
     */
    public void moveLandmark(Mesh mesh, int index, PointF axis, PointF center, float scale, float rotationAngle) {
        MeshVertex vertex = mesh.getVertex(index);
        PointF proj = projectOnto(axis, new PointF(vertex.point3D.x - center.x, vertex.point3D.y - center.y));
        Point3D point = vertex.point3D;
        point.x += proj.x * scale * rotationAngle;
        point.y += proj.y * scale * rotationAngle;
        mesh.setVertex(index, vertex);
    }

    /**
     * Standard vector projection of vector onto axis. A zero-length axis divides 0 by 0 and gives
     * NaN components.
     */
    public PointF projectOnto(PointF axis, PointF vector) {
        float magnitudeSquared = axis.x * axis.x + axis.y * axis.y;
        float dotProduct = vector.x * axis.x + vector.y * axis.y;
        float scale = dotProduct / magnitudeSquared;
        return new PointF(axis.x * scale, axis.y * scale);
    }

    /**
     * Same elliptical warp as warpEyeRegion but centred on vertex 29, with a stronger peak: the
     * falloff reaches 0.5 instead of 0.4.
     */
    public void warpBrowRegion(Mesh mesh, int eyeGroupIndex, List<Integer> landmarkIndices, float strength) {
        Matrix rotationMatrix = new Matrix();
        Point3D nosePoint1 = getLandmarkPoint(mesh, 27);
        Point3D nosePoint2 = getLandmarkPoint(mesh, 29);
        Point3D noseMidPoint = getLandmarkPoint(mesh, 30);

        // With group index 64 these are vertices 171 and 172 for the side reaches and 159 for the
        // lower reach.
        Point3D eyePoint1 = getLandmarkPoint(mesh, eyeGroupIndex + 107);
        Point3D eyePoint2 = getLandmarkPoint(mesh, eyeGroupIndex + 108);
        Point3D eyeCenter = getLandmarkPoint(mesh, eyeGroupIndex + 95);

        double noseAngle = (float) Math.atan2(SizeHolder.current.height * (noseMidPoint.y - nosePoint1.y), SizeHolder.current.width * (noseMidPoint.x - nosePoint1.x));
        float angle = (float) (Math.PI / 2 - noseAngle);
        rotationMatrix.setScale(SizeHolder.current.width, SizeHolder.current.height);
        rotationMatrix.postRotate((float) Math.toDegrees(angle));

        Point3D rotatedNose1 = transformPoint(rotationMatrix, nosePoint1);
        Point3D rotatedNoseCenter = transformPoint(rotationMatrix, eyeCenter);
        Point3D rotatedEye1 = transformPoint(rotationMatrix, eyePoint1);
        Point3D rotatedEye2 = transformPoint(rotationMatrix, eyePoint2);
        Point3D rotatedNose2 = transformPoint(rotationMatrix, nosePoint2);

        // Live point of vertex 29, which is also in the moved list; with d² = 0 it blends toward
        // itself and stays put.
        Point3D warpCenter = mesh.getVertex(29).point3D;
        float verticalScaleUp = Math.abs(rotatedNose1.y - rotatedNose2.y);
        float verticalScaleDown = Math.abs(rotatedNoseCenter.y - rotatedNose2.y);
        float leftScale = Math.abs(rotatedEye1.x - rotatedNose2.x);
        float rightScale = Math.abs(rotatedEye2.x - rotatedNose2.x);

        for (int i = 0; i < landmarkIndices.size(); i++) {
            MeshVertex vertex = mesh.getVertex(landmarkIndices.get(i));
            Point3D rotatedPoint = transformPoint(rotationMatrix, getLandmarkPoint(mesh, landmarkIndices.get(i)));

            float yScale = rotatedPoint.y > rotatedNose2.y ? verticalScaleDown : verticalScaleUp;
            float xScale = rotatedPoint.x > rotatedNose2.x ? rightScale : leftScale;

            float dx = (rotatedPoint.x - rotatedNose2.x) / xScale;
            float dy = (rotatedPoint.y - rotatedNose2.y) / yScale;
            double distanceSquared = Math.pow(dx, 2.0) + Math.pow(dy, 2.0);

            // Example: d² = 0.25 gives (1 + cos(π/4)) × 0.25 ≈ 0.427 of strength.
            float warpFactor = 1.0F - (float) (1.0D - Math.min(1.0D, distanceSquared));
            float falloff = (float) ((1.0D + Math.cos(warpFactor * Math.PI)) * 0.5D / 2.0D);

            Point3D warpedPoint = blendPoint(vertex.point3D, warpCenter, falloff * strength);
            vertex.point3D.x = warpedPoint.x;
            vertex.point3D.y = warpedPoint.y;

            mesh.setVertex(landmarkIndices.get(i), vertex);
        }
    }

    /**
     * Maps x and y through the matrix and drops z to 0.
     */
    public static Point3D transformPoint(Matrix matrix, Point3D point) {
        float[] coords = new float[]{point.x, point.y};
        matrix.mapPoints(coords);
        return new Point3D(coords[0], coords[1], 0.0f);
    }

    /**
     * Adds the deltas to the vertex's current position, so repeated calls accumulate.
     */
    public void translatePoint(Mesh mesh, int index, float deltaX, float deltaY) {
        MeshVertex vertex = mesh.getVertex(index);
        Point3D point = vertex.point3D;
        point.x += deltaX;
        point.y += deltaY;
        mesh.setVertex(index, vertex);
    }

    /**
     * Sets the target's x and y to a point between the two sources, leaving its z unchanged.
     */
    public void lerpLandmark(Mesh mesh, int targetIndex, int sourceIndex1, int sourceIndex2, float alpha) {
        MeshVertex target = mesh.getVertex(targetIndex);
        MeshVertex source1 = mesh.getVertex(sourceIndex1);
        MeshVertex source2 = mesh.getVertex(sourceIndex2);

        Point3D result = blendPoint(source1.point3D, source2.point3D, alpha);
        Point3D targetPoint = target.point3D;
        targetPoint.x = result.x;
        targetPoint.y = result.y;
        mesh.setVertex(targetIndex, target);
    }

    /**
     * Moves both vertices toward their shared midpoint by 0.3 times the level, each scaled by its
     * own weight. Example: weights 1, level 1 and a gap of 0.2 move each vertex 0.03, leaving a
     * gap of 0.14.
     */
    public void pullTowards(Mesh mesh, int landmarkIndex1, int landmarkIndex2, float leftScale, float rightScale, float scaleFactor) {
        MeshVertex vertex1 = mesh.getVertex(landmarkIndex1);
        MeshVertex vertex2 = mesh.getVertex(landmarkIndex2);
        Point3D midpoint = blendPoint(vertex1.point3D, vertex2.point3D, 0.5f);

        scaleFactor *= 0.3f;
        Point3D newPoint1 = blendPoint(vertex1.point3D, midpoint, leftScale * scaleFactor);
        Point3D newPoint2 = blendPoint(vertex2.point3D, midpoint, rightScale * scaleFactor);

        vertex1.point3D.x = newPoint1.x;
        vertex1.point3D.y = newPoint1.y;
        vertex2.point3D.x = newPoint2.x;
        vertex2.point3D.y = newPoint2.y;

        mesh.setVertex(landmarkIndex1, vertex1);
        mesh.setVertex(landmarkIndex2, vertex2);
    }
}
