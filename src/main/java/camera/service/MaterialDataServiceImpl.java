/*
 * Relays material data change events and new message paths to every registered
 * MaterailDataCallback, passing the strings on unchanged. Listeners live in a copy-on-write list,
 * so each dispatch walks a snapshot. A listener that unregisters during a callback does not
 * disturb that dispatch.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.MaterialDataService.MaterailDataCallback;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MaterialDataServiceImpl extends MaterailDataCallback implements MaterialDataService {
    private CopyOnWriteArrayList<MaterailDataCallback> callbacks = new CopyOnWriteArrayList();

    @Override
    public void addMaterialDataCallback(MaterailDataCallback callback) {
        // Duplicates by equals are skipped, so each listener gets one call per event.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeMaterialDataCallback(MaterailDataCallback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public void onMaterialDataChanged(String eventType) {
        // The event type string goes to every listener in registration order.
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((MaterailDataCallback) it.next()).onMaterialDataChanged(eventType);
        }
    }

    /**
     * Same fan-out as above, with the path string forwarded as given.
     */
    @Override
    public void onNewMessageArrived(String pathName) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((MaterailDataCallback) it.next()).onNewMessageArrived(pathName);
        }
    }
}
