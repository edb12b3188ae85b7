package com.huawei.camera2.uiservice.controller;

import app.belmetra.CameraLogHelper;

import camera.ui.FlipActionRunnable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.LowBatteryService;
import com.huawei.camera2.api.platform.service.LowTempService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

/**
 * flash controller for low temperature and low device battery status
 *
 */
public final class LowBatteryLowTempExecutor {
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "LowBatteryLowTempExecutor";
    private final Context context;
    private final LowBatteryService lowBatteryService;
    private final LowTempService lowTempService;

    /** true while a capture is in process; status updates are deferred until it finishes */
    private boolean inCaptureProcess;

    /** finish capture will update state */
    private boolean pendingUpdate;

    /** true if the temperature is low */
    private boolean lowTemp;

    /** true if is low battery status */
    private boolean lowBattery;

    /** a flag to record status when start capture  */
    private boolean lowStatusOnCapture;

    /** current mode, used to register the capture process callback */
    private Mode mode;

    /** the function environment passed to start */
    private FunctionEnvironmentInterface functionEnvironment;

    /** executor that enables or disables the flash */
    private final FlashExecutor flashExecutor;

    /** callback for register low battery service */
    private LowBatteryService.LowBatteryCallback lowBatteryCallback =
            new LowBatteryService.LowBatteryCallback() {
                // Battery changes during a capture are deferred, so the flash does not change
                // mid-capture; onCaptureFinished applies them afterwards.
                @Override
                public void onLowBatteryChanged(boolean enabled) {
                    CameraLogHelper.logDebugWithFlag("onLowBatteryChanged ", enabled, TAG);
                    lowBattery = enabled;
                    if (!inCaptureProcess) {
                        applyFlashState();
                    } else {
                        pendingUpdate = true;
                    }
                }
            };

    /** callback for register low temperature service */
    private LowTempService.LowTempCallback lowTempCallback =
            new LowTempService.LowTempCallback() {
                // Handled the same way as the battery callback: applied now, or deferred while a
                // capture is in process.
                @Override
                public void onLowTempChanged(boolean enabled) {
                    CameraLogHelper.logDebugWithFlag("onLowTempChanged ", enabled, TAG);
                    lowTemp = enabled;
                    if (!inCaptureProcess) {
                        applyFlashState();
                    } else {
                        pendingUpdate = true;
                    }
                }
            };

    /**
     * Interface definition to be notified of a call flash enable and disable events.
     *
     */
    public interface FlashExecutor {

        /**
         * Interface definition for a callback to be invoked when enable flash.
         */
        void enableFlash();

        /**
         * Interface definition for a callback to be invoked when disable flash.
         */
        void disableFlash();
    }

    /**
     * callback for capture, after the end of take a photo, will update flash state with the final status
     * @see Mode.CaptureFlow.CaptureProcessCallback
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            onCaptureFinished();
        }

        @Override
        public void onCaptureProcessPrepare() {
            // Prepare marks the start of a capture; cancel, failure and completion all end it
            // through onCaptureFinished.
            updateCaptureState();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            onCaptureFinished();
        }

        @Override
        public void onCaptureProcessCompleted(
                CaptureParameter captureRequestConfiguration, TotalCaptureResult captureResult) {
            onCaptureFinished();
        }
    };

    /**
     * Constructor
     *
     * @param context      callers context
     * @param platformService platform service
     * @param executor flash executor
     */
    public LowBatteryLowTempExecutor(@NonNull Context context, @NonNull PlatformService platformService,
                                     @NonNull FlashExecutor executor) {
        // Either service may be absent from the platform, so every later use checks for null.
        this.context = context;
        lowBatteryService = platformService.getService(LowBatteryService.class);
        lowTempService = platformService.getService(LowTempService.class);
        flashExecutor = executor;
    }

    /**
     * The low status is sampled only when a capture begins; a repeated prepare inside one capture
     * keeps the first sample. Temperature is checked first, and a status value of 1 means low.
     */
    private void updateCaptureState() {
        if (inCaptureProcess) {
            lowStatusOnCapture = lowStatusOnCapture;
        } else if (lowTempService != null && lowTempService.getLowTempStatus() == 1) {
            lowStatusOnCapture = true;
        } else {
            lowStatusOnCapture = lowBatteryService != null
                    && lowBatteryService.getLowBatteryStatus() == 1;
        }
        inCaptureProcess = true;
    }

