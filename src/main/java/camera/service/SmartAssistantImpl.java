/*
 * Relays smart-assistant events to every registered callback: automatic switch entry, manual
 * switch exit and scene position conflicts. Each event comes from whatever calls this callback and
 * passes the gallery item ID or the conflict flag through unchanged. Registration ignores null and
 * duplicate callbacks.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.SmartAssistantService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SmartAssistantImpl extends SmartAssistantService.SmartAssistantCallback
        implements SmartAssistantService {

    /**
     * Each dispatch loop runs over a snapshot of this copy-on-write list, so a callback may remove
     * itself during an event without affecting the rest of that pass.
     */
    private CopyOnWriteArrayList<SmartAssistantService.SmartAssistantCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public final void addSmartAssistantCallback(SmartAssistantService.SmartAssistantCallback callback) {
        if ((callback != null) && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public final void removeSmartAssistantCallback(SmartAssistantService.SmartAssistantCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final void onAutoSwitchEnter(int galleryItemID) {
        for (SmartAssistantService.SmartAssistantCallback callback : callbacks) {
            // Null entries are skipped rather than called.
            if (callback != null) {
                callback.onAutoSwitchEnter(galleryItemID);
            }
        }
    }

    @Override
    public final void onManualSwitchExit(int galleryItemID) {
        for (SmartAssistantService.SmartAssistantCallback callback : callbacks) {
            if (callback != null) {
                callback.onManualSwitchExit(galleryItemID);
            }
        }
    }

    @Override
    public final void onScenePositionConflict(boolean curPosConflict) {
        for (SmartAssistantService.SmartAssistantCallback callback : callbacks) {
            if (callback != null) {
                callback.onScenePositionConflict(curPosConflict);
            }
        }
    }
}
