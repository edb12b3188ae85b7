/*
 * Holds a single location-request flag and forwards openSystemNetwork to registered network
 * callbacks; the class implements the callback interface itself so it can be passed wherever such
 * a callback is expected.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.LocationService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultLocationService implements LocationService.LocationSericeNetWorkCallBack, LocationService {
    /**
     * A flag, not a counter: two addRequest calls followed by one removeRequest leave queryRequest
     * returning false.
     */
    private boolean isRequestLocation;
    private List<LocationSericeNetWorkCallBack> locationSericeNetWorkCallBacks;

    public DefaultLocationService() {
        this.isRequestLocation = false;
        this.locationSericeNetWorkCallBacks = new CopyOnWriteArrayList();
    }

    @Override
    public void addLocationSericeNetWorkCallBack(LocationSericeNetWorkCallBack callBack) {
        // Null and duplicate callbacks (by equals) are ignored.
        if (!this.locationSericeNetWorkCallBacks.contains(callBack) && callBack != null) {
            this.locationSericeNetWorkCallBacks.add(callBack);
        }
    }

    @Override
    public void addRequest() {
        this.isRequestLocation = true;
    }

    @Override
    public void openSystemNetwork() {
        // Iterates a copy-on-write snapshot, so a callback may remove itself during the call.
        for (LocationSericeNetWorkCallBack locationSericeNetWorkCallBack : this.locationSericeNetWorkCallBacks) {
            if (locationSericeNetWorkCallBack != null) {
                locationSericeNetWorkCallBack.openSystemNetwork();
            }
        }
    }

    @Override
    public boolean queryRequest() {
        return this.isRequestLocation;
    }

    @Override
    public void removeLocationSericeNetWorkCallBack(LocationSericeNetWorkCallBack callBack) {
        this.locationSericeNetWorkCallBacks.remove(callBack);
    }

    @Override
    public void removeRequest() {
        this.isRequestLocation = false;
    }
}
