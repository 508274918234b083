/*
 * Builds filter previews of one source bitmap, one preview per filter entity. The constructor
 * registers the source with BitmapNativeManager under the key plus "thubnail". loadPreview returns
 * a preview already in its own cache at once; otherwise it starts a thread that asks the manager
 * to render and reports through PreviewCallback. loadingIds keeps a second request for the same
 * filter from starting while one is running, and release clears the cache and unregisters the
 * source.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.MemoryLruCache;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterEntity;
import com.squareup.picasso.Cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PreviewLoader {

    private Cache cache;
    /**
     * Synchronized because worker threads add ids while main-thread callbacks remove them.
     */
    private Set<Integer> loadingIds = Collections.synchronizedSet(new HashSet<Integer>());
    private String cacheKey;
    private Bitmap sourceBitmap;

    public PreviewLoader(Bitmap sourceBitmap, String cacheKey) {
        cache = new MemoryLruCache(ResUtil.getAppContext());
        this.cacheKey = cacheKey + "thubnail";
        this.sourceBitmap = sourceBitmap;
        registerSource();
    }

    private void registerSource() {

        BitmapNativeManager mgr = BitmapNativeManager.getInstance();
        // Frees any image registered under "default" before this source is registered.
        mgr.unregister("default");
        if (sourceBitmap != null) {
            if (cacheKey == null) {
                cacheKey = String.valueOf(System.currentTimeMillis());
            }
            // An id that is already registered keeps its first bitmap, so reusing a key with a new
            // bitmap still renders the old one.
            if (!mgr.isRegistered(cacheKey))
                mgr.register(cacheKey, sourceBitmap);
        }
    }

    public void release() {
        cache.clear();
        BitmapNativeManager.getInstance().unregister(cacheKey);
        System.gc();
    }

    public Bitmap loadPreview(final FilterEntity entity, @NonNull final PreviewCallback callback) {

        if (entity == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail();
                }
            });
            return null;
        }
        final String id = cacheKey;
        // Keys are the entity's unique id plus "@perview", so id 42 gives "42@perview". A hit is
        // returned directly and the callback is not called; a null return means the result will
        // arrive through the callback.
        final Bitmap ret = cache.get(entity.getUniqueId() + "@perview");
        if (ret != null) {
            return ret;
        }

        // With no source, debug builds throw and release builds return null without calling the
        // callback.
        if (sourceBitmap == null)
            if (ManlyApplication.isDebug()) {
                throw new RuntimeException("preview must not be null");
            } else
                return null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker, since another load may have stored the preview in
                // the meantime.
                Bitmap ret2 = cache.get(entity.getUniqueId() + "@perview");
                if (ret2 == null) {
                    try {
                        Context context = ResUtil.getAppContext();
                        // a request for this filter is already running
                        if (!loadingIds.add(entity.getUniqueId())) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail();
                                }
                            });
                            return;
                        }
                        // The add above marked the filter busy; every outcome below removes the
                        // mark so a later request can retry.
                        BitmapNativeManager.getInstance().requestFilter(context, id, entity, new BitmapNativeManager.ResultCallback() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                // Runs on the main looper, because requestFilter posts its
                                // callbacks there.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    cache.set(entity.getUniqueId() + "@perview", bitmap);
                                    callback.onSuccess(bitmap);
                                } else {
                                    callback.onFail();
                                }
                                loadingIds.remove(entity.getUniqueId());
                            }

                            @Override
                            public void onFail() {
                                callback.onFail();
                                loadingIds.remove(entity.getUniqueId());
                            }
                        });
                    } catch (BitmapNativeManager.UnRegistedException e) {
                        loadingIds.remove(entity.getUniqueId());
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail();
                            }
                        });
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ret2);
                        }
                    });
                }
            }
        }).start();

        return null;
    }

    public interface PreviewCallback {

        void onSuccess(Bitmap bitmap);

        void onFail();
    }
}
