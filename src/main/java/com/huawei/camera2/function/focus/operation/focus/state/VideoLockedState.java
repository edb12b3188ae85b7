/*
 * Focus state for recording with focus locked. Its isNeedLockFocus and isNeedPersist flags are
 * raised on resume and cleared by pause, reset, unlock and capture end. A capture end or a touch
 * replaces it with a NormalState; after a capture end the last focus mode is also restored.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.StateController;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.state.base.NormalState;

/**
 * 录像锁焦状态
 */
public class VideoLockedState extends NormalState {
    public VideoLockedState(StateController stateController,
                            ManualOperation<Float> focusOperation, FocusProperties properties,
                            boolean isNeedLockFocus) {
        super(stateController, focusOperation, properties, isNeedLockFocus);
    }

    @Override
    public void onCaptureCompleted(boolean isVideo) {
        isNeedPersist = false;
        if (stateController != null) {
            stateController.switchState(new NormalState(stateController, focusOperation,
                    properties, false));
            // This runs on the replaced instance, but the shared controller and properties make it
            // act on the live state. If the last mode equals the current one, the plain
            // NormalState stays in place.
            setFocusMode(properties.getLastFocusMode(), true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isNeedLockFocus = false;
        isNeedPersist = false;
    }

    @Override
    public void onPreviewSizeChanged() {
        setFocusMode(properties.getLastFocusMode(), true, true);
    }

    @Override
    public void onResume() {
        // super.onResume is not called, so only the two flags are set.
        isNeedLockFocus = true;
        isNeedPersist = true;
    }

    @Override
    public void resetFocus() {
        isNeedPersist = false;
        super.resetFocus();
    }

    @Override
    public boolean touchFocus(Point point, boolean isAlways) {
        NormalState state = new NormalState(stateController, focusOperation, properties,
                false);
        state.setOnRecording(isOnRecording);
        if (stateController != null) {
            stateController.switchState(state);
        }
        return state.touchFocus(point, isAlways);
    }

    @Override
    public void unlockFocus(RectRegion region, long delay) {
        // An unlock during capture handling is ignored, which leaves the persist flag and the lock
        // untouched.
        if (isHandlingCapture) {
            return;
        }

        isNeedPersist = false;
        super.unlockFocus(region, delay);
    }
}
