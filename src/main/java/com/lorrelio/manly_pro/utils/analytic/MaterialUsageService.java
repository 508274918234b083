/*
 * Retrofit endpoint definitions for reporting material usage: both GET the same path, passing a
 * type plus either one id or several ids as query parameters.
 */
package com.lorrelio.manly_pro.utils.analytic;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface MaterialUsageService {
    /**
     * Callers pass type 0 for a download and 1 for a use.
     */
    @GET("manly/materialUsed")
    Observable<JSONObject> reportUsage(@Query("type") int type, @Query("id") int id);

    /**
     * @param ids ids joined by "_"
     */
    @GET("manly/materialUsed")
    Observable<JSONObject> reportUsageByIds(@Query("type") int type, @Query("ids") String ids);
}
