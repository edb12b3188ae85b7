/*
 * Runs when the user leaves story mode with the clear choice. It reports choice 1, then lets the
 * controller run its story task if the story mode is enabled in the mode config. Otherwise it
 * falls back to the mode indicator's exit runnable.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.utils.ReporterWrap;

import app.shortcut.MivoViaModeConfig;

public final class ExitStoryModeRunnable
        implements Runnable {
    public final StoryExitBarrier barrier;
    public final ModeIndicatorService.ExitModeRunnable exitRunnable;

    public ExitStoryModeRunnable(StoryExitBarrier barrier, ModeIndicatorService.ExitModeRunnable exitRunnable) {
        this.barrier = barrier;
        this.exitRunnable = exitRunnable;
    }

    @Override
    public final void run() {
        StoryExitBarrier barrier = this.barrier;

        ReporterWrap.reportStoryModeClearChoice(1);
        if (MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode")) {
            barrier.outer.runStoryTaskIfActive();
        } else {
            exitRunnable.run();
        }
    }
}
