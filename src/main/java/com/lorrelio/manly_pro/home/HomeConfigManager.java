/*
 * Loads the home configuration on its own thread. The cached JSON file is applied first, then
 * version 1 of the server's home JSON is fetched, applied and written over the cache. Both steps
 * block on RxJava's toBlocking().first(), and a failure in either step is caught, so an absent
 * cache or a network error leaves the earlier entries in place.
 */
package com.lorrelio.manly_pro.home;

import com.google.gson.Gson;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.config.HomeConfigLookup;
import com.lorrelio.manly_pro.entity.HomeEntity;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;
import com.lorrelio.manly_pro.utils.data_service.DataService;

import org.json.JSONObject;

/**
 * Fills HomeConfigLookup: first from the cached home configuration, then from the server's home
 * list, which replaces the cache.
 */
public class HomeConfigManager {
    private static final String CACHE_FILE = "home_config.json";
    private static final int CONFIG_VERSION = 1;

    public void loadCachedConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    apply(new FileUtils.LoadJsonObservable(CACHE_FILE).toBlocking().first());
                } catch (Exception noCache) {
                    // first start: nothing cached yet
                }
                try {
                    JSONObject json = RESTfulFactory.getInstance().createJson(DataService.class)
                            .getHomeJson(CONFIG_VERSION).toBlocking().first();
                    // Only a reply that holds a configuration is cached, so an empty reply cannot
                    // replace a good cache.
                    if (apply(json)) {
                        new FileUtils.SaveJsonObservable(json, CACHE_FILE).toBlocking().first();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "home-config").start();
    }

    /** The reply's data is a HomeEntity; false when it holds no configuration. */
    static boolean apply(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        // A null reply, or one without a "data" object, gives false and leaves
        // HomeConfigLookup.entries unchanged.
        if (data == null) return false;
        HomeEntity home = new Gson().fromJson(data.toString(), HomeEntity.class);
        if (home.getConfig() == null) return false;
        HomeConfigLookup.entries = home.getConfig();
        return true;
    }
}
