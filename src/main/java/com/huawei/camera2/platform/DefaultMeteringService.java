/*
 * Forwards metering region and mode requests to a bound executor and returns false while none is
 * bound; bindExecutor and unbindExecutor can swap the target at any time.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.MeteringService;

/**
 * default metering service
 *
 */
public class DefaultMeteringService implements MeteringService, ExecutorBinder<MeteringService> {

    private MeteringService meteringService;

    @Override
    public boolean setRegion(RectRegion region) {
        // The field is read once into a local so the null check and the call use the same executor
        // even if unbind runs in between.
        MeteringService service = meteringService;
        if (service == null) { // not bind metering executor
            return false;
        }
        return service.setRegion(region);
    }

    @Override
    public boolean setMeteringMode(MeteringService.MeteringMode meteringMode) {
        MeteringService service = meteringService;
        if (service == null) { // not bind metering executor
            return false;
        }
        return service.setMeteringMode(meteringMode);
    }

    @Override
    public void unbindExecutor() {
        // After this, both setters return false until the next bindExecutor.
        meteringService = null;
    }

    @Override
    public void bindExecutor(MeteringService executor) {
        this.meteringService = executor;
    }
}
