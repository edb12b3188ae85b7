package com.huawei.camera.controller.tracking;

import android.graphics.Point;

import com.huawei.camera.model.parameter.TargetDetectionParameter;

/**
 * Implement the processing method that in the no tracking status.<br>
 */
public class NoTrackingState extends TrackingState {
    /**
     * The underlying status.
     */
    enum STATUS {
        /** The auto focus is processing. */
        HOLD,
        /** The auto focus is processed completed. */
        IDLE
    }

    FocusController mFocusController;

    /**
     * Next expect status.
     */
    TrackingState mNextTrackingStatus;

    /**
     * The status of auto focused.
     */
    STATUS mStatus = STATUS.IDLE;

    TargetController mTargetController;

    /**
     * Construction method.
     *
     * @param trackingController
     *            The TrackingController.
     */
    public NoTrackingState(TrackingController trackingController) {
        // The base constructor sets mTrackingController and mCameraContext, so both are ready
        // before the lookups below.
        super(trackingController);
        this.mTargetController = trackingController.getTargetController();
        this.mFocusController = trackingController.getFocusController();
    }

    /**
     * If user touch the preview, perform the focus operation.
     *
     * @param x
     *            the X coordinate of the point.
     * @param y
     *            the Y coordinate of the point.
     * @return true, if successful.
     */
    @Override
    synchronized boolean onSingleTapUp(int x, int y) {
        if ("on".equals(mCameraContext.getParameter(TargetDetectionParameter.class).get())) {
            // HOLD is set before focusing starts, so a face or target that appears during this
            // focus is only recorded in mNextTrackingStatus. The switch waits until onAutoFocus
            // ends the focus.
            mStatus = STATUS.HOLD;
            if (!mCameraContext.autoFocusMetering(new Point(x, y))) {
                mStatus = STATUS.IDLE;
            }
            // The result comes from the target controller and not from autoFocusMetering. It is
            // false when the target controller declines the tap, for example on the front camera.
            return mTargetController.onSingleTapUp(x, y);
        } else {
            return mCameraContext.autoFocusMetering(new Point(x, y));
        }
    }

    /**
     * Callback on the state of continuous focused.
     *
     * @param start
     *            true when focus start, false when focus stop.
     */
    @Override
    synchronized void onAutoFocusMoving(boolean start) {
        mFocusController.onAutoFocusMoving(start);
    }

    /**
     * When auto focus is started, callback FocusController#onAutoFocusStart(Point).
     *
     * @param touchPoint
     *            the focus point.
     */
    @Override
    synchronized void onAutoFocusStart(Point touchPoint) {
        mFocusController.onAutoFocusStart(touchPoint);
    }

    /**
     * When auto focus is ended, callback FocusController#onAutoFocus(boolean).
     *
     * @param focused
     *            true, if focus completed.
     */
    @Override
    synchronized void onAutoFocus(boolean focused) {
        mFocusController.onAutoFocus(focused);
        // Only a focus that a tap started (HOLD) releases a deferred switch. Focus results while
        // IDLE just update the focus indicator.
        if (mStatus == STATUS.HOLD) {
            mStatus = STATUS.IDLE;
            if (mNextTrackingStatus != null) {
                // This applies the newest state that onFaceAppear or onTargetAppear recorded
                // during HOLD. If both fired, the last one wins.
                mTrackingController.onTrackingStateChange(mNextTrackingStatus);
            }
        }
    }

    @Override
    synchronized void onFaceAppear() {
        // The new state is always recorded, so that if a tap focus is running (HOLD), onAutoFocus
        // can apply it later.
        mNextTrackingStatus = new FaceTrackingState(mTrackingController);
        // While HOLD, switching waits so that the tap focus is not interrupted.
        if (mStatus == STATUS.IDLE) {
            mTrackingController.onTrackingStateChange(mNextTrackingStatus);
        }
    }

    /**
     * When the target appears, switch to TargetTrackingState.
     */
    @Override
    synchronized void onTargetAppear() {
        mNextTrackingStatus = new TargetTrackingState(mTrackingController);
        if (mStatus == STATUS.IDLE) {
            // Same deferral rule as onFaceAppear.
            mTrackingController.onTrackingStateChange(mNextTrackingStatus);
        }
    }
}
