/*
 * Two hooks, called when a gesture countdown is prepared and when it ends.
 */
package com.huawei.camera2.function.frontgesturecapture;

import com.huawei.camera2.api.plugin.core.Promise;

public interface ICountDownBehavior {
    void prepareCountDown();
    void onCountDownFinished(Promise promise);
}
