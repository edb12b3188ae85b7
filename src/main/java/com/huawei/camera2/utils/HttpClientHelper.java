/*
 * Creates a new OkHttp client on each call whose interceptor swaps every response body for a
 * progress-reporting wrapper, so the listener fires while the caller reads the body, not when the
 * response arrives.
 */
package com.huawei.camera2.utils;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.DownloadProgressListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Builds an HTTP client whose response bodies report download progress.
 */
class HttpClientHelper {

    private HttpClientHelper() {
    }

    static OkHttpClient addDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // The rebuilt response keeps the status and headers of originalResponse; only the
                // body changes.
                return originalResponse.newBuilder().body(new DownloadResponseBody(originalResponse.body(), downloadProgressListener)).build();
            }
        });
        // Connect, read and write each time out after five seconds.
        httpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(5, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(5, TimeUnit.SECONDS);
        OkHttpClient httpClient = httpClientBuilder.build();
        return httpClient;
    }
}
