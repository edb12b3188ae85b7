/*
 * Callback receiving an untyped Object result on success, failure, or service exception.
 */
package com.huawei.hihealth.motion;

public interface IExecuteResult {
    void onFailed(Object result);

    void onServiceException(Object result);

    void onSuccess(Object result);
}
