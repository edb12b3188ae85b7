/*
 * Turns the camera flash off while the battery or temperature is low and back on when both clear,
 * using callbacks from the platform's low-battery and low-temperature services. While a capture
 * runs, state changes are only recorded, and the flash decision is fixed for that capture. Pending
 * changes are applied when the capture is cancelled, fails or completes. Each condition shows its
 * explanatory dialog once, through a rotating dialog helper. onAttach registers all callbacks and
 * applies the current state; onDetach removes them.
 */
package com.huawei.camera2.executor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.LowBatteryService;
import com.huawei.camera2.api.platform.service.LowTempService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

public class LowBatteryLowTempExecutor {
    private static final String TAG = LowBatteryLowTempExecutor.class.getSimpleName();
    private final Context context;
    private final LowBatteryService lowBatteryService;
    private final LowTempService lowTempService;
    private final FlashExecutor flashExecutor;

    private DialogRotate mDialogRotate;
    private Mode mode;

    /**
     * Cached from each service's status at attach, where 1 means low, and then kept current by the
     * callbacks.
     */
    private boolean isLowBattery;
    private boolean isLowTemp;

    /**
     * True from capture prepare until cancel, failure or completion.
     */
    private boolean isInCapturing;
    /**
     * Snapshot of isFlashDisabled taken when the capture starts, so queries during the capture all
     * get the same answer.
     */
    private boolean disableFlashDuringCapturing;
    /**
     * Set when a status change arrives mid-capture, so updateFlash runs once the capture ends.
     */
    private boolean needUpdateOnCaptureFinished;
    private AlertDialog disableFlashDialog;

    public LowBatteryLowTempExecutor(Context context, PlatformService platformService, FlashExecutor flashExecutor) {
        this.context = context;
        lowBatteryService = platformService.getService(LowBatteryService.class);
        lowTempService = platformService.getService(LowTempService.class);
        this.flashExecutor = flashExecutor;
    }

    public void onAttach(Mode inputMode) {
        this.mode = inputMode;
        mDialogRotate = new DialogRotate();
        lowBatteryService.addCallback(lowBatteryCallback);
        lowTempService.addCallback(lowTempCallback);
        // Any status value other than 1 counts as not low.
        isLowBattery = lowBatteryService.getLowBatteryStatus() == 1;
        isLowTemp = lowTempService.getLowTempStatus() == 1;
        updateFlash();
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
    }

    public void onDetach() {
        if (mDialogRotate != null) {
            mDialogRotate.setDialog(null);
            mDialogRotate = null;
        }
        lowBatteryService.removeCallback(lowBatteryCallback);
        lowTempService.removeCallback(lowTempCallback);
        // Only a dialog that is still showing is dismissed and dropped; otherwise the reference is
        // kept.
        if (disableFlashDialog != null && disableFlashDialog.isShowing()) {
            disableFlashDialog.dismiss();
            disableFlashDialog =null;
        }
        if(null != mode) {
            mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        }
    }

    public interface FlashExecutor {
        void disableFlash();
        void enableFlash();
    }

    private LowBatteryService.LowBatteryCallback lowBatteryCallback = new LowBatteryService.LowBatteryCallback() {
        @Override
        public void onLowBatteryChanged(boolean isLowBattery) {
            Log.d(TAG, "onLowBatteryChanged " + isLowBattery);
            LowBatteryLowTempExecutor.this.isLowBattery = isLowBattery;
            // The flash is not switched while a shot is in progress; onCaptureFinished applies the
            // change later.
            if (!isInCapturing) {
                updateFlash();
            } else {
                needUpdateOnCaptureFinished = true;
            }
        }
    };

    private LowTempService.LowTempCallback lowTempCallback = new LowTempService.LowTempCallback() {
        @Override
        public void onLowTempChanged(boolean isLowTemp) {
            Log.d(TAG, "onLowTempChanged " + isLowTemp);
            LowBatteryLowTempExecutor.this.isLowTemp = isLowTemp;
            if (!isInCapturing) {
                updateFlash();
            } else {
                needUpdateOnCaptureFinished = true;
            }
        }
    };

    /**
     * During a capture this returns the snapshot. Otherwise it queries both services directly
     * instead of the cached flags, and returns true if either service reports status 1.
     */
    public boolean isFlashDisabled() {
        boolean isFlashDisabled = true;
        if (isInCapturing) {
            isFlashDisabled = disableFlashDuringCapturing;
        } else if (lowTempService.getLowTempStatus() != 1 && lowBatteryService.getLowBatteryStatus() != 1) {
            isFlashDisabled = false;
        }
        return isFlashDisabled;
    }

    private void onCaptureStarted() {
        // The snapshot is taken before isInCapturing is set, because once that flag is true
        // isFlashDisabled would return the old snapshot.
        disableFlashDuringCapturing = isFlashDisabled();
        isInCapturing = true;
    }

    private void onCaptureFinished() {
        isInCapturing = false;
        // Cancel, failure and completion all end here, so a deferred update is applied at most
        // once per capture.
        if (needUpdateOnCaptureFinished) {
            updateFlash();
            needUpdateOnCaptureFinished = false;
        }
    }

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            onCaptureStarted();
        }

        @Override
        public void onCaptureProcessCanceled() {
            onCaptureFinished();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            onCaptureFinished();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter,
                                              TotalCaptureResult result) {
            onCaptureFinished();
        }
    };

    private void updateFlash() {
        Log.d(TAG, "updateFlash, isLowBattery: " + isLowBattery + " isLowTemp: " + isLowTemp);
        // The battery dialog is limited to once through a persisted preference, and the
        // temperature dialog through a flag kept in Util.
        if(isLowBattery && !PreferencesUtil.hasLowBatteryDialogShown(context)) {
            showDisableFlashDialog(2131427369);
            PreferencesUtil.setLowBatteryDialogHasShownFlag(context, true);
        }
        if(isLowTemp && !Util.hasShowLowTempDialog()) {
            // The message is looked up by resource name at runtime; getIdentifier returns 0 if no
            // such string exists.
            int stringLowTempTipsId = context.getResources().getIdentifier(
                "Dialog_FlashOff_TempLowTips", "string", context.getPackageName());
            showDisableFlashDialog(stringLowTempTipsId);
            Util.setHasShowLowTempDialog(true);
        }
        // The flash follows the cached flags whether or not a dialog was shown.
        if(isLowBattery || isLowTemp) {
            flashExecutor.disableFlash();
        } else {
            flashExecutor.enableFlash();
        }
    }

    private void showDisableFlashDialog(final int stringID) {
        Log.d(TAG, "Switch to the main thread update UI.");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showDisableFlashDialog");
                // A request made while the previous dialog is still showing is dropped, so
                // back-to-back battery and temperature warnings do not stack.
                if (disableFlashDialog == null || !disableFlashDialog.isShowing()) {
                    disableFlashDialog = DialogUtil.initDialogNotCancelable(context, 2131427792, stringID, 0,
                            null, null, null, null);
                    // The helper is null after onDetach, so a late runnable shows the dialog
                    // without orientation handling.
                    if (mDialogRotate != null) {
                        mDialogRotate.setDialog(disableFlashDialog);
                        mDialogRotate.setOrientation(mDialogRotate.getScreenOrientation(), false);
                    }
                }
            }
        });
    }

    /**
     * Has no effect before onAttach or after onDetach, since the helper only exists between them.
     */
    public void setOrientation(int orientation, boolean rotatable) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(orientation, rotatable);
        }
    }
}
