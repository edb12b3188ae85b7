package com.huawei.camera2.shared.story;

import com.huawei.camera2.api.platform.service.CountDownService;

/**
 * Count-down callback of story mode that prepares the current segment (SegmentApplyRunnable) before
 * its shot, and keeps the story controller for it.
 */
abstract class StorySegmentOwner extends CountDownService.CountDownCallback {
    /**
     * Set once in the constructor and package-private, so that the segment actions in this package
     * can reach the controller.
     */
    final StoryController outer;

    /**
     * Creates the callback.
     *
     * @param outer the story controller
     */
    StorySegmentOwner(StoryController outer) {
        this.outer = outer;
    }
}
