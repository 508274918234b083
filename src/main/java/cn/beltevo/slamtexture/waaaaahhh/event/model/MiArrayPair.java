/*
 * Holds one quad cell of a deformable mesh. The cell keeps four corner points and four texture
 * points, and builds from them a 24-float vertex array and a 24-float texture array, laid out as a
 * fan of four triangles around the cell's centre. A cell either owns its arrays or, when built
 * with an OffscreenArrayPair, registers with it and writes into a 24-float slice of the owner's
 * shared arrays and FloatBuffers at the offset the owner assigns. Every write goes through
 * setTextureValue or setVertexValue. After points move, updateVertexCoords or updateTextureCoords
 * rebuilds the matching data.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.beltevo.slamtexture.render.MyGl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiArrayPair implements Parcelable {

   /**
    * Reused result for the centre point (index 4). Each call to selectPoint with 4 overwrites it,
    * so read the value before asking for the centre again.
    */
   private PointF scratch = new PointF();
   /**
    * Start of this cell's slice in the owner's arrays, set by OffscreenArrayPair.register. It is 0
    * when there is no owner.
    */
   private transient int offset = 0;
   /**
    * Used only when owner is null. The owned constructor leaves both arrays null, so
    * getVertexCoords and getTextureCoords return null for such a cell.
    */
   private float[] vertexCoords;
   private float[] textureCoords;
   /**
    * List slots 0, 1, 2 and 3 are read by selectPoint as mesh indices 0, 2, 6 and 8.
    */
   private List<PointWapper> points;
   private transient List<PointWapper> shiftedPoints;
   private transient OffscreenArrayPair owner;

   /**
    * Stores the inputs in the order 0, 2, 1, 3, so input slots 1 and 2 swap. Both lists need at
    * least four entries, or get throws IndexOutOfBoundsException. With no owner, the cell fills
    * its own arrays.
    */
   public MiArrayPair(List<PointWapper> points, List<PointWapper> shifted) {
      this.points = new ArrayList<>();
      MiArrayPair.this.points.add(points.get(0));
      MiArrayPair.this.points.add(points.get(2));
      MiArrayPair.this.points.add(points.get(1));
      MiArrayPair.this.points.add(points.get(3));

      shiftedPoints = new ArrayList<>();
      shiftedPoints.add(shifted.get(0));
      shiftedPoints.add(shifted.get(2));
      shiftedPoints.add(shifted.get(1));
      shiftedPoints.add(shifted.get(3));

      textureCoords = new float[24];
      vertexCoords = new float[24];

      update();
   }

   public MiArrayPair(OffscreenArrayPair owner, List<LinkedArrayPointWapper> points, List<LinkedArrayPointWapper> shifted) {
      this.owner = owner;
      this.points = new ArrayList<>();
      MiArrayPair.this.points.add(points.get(0));
      MiArrayPair.this.points.add(points.get(2));
      MiArrayPair.this.points.add(points.get(1));
      MiArrayPair.this.points.add(points.get(3));

      shiftedPoints = new ArrayList<>();
      shiftedPoints.add(shifted.get(0));
      shiftedPoints.add(shifted.get(2));
      shiftedPoints.add(shifted.get(1));
      shiftedPoints.add(shifted.get(3));

      if (MiArrayPair.this.owner == null) {
         textureCoords = new float[24];
         vertexCoords = new float[24];
      } else {
         // register must run before update. It sets offset, and computing first would write into
         // the slice at 0, which belongs to the first registered cell.
         owner.register(MiArrayPair.this);
      }

      update();
   }

   /**
    * Points, shifted points and the two arrays come back. owner is null and offset is 0, so the
    * cell keeps its own arrays.
    */
   protected MiArrayPair(Parcel in) {
      // Reads in exactly the order writeToParcel writes. Entries come back as plain PointWapper,
      // so a restored cell's points are no longer LinkedArrayPointWapper instances.
      points = in.createTypedArrayList(PointWapper.CREATOR);
      vertexCoords = in.createFloatArray();
      textureCoords = in.createFloatArray();
      shiftedPoints = in.createTypedArrayList(PointWapper.CREATOR);
   }

   private void update() {
      updateTextureCoords();
      updateVertexCoords();
   }

   /**
    * index is 0 to 23 within the cell. With an owner, it maps to offset + index in both the float
    * array and the FloatBuffer.
    */
   public void setTextureValue(int index, float value) {
      if (owner == null) {
         textureCoords[index] = value;
      } else {
         // 偏移设置
         owner.getTexCoords()[offset + index] = value;
         // An absolute position followed by a relative put leaves the buffer positioned one float
         // past the written value, not at 0.
         owner.getTexCoordBuffer().position(index + offset);
         owner.getTexCoordBuffer().put(value);
      }
   }

   public void setVertexValue(int index, float value) {
      if (owner == null) {
         vertexCoords[index] = value;
      } else {
         owner.getVertices()[offset + index] = value;
         owner.getVertexBuffer().position(index + offset);
         owner.getVertexBuffer().put(value);
      }
   }

   /**
    * Builds four triangles of three (u, v) pairs each. Triangle k fills indices 6k to 6k+5 and
    * always starts with the centre. Only shifted points are read here.
    */
   private void computeTextureCoords() {
      // ptA is the shared scratch point. No other call in this method asks for index 4, so it
      // stays valid until the method ends.
      PointF ptA = getShiftedPoint(4);
      PointF ptB = getShiftedPoint(6);
      PointF ptC = getShiftedPoint(0);
      PointF ptD = getShiftedPoint(2);
      PointF ptE = getShiftedPoint(8);

      // Four triangles around the centre point (4): 0-6, 6-8, 8-2, 2-0
      setTextureValue(0, ptA.x);
      setTextureValue(1, ptA.y);

      setTextureValue(2, ptC.x);
      setTextureValue(3, ptC.y);

      setTextureValue(4, ptB.x);
      setTextureValue(5, ptB.y);

      setTextureValue(6, ptA.x);
      setTextureValue(7, ptA.y);

      setTextureValue(8, ptB.x);
      setTextureValue(9, ptB.y);

      setTextureValue(10, ptE.x);
      setTextureValue(11, ptE.y);

      setTextureValue(12, ptA.x);
      setTextureValue(13, ptA.y);

      setTextureValue(14, ptE.x);
      setTextureValue(15, ptE.y);

      setTextureValue(16, ptD.x);
      setTextureValue(17, ptD.y);

      setTextureValue(18, ptA.x);
      setTextureValue(19, ptA.y);

      setTextureValue(20, ptD.x);
      setTextureValue(21, ptD.y);

      setTextureValue(22, ptC.x);
      setTextureValue(23, ptC.y);
   }

   /**
    * Reads the corner points rather than the shifted ones. For example, a point at (0.25, 1) is
    * written as (-0.5, 1).
    */
   private void computeVertexCoords() {
      PointF ptA = getPoint(4);
      PointF ptB = getPoint(6);
      PointF ptC = getPoint(0);
      PointF ptD = getPoint(2);
      PointF ptE = getPoint(8);

      // Same triangle fan as the texture coordinates, mapped from [0, 1] to [-1, 1]
      setVertexValue(0, ptA.x * 2 - 1f);
      setVertexValue(1, ptA.y * 2 - 1f);

      setVertexValue(2, ptC.x * 2 - 1f);
      setVertexValue(3, ptC.y * 2 - 1f);

      setVertexValue(4, ptB.x * 2 - 1f);
      setVertexValue(5, ptB.y * 2 - 1f);

      setVertexValue(6, ptA.x * 2 - 1f);
      setVertexValue(7, ptA.y * 2 - 1f);

      setVertexValue(8, ptB.x * 2 - 1f);
      setVertexValue(9, ptB.y * 2 - 1f);

      setVertexValue(10, ptE.x * 2 - 1f);
      setVertexValue(11, ptE.y * 2 - 1f);

      setVertexValue(12, ptA.x * 2 - 1f);
      setVertexValue(13, ptA.y * 2 - 1f);

      setVertexValue(14, ptE.x * 2 - 1f);
      setVertexValue(15, ptE.y * 2 - 1f);

      setVertexValue(16, ptD.x * 2 - 1f);
      setVertexValue(17, ptD.y * 2 - 1f);

      setVertexValue(18, ptA.x * 2 - 1f);
      setVertexValue(19, ptA.y * 2 - 1f);

      setVertexValue(20, ptD.x * 2 - 1f);
      setVertexValue(21, ptD.y * 2 - 1f);

      setVertexValue(22, ptC.x * 2 - 1f);
      setVertexValue(23, ptC.y * 2 - 1f);
   }

   public List<PointWapper> getShiftedPoints() {
      return shiftedPoints;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }

   public float[] getTextureCoords() {
      return textureCoords;
   }

   public List<PointWapper> getPoints() {
      return points;
   }

   /**
    * With an owner, locks the owner's texture array so that other updates of the same shared
    * array, which lock the same object, can't interleave with this one.
    */
   public void updateTextureCoords() {
      if (owner == null) {
         computeTextureCoords();
      } else {
         synchronized (owner.getTexCoords()) {
            computeTextureCoords();
         }
      }
   }

   /**
    * Same locking as updateTextureCoords, on the owner's vertex array.
    */
   public void updateVertexCoords() {
      if (owner == null) {
         computeVertexCoords();
      } else {
         synchronized (owner.getVertices()) {
            computeVertexCoords();
         }
      }
   }

   public float[] getVertexCoords() {
      return vertexCoords;
   }

   // The names the events use.
   public float[] getVertexArray() {
      return getVertexCoords();
   }

   public float[] getTextureArray() {
      return getTextureCoords();
   }

   public List<PointWapper> getVertexList() {
      return getPoints();
   }

   public List<PointWapper> getTextureList() {
      return getShiftedPoints();
   }

   public void updateVertexArray() {
      updateVertexCoords();
   }

   /**
    * Refreshes vertices only. Texture points changed through getTextureList need
    * updateTextureArray.
    */
   public void applyChanges() {
      updateVertexCoords();
   }

   public void updateTextureArray() {
      updateTextureCoords();
   }

   public void scale(float delta) {
      interpolate(delta);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeTypedList(points);
      // An owned cell has no arrays of its own, so it writes a copy of its 24-float slice. The
      // reading side then keeps those floats in arrays of its own.
      dest.writeFloatArray(owner == null ? vertexCoords : Arrays.copyOfRange(owner.getVertices(), offset, offset + 24));
      dest.writeFloatArray(owner == null ? textureCoords : Arrays.copyOfRange(owner.getTexCoords(), offset, offset + 24));
      dest.writeTypedList(shiftedPoints);
   }

   public static final Creator<MiArrayPair> CREATOR = new Creator<MiArrayPair>() {
      @Override
      public MiArrayPair createFromParcel(Parcel in) {
         return new MiArrayPair(in);
      }

      @Override
      public MiArrayPair[] newArray(int size) {
         return new MiArrayPair[size];
      }
   };

   /**
    * Each corner is moved with MyGl.lerp between the centre and its current position by delta, and
    * the result is written back into the live point. Only this cell's vertices are rebuilt
    * afterwards. The centre is computed once, before the loop, and is not recomputed as the
    * corners move. Corners shared with neighbouring cells move for them too, but their arrays
    * change only when those cells update.
    */
   public void interpolate(float delta) {
      List<PointWapper> points = getPoints();
      PointF center = getPoint(4);
      for (PointWapper point : points) {
         float x = MyGl.lerp(center.x, point.getOriginal().x, delta);
         float y = MyGl.lerp(center.y, point.getOriginal().y, delta);
         point.getOriginal().set(x, y);
      }
      updateVertexCoords();
   }

   @NonNull
   public PointF getPoint(int i) {
      return selectPoint(points, i);
   }

   @NonNull
   public PointF getShiftedPoint(int i) {
      return selectPoint(shiftedPoints, i);
   }

   /**
    * Maps mesh indices 0, 2, 6 and 8 to list slots 0, 1, 2 and 3, and derives 4 from the corners.
    * Any other index, including 1, 3, 5 and 7, throws RuntimeException.
    */
   @NonNull
   public PointF selectPoint(List<PointWapper> list, int i) {
      switch (i) {
         case 0: {
            return list.get(0).getOriginal();
         }
         case 2: {
            return list.get(1).getOriginal();
         }
         case 4: {
            // The centre blends 0 with 6 and 2 with 8 at factor 0.5, then blends those two results
            // at 0.5. The result lands in scratch.
            PointF tl = selectPoint(list, 0);
            PointF tr = selectPoint(list, 6);
            PointF bl = selectPoint(list, 2);
            PointF br = selectPoint(list, 8);
            float x = MyGl.lerp(MyGl.lerp(tl.x, tr.x, 0.5f), MyGl.lerp(bl.x, br.x, 0.5f), 0.5f);
            float y = MyGl.lerp(MyGl.lerp(tl.y, tr.y, 0.5f), MyGl.lerp(bl.y, br.y, 0.5f), 0.5f);
            scratch.set(x, y);
            return scratch;
         }
         case 6: {
            return list.get(2).getOriginal();
         }
         case 8: {
            return list.get(3).getOriginal();
         }
         default:
            throw new RuntimeException("i is out of range");
      }
   }

}
