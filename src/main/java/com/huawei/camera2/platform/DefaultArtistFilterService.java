/*
 * Fans style-switch events out to registered callbacks. It is itself a style-switch callback, and
 * each start or stop it receives is passed, in list order, to every callback added and not since
 * removed.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ArtistFilterService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The default implementation of {@link ArtistFilterService}
 */
public class DefaultArtistFilterService extends ArtistFilterService.SwitchStyleCallback implements ArtistFilterService {
    /**
     * A copy-on-write list lets callbacks be added or removed during a notification loop; the loop
     * keeps going over the snapshot taken when it began.
     */
    private List<SwitchStyleCallback> mCallbackList = new CopyOnWriteArrayList<SwitchStyleCallback>();

    @Override
    public void onSwitchStyleStart() {
        for (SwitchStyleCallback callback : mCallbackList) {
            callback.onSwitchStyleStart();
        }
    }

    @Override
    public void onSwitchStyleStop() {
        for (SwitchStyleCallback callback : mCallbackList) {
            callback.onSwitchStyleStop();
        }
    }

    @Override
    public void addCallback(SwitchStyleCallback callback) {
        // The contains check keeps a callback from being registered twice.
        if (!mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    @Override
    public void removeCallback(SwitchStyleCallback callback) {
        mCallbackList.remove(callback);
    }
}
