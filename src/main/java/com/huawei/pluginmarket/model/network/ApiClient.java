/*
 * Wraps Retrofit over OkHttp to talk to the plugin market. It fetches plugin lists, file details
 * and picture URLs, reports downloads, and downloads files with optional progress and
 * cancellation. Each request method creates its service interface from the shared Retrofit,
 * enqueues the call asynchronously and passes the result to the caller's listener.
 * Progress-tracked downloads instead use a Retrofit built from the same builder with another
 * client. They stay in a URL-keyed map while in flight, so cancleDownloadRequest can find and
 * cancel them.
 */
package com.huawei.pluginmarket.model.network;

import android.util.ArrayMap;
import android.util.Log;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.pluginmarket.model.HttpClientHelper;
import com.huawei.pluginmarket.model.OnLoadPluginPictureUrlListener;
import com.huawei.pluginmarket.model.convert.ConvertFileDetailResponse;
import com.huawei.pluginmarket.model.convert.ConvertPluginResponse;
import com.huawei.pluginmarket.model.data.FileDetail;
import com.huawei.pluginmarket.model.data.FileDetailWrapper;
import com.huawei.pluginmarket.model.network.download.DownloadAPI;
import com.huawei.pluginmarket.model.network.download.OnCancelDownloadListener;
import com.huawei.pluginmarket.model.network.download.OnDownloadListener;
import com.huawei.pluginmarket.model.network.file.BatchParameter;
import com.huawei.pluginmarket.model.network.file.BatchResponse;
import com.huawei.pluginmarket.model.network.file.FileDetailAPI;
import com.huawei.pluginmarket.model.network.file.OnGetFileDetailListener;
import com.huawei.pluginmarket.model.network.file.SingleParameter;
import com.huawei.pluginmarket.model.network.plugin.ConditionParameter;
import com.huawei.pluginmarket.model.network.plugin.OnGetPluginDataListener;
import com.huawei.pluginmarket.model.network.plugin.PluginAPI;
import com.huawei.pluginmarket.model.network.plugin.PluginParameter;
import com.huawei.pluginmarket.model.network.plugin.PluginResponse;
import plugin.info.RemotePluginInfoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * build api Client
 */
public class ApiClient {
    /**
     * Shared Retrofit.Builder. Both the constructor and createResponseService set its client, so
     * the builder holds whichever client was supplied last.
     */
    private Retrofit.Builder builder;
    /**
     * Built once in the constructor with the plain client; later client changes on the builder do
     * not affect it.
     */
    private Retrofit retrofit;
    /**
     * In-flight progress downloads, keyed by download URL. Each entry is put just before enqueue
     * and removed in that call's callback. A second download of the same URL replaces the earlier
     * entry.
     */
    private ArrayMap<String, Call<ResponseBody>> mPendingDownloadRequestMap;

