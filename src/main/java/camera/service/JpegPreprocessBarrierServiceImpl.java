/*
 * Runs every registered JpegPreprocessBarrierCallback on each JPEG and gives all of them the same
 * arguments. Registration keeps one entry per callback in insertion order. Whichever callback runs
 * last decides the result of a preprocessing pass.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService.JpegPreprocessBarrierCallback;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class JpegPreprocessBarrierServiceImpl extends JpegPreprocessBarrierCallback implements JpegPreprocessBarrierService {
    /**
     * The initial capacity of 10 only presizes the backing array and is not a limit.
     */
    private ArrayList<JpegPreprocessBarrierCallback> callbacks = new ArrayList(10);

    @Override
    public void addJpegPreprocessCallback(JpegPreprocessBarrierCallback callback) {
        // Duplicates by equals are skipped, so a callback is not run twice for one image.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeJpegPreprocessCallback(JpegPreprocessBarrierCallback callback) {
        this.callbacks.remove(callback);
    }

    // Returns the result of the last callback.
    @Override
    public boolean onJpegPreprocessed(byte[] jpegData, int outJpegDataSize, int sharpenLevel, String watermarkInfo, int detectionBokehInfo) {
        // With nothing registered, the pass reports false and leaves the data untouched.
        if (this.callbacks == null || this.callbacks.isEmpty()) {
            Log.debug("JpegPreprocessBarrier", " no jpeg process call back to do.");
            return false;
        }
        boolean result = false;
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            // Each result overwrites the previous one, and all callbacks still run. For example,
            // callbacks returning true then false give false.
            result = ((JpegPreprocessBarrierCallback) it.next()).onJpegPreprocessed(jpegData, outJpegDataSize, sharpenLevel, watermarkInfo, detectionBokehInfo);
        }
        return result;
    }
}
