/*
 * Backs the low temperature platform service: the constructor binds it, and updateLowTemp
 * recomputes the status that getLowTempStatus reports. The status is -1 before any check or after
 * a reset, 1 for low temperature and 0 otherwise. Registered callbacks are told only when a check
 * finds low temperature, and on each such check. A return to normal updates the status without
 * notifying anyone.
 */
package mivovia.material;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.LowTempService;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;

public final class LowTempController {
    private int lowTempStatus = -1;
    private ArrayList callbacks = new ArrayList(10);
    private PlatformService platformService = null;

    private LowTempService lowTempService = new LowTempService() {

        @Override
        public final void addCallback(LowTempService.LowTempCallback lowTempCallback) {

            // Null callbacks and callbacks already in the list are ignored.
            if (lowTempCallback != null && !callbacks.contains(lowTempCallback)) {
                callbacks.add(lowTempCallback);
            }
        }

        @Override
        public final void removeCallback(LowTempService.LowTempCallback lowTempCallback) {
            callbacks.remove(lowTempCallback);
        }

        @Override
        public final int getLowTempStatus() {
            return lowTempStatus;
        }
    };

    public LowTempController(@NonNull PlatformService platformService) {
        this.platformService = platformService;
        platformService.bindService(LowTempService.class, lowTempService);
    }

    public final void unbindLowTempService()
    {
        if(platformService != null) {
            platformService.unbindService(LowTempService.class);
        }
    }

    public final void resetLowTempStatus() {
        lowTempStatus = -1;
    }

    public final void updateLowTemp() {
        if (Util.isLowTemp()) {
            lowTempStatus = 1;
            Iterator callback = callbacks.iterator();

            while(callback.hasNext()) {
                LowTempService.LowTempCallback lowTempCallback = (LowTempService.LowTempCallback)callback.next();
                // Each call passes true, since this loop runs only in the low temperature branch.
                lowTempCallback.onLowTempChanged(true);
            }
        } else {
            lowTempStatus = 0;
        }
    }
}
