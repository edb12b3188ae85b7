package com.huawei.camera2.shared.story;

import com.huawei.camera2.api.platform.service.ModeIndicatorService;

/**
 * Exit barrier of story mode: decides whether the mode may be left, and keeps the story controller for
 * the exit actions that it starts (ExitStoryModeRunnable).
 */
abstract class StoryExitBarrier implements ModeIndicatorService.ExitBarrier {
    /**
     * Set once in the constructor and package-private, so that the exit actions in this package
     * can reach the controller.
     */
    final StoryController outer;

    /**
     * Creates the barrier.
     *
     * @param outer the story controller
     */
    StoryExitBarrier(StoryController outer) {
        this.outer = outer;
    }
}
