/*
 * Fans out material data changes and new-message events to every registered callback in
 * registration order, and acts as a callback itself so it can be handed these events directly.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.MaterialDataService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMaterialDataChangeService extends MaterialDataService.MaterailDataCallback implements MaterialDataService {
    private List<MaterailDataCallback> callbackList;

    public DefaultMaterialDataChangeService() {
        // Copy-on-write list, so callbacks can be removed while an event is being dispatched.
        this.callbackList = new CopyOnWriteArrayList();
    }

    @Override
    public void addMaterialDataCallback(MaterailDataCallback callback) {
        // A duplicate registration (by equals) is ignored, so each callback gets one notification
        // per event.
        if (!this.callbackList.contains(callback)) {
            this.callbackList.add(callback);
        }
    }

    @Override
    public void onMaterialDataChanged(String materialDataPath) {
        for (MaterailDataCallback callback : this.callbackList) {
            callback.onMaterialDataChanged(materialDataPath);
        }
    }

    @Override
    public void onNewMessageArrived(String messageData) {
        for (MaterailDataCallback callback : this.callbackList) {
            callback.onNewMessageArrived(messageData);
        }
    }

    @Override
    public void removeMaterialDataCallback(MaterailDataCallback callback) {
        this.callbackList.remove(callback);
    }
}
