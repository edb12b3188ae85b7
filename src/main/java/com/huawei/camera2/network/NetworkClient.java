/*
 * Wraps a Retrofit instance whose OkHttp client adds identifying headers to each request and uses
 * five-second connect, read and write timeouts. getConfigFile sends an asynchronous GET through
 * GetConfigAPI and routes the outcome to a ParserListener. The constructor builds the whole stack
 * once, so each instance is tied to one base URL.
 */
package com.huawei.camera2.network;

import android.content.Context;

import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {
    private static final int CONNECT_TIME_OUT = 5;
    private static final String ERROR_RESPONSE_NULL = "NetworkClient response is null";
    private static final int NETWORK_CODE_200 = 200;
    private static final int READ_TIME_OUT = 5;
    private static final String TAG = NetworkClient.class.getSimpleName();
    private static final int WRITE_TIME_OUT = 5;
    private Retrofit.Builder builder;
    private Retrofit retrofit;

    public NetworkClient(Context mContext, String url) {
        // Adds the app id headers to every request
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();
            // Both headers carry the app's package name.
            requestBuilder.header("App-ID", mContext.getPackageName());
            requestBuilder.header("Device-ID", mContext.getPackageName());
            // Keeps the original method and body, so only the headers change.
            requestBuilder.method(request.method(), request.body());
            return chain.proceed(requestBuilder.build());
        };
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(interceptor);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        clientBuilder.connectTimeout(5, timeUnit);
        clientBuilder.readTimeout(5, timeUnit);
        clientBuilder.writeTimeout(5, timeUnit);
        OkHttpClient httpClient = clientBuilder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit's baseUrl throws IllegalArgumentException for a malformed URL or one whose path
        // doesn't end in "/", so a bad url fails the constructor.
        retrofitBuilder.baseUrl(url);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        this.builder = retrofitBuilder;
        // builder and retrofitBuilder are the same object, so the client set here is included in
        // the build below.
        retrofitBuilder.client(httpClient);
        this.retrofit = this.builder.build();
    }

    @SuppressFBWarnings(value = {"SIC_INNER_SHOULD_BE_STATIC_ANON"})
    void getConfigFile(String path, ParserListener listener) {
        // A new service proxy is made per call. enqueue runs the request off the calling thread,
        // and on Android Retrofit delivers the callbacks on the main thread.
        this.retrofit.create(GetConfigAPI.class).getConfig(path).enqueue(new Callback<List<FileConfig>>() {

            public void onResponse(Call<List<FileConfig>> call, retrofit2.Response<List<FileConfig>> response) {
                // A null response is only logged; the listener gets no callback.
                if (response == null) {
                    Log.error(NetworkClient.TAG, NetworkClient.ERROR_RESPONSE_NULL);
                } else if (response.code() == 200) {
                    listener.parseFinished(response.body());
                } else {
                    listener.parseFail(response.code(), path);
                    Log.error(NetworkClient.TAG, "NetworkClient network error:code:" + response.code() + " path:" + path);
                }
            }

            // A transport failure is logged and reported to the listener with no HTTP code.
            public void onFailure(Call<List<FileConfig>> call, Throwable t) {
                Log.error(NetworkClient.TAG, "NetworkClient network Failure");
                listener.parseFail(-1, path);
            }
        });
    }
}
