/*
 * Base for one image load handed to Picasso. It holds the request, cache policies, error drawable,
 * key and tag, and subclasses supply complete and error to handle the outcome. The target is held
 * only weakly, in a reference registered with the Picasso instance's reference queue, so the
 * target can be collected while the load runs and the reference still points back to its action.
 * Cancelling only sets a flag, which callers read through isCancelled.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class Action<T> {
   static class a_3<M> extends WeakReference<M> {
      /**
       * Back-pointer that lets whoever polls the reference queue find the action whose target was
       * collected.
       */
      final Action action;

      public a_3(Action action, M referent, ReferenceQueue<? super M> queue) {
         super(referent, queue);
         this.action = action;
      }
   }

   final Drawable errorDrawable;
   final int memoryPolicy;
   final int networkPolicy;
   final boolean noFade;
   final Picasso picasso;
   final Request request;
   final int g;
   final String key;
   final Object tag;
   final WeakReference<T> target;
   boolean k;
   boolean cancelled;

   Action(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy, int g, Drawable errorDrawable, String key, Object tag, boolean noFade) {
      this.picasso = picasso;
      this.request = request;
      // A null target stays null instead of being wrapped, and getTarget then reports it the same
      // way as a collected target.
      this.target = target == null ? null : new a_3<>(this, target, picasso.referenceQueue);
      this.memoryPolicy = memoryPolicy;
      this.networkPolicy = networkPolicy;
      this.noFade = noFade;
      this.g = g;
      this.errorDrawable = errorDrawable;
      this.key = key;
      // the action itself is the tag when none is given
      this.tag = tag == null ? this : tag;
   }

   void cancel() {
      this.cancelled = true;
   }

   abstract void complete(Bitmap result, Picasso.LoadedFrom from);

   abstract void error();

   String getKey() {
      return this.key;
   }

   int getMemoryPolicy() {
      return this.memoryPolicy;
   }

   int getNetworkPolicy() {
      return this.networkPolicy;
   }

   Picasso getPicasso() {
      return this.picasso;
   }

   /**
    * Priority is not stored on the action; it is read from the request on each call.
    */
   Picasso.Priority getPriority() {
      return this.request.priority;
   }

   Request getRequest() {
      return this.request;
   }

   Object getTag() {
      return this.tag;
   }

   T getTarget() {
      WeakReference<T> target = this.target;
      return target == null ? null : target.get();
   }

   boolean isCancelled() {
      return this.cancelled;
   }

   boolean l() {
      return this.k;
   }
}
