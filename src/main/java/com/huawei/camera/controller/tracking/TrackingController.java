package com.huawei.camera.controller.tracking;

import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.AutoFocusMoveEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.camera.FaceDetectionEventListener;
import com.huawei.camera.model.camera.TargetDetectionEventListener;
import com.huawei.camera.model.parameter.Face;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.util.Log;

/**
 * Dispatches focus, face and target events to the current tracking state.
 */
public class TrackingController implements AutoFocusEventListener, AutoFocusMoveEventListener,
        CaptureModeSwitchEventListener, FaceDetectionEventListener, TargetDetectionEventListener {
    private static final String TAG = "CAMERA3_" + TrackingController.class.getSimpleName();

    /**
     * The activity.
     */
    private CameraActivity mActivity;

    /**
     * CameraContext used in activity.
     */
    private CameraManager mCameraManager;

    /**
     * The FaceController for handle faces.
     */
    private FaceController mFaceController;
    private boolean mIsCaptureModeSwitching;

    /**
     * The TrackingState for handle tracking algorithm.
     */
    private TrackingState mTrackingState;

    /**
     * The FocusController for handle touch auto focus.
     */
    private FocusController mFocusController;

    /**
     * The TargetController for handle target detection.
     */
    private TargetController mTargetController;

    /**
     * Construction method.
     *
     * @param activity
     *            The CameraActivity.
     * @param shutterButtonAction
     *            The shutterButtonAction.
     */
    public TrackingController(CameraActivity activity, ShutterButtonAction shutterButtonAction) {
        this.mActivity = activity;
        this.mCameraManager = (CameraManager) activity.getCameraContext();

        this.mFaceController = new FaceController(activity, shutterButtonAction);
        this.mFocusController = new FocusController(activity);
        this.mTargetController = new TargetController(activity);
        // Tracking always starts in NoTrackingState. Its constructor reads the sub-controllers, so
        // they must be created first.
        this.mTrackingState = new NoTrackingState(this);

        // These listeners stay registered for the controller's lifetime. release() does not remove
        // them.
        this.mCameraManager.addCaptureModeSwitchEventListener(this);
        this.mCameraManager.addAutoFocusEventListener(this);
        this.mCameraManager.addAutoFocusMoveEventListener(this);
        this.mCameraManager.addFaceDetectionEventListener(this);
        this.mCameraManager.addTargetDetectionEventListener(this);
    }

    /**
     * Release resource.
     */
    public void release() {
        mFocusController.release();
        mFaceController.release();
        mTargetController.release();
    }

    /**
     * Initialize TrackingController.
     */
    public void initialize() {
        mFocusController.initialize();
        mFaceController.initialize();
        mTargetController.initialize();
        synchronized (this) {
            // Clears any switching flag left over, so focus callbacks reach the state after
            // initialization.
            mIsCaptureModeSwitching = false;
        }
    }

    /**
     * Redirect the touch on the preview to the current TrackingState.
     *
     * @param x
     *            The X coordinate of the point.
     * @param y
     *            The Y coordinate of the point.
     * @return true, if successful.
     */
    public synchronized boolean onSingleTapUp(int x, int y) {
        return mTrackingState.onSingleTapUp(x, y);
    }

    /**
     * Callback on the state of continuous focused.
     *
     * @param start
     *            true when focus start, false when focus stop.
     */
    @Override
    public synchronized void onAutoFocusMoving(boolean start) {
        // During a user-started capture mode switch, focus callbacks are dropped. Face and target
        // callbacks still pass through.
        if (!mIsCaptureModeSwitching) {
            mTrackingState.onAutoFocusMoving(start);
        }
    }

    /**
     * Redirect the callback to TrackingState#onFaceDetection(Face[] ).<br>
     *
     * @param faces
     *            the list of faces.
     */
    @Override
    public synchronized void onFaceDetection(Face[] faces) {
        mTrackingState.onFaceDetection(faces);
    }

    /**
     * Redirect the callback to TrackingState#onFaceAppear().<br>
     */
    @Override
    public synchronized void onFaceAppear() {
        mTrackingState.onFaceAppear();
    }

    /**
     * Redirect the callback to TrackingState#onFaceDisappear().<br>
     */
    @Override
    public synchronized void onFaceDisappear() {
        mTrackingState.onFaceDisappear();
    }

    /**
     * Redirect the callback to TrackingState#onAutoFocusStart(Point).<br>
     *
     * @param touchPoint
     *            the focus point.
     */
    @Override
    public synchronized void onAutoFocusStart(Point touchPoint) {
        if (!mIsCaptureModeSwitching) {
            mTrackingState.onAutoFocusStart(touchPoint);
        }
    }

    /**
     * Redirect the callback to TrackingState#onAutoFocus(boolean).
     *
     * @param focused
     *            true, if focus completed.
     */
    @Override
    public synchronized void onAutoFocus(boolean focused) {
        // A dropped onAutoFocus also means a NoTrackingState in HOLD stays there until a later
        // focus result arrives.
        if (!mIsCaptureModeSwitching) {
            mTrackingState.onAutoFocus(focused);
        }
    }

    @Override
    public void onAutoFocusStop() {}

    /**
     * Set TrackingState to equal the newTrackingState.
     *
     * @param newState
     *            The new status.
     */
    synchronized void onTrackingStateChange(TrackingState newState) {
        Log.d(TAG, String.format("onTrackingStateChange: %s -> %s", mTrackingState.getClass().getSimpleName(), newState
                .getClass().getSimpleName()));
        // States do not override equals, so this compares identity. Every newly built state
        // therefore triggers onPause and onResume.
        if (!mTrackingState.equals(newState)) {
            // The old state is paused before the new one becomes current, and the new state is
            // resumed only after the swap. A state's onResume may itself call back into this
            // controller.
            mTrackingState.onPause();
            mTrackingState = newState;
            mTrackingState.onResume();
        }
    }

    @Override
    public synchronized void onTargetDetection(Rect regionRect) {
        mTrackingState.onTargetDetection(regionRect);
    }

    /**
     * Redirect the callback to TrackingState#onTargetAppear().<br>
     */
    @Override
    public synchronized void onTargetAppear() {
        mTrackingState.onTargetAppear();
    }

    /**
     * Redirect the callback to TrackingState#onTargetDisappear().<br>
     */
    @Override
    public synchronized void onTargetDisappear() {
        mTrackingState.onTargetDisappear();
    }

    /**
     * Gets the face controller.
     *
     * @return FaceController.
     */
    public FaceController getFaceController() {
        return mFaceController;
    }

    /**
     * Gets the focus controller.
     *
     * @return FocusController.
     */
    public FocusController getFocusController() {
        return mFocusController;
    }

    /**
     * Gets the target controller.
     *
     * @return TargetController.
     */
    public TargetController getTargetController() {
        return mTargetController;
    }

    /**
     * Gets the camera context.
     *
     * @return CameraContext.
     */
    public CameraContext getCameraContext() {
        return mCameraManager;
    }

    /**
     * When a user-triggered capture mode switch starts, pause focus handling and clear the focus indicator.
     *
     * @param byUser
     *            true, if the switch operation is triggered by user; otherwise, false.
     */
    @Override
    public synchronized void onCaptureModeSwitchStart(boolean byUser) {
        // Only switches the user starts pause focus handling. Other switches leave focus events
        // flowing.
        if (byUser) {
            mIsCaptureModeSwitching = true;
            mFocusController.clear();
        }
    }

    /**
     * When a user-triggered capture mode switch finishes, resume focus handling.
     *
     * @param byUser
     *            true, if the switch operation is triggered by user; otherwise, false.
     */
    @Override
    public synchronized void onCaptureModeSwitchFinish(boolean byUser) {
        if (byUser) {
            mIsCaptureModeSwitching = false;
        }
    }
}
