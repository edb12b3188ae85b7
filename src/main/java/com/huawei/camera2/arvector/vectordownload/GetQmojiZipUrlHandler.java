/*
 * Fills in the BaseHandler hooks for fetching an emoji zip URL. The JSON parameter string carries
 * only the signature and the request's content id, the interface name comes from
 * VectorDownloadConst, and the final parameter map is forwarded to the vector service's
 * getQmojiZipUrl call.
 */
package com.huawei.camera2.arvector.vectordownload;

import text.builder.format.util.LogFormatUtil;

import com.huawei.camera2.arvector.bean.VectorDownloadConst;
import com.huawei.camera2.arvector.request.BaseRequest;
import com.huawei.camera2.arvector.response.GetQmojiZipUrlResponse;
import com.huawei.camera2.arvector.utils.GsonUtils;

import io.reactivex.rxjava3.core.Observable;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Used to handle zipUrl request of emoji
 *
 */
class GetQmojiZipUrlHandler extends BaseHandler<GetQmojiZipUrlResponse> {

    private static final String TAG = LogFormatUtil.buildTag(GetQmojiZipUrlHandler.class,
            LogFormatUtil.newBuilder("arvector"));

    /**
     * A capacity of three leaves room above the two entries that buildNspParameter puts into the
     * map.
     */
    private static final int INIT_HASH_MAP_CAPACITY = 3;

    @Override
    Observable<Response<GetQmojiZipUrlResponse>> callVectorService(Map<String, String> paramMap)
            throws UnknownHostException {
        return VectorInstance.getInstance().getVectorService().getQmojiZipUrl(paramMap);
    }

    @Override
    String buildNspParameter(BaseRequest request) {
        Map<String, String> spMap = new HashMap<>(INIT_HASH_MAP_CAPACITY);
        // Unlike the cosplay and content-list handlers, no appId entry is sent with this request.
        spMap.put("certificate", VectorInstance.getInstance().mSignature);
        spMap.put("contentId", request.getContentId());
        return GsonUtils.objectToString(spMap);
    }

    @Override
    GetQmojiZipUrlResponse getNewResponse() {
        return new GetQmojiZipUrlResponse();
    }

    @Override
    String getNspInterface() {
        return VectorDownloadConst.getQmojiZipUrlInterface();
    }
}
