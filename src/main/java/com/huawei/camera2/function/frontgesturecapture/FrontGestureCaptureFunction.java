/*
 * Offers a front-camera gesture capture setting with the values "on" and "off", persisted under a
 * fixed key. When it is on, set writes a detection flag into both the preview and capture request
 * parameters and registers a preview capture callback. Each completed preview result is checked
 * for a gesture flag. If the timing, capture availability and window focus allow it, a countdown
 * starts on the main thread through a lazily created GestureViewController. When the countdown
 * finishes, sendCaptureCmd triggers a single capture marked with trigger "gesture", while a cancel
 * records its time so that new countdowns are throttled. detach cancels any countdown and
 * unregisters the callback.
 */
package com.huawei.camera2.function.frontgesturecapture;

import app.common.util.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.ability.servicehost.GlobalSessionCamera;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrontGestureCaptureFunction extends FunctionBase {
    /**
     * Minimum gap in ms between two countdown starts, e.g. a gesture seen 3000 ms after the last
     * start is ignored, while one seen at 3400 ms may start a countdown.
     */
    private static final long START_TO_START_INTERVAL = 3300;
    /**
     * Minimum gap in ms after a cancel before a new countdown may start.
     */
    private static final long CANCEL_TO_START_INTERVAL = 500;
    private static final String TAG = FrontGestureCaptureFunction.class.getSimpleName();

    /**
     * Modes in which the feature is offered when service-host PhotoMode support is reported;
     * without that support, isAvailable does not filter by mode.
     */
    private static final List<String> SUPPORTED_MODE_IN_SERVICE_HOSTS = Arrays.asList(
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.filtereffect.FilterEffectMode");
    /**
     * Created on the main thread at the first detected gesture and reused afterwards, so it stays
     * null until a gesture has been seen.
     */
    private GestureViewController gestureViewController;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a countdown starts and reset to 0 by a cancel, so after a cancel only the 500 ms
     * cancel gap still applies.
     */
    private long lastStartCountDownTime = 0;
    private long lastCancelCountDownTime = 0;

    /**
     * Registered with the preview flow only while the setting is on; the constructor argument is 1
     * when the service host reports PhotoMode support, else 0.
     */
    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback(
            GlobalSessionCamera.isServiceHostModeSupported("com.huawei.camera2.mode.photo.PhotoMode", true) ? 1 : 0) {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {

            // Each gate here ends the callback without a countdown: a start within 3300 ms, a
            // cancel within 500 ms, capture unavailable, or a capture still being processed.
            if (System.currentTimeMillis() - lastStartCountDownTime < START_TO_START_INTERVAL) {
                return;
            }
            if (System.currentTimeMillis() - lastCancelCountDownTime < CANCEL_TO_START_INTERVAL) {
                return;
            }
            if (!env.isCaptureAvailable()) {
                return;
            }
            Mode.CaptureFlow captureFlow = env.getMode().getCaptureFlow();
            if (captureFlow instanceof CaptureFlowImpl && ((CaptureFlowImpl) captureFlow).isInCaptureProcessing()) {
                // 正在拍照处理中，不启动倒计时流程
                return;
            }
            // Only a non-null, non-zero gesture info byte counts as a detected gesture; an absent
            // key or 0 does nothing.
            Byte isGestureAllowedByte = result.get(CaptureResultEx.HUAWEI_FRONTGESTURE_INFO);
            if (isGestureAllowedByte != null && isGestureAllowedByte != 0) {
                // The countdown is not started while the activity window lacks focus.
                if (!ActivityUtil.hasWindowFocus(env.getContext())) {
                    return;
                }
                Log.debug(TAG, "gesture detected, start count down");
                // Stamped before posting, so results arriving in the next 3300 ms are dropped even
                // before the countdown view appears.
                lastStartCountDownTime = System.currentTimeMillis();
                // View work runs on the main looper; sendCaptureCmd becomes the finish action and
                // onCountDownCancelled the cancel action.
                mainHandler.post(() -> {
                    if (gestureViewController == null) {
                        gestureViewController = new GestureViewController(env.getContext(),
                                env.getUiService(), env.getPlatformService(), env.getBus());
                    }
                    gestureViewController.startCountDown(env.getModeName(),
                            () -> sendCaptureCmd(), () -> onCountDownCancelled());
                });
            }
        }
    };

    /**
     * Runs when the controller reports a cancel on focus loss or back press; clearing the start
     * time means the next gesture only waits the 500 ms cancel gap, not the rest of the 3300 ms.
     */
    private void onCountDownCancelled() {
        Log.debug(TAG, "onCountDownCancelled");
        lastCancelCountDownTime = System.currentTimeMillis();
        lastStartCountDownTime = 0;
    }

    private void sendCaptureCmd() {
        Log.debug(TAG, "sendCaptureCmd");
        // The capture is posted to the main looper and runs as its own message.
        mainHandler.post(() -> {
            Log.debug(TAG, "do sendCaptureCmd");
            List<Mode.CaptureFlow.PreCaptureHandler> preCaptureHandlers =
                    env.getMode().getCaptureFlow().getPreCaptureHandlers();
            List<Mode.CaptureFlow.PreCaptureHandler> applyToPreCaptureHandlers = new ArrayList();
            // In front panorama mode no capture call is made; two shutter events, 0 then 1, tagged
            // "gesture" are sent on the bus instead.
            if (env.getModeName().equals("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode")) {
                LogHelper.sendShutterEvent(0, "gesture", env.getBus());
                LogHelper.sendShutterEvent(1, "gesture", env.getBus());
                return;
            }
            // With a null handler list nothing is captured and the shutter animation does not
            // start.
            if (preCaptureHandlers != null) {
                Log.debug(TAG, "sendCaptureCmd preCaptureHandlers size=" + preCaptureHandlers.size());
                for (Mode.CaptureFlow.PreCaptureHandler handler : preCaptureHandlers) {
                    // Handlers with rank 3 are left out of the gesture capture, and all others
                    // keep their original order.
                    if (handler.getRank() != 3) {
                        applyToPreCaptureHandlers.add(handler);
                    }
                }
                int currentCameraType = CameraUtil.getCurrentCameraType(env.getCharacteristics());
                // Single-capture parameters for the current camera type, tagged with trigger
                // "gesture".
                CaptureParameter captureParameter = new CaptureParameter(currentCameraType, ModeType.SINGLE_CAPTURE);
                captureParameter.addParameter("trigger", "gesture");

                env.getMode().capture(applyToPreCaptureHandlers, captureParameter);
                // 启动快门按钮的自动动画
                View shutterButtonView = this.env.getUiService().getShutterButton();
                // The animation runs only when the shutter view is a ShutterButton whose drawable
                // is ShutterButtonAnimatable; otherwise it is skipped.
                if (shutterButtonView instanceof ShutterButton) {
                    ShutterButton shutterButton = (ShutterButton) shutterButtonView;
                    if (shutterButton.getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable) {
                        ModeConfiguration.ShutterButtonAnimatable shutterButtonAnimatable = (ModeConfiguration
                                .ShutterButtonAnimatable) shutterButton.getDrawable();
                        shutterButtonAnimatable.startAutoAnimation();
                    }
                }
            }
        });
    }

    @Override
    public void detach(boolean wasShown) {
        super.detach(wasShown);
        // The controller exists only if a gesture was ever detected; cancelling also removes its
        // pending countdown start.
        if (gestureViewController != null) {
            gestureViewController.cancelCountDown();
        }
        // Unregistering here stops preview results from starting countdowns after detach, whatever
        // the stored value is.
        env.getMode().getPreviewFlow().removeCaptureCallback(mCaptureCallback);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // Disabled or restore-default conflicts report "off" without reading storage; otherwise
        // the persisted value is returned, with "on" as the default.
        if (cpi.isDisabled() || cpi.isRestoreDefault()) {
            return "off";
        }

        // read & write gesture capture setting value by default persist-bundle.
        return read("persist_forever", "front_gesture_capture_extension", true, true, "on");
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FRONT_GESTURE_CAPTURE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return LogHelper.addUiElementWithValue("on", new FixedUiElements())
                .add(new UiElement().setValue("off"))
                .setIconId(R.drawable.ic_camera_setting_gesture_photo)
                .setTitleId(R.string.pref_camera_shootmode_entry_gesture)
                .setRemarkId(R.string.gesture_capture_remark)
                .setViewId(R.id.feature_frontgesture);
    }

    /**
     * Requires, in order: the current camera reports gesture support as exactly 1, the camera is
     * front-facing, the activity is not a non-main entry under algorithm arch 1, and, when
     * service-host PhotoMode is supported, a listed mode name. A non-Activity context skips the
     * entry check, and a null mode name fails the last check.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // 不支持或不适用于前置摄像头
        Byte isSupportGesture = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_FRONT_GESTURE_MODE_SUPPORTED);
        if (isSupportGesture == null || isSupportGesture != 1) {
            return false;
        }

        if (!env.isFrontCamera()) {
            return false;
        }

        // 算法架构1下，非主入口启动时不支持手势拍摄
        if (env.getContext() instanceof Activity && Util.isAlgoArch1() && !ActivityUtil.isEntryMain((Activity)env.getContext())) {
            return false;
        }

        if ((GlobalSessionCamera.isServiceHostModeSupported("com.huawei.camera2.mode.photo.PhotoMode", true))) {
            String modeName = env.getModeName();
            return modeName != null && SUPPORTED_MODE_IN_SERVICE_HOSTS.contains(modeName);
        } else {
            return true;
        }
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        // Returns true if either the front or the back camera reports the gesture key as 1;
        // missing characteristics or a missing key count as unsupported.
        SilentCameraCharacteristics frontCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        if (frontCharacteristics != null) {
            Byte isFrontSupportGesture = frontCharacteristics
                    .get(CameraCharacteristicsEx.HUAWEI_FRONT_GESTURE_MODE_SUPPORTED);
            if (isFrontSupportGesture != null && isFrontSupportGesture == 1) {
                return true;
            }
        }

        SilentCameraCharacteristics backCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (backCharacteristics != null) {
            Byte isBackSupportGesture = backCharacteristics
                    .get(CameraCharacteristicsEx.HUAWEI_FRONT_GESTURE_MODE_SUPPORTED);
            if (isBackSupportGesture != null && isBackSupportGesture == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean set(@NonNull String value, boolean allowUi, boolean deferApply, final boolean isDefault) {
        // Only UI-driven sets persist the value; other sets apply it without storing it.
        if (allowUi) {
            persist("persist_forever", "front_gesture_capture_extension", true, true, value);
        }
        // When only the status is persisted, nothing is applied to the camera.
        if (isOnlyPersistStatus) {
            return true;
        }
        // Any value other than exactly "on", including unknown strings, turns detection off.
        boolean on = "on".equals(value);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONTGESTURE_DETECTION_MODE,
                on ? (byte) 1 : (byte) 0);
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FRONTGESTURE_DETECTION_MODE,
                on ? (byte) 1 : (byte) 0);
        LogHelper.applyPreview(env, null);
        // The notch tip is shown or hidden only on the front camera, and only if the service
        // implements ActionCallback.
        if (CameraUtil.isFrontCamera(env.getCharacteristics())) {
            // 显示或隐藏提示信息
            Object service = env.getPlatformService().getService(UserActionService.class);
            if (service instanceof UserActionService.ActionCallback) {
                UserActionService.ActionCallback callback = (UserActionService.ActionCallback) service;
                callback.onAction(on ? UserActionService.UserAction.ACTION_SET_NOTCH_TIP
                                : UserActionService.UserAction.ACTION_UNSET_NOTCH_TIP,
                        4);
            }
        }
        // Callback registration follows the value, so preview results are examined only while
        // detection is on.
        if (on) {
            env.getMode().getPreviewFlow().addCaptureCallback(mCaptureCallback);
        } else {
            env.getMode().getPreviewFlow().removeCaptureCallback(mCaptureCallback);
        }
        return true;
    }
}
