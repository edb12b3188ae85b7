/*
 * Holds the latest exit-mode name and exit barrier passed in through the service interface, so
 * other code can read them back through the getters; each setter overwrites the previous value,
 * including with null.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.ModeIndicatorService;

public final class ModeIndicatorImpl implements ModeIndicatorService {

    private String exitModeName;
    private ModeIndicatorService.ExitBarrier exitModeBarrier;

    @Override
    public final void setExitModeBarrier(ExitBarrier exitModeBarrier) {
        this.exitModeBarrier = exitModeBarrier;
    }

    public final ExitBarrier getExitModeBarrier() {
        return exitModeBarrier;
    }

    @Override
    public final void setExitModeName(String exitModeName) {
        this.exitModeName = exitModeName;
    }

    public final String getExitModeName() {
        return exitModeName;
    }
}
