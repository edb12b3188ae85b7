/*
 * Collects JPEG preprocess callbacks and, being such a callback itself, passes each preprocess
 * event to all of them, returning one boolean for the whole set.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DefaultJpegPreprocessBarrierBarrierService extends JpegPreprocessBarrierService.JpegPreprocessBarrierCallback implements JpegPreprocessBarrierService {
    /**
     * A plain ArrayList, so adding or removing callbacks while onJpegPreprocessed is looping makes
     * the iterator throw ConcurrentModificationException.
     */
    private List<JpegPreprocessBarrierCallback> jpegPreprocessBarrierCallbacks;

    public DefaultJpegPreprocessBarrierBarrierService() {
        this.jpegPreprocessBarrierCallbacks = new ArrayList(10);
    }

    @Override
    public void addJpegPreprocessCallback(JpegPreprocessBarrierCallback callback) {
        if (!this.jpegPreprocessBarrierCallbacks.contains(callback)) {
            this.jpegPreprocessBarrierCallbacks.add(callback);
        }
    }

    @Override
    public boolean onJpegPreprocessed(byte[] jpegData, int width, int height, String path, int captureModeIndex) {
        List<JpegPreprocessBarrierCallback> list = this.jpegPreprocessBarrierCallbacks;
        // With no callbacks registered, the answer is false after a debug log.
        if (list == null || list.isEmpty()) {
            Log.debug("JpegPreprocessBarrier", " no jpeg process call back to do.");
            return false;
        }
        // Only the result of the last callback is returned.
        boolean res = false;
        // Every callback runs with the same inputs in registration order; for example, answers
        // true then false give false.
        for (JpegPreprocessBarrierCallback callback : this.jpegPreprocessBarrierCallbacks) {
            res = callback.onJpegPreprocessed(jpegData, width, height, path, captureModeIndex);
        }
        return res;
    }

    @Override
    public void removeJpegPreprocessCallback(JpegPreprocessBarrierCallback callback) {
        this.jpegPreprocessBarrierCallbacks.remove(callback);
    }
}