    /**
     * Pending changes are applied only after the capture ends, and the flag is cleared so they are
     * applied once.
     */
    private void onCaptureFinished() {
        inCaptureProcess = false;
        if (pendingUpdate) {
            applyFlashState();
            pendingUpdate = false;
        }
    }

    /**
     * Each warning dialog is shown at most once, guarded by a stored flag, and is posted to the UI
     * thread only when the context is an Activity. The flag is set even when no dialog could be
     * posted.
     */
    private void applyFlashState() {
        if (lowBattery && !PreferencesUtil.hasLowBatteryDialogShown(context)) {
            Log.debug(TAG, "Switch to the main thread update UI.");
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(
                        new FlipActionRunnable(2131886084, 2, this));
            }
            PreferencesUtil.setLowBatteryDialogHasShownFlag(context, true);
        }
        if (lowTemp && !Util.hasShowLowTempDialog()) {
            int resId = context.getResources().getIdentifier("Dialog_FlashOff_TempLowTips",
                    "string", context.getPackageName());
            Log.debug(TAG, "Switch to the main thread update UI.");
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new FlipActionRunnable(resId, 2, this));
            }
            Util.setHasShowLowTempDialog(true);
        }
        // The flash stays on only when neither the battery nor the temperature is low; either low
        // state turns it off.
        if (!lowBattery && !lowTemp) {
            flashExecutor.enableFlash();
        } else {
            flashExecutor.disableFlash();
        }
    }

    /**
     * Shows a dialog warning that the flash light is disabled.
     * @param executor the executor whose context shows the dialog
     * @param resId the associated resource id of the string to be displayed in the dialog
     */
    public static void showDisableFlashDialog(LowBatteryLowTempExecutor executor, int resId) {
        // The dialog is bound to the UI service's dialog wrapper only when a UI service exists for
        // this context.
        Log.debug(TAG, "showDisableFlashDialog");
        DialogUtil.ResWrap resWrap = new DialogUtil.ResWrap(2131886773,
                0, 0, 0, resId);
        DialogUtil.DialogRunnableWrap runnableWrap = new DialogUtil.DialogRunnableWrap(null,
                null, null, null, null);
        Context context = executor.context;

        AlertDialog dialog =
                DialogUtil.initDialogWithUnifiedView(context, resWrap, runnableWrap).orElse(null);
        UiServiceInterface uiServiceInterface = ActivityUtil.getUiService(context);
        if (uiServiceInterface != null) {
            uiServiceInterface.getDialogWrapper().bind(dialog, null);
        }
    }


    /**
     * Orientation change of the screen. The disabled-flash dialog is bound to the UI service's
     * dialog wrapper, which rotates it with the screen, so the executor has nothing to rotate.
     *
     * @param orientation the new orientation
     * @param isAnimated whether the change is animated
     */
    public void setOrientation(int orientation, boolean isAnimated) {
        Log.debug(TAG, "setOrientation " + orientation + ", dialogs follow through the dialog wrapper");
    }

    /**
     * Launch the execution of the task.
     *
     * @param env current FunctionEnvironment instance
     */
    public void start(@NonNull FunctionEnvironmentInterface env) {
        // The callbacks are registered first and the current status is read after, and the flash
        // state is applied once so it is correct before any change event arrives.
        mode = env.getMode();
        functionEnvironment = env;
        if (lowBatteryService != null) {
            lowBatteryService.addCallback(lowBatteryCallback);
            lowBattery = lowBatteryService.getLowBatteryStatus() == 1;
        }
        if (lowTempService != null) {
            lowTempService.addCallback(lowTempCallback);
            lowTemp = lowTempService.getLowTempStatus() == 1;
        }
        applyFlashState();
        // Without a capture flow, no deferral happens and every status change is applied at once.
        if (mode != null && mode.getCaptureFlow() != null) {
            mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        }
    }

    /**
     * Stop the execution of the task.
     */
    public void stop() {
        // Removes the callbacks start added; the mode kept by start is used so the same capture
        // flow is unregistered.
        if (lowBatteryService != null) {
            lowBatteryService.removeCallback(lowBatteryCallback);
        }
        if (lowTempService != null) {
            lowTempService.removeCallback(lowTempCallback);
        }
        if (mode != null && mode.getCaptureFlow() != null) {
            mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        }
    }
}
