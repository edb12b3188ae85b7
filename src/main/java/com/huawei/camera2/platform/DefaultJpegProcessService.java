/*
 * Keeps a list of JPEG process callbacks and, being one itself, relays the save notification and
 * the JPEG processing step to each of them in registration order.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DefaultJpegProcessService extends JpegProcessService.JpegProcessCallback implements JpegProcessService {
    private List<JpegProcessCallback> jpegProcessCallbacks;

    public DefaultJpegProcessService() {
        this.jpegProcessCallbacks = new ArrayList(10);
    }

    @Override
    public void addJpegProcessCallback(JpegProcessCallback jpegProcessCallback) {
        if (!this.jpegProcessCallbacks.contains(jpegProcessCallback)) {
            this.jpegProcessCallbacks.add(jpegProcessCallback);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it change which callbacks are
     * notified.
     */
    public List<JpegProcessCallback> getJpegProcessCallbacks() {
        return this.jpegProcessCallbacks;
    }

    @Override
    public void onCaptureDataSaved(String filePath) {
        List<JpegProcessCallback> list = this.jpegProcessCallbacks;
        if (list == null || list.isEmpty()) {
            Log.debug("JpegProcessService", " no jpeg process call back to do.");
            return;
        }
        for (JpegProcessCallback jpegProcessCallback : this.jpegProcessCallbacks) {
            jpegProcessCallback.onCaptureDataSaved(filePath);
        }
    }

    @Override
    public byte[] onJpegProcessed(byte[] jpegData, String cameraBackId, int orientation) {
        List<JpegProcessCallback> list = this.jpegProcessCallbacks;
        if (list == null || list.isEmpty()) {
            Log.debug("JpegProcessService", " no jpeg process call back to do.");
            // With no callbacks the input bytes come back unchanged; once any callback exists, the
            // result is whatever the last one returns, which may differ in content or be null.
            return jpegData;
        }
        // Each callback gets the original data; the last callback's output is returned.
        byte[] data = null;
        for (JpegProcessCallback jpegProcessCallback : this.jpegProcessCallbacks) {
            // Outputs are not chained: with callbacks A then B, both receive the original bytes
            // and A's output is discarded.
            data = jpegProcessCallback.onJpegProcessed(jpegData, cameraBackId, orientation);
        }
        return data;
    }

    @Override
    public void removeJpegProcessCallback(JpegProcessCallback jpegProcessCallback) {
        this.jpegProcessCallbacks.remove(jpegProcessCallback);
    }
}
