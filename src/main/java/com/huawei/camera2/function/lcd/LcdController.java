/*
 * Drives the screen fill light (LCD compensation) around photo capture, based on the preview
 * capture results. open() registers a preview result callback that reads a vendor "need
 * compensation" flag and keeps a window of the last three AE states. When compensation is needed,
 * the pre-capture handlers turn the light on and send an AE precapture trigger, holding the
 * capture promise until the AE window matches a finish pattern after the trigger's sequence, or a
 * 2 s timeout fires. Capture completion, cancel or failure closes the light, and a 4 s runnable
 * also closes it; close() relies on the fields set by open().
 */
package com.huawei.camera2.function.lcd;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Arrays;

/**
 * lcd调节的基类：根据CaptureResult中的信息，决定是否补光
 */

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
public class LcdController {
    private static final String TAG = LcdController.class.getSimpleName();
    protected Context context;
    protected Bus bus;
    protected Mode mode;
    protected TipsPlatformService tipService;
    /**
     * Refreshed from each preview result by isNeedLcd(result); keeps its previous value when the
     * result lacks the tag.
     */
    boolean isNeedLcd = false;
    /**
     * Read from the camera characteristics in open(); it is compared with
     * LCD_COMPENSATE_VERSION_TWO to decide whether the per-result background value is used.
     */
    Byte lcdType = null;
    /**
     * Colour value sent with the light-on event; it falls back to -1 unless the result carries a
     * value and the version check passes.
     */
    private int aeBackground = LCD_BACKGROUND_COLOR_DEFAULT;
    private boolean isLcdAvailable = false;
    public static final int LCD_COMPENSATE_VERSION_TWO = 2;
    public static final int LCD_COMPENSATE_VERSION_THIRD = 3;
    /**
     * Each entry is three AE state values joined oldest first, matched against aeStates by
     * isCaptured; this list is picked on Qualcomm platforms.
     */
    private static final String[] QCOM_AE_FINIFH_MODES = {"554", "544", "444", "552", "522", "222"};
    private String type;
    /**
     * Sequence id of the newest preview result seen.
     */
    private int lastSequenceId = -1;
    /**
     * Sequence id returned by the capture that carried the AE precapture trigger.
     */
    private int lastTriggerSequenceId = -1;
    /**
     * Becomes true only once a result with a sequence id at or after the trigger's arrives, so AE
     * states from before the trigger cannot finish pre-capture.
     */
    private boolean isTriggerResponded;
    private boolean isLight = false;
    /**
     * Promise of the capture waiting for AE; set in sendAeTrigger and cleared by finishPreCapture
     * or cancelPreCapture under PRE_CAPTURE_PROMISE_LOCK.
     */
    private Promise preCapturePromise;
    private static final Object PRE_CAPTURE_PROMISE_LOCK = new Object();
    private Handler handler = new Handler(Looper.getMainLooper());
    private static final long CAPTURE_DELAY_TIME = 2000;
    /**
     * Sliding window of the last three AE states; the -1 entries make "-1-1-1" match no finish
     * mode until three real states have arrived.
     */
    private int[] aeStates = { -1, -1, -1 };
    private static final int LCD_BACKGROUND_COLOR_DEFAULT = -1;
    private static final long LIGHT_TIME_MOST = 4000L;
    private FocusService focusService;
    private static final String[] AE_FINIFH_MODES = {"112", "122", "222", "114", "144", "444"};
    private String[] aeFinishModes = CustomConfigurationUtil.isQualcommPlatform() ? QCOM_AE_FINIFH_MODES : AE_FINIFH_MODES;
    protected SilentCameraCharacteristics characteristics;
    protected boolean isAutoLcdStatus;
    /**
     * Set when the focus-stage handler has already opened the light, so processPreCapture then
     * skips its own trigger and only completes the promise.
     */
    private boolean isSkipAePreCaptureTrigger;
    private Mode.CaptureFlow.PreCaptureHandler openLightBeforeCapture = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParam, @NonNull Promise promise) {
            processPreCapture(captureParam, promise);
        }

        @Override
        public int getRank() {
            return 32;
        }
    };
    private Mode.CaptureFlow.PreCaptureHandler preOpenLightBeforeFocus = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParam, @NonNull Promise promise) {
            // A click-down capture with compensation pending is cancelled rather than lit.
            if (isNeedLcd) {
                if (captureParam.isClickDownCapture()) {
                    promise.cancel();
                    return;
                }

                // The light opens early only if AE is not run without AF and the focus unlock
                // succeeds; otherwise the trigger path in processPreCapture runs later.
                if (!focusService.isCameraAeWithoutAf() && focusService.unlockFocus(0L)) {
                    Log.verbose(TAG, "Finish isUnlockFocus, and ready to execute openLight()");
                    openLight();
                    isSkipAePreCaptureTrigger = true;
                } else {
                    isSkipAePreCaptureTrigger = false;
                }
            }
            // Reached on every path except the cancel above, so the capture flow continues.
            promise.done();
        }

        @Override
        public int getRank() {
            return 29;
        }
    };
    /**
     * Each way a capture process can end turns the screen light off.
     */
    private Mode.CaptureFlow.CaptureProcessCallback closeLightOnCaptureFinished = new CameraCaptureProcessCallback() {


        @Override
        public void onCaptureProcessCanceled() {
            closeLight();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParam, TotalCaptureResult result) {
            closeLight();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            closeLight();
        }
    };
    private CameraCaptureSession.CaptureCallback metadataCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {
            processCaptureResult(result);
        }
    }.setRank(1);

    /**
     * Fires after CAPTURE_DELAY_TIME (2000 ms) so a capture is released even if AE never reaches a
     * finish pattern.
     */
    private Runnable preCaptureTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug(TAG, "ae delay");
            finishPreCapture();
        }
    };

    /**
     * Posts the off event only while the light is on, and drops the pending auto-close since it is
     * no longer needed.
     */
    private void closeLight() {
        Log.debug(TAG, "closeLight isLight:" + isLight + " isNeedLcd:" + isNeedLcd
                + " ,isLcdAvailable:" + isLcdAvailable + " ,type:" + type);
        if (isLight) {
            Log.debug(TAG, "lcd light close light");
            closeScreenLcdLight();
            isLight = false;
            handler.removeCallbacks(lcdLightRunnable);
        }
    }

    /**
     * Completes the held promise at most once; the 4 s auto-close is scheduled so the light still
     * goes off if no capture-process callback arrives.
     */
    private void finishPreCapture() {
        handler.removeCallbacks(preCaptureTimeoutRunnable);
        Log.debug(TAG, "finishPreCapture");
        synchronized (PRE_CAPTURE_PROMISE_LOCK) {
            if (preCapturePromise != null) {
                preCapturePromise.done();
                preCapturePromise = null;

                handler.postDelayed(lcdLightRunnable, LIGHT_TIME_MOST);
            }
        }
    }

    /**
     * Joins the window into a string and compares it with each finish mode; for example {1, 1, 2}
     * gives "112", which matches the non-Qualcomm list.
     */
    private boolean isCaptured(int[] aeStates) {
        StringBuffer tmpStr = new StringBuffer(10);
        for (int aeState : aeStates) {
            tmpStr.append(aeState);
        }

        for (String mode : aeFinishModes) {
            if (tmpStr.toString().equals(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while already lit; otherwise it sends the pre-flash flag before posting the
     * light-on event and starts a 4 s auto-close.
     */
    private void openLight() {
        Log.debug(TAG, "openLight isLight = " + isLight);
        if (!isLight) {
            isLight = true;
            // 拍照前发送强制补光闪光灯参数
            sendPreLcdFlash();
            openScreenLcdLight();
            handler.removeCallbacks(lcdLightRunnable);
            handler.postDelayed(lcdLightRunnable, LIGHT_TIME_MOST);
        }
    }

    /**
     * The promise is stored before the trigger capture is issued, so processCaptureResult can find
     * it; the timeout starts after the trigger's sequence id is known.
     */
    private synchronized void sendAeTrigger(Mode mode, Promise promise) {
        Log.debug(TAG, "sendAeTrigger");
        synchronized (PRE_CAPTURE_PROMISE_LOCK) {
            preCapturePromise = promise;
        }

        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        lastTriggerSequenceId = mode.getPreviewFlow().capture(null);

        isTriggerResponded = false;
        handler.postDelayed(preCaptureTimeoutRunnable, CAPTURE_DELAY_TIME);
    }

    /**
     * Sends the flag only when the characteristic is present and equals 1 and a mode has been set.
     */
    private void sendPreLcdFlash() {
        Byte isSupportedPrepareFlash = characteristics.get(CameraCharacteristicsEx.HUAWEI_PRE_LCD_SUPPORTED);
        if (mode != null && isSupportedPrepareFlash != null && isSupportedPrepareFlash == 1) {
            Log.debug(TAG, "set prepare lcd flash flag start");
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PRE_LCD_FLASH, (byte)1);
            mode.getPreviewFlow().capture(null);
        } else {
            Log.debug(TAG, "prepare lcd flash flag is not supported, supported: " + isSupportedPrepareFlash);
        }
    }

    /**
     * Drops the timeout, cancels any waiting capture and turns the light off.
     */
    protected void cancelPreCapture() {
        handler.removeCallbacks(preCaptureTimeoutRunnable);
        Log.debug(TAG, "cancelPreCapture");
        synchronized (PRE_CAPTURE_PROMISE_LOCK) {
            if (preCapturePromise != null) {
                preCapturePromise.cancel();
                preCapturePromise = null;
            }

            closeLight();
        }
    }

    /**
     * Clears the flags first so late results do not start compensation, then removes exactly what
     * open() registered, using the same isNeedPreCapture() check.
     */
    public void close() {
        isNeedLcd = false;
        isAutoLcdStatus = false;
        cancelPreCapture();
        mode.getPreviewFlow().removeCaptureCallback(metadataCallback);
        if (isNeedPreCapture()) {
            mode.getCaptureFlow().removeCaptureProcessCallback(closeLightOnCaptureFinished);
            mode.getCaptureFlow().removePreCaptureHandler(preOpenLightBeforeFocus);
            mode.getCaptureFlow().removePreCaptureHandler(openLightBeforeCapture);
        }
    }

    /**
     * Close screen Lcd light
     */
    protected void closeScreenLcdLight() {
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(false, LCD_BACKGROUND_COLOR_DEFAULT));
    }

    /**
     * A non-zero byte means compensation is needed; IllegalArgumentException from an unknown key
     * is logged and leaves the fields unchanged.
     */
    protected void isNeedLcd(@NonNull CaptureResult result) {
        try {
            Byte isNeedLcdTag = result.get(CaptureResultEx.HUAWEI_NEED_LCD_COMPENSATE);
            if (isNeedLcdTag != null) {
                isNeedLcd = (isNeedLcdTag != (byte) 0);
                if (isNeedLcd) {
                    try {
                        Integer aeBackgroundTag = result.get(CaptureResultEx.HUAWEI_LCD_FLASH_COMPENSATE_VALUE);
                        // For example, a tag of 200 with version two gives aeBackground 200;
                        // without the tag, or with another version, it gives -1.
                        aeBackground = (aeBackgroundTag != null && isSupportAeBackground()) ? aeBackgroundTag
                                : LCD_BACKGROUND_COLOR_DEFAULT;
                    } catch (IllegalArgumentException ex) {
                        Log.error(TAG, "Exception ex:HUAWEI_LCD_FLASH_COMPENSATE_VALUE:is null");
                    }
                }
            } else {
                Log.error(TAG, "HUAWEI_NEED_LCD_COMPENSATE:is not exist");
            }
        } catch (IllegalArgumentException ex) {
            Log.error(TAG, "Exception ex:HUAWEI_NEED_LCD_COMPENSATE:is not exist");
        }
    }

    protected boolean isSupportAeBackground() {
        return lcdType == LCD_COMPENSATE_VERSION_TWO;
    }

    /**
     * If you want to override other capture modes, you have to call this method to
     * init open lcd.
     *
     * @param environment environment.
     * @param isAutoLcdStatus   is auto or manual.
     */
    public void open(@NonNull FunctionEnvironmentInterface environment, boolean isAutoLcdStatus) {
        // Stores the environment services that the later callbacks and handlers use, so open() has
        // to come before close() or any capture.
        mode = environment.getMode();
        context = environment.getContext();
        bus = environment.getBus();
        characteristics = environment.getCharacteristics();
        focusService = environment.getPlatformService().getService(FocusService.class);

        this.isAutoLcdStatus = isAutoLcdStatus;

        // Starts unlit whatever the previous session left.
        isLight = false;
        lcdType = environment.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_LCD_COMPENSATE_SUPPORTED);
        environment.getMode().getPreviewFlow().addCaptureCallback(metadataCallback);
        if (isNeedPreCapture()) {
            environment.getMode().getCaptureFlow().addCaptureProcessCallback(closeLightOnCaptureFinished);
            environment.getMode().getCaptureFlow().addPreCaptureHandler(preOpenLightBeforeFocus);
            environment.getMode().getCaptureFlow().addPreCaptureHandler(openLightBeforeCapture);
        }
    }

    protected void openScreenLcdLight() {
        Log.debug(TAG, "openScreenLcdLight. aeBackground = " + aeBackground);
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(true, aeBackground));
    }

    /**
     * AE states and the sequence id are tracked even with no capture pending, so the window is
     * already filled when a trigger is sent.
     */
    protected void processCaptureResult(@NonNull CaptureResult result) {
        synchronized (this) {
            isNeedLcd(result);

            Integer aeStatesTmp = result.get(CaptureResult.CONTROL_AE_STATE);
            if (aeStatesTmp != null) {
                aeStates[0] = aeStates[1];
                aeStates[1] = aeStates[2];
                aeStates[2] = aeStatesTmp;
            }
            if (lastSequenceId != result.getSequenceId()) {
                lastSequenceId = result.getSequenceId();
            }

            synchronized (PRE_CAPTURE_PROMISE_LOCK) {
                if (preCapturePromise == null) {
                    return;
                }
            }

            // For example, with trigger id 10, a result with id 9 leaves the flag false and a
            // result with id 10 sets it.
            if (lastSequenceId >= lastTriggerSequenceId) {
                isTriggerResponded = true;
            }

            // Finishing early needs compensation or a lit screen; in any other case only the
            // timeout releases the promise.
            if (isNeedLcd || isLight) {
                Log.debug(TAG, "ae_state:" + Arrays.toString(aeStates) + " lastSequenceId: " + lastSequenceId
                    + ",lastTriggerSequenceId" + lastTriggerSequenceId + " ae_lock: "
                    + result.get(CaptureResult.CONTROL_AE_LOCK));

                if (isCaptured(aeStates) && isTriggerResponded) {
                    Log.debug(TAG, "GOT CONVERGED, finsh precapture.");
                    finishPreCapture();
                }
            }
        }
    }

    @SuppressWarnings("PMD.CollapsibleIfStatements")
    protected void processPreCapture(@NonNull CaptureParameter captureParam, @NonNull Promise promise) {
        Log.debug(TAG, "processPreCapture isNeedLcd:" + isNeedLcd + " ,isLcdAvailable:"
                + isLcdAvailable + " ,type:" + type);
        // A null parameter returns without completing or cancelling the promise.
        if (captureParam == null) {
            return;
        }
        // This path opens the light and holds the promise until AE settles; the binning parameter
        // is switched on for the lit capture.
        if (isNeedLcd && !isSkipAePreCaptureTrigger) {
            if (captureParam.isClickDownCapture() && promise != null) {
                promise.cancel();
                return;
            }
            captureParam.addParameter("binning", "on");
            openLight();
            sendAeTrigger(mode, promise);
            captureParam.handleLcdAeTrigger(true);
        } else {
            // Without a trigger, binning follows whether the light is already on from the focus
            // stage.
            captureParam.addParameter("binning", isLight ? "on" : "off");
            if (promise != null) {
                promise.done();
            }
        }
    }

    /**
     * Subclasses can return false to skip registering the capture-flow handlers in open() and
     * their removal in close().
     */
    protected boolean isNeedPreCapture() {
        return true;
    }

    /**
     * Posted after light-on or after pre-capture ends, so the light turns off after
     * LIGHT_TIME_MOST (4000 ms) at the latest.
     */
    private Runnable lcdLightRunnable = new Runnable() {
        @Override
        public void run() {
            closeLight();
        }
    };

}
