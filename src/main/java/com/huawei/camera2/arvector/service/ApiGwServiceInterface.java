/*
 * Retrofit interface that posts the given map as URL-encoded form fields to oauth2/v2/token and
 * parses the body into AccessTokenBean; the returned Call does nothing until the caller executes
 * or enqueues it.
 */
package com.huawei.camera2.arvector.service;

import com.huawei.camera2.arvector.bean.AccessTokenBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * ApiGwServiceInterface to get token
 *
 */

public interface ApiGwServiceInterface {

    @Headers({"Accept-Encoding:gzip", "Content-Type: application/x-www-form-urlencoded"})
    @FormUrlEncoded
    @POST("oauth2/v2/token")
    Call<AccessTokenBean> getAccessToken(@FieldMap Map<String, String> params);
}
