/*
 * Shared pipeline for vector service calls: run builds a form map of access token, service
 * interface name and encoded request, passes it to the subclass's callVectorService, then turns
 * the Retrofit response into a typed response. Subclasses supply the call, an empty response
 * instance, the interface name and the request encoding.
 */
package com.huawei.camera2.arvector.vectordownload;

import android.util.Log;

import com.huawei.camera2.arvector.request.BaseRequest;
import com.huawei.camera2.arvector.response.BaseResponse;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

abstract class BaseHandler<T extends BaseResponse> {
    private static final String TAG = "arvector" + BaseHandler.class.getSimpleName();
    private static final int INIT_HASH_MAP_CAPACITY = 3;

    /**
     * Each step starts on the previous step's emission, so nothing is sent until the result is
     * subscribed.
     */
    Observable<T> run(BaseRequest request) {
        return buildRequestMap(request)
                    .flatMap(this::callVectorService)
                    .flatMap(this::doPostProcess);
    }

    abstract Observable<Response<T>> callVectorService(Map<String, String> request) throws UnknownHostException;
    abstract T getNewResponse();
    abstract String getNspInterface();
    abstract String buildNspParameter(BaseRequest request);

    /**
     * An HTTP failure becomes a fresh response holding only the status code; a successful call
     * with no body ends the stream with an IOException.
     */
    Observable<T> doPostProcess(Response<T> response) {
        return Observable.create(emitter -> {
            T oneResponse;
            if (!response.isSuccessful()) {
                Log.d(TAG, "response is not Successful");
                oneResponse = getNewResponse();
                oneResponse.setResultCode(response.code());
            } else {
                oneResponse = response.body();
                Log.d(TAG, "oneResponse message:" + response.message() + " oneResponse code:" + response.code());
            }
            if (oneResponse == null) {
                Log.d(TAG, "oneResponse is null");
                emitter.onError(new IOException());
            } else {
                Log.d(TAG, "oneResponse is not null");
                emitter.onNext(oneResponse);
            }
        });
    }

    private Observable<Map<String, String>> buildRequestMap(BaseRequest request) {
        // Deferred so the token is read from AccessTokenManager at each subscription rather than
        // when run is called.
        return Observable.defer(() -> {
            Map<String, String> map = new HashMap<>(INIT_HASH_MAP_CAPACITY);
            map.put("access_token",
                    AccessTokenManager.getInstance().getTokenString());
            map.put("nsp_svc", getNspInterface());
            map.put("req", buildNspParameter(request));
            return Observable.just(map);
        });
    }
}
