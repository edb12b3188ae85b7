/*
 * Capture mode that builds a time-lapse video from preview frames through a small state machine:
 * IdleState starts CapturingState on a shutter press, stopCapture moves CapturingState to
 * PostCaptureState, and the encoder's finish or error callback returns to IdleState. The mode owns
 * the AvcEncoder and the single preview buffer used by every state, and forwards capture, back,
 * stop, preview-frame and encoder callbacks to the current state. States change only through
 * onTimeLapseStateChanged, which stops the old state before starting the new one. Between onResume
 * and onPause the mode is also registered as the shutter button's capture checker.
 */
package com.huawei.camera.model.capture.timelapse;

import android.hardware.Camera;

import com.huawei.camera.R;
import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetPreviewCallbackWithBufferRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.ExposureBallShowParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.FrontPanoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.PhotoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.PhotoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.SmileCaptureParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.model.parameter.menu.VideoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.VideoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TimeLapseMode extends CaptureMode implements ItransferJpegToVideo,
        ShutterButton.CaptureAvailableChecker {
    private static final String TAG = "CAMERA3_" + TimeLapseMode.class.getSimpleName();
    /**
     * Null until the first onResume, which must run before any other call that reaches the state.
     */
    private TimeLapseState mTimeLapseState;
    private AvcEncoder mAvcEncoder;
    /**
     * Holds one buffer, allocated once and reused on every registration.
     */
    private List<byte[]> mCameraPreviewBuff;
    private ExposureBallShowParameter mExposureBallShowParameter;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of free space are required before a capture may start.
     */
    public static final long LOW_STORAGE_THRESHOLD_TIME_LAPSE = 50 * 1024 * 1024; // 50M

    public TimeLapseMode(CameraContext context) {
        super(context);

        mParameters.add(VideoSizeParameter.class);
        mParameters.add(VideoVolumeKeyParameter.class);
        mParameters.add(VideoTargetTrackingParameter.class);

        mParameters.add(WeltaNixParameter.class);
        mParameters.addIgnored(PictureSizeParameter.class);
        mParameters.addIgnored(MireNoParameter.class);
        mParameters.addIgnored(MirrorParameter.class);
        mParameters.addIgnored(SmileCaptureParameter.class);
        mParameters.addIgnored(PhotoTargetTrackingParameter.class);
        mParameters.addIgnored(PhotoBeautyLevelParameter.class);
        mParameters.addIgnored(FrontPanoBeautyLevelParameter.class);
        mParameters.addIgnored(PhotoBeautyParameter.class);
        mParameters.addIgnored(PhotoVolumeKeyParameter.class);

        mAvcEncoder = new AvcEncoder(getCameraContext());
        // The encoder reports finish and error back to this mode, which hands them to the current
        // state.
        mAvcEncoder.setTransfer(this);
        mExposureBallShowParameter = getParameter(ExposureBallShowParameter.class);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        ShutterButton shutterButton = (ShutterButton)mCameraContext.getActivity().findViewById(
                R.id.photo_shutter_button);
        shutterButton.addCaptureAvailableChecker(this);

        // The state is created only once, so after a pause the previous state is resumed instead
        // of a fresh IdleState.
        if (mTimeLapseState == null) {
            mTimeLapseState = new IdleState(this, mCameraContext);
        }

        // onStart runs again on every resume, which is why PostCaptureState guards its encoder
        // stop.
        mTimeLapseState.onStart();
        super.onResume();
    }

    @Override
    public boolean onCapture() {
        Log.d(TAG, "onCapture");
        //press shutter, hide exposure ball
        mExposureBallShowParameter.set(false);
        mCameraContext.setParameter(mExposureBallShowParameter);

        return mTimeLapseState.onCapture();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Pausing ends any recording through the current state's stopCapture.
        stopCapture();
        ShutterButton shutterButton = (ShutterButton)mCameraContext.getActivity().findViewById(
                R.id.photo_shutter_button);
        shutterButton.removeCaptureAvailableChecker(this);
    }

    @Override
    public boolean stopCapture() {
        Log.d(TAG, "stopCapture");
        if (mTimeLapseState != null) {
            mTimeLapseState.stopCapture();
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        return mTimeLapseState.onBackPressed();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        if (parameter instanceof UiDisplayEventParameter) {
            int eventType = ((UiDisplayEventParameter)parameter).get();
            // A UI display event of type 4 is handled as a back press before the usual parameter
            // handling.
            if (eventType == 4) {
                onBackPressed();
            }
        }
        super.onParameterChanged(parameter, setToDeviceImmediately);
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    public void onTimeLapseStateChanged(TimeLapseState TimeLapseState) {
        // Reads the current state's class, so the current state must already be non-null.
        Log.d(TAG, String.format("TimeLapseState: %s -> %s", mTimeLapseState.getClass()
                .getSimpleName(), TimeLapseState.getClass().getSimpleName()));
        mTimeLapseState.onStop();
        mTimeLapseState = TimeLapseState;
        // Returning to IdleState restores the exposure ball that onCapture hid.
        if (mTimeLapseState instanceof IdleState) {
            mExposureBallShowParameter.set(true);
            mCameraContext.setParameter(mExposureBallShowParameter);
        }
        mTimeLapseState.onStart();
    }

    // forwards every preview frame to the current state
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            mTimeLapseState.onPreviewFrame(data);
        }
    };

    public void registerPreviewCallback() {
        if (null == mCameraPreviewBuff) {
            PreviewSizeParameter previewSizeParameter = mCameraContext
                    .getParameter(PreviewSizeParameter.class);
            mCameraPreviewBuff = new ArrayList<byte[]>();
            // YUV 4:2:0 size is 1.5 bytes per pixel, e.g. 1280x720 gives 1,382,400 bytes; the size
            // is not re-read if the preview size later changes.
            mCameraPreviewBuff.add(new byte[previewSizeParameter.get().width
                    * previewSizeParameter.get().height * 3 / 2]);
        }
        DeviceManager.instance().sendRequest(
                new SetPreviewCallbackWithBufferRequest(mPreviewCallback, mCameraPreviewBuff));
    }

    public void unRegisterPreviewCallback() {
        // Sending null for both callback and buffers stops frame delivery to the states.
        DeviceManager.instance().sendRequest(
                new SetPreviewCallbackWithBufferRequest(null, null));
    }

    public AvcEncoder getEncoder() {
        return mAvcEncoder;
    }

    @Override
    public void onTransferFinished() {
        Log.d(TAG, "onTransferFinished");
        mTimeLapseState.onTransferFinished();
    }

    @Override
    public void onError(int msg) {
        Log.d(TAG, String.format("onError: %d", msg));
        mTimeLapseState.onError(msg);
    }

    public static final int ERROR_MSG_NO_SPACE_LEFT = 0;

    @Override
    public boolean isCaptureAvailable() {
        // Free space is refreshed before the check so a shutter press sees current storage; on
        // failure a low-storage toast is shown and capture is refused.
        StorageLocationManager.instance().updateStorageSpace();
        boolean canSave = StorageLocationManager.instance()
                .isStorageAvailable(LOW_STORAGE_THRESHOLD_TIME_LAPSE);
        if (!canSave) {
            mCameraContext.getParameter(TipsParameter.class).showOnScreenToast(
                    R.string.low_storage_shutter_prompt);
        }
        return canSave;
    }
}
