package com.huawei.camera2.api.cameraservice;

/**
 * An interface that will help send device events
 */
public interface DeviceEventHubInterface {
    /**
     * A function that will notify an event after some properties changed
     *
     * @param eventKey   A String that names the event
     * @param eventValue An Object that indicate the value of the changed
     */
    void onEvent(final String eventKey, final Object[] eventValue);
}