    /**
     * constuctor
     *
     * @param domain domain
     */
    public ApiClient(String domain) {
        // Connecting, reading and writing each give up after 5 seconds, so a stalled request ends
        // in onFailure rather than waiting indefinitely.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);

        if (CustomConfigurationUtil.isDebugCameraPluginmarketConfig()) {
            // verifyRuleInterceptor is declared below, but as an instance field initializer it is
            // assigned before this constructor body runs, so it is non-null here.
            clientBuilder.addInterceptor(verifyRuleInterceptor);
        }
        // retryOnConnectionFailure lets OkHttp retry silently after certain connection failures
        // before any callback is reached.
        OkHttpClient client = clientBuilder.retryOnConnectionFailure(true)
                .build();
        // The builder is kept so createResponseService can rebuild it with a different client. The
        // domain argument is not used; the system property "pluginmarket.server" points the client
        // at another server than the market's.
        builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("pluginmarket.server", "https://configserver.example/"))
                .addConverterFactory(GsonConverterFactory.create());
        retrofit = builder.client(client).build();
        mPendingDownloadRequestMap = new ArrayMap<>();
    }

    /**
     * create download request service
     *
     * @param serviceClass         serviceCalss
     * @param remotePluginInfoModel remotePluginInfoModel
     * @param pluginId             pluginId
     * @param <T>                  any
     * @return T
     */
    public <T> T createResponseService(Class<T> serviceClass, RemotePluginInfoModel remotePluginInfoModel, String pluginId) {
        // The returned service uses a client built for this plugin on each call, and the shared
        // builder keeps that client afterwards.
        OkHttpClient client = HttpClientHelper.addProgressResponseListener(remotePluginInfoModel, pluginId);
        return builder.client(client).build().create(serviceClass);
    }

    /**
     * start picture Url list  request
     *
     * @param photoIds photoIds
     * @param listener listener
     */
    public void startPictureListDetailRequest(List<String> photoIds, final OnLoadPluginPictureUrlListener listener) {
        // Each id becomes one SingleParameter with both extra arguments fixed to "0", and the
        // whole list goes out as one batch request.
        List<SingleParameter> singleParameters = new ArrayList<>();
        for (String id : photoIds) {
            SingleParameter singpara = new SingleParameter(id, "0", "0");
            singleParameters.add(singpara);
        }

        startFileDetailRequest(singleParameters, new OnGetFileDetailListener() {
            @Override
            public void onSuccess(FileDetailWrapper wrapper) {
                // URLs are collected in the order the server returned the details, including null
                // entries for details without a downloadUrl.
                List<String> picUrls = new ArrayList<>();
                List<FileDetail> list =  wrapper.getFileDetailList();
                for (FileDetail detail : list) {
                    Log.d("ApiClient", "downloadUrl is " + detail.downloadUrl);
                    picUrls.add(detail.downloadUrl);
                }
                // Called once, with every URL from the batch together.
                listener.onLoadComplete(picUrls);
            }

            @Override
            public void onError(String describe) {
                listener.onLoadFailed(describe);
            }
        });
    }

    /**
     * The list always holds exactly one entry, the "EMUI" and "9.0.0" pair, whatever the device.
     */
    private List<ConditionParameter> getConditionParameterList() {
        List<ConditionParameter> list = new ArrayList<>();
        ConditionParameter parameter1 = new ConditionParameter("EMUI", "9.0.0");
        Log.i("ApiClient", "add condition parameter:" + parameter1);
        list.add(parameter1);
        return list;
    }

    /**
     * start plugin request
     *
     * @param packageName packageName
     * @param listener    listener
     */
    public void startPluginRequest(String packageName, final OnGetPluginDataListener listener) {
        Log.d("ApiClient", "startPluginRequest");
        PluginParameter parameter = new PluginParameter(packageName);
        List<ConditionParameter> list = getConditionParameterList();
        parameter.setCondParaList(list);
        PluginAPI pluginAPI = retrofit.create(PluginAPI.class);
        Call<PluginResponse> call = pluginAPI.getPlugin(parameter);
        Log.d("ApiClient", "enqueue call");
        // enqueue returns at once. On Android, Retrofit's default callback executor delivers
        // onResponse and onFailure on the main thread.
        call.enqueue(new Callback<PluginResponse>() {
            @Override
            public void onResponse(Call<PluginResponse> call, retrofit2.Response<PluginResponse> response) {
                // Retrofit gives a null body for a non-2xx status, so such a response is reported
                // as "response is null" rather than by its code.
                if (response == null || response.body() == null) {
                    listener.onError("response is null");
                    return;
                }
                PluginResponse pluginResponse = response.body();
                Log.d("ApiClient", "receive pluginResponse success");
                // Any exception from the Gson conversion, or thrown by listener.onSuccess itself,
                // is reported through onError with an "EOFException:" prefix whatever its real
                // type.
                try {
                    listener.onSuccess(ConvertPluginResponse.convertToPluginWrapper(pluginResponse.getResult()));
                } catch (Exception e) {
                    listener.onError("EOFException:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<PluginResponse> call, Throwable t) {
                Log.d("ApiClient", "onFailure");
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * start file detail request
     *
     * @param singleParameterList singleParameterList
     * @param listener            listener
     */
    public void startFileDetailRequest(List<SingleParameter> singleParameterList,
                                       final OnGetFileDetailListener listener) {
        // The whole list is wrapped into one request, so a single network call covers every file.
        BatchParameter batchParameter = new BatchParameter(singleParameterList);
        FileDetailAPI fileDetailAPI = retrofit.create(FileDetailAPI.class);
        Call<BatchResponse> call = fileDetailAPI.getPluginDetail(batchParameter);
        call.enqueue(new Callback<BatchResponse>() {
            @Override
            public void onResponse(Call<BatchResponse> call, retrofit2.Response<BatchResponse> response) {
                if (response == null || response.body() == null) {
                    listener.onError("response is null");
                    return;
                }
                BatchResponse batchResponse = response.body();
                // Both the success flag and the file data check must pass. Otherwise the listener
                // gets the numeric result code as a string.
                if (batchResponse.isSuccess() && batchResponse.isFileDataValid()) {
                    listener.onSuccess(ConvertFileDetailResponse.convertToFileDetailWrapper(batchResponse.getList()));
                } else {
                    listener.onError(String.valueOf(batchResponse.getResultCode()));
                }
            }

            @Override
            public void onFailure(Call<BatchResponse> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * update plugin file downloads request
     *
     * @param id id
     */
    public void updatePluginFileDownloadsRequest(String id) {
        // Same request shape as a picture lookup, but with "2" as the third argument and a
        // FileDetail response. The result is only logged; no listener is told.
        SingleParameter singleParameter = new SingleParameter(id, "0", "2");
        FileDetailAPI fileDetailAPI = retrofit.create(FileDetailAPI.class);
        Call<FileDetail> call = fileDetailAPI.getPluginDetail(singleParameter);
        call.enqueue(new PluginDataCallBack<FileDetail>() {
            @Override
            public void onResponse(Call<FileDetail> call, retrofit2.Response<FileDetail> response) {
                if (response == null || response.body() == null) {
                    Log.w("ApiClient", "updatePluginFileDownloadsRequest failed");
                    return;
                }
                Log.i("ApiClient", "updatePluginFileDownloadsRequest complete");
            }

            @Override
            public void onFailure(Call<FileDetail> call, Throwable t) {
                Log.w("ApiClient", "updatePluginFileDownloadsRequest fail, message is " + t.getMessage());
            }
        });
    }

    /**
     * start download request
     *
     * @param downloadUrl downloadUrl
     * @param listener    listener
     */
    public void startDownloadRequest(String downloadUrl, final OnDownloadListener listener) {
        DownloadAPI downloadAPI = retrofit.create(DownloadAPI.class);
        Call<ResponseBody> call = downloadAPI.download(downloadUrl);
        call.enqueue(new PluginDataCallBack<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response == null || response.body() == null) {
                    listener.onFail("response is null");
                    return;
                }
                // The listener gets the raw body stream rather than bytes already read into
                // memory.
                listener.onSuccess(response.body().byteStream());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onFail(t.getMessage());
            }
        });
    }

    /**
     * start downlaod request with progress listener
     *
     * @param downloadUrl         downloadUrl
     * @param listener            listener
     * @param remotePluginInfoMap remotePluginMap
     * @param pluginId            pluginId
     */
    public void startDownloadRequest(String downloadUrl, final OnDownloadListener listener, RemotePluginInfoModel remotePluginInfoMap, String pluginId) {
        // Goes through createResponseService, so the download client reports progress for this
        // pluginId. The other startDownloadRequest overload uses the shared Retrofit, with no
        // progress or cancellation tracking.
        DownloadAPI downloadAPI = createResponseService(DownloadAPI.class, remotePluginInfoMap, pluginId);
        Call<ResponseBody> call = downloadAPI.download(downloadUrl);
        // Stored before enqueue, so a cancel issued right after this method returns can already
        // find the call.
        mPendingDownloadRequestMap.put(downloadUrl, call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response == null || response.body() == null) {
                    // Removed before onFail, whereas the success path waits until onSuccess
                    // returns.
                    mPendingDownloadRequestMap.remove(downloadUrl);
                    listener.onFail("response is null");
                    return;
                }
                Log.d("ApiClient", "startDownloadRequest onResponse");
                // The map entry is removed only after onSuccess returns, so a cancel during
                // processing still sees the call and cancels it.
                listener.onSuccess(response.body().byteStream());
                mPendingDownloadRequestMap.remove(downloadUrl);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ApiClient", "startDownloadRequest onFail");
                listener.onFail(t.getMessage());
                // This path is also reached after cancleDownloadRequest cancels the call, because
                // OkHttp reports a canceled enqueued call through onFailure. That is what clears
                // its map entry.
                mPendingDownloadRequestMap.remove(downloadUrl);
            }
        });
        Log.d("ApiClient", "enqueue download call");
    }

    /**
     * cancle file download request
     *
     * @param downloadUrl download url
     * @param listener    cancle finish callback listener
     */
    public void cancleDownloadRequest(String downloadUrl, OnCancelDownloadListener listener) {
        Log.d("ApiClient", "cancleDownloadRequest");
        // A URL that was never started, or whose callback already ran, has no entry and falls
        // through to onFail.
        Call<ResponseBody> call = mPendingDownloadRequestMap.get(downloadUrl);
        if (call != null) {
            Log.d("ApiClient", "execute cancle");
            // Any call that is not already canceled is canceled and reported as success.
            if (!call.isCanceled()) {
                call.cancel();
                listener.onSuccess();
                return;
            }
        }
        listener.onFail();
    }

    /**
     * 回调的空实现
     *
     * @param <T> <T>
     */
    static class PluginDataCallBack<T> implements Callback<T> {
        /**
         * Base for the fire-and-forget callbacks above. An event a subclass does not override is
         * dropped silently.
         */
        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
        }
    }

    /**
     * 验证规则调试用
     */
    private final Interceptor verifyRuleInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Installed only when the debug plugin-market configuration is on. addHeader appends,
            // so a request that already carries an "ip" header ends up with two values.
            Request newRequest = originalRequest.newBuilder()
                    .addHeader("ip", "123")
                    .build();
            // Passes the rebuilt request down the chain; the original request object is left
            // unchanged.
            return chain.proceed(newRequest);
        }
    };
}
