/*
 * Retrofit interface that issues a GET to a full URL and converts the response body into a list of
 * FileConfig.
 */
package com.huawei.camera2.network;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface GetConfigAPI {
    // get config by url
    @GET
    Call<List<FileConfig>> getConfig(@Url String url);
}
