/*
 * When run, moves the gimbal to the before-shoot position of one segment. The controller is
 * reached through the owner's outer field.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.shared.story.template.Segment;

import app.gimbal.GimbalMovementExecutor;

public final class SegmentApplyRunnable
        implements Runnable {
    public final StorySegmentOwner owner;
    public final Segment segment;

    public SegmentApplyRunnable(StorySegmentOwner owner, Segment segment) {
        this.owner = owner;
        this.segment = segment;
    }

    @Override
    public final void run() {
        StorySegmentOwner parent = owner;
        StoryController toplvclass = parent.outer;

        // The executor is checked when the task runs, not when it is created; any other executor
        // type makes the task do nothing.
        if (toplvclass.movementExecutor instanceof GimbalMovementExecutor) {
            ((GimbalMovementExecutor) toplvclass.movementExecutor)
                    .setToBeforeShootPosition(segment);
        }
    }
}
