/*
 * Callback pair reporting a typed response on success or a failure.
 */
package com.huawei.camera2.arvector.vectordownload;

import com.huawei.camera2.arvector.response.BaseResponse;

public interface ProcessNetworkListener<T extends BaseResponse> {
    void onSuccess(T response);
    void onFailure();
}
