/*
 * Retrofit call that fetches any given URL as a streamed response body that is not buffered in
 * memory.
 */
package com.huawei.pluginmarket.model.network.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadAPI {
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
