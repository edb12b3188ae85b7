/*
 * Starting focus state that runs no scan of its own. A capture is released at once because nothing
 * is pending, metering-separate focus is refused, and the first unlock request installs a
 * NormalState and passes the call to it.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.StateController;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.state.base.NormalState;

/**
 * 焦距初始化状态
 */
public class DefaultState extends BaseState {
    public DefaultState(StateController stateController, ManualOperation focusOperation,
                        FocusProperties properties) {
        super(stateController, focusOperation, properties);
    }

    @Override
    public void onHandleCapture() {
        stateController.onPreCaptureFinish();
    }

    @Override
    public void unlockFocus(RectRegion region, long delay) {
        NormalState newState = new NormalState(stateController, focusOperation, properties, false);
        // The new state is installed before it receives the unlock, so later events go to it and
        // not to this placeholder.
        stateController.switchState(newState);
        newState.unlockFocus(region, delay);
    }

    @Override
    public boolean meteringFocus(Point point) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
