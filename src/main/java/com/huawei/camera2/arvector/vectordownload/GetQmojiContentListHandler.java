/*
 * Fills in the BaseHandler hooks for the emoji content-list request and adds its own handling of
 * the HTTP response. buildNspParameter serializes the app title, signature, paging values and a
 * fixed file type into a JSON string, and callVectorService passes a parameter map to the vector
 * service. doPostProcess turns the Retrofit response into a single emitted
 * GetQmojiContentListResponse. On success it first enriches each content item with its app and
 * Qmoji extensions.
 */
package com.huawei.camera2.arvector.vectordownload;

import text.builder.format.util.LogFormatUtil;

import android.util.Log;

import com.huawei.camera2.arvector.bean.ServerContentInfoBean;
import com.huawei.camera2.arvector.bean.VectorDownloadConst;
import com.huawei.camera2.arvector.request.BaseRequest;
import com.huawei.camera2.arvector.response.GetQmojiContentListResponse;
import com.huawei.camera2.arvector.utils.GsonUtils;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Used to handle contentList request of emoji
 */
class GetQmojiContentListHandler extends BaseHandler<GetQmojiContentListResponse> {
    private static final String TAG = LogFormatUtil.buildTag(GetQmojiContentListHandler.class,
            LogFormatUtil.newBuilder("arvector"));

    /**
     * Sized for the five entries put into the map by buildNspParameter.
     */
    private static final int INIT_HASH_MAP_CAPACITY = 5;

    @Override
    Observable<Response<GetQmojiContentListResponse>> callVectorService(Map<String, String> paramMap)
            throws UnknownHostException {
        return VectorInstance.getInstance().getVectorService().getQmojiContentList(paramMap);
    }

    @Override
    String buildNspParameter(BaseRequest request) {
        Log.d(TAG, "buildNspParameter");
        // The map is Object-valued so the paging values from the request can sit beside the string
        // entries without conversion.
        Map<String, Object> spMap = new HashMap<>(INIT_HASH_MAP_CAPACITY);
        spMap.put("appId", VectorDownloadConst.getApplicationTitle());
        spMap.put("certificate", VectorInstance.getInstance().mSignature);
        spMap.put("pageCount", request.getPageCount());
        spMap.put("maxReqCount", request.getMaxReqCount());
        spMap.put("fileType", "rsdz");

        return GsonUtils.objectToString(spMap);
    }

    @Override
    Observable<GetQmojiContentListResponse> doPostProcess(Response<GetQmojiContentListResponse> response) {
        return Observable.create(listEmitter -> {
            // With a null response the emitter is left without any signal: no item, error or
            // completion is sent.
            if (response == null) {
                Log.w(TAG, "response is null");
                return;
            }
            Log.d(TAG, "response.body");
            GetQmojiContentListResponse infoListResponse = null;
            // An HTTP failure still produces an item. It is a fresh response carrying the HTTP
            // status code as its result code, e.g. 404, so the failure reaches subscribers as a
            // normal item with that code rather than as an error.
            if (!response.isSuccessful()) {
                infoListResponse = new GetQmojiContentListResponse();
                infoListResponse.setResultCode(response.code());
            } else {
                infoListResponse = response.body();
                if (infoListResponse != null) {
                    Log.d(TAG, "infoListResponse is not null");
                }
                // Extensions are built only when the body was parsed and reports success, and a
                // null content list is skipped.
                if (infoListResponse != null && infoListResponse.isSuccessful()) {
                    List<ServerContentInfoBean> contentInfoList = infoListResponse.getContentInfoList();
                    if (contentInfoList != null) {
                        for (ServerContentInfoBean info : contentInfoList) {
                            info.buildAppExtension();
                            info.buildQmojiExtension();
                        }
                    }
                }
            }
            // Only a successful HTTP status with a null body arrives here as null, and that
            // becomes an IOException; this emitter never calls onComplete after onNext.
            if (infoListResponse == null) {
                listEmitter.onError(new IOException());
            } else {
                listEmitter.onNext(infoListResponse);
            }
        });
    }

    @Override
    GetQmojiContentListResponse getNewResponse() {
        return new GetQmojiContentListResponse();
    }

    @Override
    String getNspInterface() {
        return VectorDownloadConst.getQmojiContentListInterface();
    }

}
