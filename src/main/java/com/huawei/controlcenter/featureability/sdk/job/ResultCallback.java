package com.huawei.controlcenter.featureability.sdk.job;

/**
 * Interface for any callback on upper layer,feature ability sdk call back the result to ResultCallback,
 * then ResultCallback call back the result to upper layer.
 */
public interface ResultCallback {

    /**
     * identifier each request from client
     *
     * @param executeId
     *             execute Request Id
     * @param executeEvent
     *             execute result
     */
    void onResult(String executeId, int executeEvent);
}
