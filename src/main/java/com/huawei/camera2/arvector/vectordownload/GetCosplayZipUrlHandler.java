/*
 * Fills in the request-specific hooks of BaseHandler for fetching a cosplay zip URL. It serializes
 * the app title, signature and scene content id into a JSON parameter string, takes the interface
 * name from VectorDownloadConst and supplies an empty response object. The final parameter map is
 * forwarded to the vector service's getCosplayZipUrl call.
 */
package com.huawei.camera2.arvector.vectordownload;

import text.builder.format.util.LogFormatUtil;

import com.huawei.camera2.arvector.bean.VectorDownloadConst;
import com.huawei.camera2.arvector.request.BaseRequest;
import com.huawei.camera2.arvector.response.GetCosplayZipUrlResponse;
import com.huawei.camera2.arvector.utils.GsonUtils;

import io.reactivex.rxjava3.core.Observable;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Used to handle zipUrl request of cosplay
 */
class GetCosplayZipUrlHandler extends BaseHandler<GetCosplayZipUrlResponse> {
    private static final String TAG = LogFormatUtil.buildTag(GetCosplayZipUrlHandler.class,
            LogFormatUtil.newBuilder("arvector"));

    /**
     * Sized for the three entries that buildNspParameter puts into the parameter map.
     */
    private static final int INIT_HASH_MAP_CAPACITY = 3;

    @Override
    Observable<Response<GetCosplayZipUrlResponse>> callVectorService(Map<String, String> paramMap)
            throws UnknownHostException {
        return VectorInstance.getInstance().getVectorService().getCosplayZipUrl(paramMap);
    }

    @Override
    String buildNspParameter(BaseRequest request) {
        Map<String, String> spMap = new HashMap<>(INIT_HASH_MAP_CAPACITY);
        spMap.put("appId", VectorDownloadConst.getApplicationTitle());
        spMap.put("certificate", VectorInstance.getInstance().mSignature);
        // The three string entries appId, certificate and sceneContentId are serialized together,
        // so adding a key here also means raising INIT_HASH_MAP_CAPACITY.
        spMap.put("sceneContentId", request.getsceneContentId());
        return GsonUtils.objectToString(spMap);
    }

    @Override
    GetCosplayZipUrlResponse getNewResponse() {
        return new GetCosplayZipUrlResponse();
    }

    @Override
    String getNspInterface() {
        return VectorDownloadConst.getCosplayZipUrlInterface();
    }
}
