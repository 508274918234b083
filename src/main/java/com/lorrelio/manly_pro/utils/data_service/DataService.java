/*
 * Declares Retrofit endpoints that return RxJava Observables; each path is resolved against the
 * Retrofit base URL and every @Query argument becomes a URL parameter. Some calls yield a raw
 * JSONObject, others an HttpResponse wrapping typed entities.
 */
package com.lorrelio.manly_pro.utils.data_service;

import com.lorrelio.manly_pro.entity.HomeBannerEntity;
import com.lorrelio.manly_pro.utils.apimanager.HttpResponse;

import java.util.List;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface DataService {

    @GET("getTypes")
    Observable<JSONObject> getTypes();

    @GET("getSubTypes")
    Observable<JSONObject> getSubType(@Query("page") int page, @Query("pageSize") int pageSize, @Query("type") String type);

    @GET("manly/getMaterials")
    Observable<HttpResponse<MaterialsListInfoEntity>> getMaterials(@Query("page") int page, @Query("pageSize") int pageSize, @Query("type") String type);

    /**
     * This hits the same endpoint as the overload above, plus a subtype parameter. Retrofit drops
     * null query values, so passing null for subType sends the same request as the three-argument
     * version.
     */
    @GET("manly/getMaterials")
    Observable<HttpResponse<MaterialsListInfoEntity>> getMaterials(@Query("page") int page, @Query("pageSize") int pageSize, @Query("type") String type,@Query("subtype") String subType);

    @GET("manly/getMaterials")
    Observable<HttpResponse<MaterialsListInfoEntity>> getSuggestedMaterials(@Query("type") String type);

    @GET("getHomeList")
    Observable<JSONObject> getHomeJson(@Query("version") int version);

    @GET("manly/getHomeListNew")
    Observable<HttpResponse<List<HomeBannerEntity>>> getHomeBannerList();


}
