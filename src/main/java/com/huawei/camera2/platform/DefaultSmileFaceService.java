/*
 * Broadcasts smile detection to registered SmileFaceCallback listeners. The service is itself such
 * a callback, and each onSmileFaceDetected call notifies every listener, each added only once.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.SmileFaceService;
import com.huawei.camera2.api.platform.service.SmileFaceService.SmileFaceCallback;

import java.util.ArrayList;
import java.util.List;

public class DefaultSmileFaceService extends SmileFaceCallback implements SmileFaceService {

    private List<SmileFaceCallback> smileFaceCallbacks = new ArrayList<>(10);

    @Override
    public void addSmileFaceCallback(SmileFaceCallback callback) {
        if( callback != null && !smileFaceCallbacks.contains( callback)) {
            smileFaceCallbacks.add(callback);
        }
    }

    @Override
    public void onSmileFaceDetected() {
        // Iterating a copy lets a listener add or remove callbacks during notification without a
        // ConcurrentModificationException from the backing ArrayList.
        ArrayList<SmileFaceCallback> tempListenerArrayList = new ArrayList<>(10);
        tempListenerArrayList.addAll(smileFaceCallbacks);

        for (SmileFaceCallback callback : tempListenerArrayList) {
            callback.onSmileFaceDetected();
        }
    }

    @Override
    public void removeSmileFaceCallback(SmileFaceCallback callback) {
        smileFaceCallbacks.remove(callback);
    }
}
