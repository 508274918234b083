/*
 * Holds one face detection result: two float arrays and two point lists, kept as passed in. When
 * the parent list has exactly 68 points, the constructor builds a Landmarks set from it. It adds
 * ten fixed frame points, then a chain of derived points: LerpLandmark blends of two indices, or
 * local LandmarkConstraint subclasses whose caculate reads points from a PointProvider. Later
 * additions refer to earlier derived points by the ints addDerivedPoint returned, so the order of
 * additions matters. Private helpers blend or extend parent-list points by index.
 */
package com.lorrelio.manly_pro.entity;

import android.graphics.PointF;
import android.util.Log;

import com.lorrelio.manly_pro.mesh.LandmarkConstraint;
import com.lorrelio.manly_pro.mesh.Landmarks;
import com.lorrelio.manly_pro.mesh.LerpLandmark;
import com.lorrelio.manly_pro.mesh.PointProvider;

import java.util.ArrayList;
import java.util.Arrays;

public class FaceDetEntity {

    /**
     * The arrays and lists are stored and returned as the same references, never copied, so
     * callers share them with this entity.
     */
    private float floats[];
    private float[] originalFloats;
    private ArrayList<PointF> faceDetList;
    private ArrayList<PointF> faceDetParentList;

    /**
     * Derived points are built only for a non-null list of exactly 68 points. Any other size,
     * including empty, skips addModulePoints and leaves a plain holder.
     */
    public FaceDetEntity(float[] _origin, float[] floats, ArrayList<PointF> faceDetList, ArrayList<PointF> faceDetParentList) {
        this.originalFloats = _origin;
        this.floats = floats;
        this.faceDetList = faceDetList;
        this.faceDetParentList = faceDetParentList;
        if (faceDetParentList != null && faceDetParentList.size() == 68) {
            addModulePoints(faceDetParentList);
        }
    }

