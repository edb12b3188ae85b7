package com.huawei.camera2.ui.render.zoom.circlezoom;

import android.content.Context;

import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.Log;

/**
 * A task posted to a handler, chosen by kind: kind 1 grabs the current preview frame of the
 * context for the blur shown while the gallery opens.
 */
public final class ChildViewInitTask implements Runnable {
    private static final String TAG = "ChildViewInitTask";
    private static final int KIND_OBTAIN_BLUR_FRAME = 1;

    private final Object target;
    private final int kind;

    /**
     * Creates the task.
     *
     * @param target what the task works on: the context for kind 1
     * @param kind which task to run
     */
    public ChildViewInitTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case KIND_OBTAIN_BLUR_FRAME:
                // For this kind the target must be a Context. Anything else throws
                // ClassCastException on the thread running the task.
                CapturePreviewUtil.obtainCurrentFrameForBlur((Context) target);
                return;
            // Other kinds only log a warning; nothing else runs.
            default:
                Log.warn(TAG, "unknown task kind " + kind);
                return;
        }
    }
}
