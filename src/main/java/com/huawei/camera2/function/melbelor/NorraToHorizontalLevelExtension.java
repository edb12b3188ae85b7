/*
 * Variant of MelbeLorExtension that shows or hides its element from preview capture results
 * instead of from options. attach adds a capture callback to the preview flow. The callback keeps
 * bits 16–23 of the smart-suggest hint and posts the masked value to a main-looper handler, but
 * only when it changes. The handler passes the value to checkMelbeLorVisible, which shows the
 * element for 0x00010000 and hides it for any other value. detach removes the callback, drops
 * pending messages, hides the element and resets the state to 0.
 */
package com.huawei.camera2.function.melbelor;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureResultEx;

import android.content.Context;

public class NorraToHorizontalLevelExtension extends MelbeLorExtension {
    /**
     * Last masked hint value seen. It is written on the camera callback thread and reset to 0 in
     * detach.
     */
    protected int mMelbeLorState = 0;
    /**
     * Messages to this handler run on the main looper, so checkMelbeLorVisible always runs on
     * the UI thread even though capture results arrive on the camera callback thread.
     */
    protected Handler mMainHandler = new ProcessHandler(Looper.getMainLooper());
    /**
     * Kept so detach removes the callback from the same preview flow it was added to.
     */
    private Mode mAttachedMode;
    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                TotalCaptureResult totalCaptureResult) {
            Integer newStatusInteger = totalCaptureResult.get(CaptureResultEx.HAUWEI_SMART_SUGGEST_HINT);
            if (newStatusInteger != null) {
                // Example: a hint of 0x00010203 masks to 0x00010000, which checkMelbeLorVisible
                // shows; 0x00020000 would hide the element.
                int newStatus = newStatusInteger & 0x00FF0000;
                // Posting only on change avoids sending a message for every preview frame with the
                // same hint.
                if (newStatus != mMelbeLorState) {
                    mMelbeLorState = newStatus;
                    mMainHandler.sendMessage(mMainHandler
                            .obtainMessage(100, mMelbeLorState));
                }
            }
        }
    };

    public NorraToHorizontalLevelExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment env) {
        super.init(env);
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        return null;
    }

    /**
     * Left empty; visibility here comes only from checkMelbeLorVisible.
     */
    @Override
    protected void showMelbeLorIfNeed() {
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        mAttachedMode = mode;
        mode.getPreviewFlow().addCaptureCallback(mCaptureCallback);
    }

    @Override
    public void detach() {
        if (mAttachedMode != null) {
            mAttachedMode.getPreviewFlow().removeCaptureCallback(mCaptureCallback);
            mAttachedMode = null;
        }
        super.detach();
        // Clearing queued messages before hiding stops an already posted show from reappearing
        // after detach.
        mMainHandler.removeCallbacksAndMessages(null);
        showMelbeLor(false);
        // Resetting makes the first non-zero hint after the next attach count as a change.
        mMelbeLorState = 0;
    }

    protected void checkMelbeLorVisible(int melbeLorState) {
        Log.d("NorraToHorizontalL", "melbeLorState = " + melbeLorState);
        if (melbeLorState == 0x00010000) {
            showMelbeLor(true);
        } else {
            showMelbeLor(false);
        }
    }

    private class ProcessHandler extends Handler {
        public ProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                if (msg.obj != null) {
                    // obj is the boxed Integer passed to obtainMessage by the capture callback.
                    int processStatus = (Integer) msg.obj;
                    checkMelbeLorVisible(processStatus);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        return CustomConfigurationUtil.isNorraToEnabled()
                && CameraUtil.isNorraToSupported(silentCameraCharacteristics);
    }
}
