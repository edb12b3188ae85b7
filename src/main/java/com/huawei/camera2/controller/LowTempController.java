/*
 * Publishes a low temperature state to plugins through a LowTempService bound in the constructor
 * and unbound in onDestroy. The state is -1 before the first resume and after each pause; onResume
 * sets it to 1 or 0 from Util.isLowTemp and notifies callbacks only when it is low.
 */
package com.huawei.camera2.controller;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.LowTempService;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * controller for low temperature related mechanisms.
 */
public class LowTempController {

    /**
     * -1 means unknown, 1 means low temperature and 0 means normal; getLowTempStatus returns this
     * value as it stands.
     */
    private int lowTempState = -1;

    private List<LowTempService.LowTempCallback> callbacks;

    private PlatformService platformService;

    private LowTempService lowTempService = new LowTempService() {
        @Override
        public void addCallback(LowTempCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(LowTempCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public int getLowTempStatus() {
            return lowTempState;
        }

    };

    /**
     * binds the low temperature service.
     *
     * @param platformService plugin service
     */
    public LowTempController(@NonNull PlatformService platformService) {
        // A plain list with room for 10 entries; callbacks must not add or remove themselves
        // during notifyLowTempChanged, or the iteration throws ConcurrentModificationException.
        this.callbacks = new ArrayList<>(10);
        this.platformService = platformService;
        platformService.bindService(LowTempService.class, lowTempService);
    }

    private void notifyLowTempChanged(boolean lowerTempIsOn) {
        for (LowTempService.LowTempCallback callback : callbacks) {
            callback.onLowTempChanged(lowerTempIsOn);
        }
    }

    public void onDestroy() {
        if (null != platformService) {
            platformService.unbindService(LowTempService.class);
        }
    }

    public void onPause() {
        lowTempState = -1;
    }

    public void onResume() {
        if (Util.isLowTemp()) {
            lowTempState = 1;
            // Only the low case is pushed to callbacks; a return to normal is visible only through
            // getLowTempStatus.
            notifyLowTempChanged(true);
        } else {
            lowTempState = 0;
        }
    }

}
