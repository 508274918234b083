/*
 * Pairs a live point with a snapshot of its coordinates taken at construction, so callers can move
 * the live point and still read where it started. Several getter names return one or the other. It
 * is parcelable and writes the live point before the snapshot.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class PointWapper implements Parcelable {

   private PointF original;
   private PointF copy;

   /**
    * Stores the caller's PointF itself, so changes on either side are shared. The snapshot is a
    * new PointF and stays put.
    */
   public PointWapper(PointF original) {
      this.original = original;
      this.copy = new PointF(original.x, original.y);
   }

   /**
    * After unparceling, the live point is a new object, no longer shared with any other.
    */
   protected PointWapper(Parcel in) {
      original = in.readParcelable(PointF.class.getClassLoader());
      copy = in.readParcelable(PointF.class.getClassLoader());
   }

   public PointF getCopy() {
      return copy;
   }

   public PointF getOriginal() {
      return original;
   }

   // The live point under the names its callers use.
   public PointF getPoint() {
      return original;
   }

   public PointF getEnd() {
      return original;
   }

   public PointF getTarget() {
      return original;
   }

   // The rest snapshot under the names its callers use.
   public PointF getStart() {
      return copy;
   }

   public PointF getSource() {
      return copy;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(original, flags);
      dest.writeParcelable(copy, flags);
   }

   public static final Creator<PointWapper> CREATOR = new Creator<PointWapper>() {
      @Override
      public PointWapper createFromParcel(Parcel in) {
         return new PointWapper(in);
      }

      @Override
      public PointWapper[] newArray(int size) {
         return new PointWapper[size];
      }
   };
}
