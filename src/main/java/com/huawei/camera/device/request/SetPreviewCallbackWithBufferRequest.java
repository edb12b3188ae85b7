/*
 * Queues every supplied buffer and then installs a buffered preview callback, or clears the
 * preview callback when no callback is given.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;

import java.util.List;

public class SetPreviewCallbackWithBufferRequest extends AbstractRequest {
    private Camera.PreviewCallback mCallback;
    private List<byte[]> mBuffer;

    public SetPreviewCallbackWithBufferRequest(Camera.PreviewCallback cb, List<byte[]> buffer) {
        this.mCallback = cb;
        this.mBuffer = buffer;
    }

    @Override
    public boolean execute(ICamera camera) {
        if (mCallback != null) {
            // Buffers are added before the callback is set; mBuffer must be non-null whenever a
            // callback is given.
            for (byte[] buffer: mBuffer) {
                camera.addCallbackBuffer(buffer);
            }
            camera.setPreviewCallbackWithBuffer(mCallback);
        } else {
            // With a null callback mBuffer is not read at all.
            camera.setPreviewCallback(null);
        }
        return true;
    }
}
