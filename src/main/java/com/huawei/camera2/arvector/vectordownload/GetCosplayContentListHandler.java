/*
 * Supplies the cosplay content-list specifics for a BaseHandler subclass: the JSON parameter
 * string, the service call, response post-processing, an empty response factory and the interface
 * name. doPostProcess turns a Retrofit response into an Observable that emits either one
 * content-list response or an IOException. For successful bodies, dealWithResponse fills each
 * bean's cosplay thumbnail extension first.
 */
package com.huawei.camera2.arvector.vectordownload;

import vendor.common.text.util.LogFormatUtil;

import android.util.Log;

import com.huawei.camera2.arvector.bean.SceneContentInfoBean;
import com.huawei.camera2.arvector.bean.VectorDownloadConst;
import com.huawei.camera2.arvector.request.BaseRequest;
import com.huawei.camera2.arvector.response.GetCosplayContentListResponse;
import com.huawei.camera2.arvector.utils.GsonUtils;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

class GetCosplayContentListHandler extends BaseHandler<GetCosplayContentListResponse> {
    private static final int INIT_HASH_MAP_CAPACITY = 5;
    private static final String TAG = LogFormatUtil.buildTag(GetCosplayContentListHandler.class, LogFormatUtil.newBuilder("arvector"));

    GetCosplayContentListHandler() {
    }

    /**
     * Touches only successful responses with a non-null content list; each bean has
     * buildCosplayThumbnailExtension() called on it and is logged.
     */
    private void dealWithResponse(GetCosplayContentListResponse getCosplayContentListResponse) {
        if (getCosplayContentListResponse != null) {
            Log.d(TAG, "infoListResponse is not null");
        }
        if (getCosplayContentListResponse != null && getCosplayContentListResponse.isSuccessful()) {
            List<SceneContentInfoBean> contentInfoList = getCosplayContentListResponse.getContentInfoList();
            if (contentInfoList == null) {
                Log.d(TAG, "infoBean is null");
                return;
            }
            for (SceneContentInfoBean sceneContentInfoBean : contentInfoList) {
                sceneContentInfoBean.buildCosplayThumbnailExtension();
                Log.d(TAG, "infoBean:" + sceneContentInfoBean);
            }
        }
    }

    @Override // com.huawei.camera2.arvector.vectordownload.BaseHandler
    String buildNspParameter(BaseRequest baseRequest) {
        Log.d(TAG, "buildNspParameter");
        // Page values come from the request and the certificate from VectorInstance's signature,
        // while sceneType, groupId and fileType are fixed; GsonUtils serializes the map into the
        // returned string.
        HashMap hashMap = new HashMap(5);
        hashMap.put("appId", VectorDownloadConst.getApplicationTitle());
        hashMap.put("certificate", VectorInstance.getInstance().mSignature);
        hashMap.put("pageCount", baseRequest.getPageCount());
        hashMap.put("maxReqCount", baseRequest.getMaxReqCount());
        hashMap.put("sceneType", 2);
        hashMap.put("groupId", "arcosplay");
        hashMap.put("fileType", "rsdz");
        return GsonUtils.objectToString(hashMap);
    }

    @Override // com.huawei.camera2.arvector.vectordownload.BaseHandler
    Observable<Response<GetCosplayContentListResponse>> callVectorService(Map<String, String> map) throws UnknownHostException {
        // Any UnknownHostException raised while getting or calling the vector service propagates
        // to the caller.
        return VectorInstance.getInstance().getVectorService().getCosplayContentList(map);
    }

    @Override // com.huawei.camera2.arvector.vectordownload.BaseHandler
    Observable<GetCosplayContentListResponse> doPostProcess(Response<GetCosplayContentListResponse> response) {
        // The lambda runs when the Observable is subscribed, not when doPostProcess is called.
        return Observable.create(emitter -> {
            GetCosplayContentListResponse getCosplayContentListResponse;
            // A null response logs and returns without emitting, so the subscriber gets no onNext,
            // onError or onComplete.
            if (response == null) {
                Log.w(TAG, "response is null");
                return;
            }
            Log.d(TAG, "response.body");
            // A failed HTTP call still yields a response object carrying the status code
            if (!response.isSuccessful()) {
                // For example, an HTTP 500 becomes a fresh response whose result code is 500,
                // which is then emitted through onNext.
                getCosplayContentListResponse = new GetCosplayContentListResponse();
                getCosplayContentListResponse.setResultCode(response.code());
            } else {
                getCosplayContentListResponse = response.body();
                dealWithResponse(getCosplayContentListResponse);
            }
            // Only a successful HTTP call with a null body reaches onError with an IOException;
            // onComplete is never called here.
            if (getCosplayContentListResponse == null) {
                emitter.onError(new IOException());
            } else {
                emitter.onNext(getCosplayContentListResponse);
            }
        });
    }

    @Override // com.huawei.camera2.arvector.vectordownload.BaseHandler
    GetCosplayContentListResponse getNewResponse() {
        return new GetCosplayContentListResponse();
    }

    @Override // com.huawei.camera2.arvector.vectordownload.BaseHandler
    String getNspInterface() {
        return VectorDownloadConst.getCosplayContentListInterface();
    }
}
