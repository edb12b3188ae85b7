package com.huawei.watermark.manager.parse.util;

/**
 * listener when locating event ends
 */
public interface LocationEventListener {
    /**
     * Longitude comes before latitude in the parameter order.
     */
    void onLocationSuccess(double lon, double lat);

    void onLocationFailed();
}
