/*
 * Contract for reporting user events and passing portrait recommendation types to a listener, with
 * finish and destory for shutdown.
 */
package com.huawei.camera2.api.external.controller;

public interface PortraitRecommendedClientManager {

    public interface RecommendResultListener {
        void onRecommendResultReceived(String type);
    }

    void destory();

    void finish();

    void recommendPortraitType(String recommendAction, String type);

    void reportUserEvent(String userEventName);

    void setRecommendResultListener(RecommendResultListener recommendResultListener);
}
