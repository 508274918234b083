/*
 * Retrofit declarations for the push endpoints. Each call returns an Observable of the JSON
 * response. The type values used in this package are 1 when a message is received, 2 when its
 * notification is tapped, and 3 with a refreshed token.
 */
package com.lorrelio.manly_pro.push;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface PushApi {
    @FormUrlEncoded
    @POST("user/statistic")
    Observable<JSONObject> postStatistic(@Field("type") int type, @Field("push_token") String token);

    @GET("user/getPush")
    Observable<JSONObject> getPush(@Query("type") int type, @Query("messageid") String messageId);
}
