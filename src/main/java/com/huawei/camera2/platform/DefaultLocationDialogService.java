/*
 * Relays restoreItem to every registered location dialog callback in registration order, and acts
 * as such a callback itself.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.LocationDialogService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultLocationDialogService extends LocationDialogService.LocationDialogServiceCallBack implements LocationDialogService {
    private List<LocationDialogServiceCallBack> locationDialogServiceCallBacks;

    public DefaultLocationDialogService() {
        // Copy-on-write list, so a callback can unregister while restoreItem is iterating without
        // breaking the loop.
        this.locationDialogServiceCallBacks = new CopyOnWriteArrayList();
    }

    @Override
    public void addLocationDialogServiceCallBack(LocationDialogServiceCallBack callBack) {
        // Duplicates (by equals) and null are both ignored, so each callback is registered at most
        // once.
        if (!this.locationDialogServiceCallBacks.contains(callBack) && callBack != null) {
            this.locationDialogServiceCallBacks.add(callBack);
        }
    }

    @Override
    public void removeLocationDialogServiceCallBack(LocationDialogServiceCallBack callBack) {
        this.locationDialogServiceCallBacks.remove(callBack);
    }

    @Override
    public void restoreItem() {
        for (LocationDialogServiceCallBack locationDialogServiceCallBack : this.locationDialogServiceCallBacks) {
            if (locationDialogServiceCallBack != null) {
                locationDialogServiceCallBack.restoreItem();
            }
        }
    }
}
