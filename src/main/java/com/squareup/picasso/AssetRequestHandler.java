/*
 * Serves requests whose URI is a file URI under android_asset by opening the rest of the path from
 * the app's assets. canHandleRequest decides the match, and load looks up the AssetManager once,
 * lazily, and returns its stream marked as loaded from disk.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class AssetRequestHandler extends RequestHandler {
   private static final int ASSET_PREFIX_LENGTH;
   private AssetManager assetManager;
   private final Context context;
   private final Object lock = new Object();

   static {
      ASSET_PREFIX_LENGTH = "file:///android_asset/".length();
   }

   public AssetRequestHandler(Context context) {
      this.context = context;
   }

   static String getFilePath(Request request) {
      return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
   }

   @Override
   public boolean canHandleRequest(Request request) {
      Uri uri = request.uri;
      return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
            && "android_asset".equals(uri.getPathSegments().get(0));
   }

   @Override
   public Result load(Request request, int networkPolicy) throws IOException {
      if (this.assetManager == null) {
         synchronized (this.lock) {
            // Checked again inside the lock so that concurrent first loads fetch the AssetManager
            // only once.
            if (this.assetManager == null) {
               this.assetManager = this.context.getAssets();
            }
         }
      }

      // open throws IOException for a missing asset, and that exception reaches the caller.
      return new Result(this.assetManager.open(getFilePath(request)), Picasso.LoadedFrom.DISK);
   }
}
