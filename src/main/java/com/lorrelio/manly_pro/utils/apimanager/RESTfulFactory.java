package com.lorrelio.manly_pro.utils.apimanager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the content server's Retrofit services. The server's address is the system property
 * "manly.api.base" when set (runs and tests point it at the local server), else the app's own.
 */
public class RESTfulFactory {
    private static final RESTfulFactory instance = new RESTfulFactory();

    public static RESTfulFactory getInstance() {
        return instance;
    }

    public static String getBaseUrl() {
        return System.getProperty("manly.api.base", "http://content.example/api/");
    }

    /** Replies parsed by Gson into the declared types. */
    public <T> T create(Class<T> service) {
        return new Retrofit.Builder().baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(service);
    }

    /** Replies as JSONObject. */
    public <T> T createJson(Class<T> service) {
        return new Retrofit.Builder().baseUrl(getBaseUrl())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(service);
    }
}
