/*
 * Builds and owns the flat vertex and texture arrays for a grid of quad cells. Each cell is a
 * MiArrayPair that writes 24 floats into its own slice. The grid constructors split a four-corner
 * quad into w by h cells and share one LinkedArrayPointWapper per grid vertex among all the cells
 * touching it, linking each wrapper back to those cells. Texture points are created per cell and
 * are not shared. Cells register while being built, so slices follow row-major order. After corner
 * points move, applyPoints or refreshPairs finds the cells touching them and rebuilds each one's
 * vertex data once.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.beltevo.slamtexture.render.FrameTimer;
import cn.beltevo.slamtexture.render.MyGl;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class OffscreenArrayPair implements Parcelable {

   /**
    * Four (u, v) corner pairs, two floats each.
    */
   public static final float[] UNIT_QUAD_TEXTURE_COORDS = new float[]{
      0.0f, 1.0f,
      0.0f, 0.0f,
      1.0f, 1.0f,
      1.0f, 0.0f
   };
   /**
    * Same array object as UNIT_QUAD_TEXTURE_COORDS, so a write through either name shows in both.
    */
   public static final float[] DEFAULT_TYPE = UNIT_QUAD_TEXTURE_COORDS;
   /**
    * In the grid constructors the length is rows * columns * 24. Cell k, in registration order,
    * owns indices 24k to 24k+23. For example, with 3 columns, cell (row 1, column 2) is k = 5 at
    * offset 120.
    */
   private final float[] vertices;
   private final float[] texCoords;

   /**
    * The MiArrayPair setters write every value both to the array and to these buffers at the same
    * index.
    */
   private final FloatBuffer vertexBuffer;
   private final FloatBuffer texCoordBuffer;
   private transient List<MiArrayPair> pairs = new ArrayList<>();
   /**
    * Scratch set reused by refreshPairs and cleared on each call. Being a set, it keeps a cell
    * touched by several moved points from updating twice.
    */
   private transient HashSet<MiArrayPair> dirtyPairs = new HashSet<>();
   private transient int rows;
   private transient int columns;
   /**
    * Sized (h + 1) by (w + 1), with one shared wrapper per grid vertex, indexed [row][column]. It
    * is null when built from arrays or from a Parcel.
    */
   private transient LinkedArrayPointWapper[][] grid;

   /**
    * Wraps existing arrays without a grid. rows, columns and pairs stay empty, and any grid lookup
    * throws.
    */
   public OffscreenArrayPair(float[] vertices, float[] texCoords) {
      new FrameTimer("oa");
      this.vertices = vertices;
      this.texCoords = texCoords;
      vertexBuffer = MyGl.toFloatBuffer(this.vertices);
      texCoordBuffer = MyGl.toFloatBuffer(this.texCoords);
   }

   /**
    * vertexCorners and texCorners each hold four (x, y) corners as eight floats. rowT blends
    * corner 0 with corner 1 and corner 2 with corner 3, and colT then blends between those two
    * results. A w or h of 0 gives no cells and empty arrays.
    */
   public OffscreenArrayPair(int w, int h, float[] vertexCorners, float[] texCorners) {
      new FrameTimer("oa");
      this.columns = w;
      this.rows = h;
      pairs = new ArrayList<>();
      grid = new LinkedArrayPointWapper[h + 1][w + 1];

      // For example, h = 4 gives rowT values 0, 0.25, 0.5 and 0.75, with nextRowT reaching 1 on
      // the last row.
      float stepv = 1.0f / h;
      float step = 1.0f / w;

      final int total = this.rows * this.columns * 24;
      this.vertices = new float[total];
      this.texCoords = new float[total];

      vertexBuffer = MyGl.toFloatBuffer(this.vertices);
      texCoordBuffer = MyGl.toFloatBuffer(this.texCoords);

      for (int yc = 0; yc < h; yc++) {
         float rowT = yc * stepv;
         float nextRowT = (yc + 1) * stepv;

         // Points on the two quad edges at this row and the next one
         float startX = MyGl.lerp(vertexCorners[0], vertexCorners[2], rowT);
         float startY = MyGl.lerp(vertexCorners[1], vertexCorners[3], rowT);
         float endX = MyGl.lerp(vertexCorners[4], vertexCorners[6], rowT);
         float endY = MyGl.lerp(vertexCorners[5], vertexCorners[7], rowT);
         float nextStartX = MyGl.lerp(vertexCorners[0], vertexCorners[2], nextRowT);
         float nextStartY = MyGl.lerp(vertexCorners[1], vertexCorners[3], nextRowT);
         float nextEndX = MyGl.lerp(vertexCorners[4], vertexCorners[6], nextRowT);
         float nextEndY = MyGl.lerp(vertexCorners[5], vertexCorners[7], nextRowT);

         float texStartX = MyGl.lerp(texCorners[0], texCorners[2], rowT);
         float texStartY = MyGl.lerp(texCorners[1], texCorners[3], rowT);
         float texEndX = MyGl.lerp(texCorners[4], texCorners[6], rowT);
         float texEndY = MyGl.lerp(texCorners[5], texCorners[7], rowT);
         float texNextStartX = MyGl.lerp(texCorners[0], texCorners[2], nextRowT);
         float texNextStartY = MyGl.lerp(texCorners[1], texCorners[3], nextRowT);
         float texNextEndX = MyGl.lerp(texCorners[4], texCorners[6], nextRowT);
         float texNextEndY = MyGl.lerp(texCorners[5], texCorners[7], nextRowT);

         for (int xc = 0; xc < w; xc++) {
            float colT = xc * step;
            float nextColT = (xc + 1) * step;

            // The first cell to reach a grid vertex creates its wrapper. Later cells get that same
            // wrapper, and the coordinates they compute for it are ignored.
            LinkedArrayPointWapper a1 = getOrCreateWapper(yc, xc,
                  MyGl.lerp(startX, endX, colT), MyGl.lerp(startY, endY, colT));
            LinkedArrayPointWapper b1 = getOrCreateWapper(yc + 1, xc,
                  MyGl.lerp(nextStartX, nextEndX, colT), MyGl.lerp(nextStartY, nextEndY, colT));
            LinkedArrayPointWapper a2 = getOrCreateWapper(yc, xc + 1,
                  MyGl.lerp(startX, endX, nextColT), MyGl.lerp(startY, endY, nextColT));
            LinkedArrayPointWapper b2 = getOrCreateWapper(yc + 1, xc + 1,
                  MyGl.lerp(nextStartX, nextEndX, nextColT), MyGl.lerp(nextStartY, nextEndY, nextColT));

            // The order is a1, b1, a2, b2. MiArrayPair swaps the middle two, so its slots read a1,
            // a2, b1, b2 as indices 0, 2, 6 and 8.
            List<LinkedArrayPointWapper> pts = new ArrayList<>();
            pts.add(a1);
            pts.add(b1);
            pts.add(a2);
            pts.add(b2);

            List<LinkedArrayPointWapper> shifted = new ArrayList<>();
            // Texture points are new for each cell, so moving one never changes a neighbouring
            // cell's texture.
            shifted.add(new LinkedArrayPointWapper(yc, xc,
                  new PointF(MyGl.lerp(texStartX, texEndX, colT), MyGl.lerp(texStartY, texEndY, colT))));
            shifted.add(new LinkedArrayPointWapper(yc + 1, xc,
                  new PointF(MyGl.lerp(texNextStartX, texNextEndX, colT), MyGl.lerp(texNextStartY, texNextEndY, colT))));
            shifted.add(new LinkedArrayPointWapper(yc, xc + 1,
                  new PointF(MyGl.lerp(texStartX, texEndX, nextColT), MyGl.lerp(texStartY, texEndY, nextColT))));
            shifted.add(new LinkedArrayPointWapper(yc + 1, xc + 1,
                  new PointF(MyGl.lerp(texNextStartX, texNextEndX, nextColT), MyGl.lerp(texNextStartY, texNextEndY, nextColT))));

            // The constructor registers the cell with this object, which fixes its offset before
            // its arrays are computed.
            MiArrayPair pair = new MiArrayPair(this, pts, shifted);
            // These back-links let refreshPairs go from a moved grid point to every cell that uses
            // it, up to four for an interior point.
            attachPair(a1, pair);
            attachPair(b1, pair);
            attachPair(a2, pair);
            attachPair(b2, pair);
         }
      }
   }

   /**
    * Same grid build as the constructor above, but texture coordinates are generated over the unit
    * square instead of from texCorners.
    */
   public OffscreenArrayPair(int w, int h, float[] vertexCorners) {
      new FrameTimer("oa");
      this.columns = w;
      this.rows = h;
      pairs = new ArrayList<>();
      grid = new LinkedArrayPointWapper[h + 1][w + 1];

      float stepv = 1.0f / h;
      float step = 1.0f / w;

      final int total = this.rows * this.columns * 24;
      this.texCoords = new float[total];
      this.vertices = new float[total];

      vertexBuffer = MyGl.toFloatBuffer(this.vertices);
      texCoordBuffer = MyGl.toFloatBuffer(this.texCoords);

      for (int yc = 0; yc < h; yc++) {
         float rowT = yc * stepv;
         float nextRowT = (yc + 1) * stepv;

         // Points on the two quad edges at this row and the next one
         float startX = MyGl.lerp(vertexCorners[0], vertexCorners[2], rowT);
         float startY = MyGl.lerp(vertexCorners[1], vertexCorners[3], rowT);
         float endX = MyGl.lerp(vertexCorners[4], vertexCorners[6], rowT);
         float endY = MyGl.lerp(vertexCorners[5], vertexCorners[7], rowT);
         float nextStartX = MyGl.lerp(vertexCorners[0], vertexCorners[2], nextRowT);
         float nextStartY = MyGl.lerp(vertexCorners[1], vertexCorners[3], nextRowT);
         float nextEndX = MyGl.lerp(vertexCorners[4], vertexCorners[6], nextRowT);
         float nextEndY = MyGl.lerp(vertexCorners[5], vertexCorners[7], nextRowT);

         for (int xc = 0; xc < w; xc++) {
            float colT = xc * step;
            float nextColT = (xc + 1) * step;

            LinkedArrayPointWapper a1 = getOrCreateWapper(yc, xc,
                  MyGl.lerp(startX, endX, colT), MyGl.lerp(startY, endY, colT));
            LinkedArrayPointWapper b1 = getOrCreateWapper(yc + 1, xc,
                  MyGl.lerp(nextStartX, nextEndX, colT), MyGl.lerp(nextStartY, nextEndY, colT));
            LinkedArrayPointWapper a2 = getOrCreateWapper(yc, xc + 1,
                  MyGl.lerp(startX, endX, nextColT), MyGl.lerp(startY, endY, nextColT));
            LinkedArrayPointWapper b2 = getOrCreateWapper(yc + 1, xc + 1,
                  MyGl.lerp(nextStartX, nextEndX, nextColT), MyGl.lerp(nextStartY, nextEndY, nextColT));

            List<LinkedArrayPointWapper> pts = new ArrayList<>();
            pts.add(a1);
            pts.add(b1);
            pts.add(a2);
            pts.add(b2);

            // Texture coordinates cover the unit square with v flipped
            float sst = 1.0f - rowT;
            float ssb = 1.0f - nextRowT;

            List<LinkedArrayPointWapper> shifted = new ArrayList<>();
            shifted.add(new LinkedArrayPointWapper(yc, xc, new PointF(colT, sst)));
            shifted.add(new LinkedArrayPointWapper(yc + 1, xc, new PointF(colT, ssb)));
            shifted.add(new LinkedArrayPointWapper(yc, xc + 1, new PointF(nextColT, sst)));
            shifted.add(new LinkedArrayPointWapper(yc + 1, xc + 1, new PointF(nextColT, ssb)));
            MiArrayPair pair = new MiArrayPair(this, pts, shifted);

            attachPair(a1, pair);
            attachPair(b1, pair);
            attachPair(a2, pair);
            attachPair(b2, pair);
         }
      }
   }

   /**
    * Restores only the two arrays. Grid, rows, columns and cells are not carried, so the restored
    * object has no cells and grid lookups throw.
    */
   protected OffscreenArrayPair(Parcel in) {
      new FrameTimer("oa");
      vertices = in.createFloatArray();
      texCoords = in.createFloatArray();
      vertexBuffer = MyGl.toFloatBuffer(vertices);
      texCoordBuffer = MyGl.toFloatBuffer(texCoords);
   }

   @NonNull
   private LinkedArrayPointWapper getOrCreateWapper(int y, int x, float px, float py) {
      if (grid == null)
         throw new RuntimeException("do not call here");
      LinkedArrayPointWapper wapper = getWapper(y, x);
      if (wapper == null) {
         wapper = new LinkedArrayPointWapper(y, x, new PointF(px, py));
         grid[y][x] = wapper;
      }
      return wapper;
   }

   /**
    * Throws when there is no grid. A y outside 0 to rows or an x outside 0 to columns throws
    * ArrayIndexOutOfBoundsException.
    */
   public LinkedArrayPointWapper getWapper(int y, int x) {
      if (grid == null) throw new RuntimeException("do not call here");
      return grid[y][x];
   }

   public LinkedArrayPointWapper getPointAt(int y, int x) {
      return getWapper(y, x);
   }

   public LinkedArrayPointWapper getPoint(int y, int x) {
      return getWapper(y, x);
   }

   private void attachPair(@NonNull LinkedArrayPointWapper wapper, @NonNull MiArrayPair pair) {
      wapper.getPairs().add(pair);
   }

   public List<MiArrayPair> getPairs() {
      return pairs;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Writes only the arrays, in the order the Parcel constructor reads them.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloatArray(vertices);
      dest.writeFloatArray(texCoords);
   }

   public float[] getTexCoords() {
      return texCoords;
   }

   public FloatBuffer getTexCoordBuffer() {
      return texCoordBuffer;
   }

   public float[] getVertices() {
      return vertices;
   }

   public FloatBuffer getVertexBuffer() {
      return vertexBuffer;
   }

   public int getRows() {
      return rows;
   }

   public int getColumns() {
      return columns;
   }

   // The names the events use for the arrays and the grid size.
   public float[] getCoords() {
      return vertices;
   }

   public float[] getTextureCoords() {
      return texCoords;
   }

   public int getRowCount() {
      return rows;
   }

   public int getCols() {
      return columns;
   }

   public int getColumnCount() {
      return columns;
   }

   public static final Creator<OffscreenArrayPair> CREATOR = new Creator<OffscreenArrayPair>() {
      @Override
      public OffscreenArrayPair createFromParcel(Parcel in) {
         return new OffscreenArrayPair(in);
      }

      @Override
      public OffscreenArrayPair[] newArray(int size) {
         return new OffscreenArrayPair[size];
      }
   };

   /**
    * The offset is taken before the add, so the first cell gets 0, the second 24 and the third 48.
    */
   public void register(@NonNull MiArrayPair pair) {
      pair.setOffset(pairs.size() * 24);
      pairs.add(pair);
   }

   /**
    * Copies the collection so that refreshPairs can take it as a Collection<PointWapper>.
    */
   public void applyPoints(Collection<? extends PointWapper> wappers) {
      refreshPairs(new ArrayList<PointWapper>(wappers));
   }

   public void updatePoints(Collection<? extends PointWapper> wappers) {
      applyPoints(wappers);
   }

   /**
    * Synchronized on this object, so concurrent refreshes don't share dirtyPairs. Plain
    * PointWapper entries are skipped. For a linked one, getLinkIndex() is used as the grid row and
    * getLinkType() as the column. Only vertex arrays are rebuilt; texture arrays stay as they are.
    */
   public synchronized void refreshPairs(Collection<PointWapper> wappers) {
      // 找到影响的点并更新
      dirtyPairs.clear();
      for (PointWapper wapper : wappers) {
         if (!(wapper instanceof LinkedArrayPointWapper))
            continue;
         LinkedArrayPointWapper point = (LinkedArrayPointWapper) wapper;
         // Reads the cell list from the wrapper stored in the grid, not from the one passed in, so
         // any wrapper carrying the same indices reaches the same cells.
         List<MiArrayPair> affections = grid[point.getLinkIndex()][point.getLinkType()].getPairs();
         if (affections == null)
            continue;
         dirtyPairs.addAll(affections);
      }
      for (MiArrayPair pair : dirtyPairs) {
         pair.updateVertexCoords();
      }
   }
}