    /**
     * Appends every extra point in a fixed sequence, and the trailing numbers record the position
     * each is expected to take. Later calls pass stored positions where others pass fixed indices,
     * so inserting, removing or reordering any addition shifts every later position and breaks
     * those references.
     */
    private void addModulePoints(ArrayList<PointF> faceDetParentList) {
        Log.e("msc", "size = " + faceDetParentList.size());

        Landmarks landmarks = new Landmarks(faceDetParentList);
        // Ten points that do not depend on the face: the corners and edge midpoints of the 0–1
        // square in order around it, then two points three quarters along the left and right
        // edges.
        landmarks.addPoint(new PointF(0, 0));//68
        landmarks.addPoint(new PointF(0.5f, 0));//69
        landmarks.addPoint(new PointF(1f, 0));//70
        landmarks.addPoint(new PointF(1f, 0.5f));//71
        landmarks.addPoint(new PointF(1f, 1f));//72
        landmarks.addPoint(new PointF(0.5f, 1f));//73
        landmarks.addPoint(new PointF(0, 1f));//74
        landmarks.addPoint(new PointF(0, 0.5f));//75
        landmarks.addPoint(new PointF(0, 0.75f));//76
        landmarks.addPoint(new PointF(1f, 0.75f));//77

        // Thirteen blends at factor 0.65, one for each index 2 through 14. Indices 2–5 pair with
        // 48, 6–10 with 59 down to 55, and 11–14 with 54.
        landmarks.addDerivedPoint(new LerpLandmark(0, 2, 48, 0.65f)); //78
        landmarks.addDerivedPoint(new LerpLandmark(0, 3, 48, 0.65f)); //79
        landmarks.addDerivedPoint(new LerpLandmark(0, 4, 48, 0.65f)); //80
        landmarks.addDerivedPoint(new LerpLandmark(0, 5, 48, 0.65f)); //81
        landmarks.addDerivedPoint(new LerpLandmark(0, 6, 59, 0.65f)); //82
        landmarks.addDerivedPoint(new LerpLandmark(0, 7, 58, 0.65f)); //83
        landmarks.addDerivedPoint(new LerpLandmark(0, 8, 57, 0.65f)); //84
        landmarks.addDerivedPoint(new LerpLandmark(0, 9, 56, 0.65f)); //85
        landmarks.addDerivedPoint(new LerpLandmark(0, 10, 55, 0.65f)); //86
        landmarks.addDerivedPoint(new LerpLandmark(0, 11, 54, 0.65f)); //87
        landmarks.addDerivedPoint(new LerpLandmark(0, 12, 54, 0.65f)); //88
        landmarks.addDerivedPoint(new LerpLandmark(0, 13, 54, 0.65f)); //89
        landmarks.addDerivedPoint(new LerpLandmark(0, 14, 54, 0.65f)); //90

        // The same pairs for indices 3 through 13 only, with factor -0.35, outside 0 to 1. That
        // makes eleven points, not thirteen.
        landmarks.addDerivedPoint(new LerpLandmark(0, 3, 48, -0.35f)); //91
        landmarks.addDerivedPoint(new LerpLandmark(0, 4, 48, -0.35f)); //92
        landmarks.addDerivedPoint(new LerpLandmark(0, 5, 48, -0.35f)); //93
        landmarks.addDerivedPoint(new LerpLandmark(0, 6, 59, -0.35f)); //94
        landmarks.addDerivedPoint(new LerpLandmark(0, 7, 58, -0.35f)); //95
        landmarks.addDerivedPoint(new LerpLandmark(0, 8, 57, -0.35f)); //96
        landmarks.addDerivedPoint(new LerpLandmark(0, 9, 56, -0.35f)); //97
        landmarks.addDerivedPoint(new LerpLandmark(0, 10, 55, -0.35f)); //98
        landmarks.addDerivedPoint(new LerpLandmark(0, 11, 54, -0.35f)); //99
        landmarks.addDerivedPoint(new LerpLandmark(0, 12, 54, -0.35f)); //100
        landmarks.addDerivedPoint(new LerpLandmark(0, 13, 54, -0.35f)); //101

        //眼睛上延伸
        //眼睛上部 2
        landmarks.addDerivedPoint(new LerpLandmark(1, 0, 36, 0.3f));  //102
        landmarks.addDerivedPoint(new LerpLandmark(1, 18, 36, 0.3f)); //103
        landmarks.addDerivedPoint(new LerpLandmark(1, 19, 37, 0.3f)); //104
        landmarks.addDerivedPoint(new LerpLandmark(1, 20, 38, 0.3f)); //105
        landmarks.addDerivedPoint(new LerpLandmark(1, 21, 39, 0.3f)); //106
        landmarks.addDerivedPoint(new LerpLandmark(1, 27, 39, 0.3f)); //107

        // These use factors 0.64 or 0.8 instead of 0.3. Sources 2, 48, 32, 30 pair with 36, 41,
        // 40, 39, mirrored later by 14, 54, 34, 30 with 45, 46, 47, 42.
        landmarks.addDerivedPoint(new LerpLandmark(1, 2, 36, 0.64000005f)); //108
        landmarks.addDerivedPoint(new LerpLandmark(1, 48, 41, 0.8f)); //109
        landmarks.addDerivedPoint(new LerpLandmark(1, 32, 40, 0.8f)); //110
        landmarks.addDerivedPoint(new LerpLandmark(1, 30, 39, 0.8f)); //111
        // Mirrors 102–107 on the other side: 27, 22–25 and 16 pair with 42–45, where the first run
        // paired 0, 18–21 and 27 with 36–39.
        landmarks.addDerivedPoint(new LerpLandmark(1, 27, 42, 0.3f)); //112
        landmarks.addDerivedPoint(new LerpLandmark(1, 22, 42, 0.3f)); //113
        landmarks.addDerivedPoint(new LerpLandmark(1, 23, 43, 0.3f)); //114
        landmarks.addDerivedPoint(new LerpLandmark(1, 24, 44, 0.3f)); //115
        landmarks.addDerivedPoint(new LerpLandmark(1, 25, 45, 0.3f)); //116
        landmarks.addDerivedPoint(new LerpLandmark(1, 16, 45, 0.3f)); //117
        landmarks.addDerivedPoint(new LerpLandmark(1, 14, 45, 0.64000005f)); //118
        landmarks.addDerivedPoint(new LerpLandmark(1, 54, 46, 0.8f)); //119
        landmarks.addDerivedPoint(new LerpLandmark(1, 34, 47, 0.8f)); //120
        landmarks.addDerivedPoint(new LerpLandmark(1, 30, 42, 0.8f)); //121

        //眼睛下部
        landmarks.addDerivedPoint(new LerpLandmark(1, 0, 36, 0.85f));  //122
        // Same source pairs as 102–121, with 0.85 where that run used 0.3 and 0.94 where it used
        // 0.64 or 0.8.
        landmarks.addDerivedPoint(new LerpLandmark(1, 18, 36, 0.85f)); //123
        landmarks.addDerivedPoint(new LerpLandmark(1, 19, 37, 0.85f)); //124
        landmarks.addDerivedPoint(new LerpLandmark(1, 20, 38, 0.85f)); //125
        landmarks.addDerivedPoint(new LerpLandmark(1, 21, 39, 0.85f)); //126
        landmarks.addDerivedPoint(new LerpLandmark(1, 27, 39, 0.85f)); //127

        landmarks.addDerivedPoint(new LerpLandmark(1, 2, 36, 0.94f)); //128
        landmarks.addDerivedPoint(new LerpLandmark(1, 48, 41, 0.94f)); //129
        landmarks.addDerivedPoint(new LerpLandmark(1, 32, 40, 0.94f)); //130
        landmarks.addDerivedPoint(new LerpLandmark(1, 30, 39, 0.94f)); //131

        landmarks.addDerivedPoint(new LerpLandmark(1, 27, 42, 0.85f)); //132
        landmarks.addDerivedPoint(new LerpLandmark(1, 22, 42, 0.85f)); //133
        landmarks.addDerivedPoint(new LerpLandmark(1, 23, 43, 0.85f)); //134
        landmarks.addDerivedPoint(new LerpLandmark(1, 24, 44, 0.85f)); //135
        landmarks.addDerivedPoint(new LerpLandmark(1, 25, 45, 0.85f)); //136
        landmarks.addDerivedPoint(new LerpLandmark(1, 16, 45, 0.85f)); //137
        landmarks.addDerivedPoint(new LerpLandmark(1, 14, 45, 0.94f)); //138
        landmarks.addDerivedPoint(new LerpLandmark(1, 54, 46, 0.94f)); //139
        landmarks.addDerivedPoint(new LerpLandmark(1, 34, 47, 0.94f)); //140
        landmarks.addDerivedPoint(new LerpLandmark(1, 30, 42, 0.94f)); //141

        //鼻桥
        //确定鼻梁高度雏形
        PointF eye1 = new PointF(getPointInFeatureList(22).x - getPointInFeatureList(21).x,
                getPointInFeatureList(22).y - getPointInFeatureList(21).y);

        // Returns the lerp of 27 and 22 (isLeft) or of 27 and 21, at 0.6, moved by one eighth of
        // the vector from 21 to 22. The left result subtracts it and the right adds it, so the two
        // move toward each other. Example: 21 at (0.4, 0.3) and 22 at (0.6, 0.3) give a vector
        // (0.2, 0) and an x shift of 0.025.
        class Nose27Relation extends LandmarkConstraint {

            int level = 2;
            int indexEyebowDisLeft = 22;
            int indexEyebowDisRight = 21;
            int indexNoseBridgeTopCenter = 27;
            float indexPercent = 0.6f;

            boolean isLeft = false;

            public Nose27Relation(int level, boolean isLeft) {
                this.isLeft = isLeft;
                this.level = level;
            }

            @Override
            public PointF caculate(PointProvider provider) {
                PointF indexPoint = provider.getPoint(indexNoseBridgeTopCenter);//27
                PointF eyeLeft = provider.getPoint(indexEyebowDisLeft);//22
                PointF eyeRight = provider.getPoint(indexEyebowDisRight);//21
                PointF newEye = new PointF(eyeLeft.x - eyeRight.x, eyeLeft.y - eyeRight.y);
                PointF newEye1 = LerpLandmark.lerp(indexPoint, eyeLeft, indexPercent);
                PointF newEye2 = LerpLandmark.lerp(indexPoint, eyeRight, indexPercent);
                if (isLeft) {
                    return new PointF(newEye1.x - (newEye.x / 8), newEye1.y - (newEye.y / 8));
                } else {
                    return new PointF(newEye2.x + (newEye.x / 8), newEye2.y + (newEye.y / 8));
                }
            }
        }
        // The isLeft false variant is added first, so it takes 142 and the left one 143.
        landmarks.addDerivedPoint(new Nose27Relation(2, false)); //142
        landmarks.addDerivedPoint(new Nose27Relation(2, true)); //143

        //确定鼻梁中心点
        class NoseCenterRelation extends LandmarkConstraint {

            int level = 2;
            boolean isLeft = false;
            int indexLeft = 39;
            int indexRight = 42;
            int indexCenter = 27;

            public NoseCenterRelation(int level, boolean isLeft) {
                this.level = level;
                this.isLeft = isLeft;
            }

            /**
             * prec is distLeft / (distLeft + distRight) halved, in 0–0.5, and the right variant
             * adds 0.5. Example: distLeft 3 and distRight 1 give 0.375 and 0.875. Points 39 and 42
             * must not both coincide with 27, or the sum is zero and prec is NaN.
             */
            @Override
            public PointF caculate(PointProvider provider) {
                PointF indexPoint = provider.getPoint(indexCenter);//27
                PointF indexPoint1 = provider.getPoint(indexLeft);//39
                PointF indexPoint2 = provider.getPoint(indexRight);//42

                float distLeft = distance(indexPoint1, indexPoint);
                float distRight = distance(indexPoint2, indexPoint);

                if (isLeft) {
                    float prec = distLeft * 0.5f / (distLeft + distRight);
                    return LerpLandmark.lerp(indexPoint1, indexPoint2, prec);
                } else {
                    float prec = distLeft * 0.5f / (distLeft + distRight) + 0.5f;
                    return LerpLandmark.lerp(indexPoint1, indexPoint2, prec);
                }
            }
        }
        // Kept as the first sources of 163 and 164.
        int pCenterLeft = landmarks.addDerivedPoint(new NoseCenterRelation(3, true)); //144
        int pCenterRight = landmarks.addDerivedPoint(new NoseCenterRelation(3, false)); //145

        //确定鼻梁曲折
        class NoseBridgeRelation extends LandmarkConstraint {

            int level = 2;
            int offsetCenterIndex = 27;
            int offsetSideIndex;
            int currentCenter;

            public NoseBridgeRelation(int level, int toPoint, int center, int side) {
                this.level = level;
                this.offsetCenterIndex = center;
                this.offsetSideIndex = side;
                this.currentCenter = toPoint;
            }

            /**
             * Shifts the point at currentCenter by half the vector from offsetCenterIndex to
             * lerp(center, side, 0.5). Every call here uses 27 as the center, so all four points
             * toward 39 move by one offset and all four toward 42 by another.
             */
            @Override
            public PointF caculate(PointProvider provider) {
                PointF originLocation = provider.getPoint(currentCenter);
                PointF offsetCenterLocation = provider.getPoint(offsetCenterIndex); //27点位置
                PointF offsetSideLocation = provider.getPoint(offsetSideIndex);
                PointF centerOverSide = LerpLandmark.lerp(offsetCenterLocation, offsetSideLocation, 0.5f);
                PointF offset = new PointF((centerOverSide.x - offsetCenterLocation.x) / 2, (centerOverSide.y - offsetCenterLocation.y) / 2);
                return new PointF(originLocation.x + offset.x, originLocation.y + offset.y);
            }
        }
        landmarks.addDerivedPoint(new NoseBridgeRelation(4, 27, 27, 39)); //146
        landmarks.addDerivedPoint(new NoseBridgeRelation(4, 27, 27, 42)); //147
        landmarks.addDerivedPoint(new NoseBridgeRelation(4, 28, 27, 39)); //148
        landmarks.addDerivedPoint(new NoseBridgeRelation(4, 28, 27, 42)); //149
        int pBridge29Left = landmarks.addDerivedPoint(new NoseBridgeRelation(4, 29, 27, 39)); //150
        int pBridge29Right = landmarks.addDerivedPoint(new NoseBridgeRelation(4, 29, 27, 42)); //151
        int pBridge30Left = landmarks.addDerivedPoint(new NoseBridgeRelation(4, 30, 27, 39)); //152
        int pBridge30Right = landmarks.addDerivedPoint(new NoseBridgeRelation(4, 30, 27, 42)); //153

        //鼻头扩展
        class NoseExpandRelation extends LandmarkConstraint {

            int centerIndex = 30; //鼻头中心
            int leftIndex = 31; //鼻子左侧
            int rightIndex = 35; //鼻子右侧

            int level;
            boolean isLeft;
            float percent;

            public NoseExpandRelation(int level, boolean left, float expandPercent) {
                this.level = level;
                this.isLeft = left;
                this.percent = expandPercent;
            }

            @Override
            public PointF caculate(PointProvider provider) {
                PointF left = provider.getPoint(leftIndex);
                PointF right = provider.getPoint(rightIndex);
                PointF center = provider.getPoint(centerIndex);

                // 如果距离一侧距离不同  则适当偏移
                float leftDist = distance(left, center);
                float rightDist = distance(right, center);
                float percentThis = this.percent;
                float percentOther = this.percent;

                // Only the factor of the side nearer to 30 shrinks, by the fourth root of the
                // distance ratio. Example: leftDist 1 and rightDist 16 give ratio 1/16 and root
                // 0.5, so percentThis = 1.8 × 0.5 = 0.9. Equal distances take the else branch with
                // ratio 1, leaving both factors unchanged.
                if (leftDist < rightDist) {
                    percentThis *= Math.sqrt(Math.sqrt(leftDist / rightDist));
                } else {
                    percentOther *= Math.sqrt(Math.sqrt(rightDist / leftDist));
                }

                // Each side point, 31 or 35, is lerped toward 33 with factor 1 − percent, which is
                // negative once percent exceeds 1. With the numbers above, the left gets 0.1 and
                // the right −0.8.
                PointF NoseCutLine = provider.getPoint(33);
                if (isLeft) {
                    return LerpLandmark.lerp(left, NoseCutLine, 1f - percentThis);
                } else {
                    return LerpLandmark.lerp(right, NoseCutLine, 1f - percentOther);
                }
            }
        }
        // Factor 1.8 here and 3.0 for 165–166. These positions feed 156, 162 and 171–174.
        int pExpandLeft = landmarks.addDerivedPoint(new NoseExpandRelation(5, true, 1.8f)); //154
        int pExpandRight = landmarks.addDerivedPoint(new NoseExpandRelation(5, false, 1.8f)); //155

        Log.e("msc", "noseLeft = " + pExpandLeft + " noseRight = " + pExpandRight);

        //鼻外沿
        landmarks.addDerivedPoint(new LerpLandmark(5, 48, pExpandLeft, 0.75f)); //156
        // Mouth-side indices 48–54 blend toward the nose sides or the expand points. The factor is
        // higher at the ends (0.75, 0.62) than in the middle (0.55).
        landmarks.addDerivedPoint(new LerpLandmark(5, 49, 31, 0.62f)); //157
        landmarks.addDerivedPoint(new LerpLandmark(5, 50, 32, 0.55f)); //158
        landmarks.addDerivedPoint(new LerpLandmark(5, 51, 33, 0.55f)); //159
        landmarks.addDerivedPoint(new LerpLandmark(5, 52, 34, 0.55f)); //160
        landmarks.addDerivedPoint(new LerpLandmark(5, 53, 35, 0.62f)); //161
        landmarks.addDerivedPoint(new LerpLandmark(5, 54, pExpandRight, 0.75f)); //162

        //鼻嘴角

        int pCurveInner1 = landmarks.addDerivedPoint(new LerpLandmark(6, pCenterLeft, 31, 0.55f)); //163
        int pCurveInner2 = landmarks.addDerivedPoint(new LerpLandmark(6, pCenterRight, 35, 0.55f)); //164

        // 165–166 reuse NoseExpandRelation at 3.0. 167–168 blend them with 163–164 at 0.7, and
        // 171–172 blend them with 154–155 at 0.6.
        int pCurveOuter1 = landmarks.addDerivedPoint(new NoseExpandRelation(6, true, 3.0f)); //165
        int pCurveOuter2 = landmarks.addDerivedPoint(new NoseExpandRelation(6, false, 3.0f)); //166

        landmarks.addDerivedPoint(new LerpLandmark(6, pCurveOuter1, pCurveInner1, 0.7f)); //167
        landmarks.addDerivedPoint(new LerpLandmark(6, pCurveOuter2, pCurveInner2, 0.7f)); //168
        //按比例判断 收窄部位 以及外扩点
        landmarks.addDerivedPoint(new LerpLandmark(6, 3, 48, 0.6f)); //169
        landmarks.addDerivedPoint(new LerpLandmark(6, 13, 54, 0.6f)); //170
        landmarks.addDerivedPoint(new LerpLandmark(6, pCurveOuter1, pExpandLeft, 0.6f)); //171
        landmarks.addDerivedPoint(new LerpLandmark(6, pCurveOuter2, pExpandRight, 0.6f)); //172

        //end: 鼻嘴角
        //鼻孔
        int pNose33LeftLerp1 = landmarks.addDerivedPoint(new LerpLandmark(7, pBridge30Left, pExpandLeft, 0.35000002f)); //173
        int pNose33RightLerp1 = landmarks.addDerivedPoint(new LerpLandmark(7, pBridge30Right, pExpandRight, 0.35000002f)); //174
        landmarks.addDerivedPoint(new LerpLandmark(7, pNose33LeftLerp1, pBridge30Left, 0.5f)); //175
        landmarks.addDerivedPoint(new LerpLandmark(7, pNose33RightLerp1, pBridge30Right, 0.5f)); //176
        //鼻孔构造
        landmarks.addDerivedPoint(new LerpLandmark(7, pBridge30Left, pBridge29Left, 0.5f)); //177
        // 178 is the only point in this run built from fixed indices alone. Its neighbours use the
        // shifted bridge points 150–153.
        landmarks.addDerivedPoint(new LerpLandmark(7, 30, 29, 0.5f)); //178
        landmarks.addDerivedPoint(new LerpLandmark(7, pBridge30Right, pBridge29Right, 0.5f)); //179
        // Stored so 182, the last point of the chain, can blend them at 0.5.
        int pNose33LeftLerp2 = landmarks.addDerivedPoint(new LerpLandmark(7, pBridge30Left, 32, 0.5f)); //180
        int pNose33RightLerp2 = landmarks.addDerivedPoint(new LerpLandmark(7, pBridge30Right, 34, 0.5f)); //181
        //end: 鼻孔构造
        landmarks.addDerivedPoint(new LerpLandmark(7, pNose33LeftLerp2, pNose33RightLerp2, 0.5f)); //182

        //end: 鼻孔

        Log.e("msc", "size = " + faceDetParentList.size());
    }

