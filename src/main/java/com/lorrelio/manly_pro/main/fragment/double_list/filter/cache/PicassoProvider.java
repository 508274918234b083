/*
 * Holds one shared Picasso instance, built on first request with a MemoryLruCache sized at twice
 * the 1/7 default fraction.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.filter.cache;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Lazily built Picasso instance with an enlarged memory cache.
 */
public class PicassoProvider {
    static volatile Picasso instance;
    static volatile LruCache memoryCache;

    public static Picasso getPicasso(Context context) {
        if (instance == null) {
            // Double-checked locking: the volatile fields and the second null check make sure only
            // one racing thread builds the instance.
            synchronized (Picasso.class) {
                if (instance == null) {
                    memoryCache = new MemoryLruCache(context,0.2857143f);
                    Picasso.Builder builder = new Picasso.Builder(context);
                    builder.memoryCache(memoryCache);
                    instance = builder.build();
                }
            }
        }
        return instance;
    }
}
