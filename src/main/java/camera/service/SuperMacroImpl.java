/*
 * Relays super-macro enter, exit, hide and show events from whatever calls this callback to every
 * registered callback, in registration order. Registration drops null and duplicate callbacks.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.SuperMacroService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SuperMacroImpl extends SuperMacroService.SuperMacroCallback implements SuperMacroService {

    /**
     * Dispatch loops iterate a snapshot of this copy-on-write list, so a callback that unregisters
     * during an event does not make the loop fail.
     */
    private CopyOnWriteArrayList<SuperMacroService.SuperMacroCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public final void addSuperMacroCallback(SuperMacroService.SuperMacroCallback callback) {
        // Both conditions must hold; a null or already-present callback leaves the list as it is.
        if ((callback != null) && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public final void removeSuperMacroCallback(SuperMacroService.SuperMacroCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final void onEnter() {
        for (SuperMacroService.SuperMacroCallback callback : callbacks) {
            // Null entries are skipped in every dispatch method.
            if (callback != null) {
                callback.onEnter();
            }
        }
    }

    @Override
    public final void onExit() {
        for (SuperMacroService.SuperMacroCallback callback : callbacks) {
            if (callback != null) {
                callback.onExit();
            }
        }
    }

    @Override
    public final void onHide() {
        for (SuperMacroService.SuperMacroCallback callback : callbacks) {
            if (callback != null) {
                callback.onHide();
            }
        }
    }

    @Override
    public final void onShow() {
        for (SuperMacroService.SuperMacroCallback callback : callbacks) {
            if (callback != null) {
                callback.onShow();
            }
        }
    }
}
