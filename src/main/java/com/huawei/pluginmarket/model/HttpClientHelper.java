package com.huawei.pluginmarket.model;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.utils.DownloadResponseBody;
import plugin.info.RemotePluginInfoModel;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Builds the HTTP clients of the plugin market's downloads.
 */
public final class HttpClientHelper {
    /**
     * The same 5 second limit applies separately to connecting, reading and writing. The read
     * limit covers each read, not the whole download.
     */
    private static final long TIMEOUT_SECONDS = 5;

    private HttpClientHelper() {
    }

    /**
     * Builds a client whose response bodies report the download progress of a plugin to the model.
     *
     * @param model the model told about the progress
     * @param pluginId id of the plugin downloaded
     * @return the client
     */
    public static OkHttpClient addProgressResponseListener(RemotePluginInfoModel model, String pluginId) {
        DownloadProgressListener progressListener = new DownloadProgressListener() {
            @Override
            public void onFail() {
                // Failure and success send sizes 0 and 0; only the last flag tells which one it
                // was.
                model.update(pluginId, 0, 0, false);
            }

            @Override
            public void onSuccess() {
                model.update(pluginId, 0, 0, true);
            }

            @Override
            public void update(long curSize, long totalSize) {
                // Finished only when the total is known and reached, for example 100 of 100 gives
                // true. A total of zero or less never counts as finished here.
                model.update(pluginId, curSize, totalSize, totalSize > 0 && curSize >= totalSize);
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The listener is bound to this pluginId, so each plugin download needs its own client.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                // Only the body is swapped, for one that reports to progressListener; the status
                // and headers stay those of the original response.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse.body(), progressListener)).build();
            }
        });
        builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return builder.build();
    }
}
