/*
 * Fans out lists of selectable frame rates and video sizes, and the rate and size currently being
 * shown, to every registered OnFpsShownListener. Each update goes to the listeners in registration
 * order over a copy-on-write snapshot. Listeners can therefore unregister themselves during a
 * callback. show and hide are accepted but change nothing.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.FpsSizeShowService;
import com.huawei.camera2.api.platform.service.FpsSizeShowService.OnFpsShownListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FpsSizeShowServiceImpl extends OnFpsShownListener implements FpsSizeShowService {
    /**
     * Package-private, so other classes in this package can read or modify it directly.
     * addOnFpsShownListener keeps duplicates out.
     */
    CopyOnWriteArrayList<OnFpsShownListener> callbacks = new CopyOnWriteArrayList();

    @Override
    public void addOnFpsShownListener(OnFpsShownListener callback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeOnFpsShownListener(OnFpsShownListener callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public void updateFpsValueSet(List<String> fpsValues) {
        // The same list object is handed to every listener, so a listener that changes it alters
        // what later listeners receive.
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((OnFpsShownListener) it.next()).updateFpsValueSet(fpsValues);
        }
    }

    @Override
    public void updateSizeValueSet(List<String> videoSizes) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((OnFpsShownListener) it.next()).updateSizeValueSet(videoSizes);
        }
    }

    @Override
    public void onShownFps(boolean showFps, String rate) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((OnFpsShownListener) it.next()).onShownFps(showFps, rate);
        }
    }

    @Override
    public void onShownVideoSize(boolean showVideoSize, String size) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((OnFpsShownListener) it.next()).onShownVideoSize(showVideoSize, size);
        }
    }

    /**
     * Empty, so visibility requests are accepted without effect.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