    /**
     * Inverts a blend: solves p1 = (1 − t)·x + t·p2 for x, giving a point beyond p1 away from p2,
     * then clamps each coordinate to 0–1. Example: p1 = 0.4, p2 = 0.6, t = 0.5 gives (0.4 − 0.3) /
     * 0.5 = 0.2. t must not be 1, which divides by zero.
     */
    private PointF getExtendPointWithPercent(int _i, int _j, float t) {
        PointF p1 = faceDetParentList.get(_i);
        PointF p2 = faceDetParentList.get(_j);
        float x = (p1.x - t * p2.x) / (1 - t);
        x = Math.min(1.0f, Math.max(0.0f, x));
        float y = (p1.y - t * p2.y) / (1 - t);
        y = Math.min(1.0f, Math.max(0.0f, y));
        PointF newPoint = new PointF(x, y);
        return newPoint;
    }

    /**
     * Here t is measured from p2: t = 0 gives p2 and t = 1 gives p1, the reverse of the index
     * overload. It computes in double and narrows to float.
     */
    private PointF getMidPointWithPercent(PointF p1, PointF p2, double t) {
        double x = p2.x + t * (p1.x - p2.x);
        double y = p2.y + t * (p1.y - p2.y);
        PointF newPoint = new PointF((float) x, (float) y);
        return newPoint;
    }

