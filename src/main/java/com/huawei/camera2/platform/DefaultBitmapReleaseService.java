/*
 * Broadcasts a bitmap release request to every registered release callback. Being a release
 * callback itself, it can be handed to code that expects one, and it forwards release to all
 * registered ones.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.BitmapReleaseService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultBitmapReleaseService extends BitmapReleaseService.BitmapReleaseCallback implements BitmapReleaseService {
    private List<BitmapReleaseService.BitmapReleaseCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(BitmapReleaseService.BitmapReleaseCallback callback) {
        // Duplicates, by equals, are ignored, so each callback is released once per call.
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    @Override
    public void removeCallback(BitmapReleaseService.BitmapReleaseCallback callback) {
        callbackList.remove(callback);
    }

    @Override
    public void release() {
        for (BitmapReleaseService.BitmapReleaseCallback callback : callbackList) {
            callback.release();
        }
    }
}
