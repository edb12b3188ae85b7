package com.huawei.camera2.function.timercapture;

import com.huawei.camera2.api.plugin.core.Promise;

/**
 * prepareCountDown runs before the count starts; onCountDownFinished gets the promise for the
 * capture at the end.
 */
public interface ICountDownBehavior {
    /**
     * Prepare timer capture kept timer view.
     */
    void prepareCountDown();

    /**
     * Timer capture kept timer view finish capture photo.
     *
     */
    void onCountDownFinished(Promise promise);
}
