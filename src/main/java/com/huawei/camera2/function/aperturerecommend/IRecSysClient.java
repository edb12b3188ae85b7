/*
 * Client contract: start with a listener, request results, stop; the listener is told of a
 * recommendation.
 */
package com.huawei.camera2.function.aperturerecommend;

public interface IRecSysClient {
    void requestResult();

    void startRecService(RecommendListener recommendListener);

    void stopRecService();

    interface RecommendListener {
        void onRecommend();
    }
}
