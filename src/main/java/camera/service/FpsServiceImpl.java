/*
 * Relays frame-rate change notifications to every registered FpsChangeCallback. Each of the three
 * event methods logs its arguments at debug level and then passes them unchanged to the listeners
 * in registration order. Listeners are held in a copy-on-write list, so each dispatch walks a
 * snapshot. A listener that registers or unregisters during a callback affects only later events.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.FpsService;
import com.huawei.camera2.api.platform.service.FpsService.FpsChangeCallback;
import com.huawei.camera2.utils.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FpsServiceImpl extends FpsChangeCallback implements FpsService {
    private CopyOnWriteArrayList<FpsChangeCallback> callbacks = new CopyOnWriteArrayList();

    @Override
    public void addFpsCallback(FpsChangeCallback callback) {
        // Duplicates by equals are skipped, so each listener receives each event once.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeFpsCallback(FpsChangeCallback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public void onPreChangeFps(String fps, boolean hightSpeedChanged) {
        // The flag is boxed so it can fill a {} placeholder in the debug message.
        Log.debug("o", "onPreChangeFps = {}, fromUser = {}", fps, Boolean.valueOf(hightSpeedChanged));
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FpsChangeCallback) it.next()).onPreChangeFps(fps, hightSpeedChanged);
        }
    }

    @Override
    public void onPostChangeFps(String lastFps, boolean hightSpeedChanged) {
        Log.debug("o", "onPostChangeFps = {}, fromUser = {}", lastFps, Boolean.valueOf(hightSpeedChanged));
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FpsChangeCallback) it.next()).onPostChangeFps(lastFps, hightSpeedChanged);
        }
    }

    @Override
    public void onRestartFirstPreviewArrived(boolean hightSpeedChanged) {
        Log.debug("o", "onRestartFirstPreviewArrived, fromUser = {} ", Boolean.valueOf(hightSpeedChanged));
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FpsChangeCallback) it.next()).onRestartFirstPreviewArrived(hightSpeedChanged);
        }
    }
}
