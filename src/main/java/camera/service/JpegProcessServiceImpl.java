/*
 * Passes captured JPEG data, and then the saved image path, to registered JpegProcessCallback
 * objects in insertion order. onJpegProcessed gives each callback the original bytes rather than
 * chaining one callback's output into the next. onCaptureDataSaved simply notifies all of them.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.api.platform.service.JpegProcessService.JpegProcessCallback;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class JpegProcessServiceImpl extends JpegProcessCallback implements JpegProcessService {
    private ArrayList<JpegProcessCallback> callbacks = new ArrayList(10);

    @Override
    public void addJpegProcessCallback(JpegProcessCallback callback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeJpegProcessCallback(JpegProcessCallback callback) {
        this.callbacks.remove(callback);
    }

    // Returns the data of the last callback, or the input when there is none.
    @Override
    public byte[] onJpegProcessed(byte[] jpegData, String watermarkInfo, int detectionBokehInfo) {
        // With no callbacks, the input array itself is returned, so the caller gets back exactly
        // what it passed in.
        if (this.callbacks == null || this.callbacks.isEmpty()) {
            Log.debug("JpegProcessService", " no jpeg process call back to do.");
            return jpegData;
        }
        // Stays null only if the loop does not run, and the empty check above rules that out.
        byte[] data = null;
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            // Each result replaces the previous one. With callbacks returning arrays A then B, B
            // is returned and A is dropped; a last callback returning null makes the result null.
            data = ((JpegProcessCallback) it.next()).onJpegProcessed(jpegData, watermarkInfo, detectionBokehInfo);
        }
        return data;
    }

    @Override
    public void onCaptureDataSaved(String imagePath) {
        // With an empty list this only logs, and no saved-path notification is sent.
        if (this.callbacks == null || this.callbacks.isEmpty()) {
            Log.debug("JpegProcessService", " no jpeg process call back to do.");
            return;
        }
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((JpegProcessCallback) it.next()).onCaptureDataSaved(imagePath);
        }
    }
}
