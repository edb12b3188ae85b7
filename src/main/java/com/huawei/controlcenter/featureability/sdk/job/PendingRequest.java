package com.huawei.controlcenter.featureability.sdk.job;

/**
 * Operation that is kept to be executed later.
 */
public interface PendingRequest {

    /**
     * Execute the pending request
     */
    void execute();
}
