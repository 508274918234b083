/*
 * Computes a memory budget for a Picasso LruCache from the device's memory class and builds the
 * cache with it. Each context constructor goes through calculateCacheSize. That method clamps the
 * fraction and reads the memory class from ActivityManager. It switches to the large memory class
 * when the app requests a large heap on API 11 or later, then multiplies the megabytes by the
 * fraction.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.filter.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.squareup.picasso.LruCache;

/**
 * Picasso memory cache sized as a fraction of the app's memory class.
 */
public class MemoryLruCache extends LruCache {

    public MemoryLruCache(Context context) {
        this(getCacheSize(context));
    }

    public MemoryLruCache(Context context, float de) {
        this(calculateCacheSize(context, de));
    }


    public static int getCacheSize(Context context){
        // Same 1/7 default that calculateCacheSize falls back to for out-of-range fractions.
        return calculateCacheSize(context,0.14285715f);
    }


    public MemoryLruCache(int size) {
        super(size);
    }

    @SuppressWarnings("unchecked")
    static <T> T getSystemService(Context context, String service) {
        return (T) context.getSystemService(service);
    }

    /**
     * getLargeMemoryClass is kept in a nested class so it is only reached after the SDK check in
     * calculateCacheSize passes.
     */
    @TargetApi(11)
    private static class LargeMemory {
        static int largeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }

    /**
     * Returns the cache size in bytes as the given fraction of the memory class;
     * fractions outside [0, 1] fall back to 1/7.
     */
    public static int calculateCacheSize(Context context, float de) {
        float desc = de;
        if (desc < 0 || desc > 1) {
            desc = 0.14285715f;
        }
        ActivityManager activityManager = getSystemService(context, Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = activityManager.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= 11) {
            memoryClass = LargeMemory.largeMemoryClass(activityManager);
        }
        // Megabytes are converted to bytes before the fraction is applied; for example, memory
        // class 64 at 1/7 gives 67108864 * 0.14285715, about 9.6 million bytes.
        return (int) ((memoryClass * 1048576) * desc);
    }
}
