/*
 * Keeps a list of dialog callbacks. When restoreItem is called on the service, it calls
 * restoreItem on each of them in registration order.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.LocationDialogService;
import com.huawei.camera2.api.platform.service.LocationDialogService.LocationDialogServiceCallBack;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationDialogServiceImpl extends LocationDialogServiceCallBack implements LocationDialogService {
    private CopyOnWriteArrayList<LocationDialogServiceCallBack> callbacks = new CopyOnWriteArrayList();

    @Override
    public void restoreItem() {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            LocationDialogServiceCallBack callback = (LocationDialogServiceCallBack) it.next();
            if (callback != null) {
                // Each registered callback is told once per restore, in registration order.
                callback.restoreItem();
            }
        }
    }

    @Override
    public void addLocationDialogServiceCallBack(LocationDialogServiceCallBack callback) {
        // Null and duplicate callbacks are refused, so each registered callback is notified once
        // per restore.
        if (!this.callbacks.contains(callback) && callback != null) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeLocationDialogServiceCallBack(LocationDialogServiceCallBack callback) {
        // Removing a callback that was never added leaves the list unchanged.
        this.callbacks.remove(callback);
    }
}
