/*
 * Tracking state used while faces are present. Detection frames and focus-moving events go to the
 * face controller, while tap focus results go to the focus indicator controller. A face
 * disappearing switches the tracking controller to a new no-tracking state.
 */
package com.huawei.camera.controller.tracking;

import android.graphics.Point;

import com.huawei.camera.model.parameter.Face;

public class FaceTrackingState extends TrackingState {

    FaceController mFaceController;

    FocusController mFocusController;

    public FaceTrackingState(TrackingController trackingController) {
        super(trackingController);
        mFaceController = trackingController.getFaceController();
        mFocusController = trackingController.getFocusController();
    }

    @Override
    void onResume() {
        super.onResume();
        // Entering the state hides any leftover touch-focus indicator.
        onFaceAppear();
    }

    @Override
    void onPause() {
        super.onPause();
        // Leaving the state clears the face focus and the overlay.
        mFaceController.onFaceDisappear();
    }

    @Override
    boolean onSingleTapUp(int x, int y) {
        return mCameraContext.autoFocusMetering(new Point(x, y));
    }

    @Override
    void onAutoFocusMoving(boolean start) {
        mFaceController.onFaceFocusMoving(start);
    }

    @Override
    void onAutoFocusStart(Point touchPoint) {
        // Focus started without a touch point draws no indicator here.
        if (touchPoint != null) {
            mFocusController.onAutoFocusStart(touchPoint);
        }
    }

    @Override
    void onAutoFocus(boolean success) {
        mFocusController.onAutoFocus(success);
    }

    @Override
    void onFaceAppear() {
        mFocusController.clear();
    }

    @Override
    void onFaceDetection(Face[] faceArray) {
        mFaceController.onFaceDetection(faceArray);
    }

    @Override
    void onFaceDisappear() {
        // Only switches state; face cleanup is left to onPause.
        mTrackingController.onTrackingStateChange(new NoTrackingState(mTrackingController));
    }
}
