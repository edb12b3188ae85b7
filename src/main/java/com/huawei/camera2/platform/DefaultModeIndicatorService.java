package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ModeIndicatorService;

/**
 * Default mode indicator service.
 *
 */
public class DefaultModeIndicatorService implements ModeIndicatorService {
    /**
     * exit mode name
     */
    private String modeName;
    /**
     * exit mode barrier
     */
    private ExitBarrier exitModeBarrier;

    /**
     * Get exit mode barrier
     *
     * @return exit mode barrier
     */
    public ExitBarrier getExitModeBarrier() {
        // Null until setExitModeBarrier is called; the value is kept as given.
        return exitModeBarrier;
    }

    /**
     * Get exit mode name.
     *
     * @return mode name
     */
    public String getExitModeName() {
        return modeName;
    }

    @Override
    public void setExitModeBarrier(ExitBarrier eMode) {
        this.exitModeBarrier = eMode;
    }

    @Override
    public void setExitModeName(String exitModeName) {
        // The name is stored as given; null is allowed and returned by getExitModeName.
        this.modeName = exitModeName;
    }

}
