/*
 * Holds a mode switcher manager, a mode indicator service and a mode name. When the exit-mode
 * callback runs, it passes all three to the static ModeSwitcherManager.runDefaultModeSwitch and
 * returns that call's boolean result.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import com.huawei.camera2.api.platform.service.ModeIndicatorService;

/**
 * mode exit task
 */
public final class ModeExitTask implements ModeIndicatorService.ExitModeRunnable {
    public final ModeSwitcherManager modeSwitcherManager;
    public final ModeIndicatorService modeIndicatorService;
    public final String modeName;

    public ModeExitTask(ModeSwitcherManager modeSwitcherManager, ModeIndicatorService modeIndicatorService, String modeName) {
        this.modeSwitcherManager = modeSwitcherManager;
        this.modeIndicatorService = modeIndicatorService;
        this.modeName = modeName;
    }

    @Override
    public final boolean run() {
        // The stored fields are passed through unchanged, so the result depends on the values
        // given at construction.
        return ModeSwitcherManager.runDefaultModeSwitch(modeSwitcherManager, modeIndicatorService, modeName);
    }
}