    /**
     * Here t = 0 gives point i and t = 1 gives point j. Example: i at (0, 0), j at (1, 0.5), t =
     * 0.25 gives (0.25, 0.125).
     */
    private PointF getMidPointWithPercent(int _i, int _j, float t) {
        PointF p1 = faceDetParentList.get(_i);
        PointF p2 = faceDetParentList.get(_j);
        float x = p1.x + t * (p2.x - p1.x);
        float y = p1.y + t * (p2.y - p1.y);
        PointF newPoint = new PointF(x, y);
        return newPoint;
    }

    /**
     * Returns a fresh copy, so changing it leaves the parent list untouched. The index must lie
     * within the list.
     */
    private PointF getPointInFeatureList(int index) {
        return new PointF(faceDetParentList.get(index).x, faceDetParentList.get(index).y);
    }

    public ArrayList<PointF> getFaceDetList() {
        return faceDetList;
    }

    public ArrayList<PointF> getFaceDetParentList() {
        return faceDetParentList;
    }

    public float[] getFloats() {
        return floats;
    }

    public float[] getOriginalFloats() {
        return originalFloats;
    }

    @Override
    public String toString() {
        return "FaceDetEntity{" +
                "floats=" + Arrays.toString(floats) +
                "originalFloats=" + Arrays.toString(originalFloats) +
                ", faceDetList=" + faceDetList +
                ", faceDetParentList=" + faceDetParentList +
                '}';
    }
}
