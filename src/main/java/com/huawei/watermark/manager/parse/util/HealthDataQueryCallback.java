package com.huawei.watermark.manager.parse.util;

/**
 * Callback for a health data query with its two int values current and target
 */
public interface HealthDataQueryCallback {
    /**
     * 2 int values, currentValue as current number and targetValue as target number
     *
     * @param currentValue current number
     * @param targetValue target number
     */
    void onResult(int currentValue, int targetValue);
}
