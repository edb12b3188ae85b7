package com.huawei.camera.controller.tracking;

import android.graphics.Rect;

/**
 * Implement the processing method that in the target tracking status.<br>
 */
public class TargetTrackingState extends TrackingState {

    FocusController mFocusController;

    TargetController mTargetController;

    /**
     * Construction method.
     *
     * @param trackingController
     *            The TrackingController.
     */
    public TargetTrackingState(TrackingController trackingController) {
        super(trackingController);
        this.mTargetController = trackingController.getTargetController();
        mFocusController = trackingController.getFocusController();
    }

    @Override
    void onResume() {
        super.onResume();
        // Entering this state clears any touch-focus indicator, the same as a new target
        // appearing.
        onTargetAppear();
    }

    @Override
    void onPause() {
        super.onPause();
        // Leaving this state clears the target indicator and resets the camera focus area.
        mTargetController.onTargetDisappear();
    }

    /**
     * If user touch the preview, perform the focus operation.
     *
     * @param x
     *            The X coordinate of the point.
     * @param y
     *            The Y coordinate of the point.
     * @return true, if successful.
     */
    @Override
    boolean onSingleTapUp(int x, int y) {
        // A tap leaves target tracking. The focus indicator is cleared first.
        mFocusController.clear();
        // The tap is passed on again after the switch, so the new NoTrackingState handles it. The
        // controller's lock is re-entrant, so this nested call does not block.
        mTrackingController.onTrackingStateChange(new NoTrackingState(mTrackingController));
        return mTrackingController.onSingleTapUp(x, y);
    }

    @Override
    void onTargetDetection(Rect rect) {
        mTargetController.onTargetDetection(rect);
    }

    @Override
    void onTargetDisappear() {
        // A new NoTrackingState starts IDLE with no pending state, so face or target appearances
        // switch out again right away.
        mTrackingController.onTrackingStateChange(new NoTrackingState(mTrackingController));
    }

    /**
     * When the target appears.
     */
    @Override
    void onTargetAppear() {
        // Clears the touch-focus indicator so it does not show alongside the target indicator.
        mFocusController.clear();
        mTargetController.onTargetAppear();
    }
}
