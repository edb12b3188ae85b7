/*
 * Stand-in for com.huawei.servicehost.ServiceHostMetadata of the maker's camera service host: a capture request sent
 * to the host.
 */
package com.huawei.servicehost;

import android.hardware.camera2.CaptureRequest;

/**
 * A capture request for the service host.
 */
public class ServiceHostMetadata {
    private final CaptureRequest request;

    /**
     * Wraps a request.
     *
     * @param request the request
     */
    public ServiceHostMetadata(CaptureRequest request) {
        this.request = request;
    }

    /**
     * Returns the request.
     *
     * @return the request
     */
    public CaptureRequest getRequest() {
        return request;
    }
}
