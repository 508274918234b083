/*
 * Keeps one shared registry that maps image ids to GPU filter processors and renders filtered
 * copies of each registered bitmap. register creates a FilterProcessor for an id. requestFilter
 * answers from the cache or renders on a new thread, and getFilteredBitmap picks the filter by
 * entity type and stores results that are small enough. One Cache holds both filtered results,
 * keyed by image id, and loaded LUT bitmaps, keyed by "@filter" plus the entity's unique id.
 * entityMap records which entity produced each cached result, so only a matching request reuses
 * it; an id must be registered before it can be rendered.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.beltevo.gpuimageplus.filter.BeautyFilter;
import cn.beltevo.gpuimageplus.filter.EncryptedFilter;
import cn.beltevo.gpuimageplus.filter.LutFilter;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.MemoryLruCache;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.PicassoProvider;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterEntity;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterLoader;
import com.squareup.picasso.Cache;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class BitmapNativeManager {

    /**
     * Ids that currently own a processor; register, unregister and isRegistered consult this set
     * rather than processorMap.
     */
    private Set<String> registeredIds = new HashSet<>();
    public Cache cache;
    public HashMap<String, FilterProcessor> processorMap;
    /**
     * Holds one entity per image id, beside the single cached result stored under that id, so each
     * image keeps only its latest filtered result.
     */
    public HashMap<String, FilterEntity> entityMap;

    private static BitmapNativeManager instance;

    private BitmapNativeManager() {

        initCaches();
    }

    /**
     * Created on the first call; every caller then shares the same caches and processors.
     */
    public static BitmapNativeManager getInstance() {

        if (instance == null) {
            instance = new BitmapNativeManager();
        }
        return instance;
    }

    private void initCaches() {
        cache = new MemoryLruCache(ResUtil.getAppContext(), 0.1f);
        processorMap = new HashMap<>();
        entityMap = new HashMap<>();
    }

    /**
     * Releases the processor's image before dropping it from the map; an id with no processor is
     * just removed.
     */
    private void releaseProcessor(String imageId) {

        FilterProcessor processor = processorMap.get(imageId);
        if (processor != null)
            processor.deleteImage();
        processorMap.remove(imageId);
    }


    public boolean isRegistered(String imageId) {
        return registeredIds.contains(imageId);
    }


    /**
     * A duplicate registration is ignored, so the first bitmap stays bound to the id until
     * unregister.
     */
    public void register(String imageId, Bitmap source) {

        if (registeredIds.contains(imageId))
            return;
        createProcessor(imageId, source);
        registeredIds.add(imageId);
    }

    private void createProcessor(String imageId, Bitmap source) {

        // Built on the application context, so the processor holds no reference to a caller's
        // activity.
        final FilterProcessor mRenderer = new FilterProcessor(ManlyApplication.app.getApplicationContext());
        mRenderer.setImage(source);
        processorMap.put(imageId, mRenderer);
    }

    public void unregister(String imageId) {

        if (registeredIds.contains(imageId)) {
            releaseProcessor(imageId);
            registeredIds.remove(imageId);
        }
    }

    public void clearAll() {

        // Copies the ids first because unregister removes from registeredIds, and removing while
        // iterating that set would throw ConcurrentModificationException.
        List<String> ids = new ArrayList<>();
        if (registeredIds != null && !registeredIds.isEmpty()) {
            try {
                ids.addAll(registeredIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cache.clear();

        entityMap.clear();

        for (String imageId : ids) {
            unregister(imageId);
        }

        System.gc();
    }

    /**
     * Type 1 path: decodes the LUT from the stream into an EncryptedFilter and renders with the
     * id's processor; a null stream gives null, and the caller closes the stream.
     */
    private Bitmap applyStreamFilter(String imageId, InputStream filterStream) {

        if (filterStream != null) {
            EncryptedFilter lutFilter = new EncryptedFilter();
            lutFilter.load(filterStream);
            FilterProcessor processor = processorMap.get(imageId);
            processor.setFilter(lutFilter);
            return processor.getOutput();
        }
        return null;
    }

    private Bitmap applyFilterToBitmap(String imageId, Bitmap filterBitmap) {

        // A missing or recycled LUT bitmap gives null, as does a failure to bind it to the filter.
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            GPUImageTwoInputFilter lutFilter = new LutFilter();
            try {
                lutFilter.setBitmap(filterBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            FilterProcessor processor = processorMap.get(imageId);
            processor.setFilter(lutFilter);
            Bitmap bitmap = processor.getOutput();
            // Drops the filter's reference to the LUT after rendering; the LUT bitmap itself stays
            // in the cache.
            lutFilter.setBitmap(null);
            return bitmap;
        } else {
            return null;
        }
    }

    private Bitmap applyBeautyFilter(String imageId) {

        BeautyFilter filter = new BeautyFilter();
        filter.setParams(1.0f, 0.5f);
        FilterProcessor processor = processorMap.get(imageId);
        processor.setFilter(filter);
        Bitmap result = processor.getOutput();
        return result;
    }

    public synchronized Bitmap loadLutBitmap(FilterEntity entity, Context context) throws IOException {


            Bitmap retBitmap = null;
            retBitmap = cache.get("@filter" + entity.getUniqueId());
            if (retBitmap == null || retBitmap.isRecycled()) {
                try {
                    RequestCreator request = PicassoProvider.getPicasso(context)
                        .load(entity.getFile());
                    request.resize(3072, 3072);
                    request.centerInside();
                    request.onlyScaleDown();
                    retBitmap = request.get();
                } catch (Exception e) {
                    Log.e("getlut","" + entity.toString(),e);
                }
                cache.set("@filter" + entity.getUniqueId(), retBitmap);
            }
            return retBitmap;
    }

    /**
     * Entity type 2 renders the beauty filter with imageId's processor. Type 1 streams
     * the LUT and type 0 loads it as a bitmap. Any other type returns null.
     */
    public Bitmap getFilteredBitmap(@NonNull String imageId, @NonNull FilterEntity entity, Context context) throws IOException {

        Bitmap result = null;
        if (entity == null) {
            return result;
        }
        // A cached result only counts if an equal entity produced it; otherwise the id's processor
        // renders again.
        result = getCachedBitmap(imageId, entity);
        if (result == null || result.isRecycled()) {
            if (2 == entity.getType()) {
                result = applyBeautyFilter(imageId);
            } else if (1 == entity.getType()) {
                // try-with-resources closes the LUT stream once rendering finishes or throws.
                try (InputStream filterStream = FilterLoader.openStream(entity)) {
                    result = applyStreamFilter(imageId, filterStream);
                }
            } else if (entity.getType() == 0) {
                result = applyFilterToBitmap(imageId, loadLutBitmap(entity, context));
            }


            // Only results under 30,000,000 bytes are cached: a 2000x2000 ARGB_8888 bitmap is
            // 16,000,000 bytes and is kept, while a 3000x3000 one is 36,000,000 and is returned
            // without caching. Locking entityMap writes the bitmap and its entity as a pair for
            // getCachedBitmap.
            if (result != null && !result.isRecycled() && result.getByteCount() < 30000000) {
                synchronized (entityMap) {
                    cache.set(imageId, result);
                    entityMap.put(imageId, entity);
                }
            }
        }

        return result;
    }

    /**
     * Throws for ids that were never registered. On a cache hit onSuccess is posted to the main
     * looper at once. Otherwise rendering runs on a new thread and the result is posted there too.
     */
    public void requestFilter(final Context context, final String imageId, final FilterEntity entity, final ResultCallback callback) throws UnRegistedException {
        Log.d("requestttt",imageId + "#" + entity.toString());
        if (!registeredIds.contains(imageId))
            throw new UnRegistedException(new StringBuffer().append("the image with id ").append(imageId).append(" is not registed yet").toString());
        final Bitmap ret = getCachedBitmap(imageId, entity);
        if (ret != null && !ret.isRecycled()) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(ret);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap ret;
                try {
                    // process locks the processor, so two requests for the same id render one
                    // after the other. If the id was unregistered after the check above, the null
                    // processor raises an exception that is reported through onFail.
                    FilterProcessor mRenderer = processorMap.get(imageId);
                    ret = mRenderer.process(BitmapNativeManager.this, imageId, entity, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail();
                        }
                    });
                    return;
                } catch (Throwable t) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail();
                        }
                    });
                    throw t;
                }
                if (ret != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ret);
                        }
                    });
                } else {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns the cached result for imageId only when the stored entity equals the requested one
     * and the bitmap is not recycled; both are read under the same lock getFilteredBitmap writes
     * them with.
     */
    public Bitmap getCachedBitmap(@NonNull String imageId, @NonNull FilterEntity entity) {

        if (TextUtils.isEmpty(imageId) || entity == null)
            return null;
        Bitmap ret;
        FilterEntity e;
        synchronized (entityMap) {
            ret = cache.get(imageId);
            e = entityMap.get(imageId);
        }

        if (ret != null && !ret.isRecycled() && entity.equals(e))
            return ret;
        return null;
    }

    /**
     * Both methods run on the main looper of the context passed to requestFilter.
     */
    public interface ResultCallback {

        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    /**
     * Thrown by requestFilter for ids not in registeredIds.
     */
    public static class UnRegistedException extends Exception {

        public UnRegistedException() {
        }

        public UnRegistedException(String detailMessage) {
            super(detailMessage);
        }

        public UnRegistedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public UnRegistedException(Throwable throwable) {
            super(throwable);
        }
    }
}
