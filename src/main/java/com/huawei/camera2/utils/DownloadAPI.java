/*
 * Retrofit GET to an absolute URL whose response body is streamed instead of being buffered in
 * memory.
 */
package com.huawei.camera2.utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadAPI {

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String fileUrl);

}
