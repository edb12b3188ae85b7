/*
 * Combines a yes/no request flag with a fan-out of openSystemNetwork to registered network
 * callbacks. The flag is a single boolean, so repeated addRequest calls are not counted and one
 * removeRequest clears it. The service is itself a LocationSericeNetWorkCallBack and can be handed
 * to code that expects one.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.LocationService;
import com.huawei.camera2.api.platform.service.LocationService.LocationSericeNetWorkCallBack;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationServiceImpl implements LocationSericeNetWorkCallBack, LocationService {
    private CopyOnWriteArrayList<LocationSericeNetWorkCallBack> callbacks = new CopyOnWriteArrayList();
    /**
     * Starts false; only addRequest sets it and only removeRequest clears it.
     */
    private boolean requested = false;

    @Override
    public void openSystemNetwork() {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            LocationSericeNetWorkCallBack callback = (LocationSericeNetWorkCallBack) it.next();
            // Each registered callback is asked to open the network, in registration order.
            if (callback != null) {
                callback.openSystemNetwork();
            }
        }
    }

    @Override
    public void addRequest() {
        this.requested = true;
    }

    @Override
    public void removeRequest() {
        this.requested = false;
    }

    @Override
    public boolean queryRequest() {
        return this.requested;
    }

    @Override
    public void addLocationSericeNetWorkCallBack(LocationSericeNetWorkCallBack callback) {
        // Null and duplicate callbacks are refused.
        if (!this.callbacks.contains(callback) && callback != null) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeLocationSericeNetWorkCallBack(LocationSericeNetWorkCallBack callback) {
        this.callbacks.remove(callback);
    }
}
