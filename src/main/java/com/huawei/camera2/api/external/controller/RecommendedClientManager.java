/*
 * Contract for submitting a named user event to be reported.
 */
package com.huawei.camera2.api.external.controller;

public interface RecommendedClientManager {
    void reportUserEvent(String eventName);
}
