/*
 * Focus state for metering that is separate from focus: focus is locked on a tapped point and the
 * metering assist is shown at that same point. onResume draws the assist and the indicator, locks
 * focus on the tap region and marks the scan active. onPause resets the indicator and assist and
 * reports leaving the mode. Capture completion, a preview size change, a null metering point or a
 * new touch each leave the state by restoring the last focus mode.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import android.graphics.Point;

import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.function.focus.StateController;
import com.huawei.camera2.function.focus.operation.ManualOperation;

/**
 * 测光点与对焦点分离的状态
 */
public class MeteringSeparateState extends SingleFocusState {
    public MeteringSeparateState(StateController stateController, ManualOperation<Float> focusOperation
            , FocusProperties properties, Point touchPoint) {
        super(stateController, focusOperation, properties, false);
        this.touchPoint = touchPoint;
    }

    private final Point touchPoint;

    @Override
    public boolean meteringFocus(Point point) {
        // A non-null point is ignored; false is returned either way.
        if (point == null) {
            setFocusMode(properties.getLastFocusMode(), true, true);
        }
        return false;
    }

    @Override
    public void onCaptureCompleted(boolean isVideo) {
        setFocusMode(properties.getLastFocusMode(), true, true);
    }

    @Override
    public void onFocusCompleted(boolean isSuccess) {
        // If a capture is waiting on the scan, the result only releases that capture. Otherwise
        // the indicator hides with the result and stays kept. The super call's delayed unlock
        // changes nothing here, because isTriggerFocusWhenLock is false.
        if (isHandlingCapture) {
            stateController.onPreCaptureFinish();
        } else {
            super.onFocusCompleted(isSuccess);
            properties.getIndicator().hide(isSuccess, false);
            properties.getIndicator().keep();
        }
    }

    @Override
    public void onHandleCapture() {
        // The capture waits until the scan started in onResume completes; in any other focus state
        // it goes ahead at once.
        if (focusState == FocusState.ACTIVE_SCAN) {
            isHandlingCapture = true;
        } else {
            stateController.onPreCaptureFinish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        properties.getIndicator().setTouchable(false);
        properties.getIndicator().reset(0);
        properties.getMeteringOperator().resetAssist(0);
        stateController.onEnterMeteringSeparate(false);
    }

    @Override
    public void onPreviewSizeChanged() {
        setFocusMode(properties.getLastFocusMode(), true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        properties.getIndicator().setTouchable(true);
        properties.getMeteringOperator().showAssist(touchPoint);
        properties.getIndicator().show(touchPoint, true, false);
        isNeedLockFocus = true;
        focusOperation.lock(ManualOperation.FocusRegion.SpecificRegion, RegionCalculator.calculateTapRegion(touchPoint, 1.0f), null, true);
        focusState = FocusState.ACTIVE_SCAN;
        stateController.onEnterMeteringSeparate(true);
    }

    @Override
    public void showCafIndicator(boolean showCafIndicator) {
        properties.setShowCafIndicator(showCafIndicator);
    }

    @Override
    public void showTafIndicator(boolean showTafIndicator) {
        properties.setShowTafIndicator(showTafIndicator);
    }

    @Override
    public boolean touchFocus(Point point, boolean isAlways) {
        // isTrigger is false because the forwarded touch starts focus on the new state. A null
        // result means no state was built, so the touch is dropped.
        BaseState state = setFocusMode(properties.getLastFocusMode(), true, false);
        if (state != null) {
            return state.touchFocus(point, isAlways);
        } else {
            return false;
        }
    }
}
