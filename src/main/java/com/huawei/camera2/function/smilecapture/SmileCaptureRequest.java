/*
 * Switches smile detection on or off in the preview request and fires a single capture when the
 * smile service reports a smile. set stores the environment, looks up the focus, smile face and
 * lifecycle services, registers callbacks with each one present, and pushes the detection flag to
 * the preview. The callbacks share state on this object: window focus and separate-metering state
 * gate whether a detected smile leads to a shot, and a delayed handler message throttles shots.
 * The snap runnable reads env, so set must run before any smile callback can fire.
 */
package com.huawei.camera2.function.smilecapture;

import common.support.shared.helper.LogHelper;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.SmileFaceService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Class SmileCaptureRequest is class for processing smile capture
 */
public class SmileCaptureRequest implements FunctionInterface.RequestInterface {

    private static final String TAG = "SmileCaptureRequest";

    /**
     * Message code used only as a marker: the handler has no callback, so its delivery does
     * nothing, and its presence in the queue is what hasMessages checks.
     */
    private static final int SMILE_CAPTURE_DELEAY = 1;
    /**
     * Mirrors the last value given to set; only "on" makes it true.
     */
    private boolean isSmileCapture;
    private FunctionEnvironmentInterface env;
    private FocusService focusService;
    private SmileFaceService smileFaceService;
    private ActivityLifeCycleService activityLifeCycleService;
    /**
     * Snap runnable and throttle marker share this main-looper queue, so the snap runs on the UI
     * thread and detach can cancel a queued snap.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable doSnapRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a mode there is nothing to capture into, so neither the shot nor the
            // animation happens.
            if (null == env.getMode()) {
                return;
            }
            // Front panorama is triggered through a down and up event on the bus instead of a direct capture
            if (env.getModeName().equals("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode")) {
                LogHelper.postShutterKeyEvent(0, "smile", env.getBus());
                LogHelper.postShutterKeyEvent(1, "smile", env.getBus());
                return;
            }
            List<Mode.CaptureFlow.PreCaptureHandler> preCaptureHandlerList = env.getMode().getCaptureFlow().getPreCaptureHandlers();
            List<Mode.CaptureFlow.PreCaptureHandler> preCaptureHandlerListTmp = new ArrayList<Mode.CaptureFlow.PreCaptureHandler>(10);
            // If the mode supplies no pre-capture list, no capture is taken and the shutter does
            // not animate.
            if (preCaptureHandlerList == null) {
                return;
            }
            Log.debug(TAG, "smile capture preCaptureHandlers size=" + preCaptureHandlerList.size());
            // Handlers of rank 3 are skipped for smile-triggered captures
            for (Mode.CaptureFlow.PreCaptureHandler preHandler : preCaptureHandlerList) {
                if (preHandler.getRank() != 3) {
                    preCaptureHandlerListTmp.add(preHandler);
                }
            }
            int cameraType = CameraUtil.getCurrentCameraType(env.getCharacteristics());
            // A single capture for the current camera type, carrying a "trigger" parameter of
            // "smile".
            CaptureParameter captureParameter = new CaptureParameter(cameraType, ModeType.SINGLE_CAPTURE);
            captureParameter.addParameter("trigger", "smile");
            env.getMode().capture(preCaptureHandlerListTmp, captureParameter);
            View buttonView = env.getUiService().getShutterButton();
            ShutterButton shutterButton = null;
            if (buttonView instanceof ShutterButton) {
                shutterButton = (ShutterButton) buttonView;
            }
            if (shutterButton == null) {
                Log.error(TAG, "run: shutter button is null!");
                return;
            }
            // The shot is already requested here; the auto animation only runs if the drawable
            // supports it.
            Drawable drawable = shutterButton.getDrawable();
            if (drawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
                ModeConfiguration.ShutterButtonAnimatable animation = (ModeConfiguration.ShutterButtonAnimatable) drawable;
                animation.startAutoAnimation();
            }
        }
    };
    private SmileFaceService.SmileFaceCallback smileFaceCallback = new SmileFaceService.SmileFaceCallback() {
        @Override
        public void onSmileFaceDetected() {
            LogHelper.appendFlagAndLog(new StringBuilder("onSmileFaceDetected isSmileCapture = ").append(isSmileCapture)
                    .append(" , hasWindowFocus = ").append(hasWindowFocus)
                    .append(" , isEnterMeteringFocus = "), isEnterMeteringFocus, TAG);
            // The pending delayed message blocks further smile shots for three seconds
            if (isSmileCapture && !handler.hasMessages(SMILE_CAPTURE_DELEAY) && hasWindowFocus && !isEnterMeteringFocus) {
                // The marker is queued before the snap is posted, so a second detection arriving
                // before the snap runs is already blocked.
                handler.sendEmptyMessageDelayed(SMILE_CAPTURE_DELEAY, 3000L);
                handler.post(doSnapRunnable);
            }
        }
    };

    /**
     * Starts true so smiles are accepted before any focus change has been reported.
     */
    private boolean hasWindowFocus = true;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            LogHelper.logFlag("window hasFocus changed = ", hasFocus, TAG);
            // While focus is lost, detected smiles are ignored until focus returns.
            SmileCaptureRequest.this.hasWindowFocus = hasFocus;
        }
    };
    /**
     * Only a set call with isReset clears this; otherwise the last focus callback value is kept.
     */
    private boolean isEnterMeteringFocus = false;
    private FocusService.FocusStateCallback mFocusCallback = new FocusService.FocusStateCallback() {

        @Override
        public void onUnLocked() {
        }

        @Override
        public boolean onFocused(boolean focusSucceeded, boolean isFastBackLens) {
            return false;
        }

        @Override
        public void onStart(Point focusPoint, boolean canShowFocusingAnimation) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {
        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnterMeteringSeparate) {
            LogHelper.logFlag("onEnterMeteringSeparate enter = ", isEnterMeteringSeparate, TAG);
            // While metering and focus are separated, detected smiles do not trigger a shot.
            isEnterMeteringFocus = isEnterMeteringSeparate;
        }
    };

    /**
     * Removes the focus and smile face callbacks and cancels a pending snap.
     */
    public void detach() {
        // Services are looked up in set and may be absent, or set may never have run, hence the
        // null checks.
        if (focusService != null) {
            focusService.removeStateCallback(mFocusCallback);
        }
        if (smileFaceService != null) {
            smileFaceService.removeSmileFaceCallback(smileFaceCallback);
        }
        // Only the snap runnable is removed; a queued throttle marker stays until its delay
        // expires.
        handler.removeCallbacks(doSnapRunnable);
    }

    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface env, @NonNull String oldValue, boolean isRestoreDefault,
                       boolean isConflictFunction, boolean isReset) {
        Log log = Log.begin(TAG, "set");
        this.env = env;
        // A reset clears the separate-metering flag; otherwise the last callback value carries
        // over.
        if (isReset) {
            isEnterMeteringFocus = false;
        }
        // oldValue is the value being applied; anything other than "on" turns detection off.
        isSmileCapture = "on".equals(oldValue);
        // Each service may be null; callbacks are registered only with services present, and this
        // happens on every set call.
        focusService = env.getPlatformService().getService(FocusService.class);
        smileFaceService = env.getPlatformService().getService(SmileFaceService.class);
        activityLifeCycleService = env.getPlatformService().getService(ActivityLifeCycleService.class);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleListener);
        }
        if (focusService != null) {
            focusService.addStateCallback(mFocusCallback);
        }
        if (smileFaceService != null) {
            smileFaceService.addSmileFaceCallback(smileFaceCallback);
        }

        // The detection flag is written as byte 1 or 0 before the preview flow's capture is called
        // with null, so the flag is already in place for that call.
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SMILE_DETECTION, isSmileCapture ? (byte) 1 : (byte) 0);
        env.getMode().getPreviewFlow().capture(null);
        log.end();
        return true;
    }
}
