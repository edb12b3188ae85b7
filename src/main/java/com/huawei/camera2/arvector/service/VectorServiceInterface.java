/*
 * Retrofit interface for the four content calls, each posting the given map as URL-encoded form
 * fields and emitting the reply through an RxJava Observable.
 */
package com.huawei.camera2.arvector.service;

import com.huawei.camera2.arvector.response.GetCosplayContentListResponse;
import com.huawei.camera2.arvector.response.GetCosplayZipUrlResponse;
import com.huawei.camera2.arvector.response.GetQmojiContentListResponse;
import com.huawei.camera2.arvector.response.GetQmojiZipUrlResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * VectorServiceInterface to get vector of Qmoji and Cosplay
 *
 */

public interface VectorServiceInterface {

    /**
     * All four methods share the rest.php path, so the field map alone tells the server which
     * operation is wanted. Wrapping the body in retrofit2.Response lets callers check the HTTP
     * status and headers before reading the parsed reply.
     */
    @POST("rest.php")
    @FormUrlEncoded
    Observable<retrofit2.Response<GetCosplayContentListResponse>> getCosplayContentList(
            @FieldMap Map<String, String> params);

    @POST("rest.php")
    @FormUrlEncoded
    Observable<retrofit2.Response<GetQmojiContentListResponse>> getQmojiContentList(
            @FieldMap Map<String, String> params);

    @POST("rest.php")
    @FormUrlEncoded
    Observable<retrofit2.Response<GetCosplayZipUrlResponse>> getCosplayZipUrl(@FieldMap Map<String, String> params);

    @POST("rest.php")
    @FormUrlEncoded
    Observable<retrofit2.Response<GetQmojiZipUrlResponse>> getQmojiZipUrl(@FieldMap Map<String, String> params);
}
