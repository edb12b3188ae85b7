/*
 * Shows the level view automatically when the smart assistant or AI switch is on and the camera's
 * scene hint, masked to 0xff0000, equals 65536, but only while the user's horizontal-level feature
 * is off. A preview capture callback reads the hint, or on AI2 devices the first entry of the
 * scene array, and on each change posts message 100 to a main-looper handler. The handler calls
 * refreshSmartState, which re-reads both switches and calls showMelbeLor. Smart assistant
 * callbacks refresh from the stored scene state, and FeatureValueListener kind 0 updates horizonOn
 * through applyFeatureValue. init registers the smart assistant callback; attach resets the scene
 * state, subscribes to the feature value and adds the capture callback; detach drops queued
 * messages and hides the view.
 */
package app.melbelor;

import com.huawei.camera.R;
import app.ui.CaptureResultKeys;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.function.melbelor.MelbeLorView;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

/** Displays level rotate when smart is enabled.<br>
 *
 **/
public final class SmartMelbeLorFunction extends FunctionBase {
    private boolean aiSwitchOn = false;
    /**
     * Runs on the main looper, so refreshes triggered by capture results reach the view on the
     * main thread.
     */
    private Handler handler = new StateMessageHandler(Looper.getMainLooper());
    private MelbeLorView levelView;
    /**
     * Mirrors whether the user's horizontal-level feature is "on"; while it is true, showMelbeLor
     * acts only on hide requests.
     */
    private boolean horizonOn;
    private boolean smartSwitchOn = false;
    /**
     * Last masked hint seen, reset to 0 in attach.
     */
    private int sceneState = 0;
    /**
     * Set in onCameraOpened; picks whether the scene array or the single hint is read from capture
     * results.
     */
    private boolean ai2Available = false;

    private SmartAssistantService.SmartAssistantCallback smartCallback =
            new SmartAssistantService.SmartAssistantCallback() {
        @Override
        public final void onAutoSwitchEnter(int state) {
            // Ignores the callback's state and re-evaluates with the stored scene state.
            refreshSmartState(sceneState);
        }

        @Override
        public final void onScenePositionConflict(boolean isConflict) {
        }

        @Override
        public final void onManualSwitchExit(int state) {
            refreshSmartState(sceneState);
            // Requests a hide after the refresh, whatever the refresh decided.
            showMelbeLor(false);
        }
    };

    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Integer newHint = null;
            if (ai2Available) {
                int[] sceneArrays = null;
                try {
                    sceneArrays = result.get(CaptureResultKeys.SMART_SUGGEST_SCENE);
                } catch (IllegalArgumentException e) {
                    Log.error("SmartMelbeLorExtens", "Smart suggest scene gets exception, detail:" + e.getMessage());
                }
                // A missing or empty array returns without touching sceneState, so the last known
                // state stays in effect.
                if (sceneArrays == null || sceneArrays.length == 0) {
                    Log.warn("SmartMelbeLorExtens", "sceneArrays is null");
                    return;
                }
                newHint = sceneArrays[0];
                Log.debug("SmartMelbeLorExtens", "onCaptureCompleted: " + newHint);
            } else {
                try {
                    newHint = result.get(CaptureResultKeys.SMART_SUGGEST_HINT);
                } catch (IllegalArgumentException e2) {
                    // An unsupported key is logged and treated as no hint, so sceneState is left
                    // unchanged.
                    Log.error("SmartMelbeLorExtens", "Smart suggest hint gets exception, detail:" + e2.getMessage());
                }
            }
            if (newHint != null) {
                // Keeps bits 16 to 23 only; for example 0x10203 becomes 0x10000, which is 65536,
                // the value refreshSmartState shows for, while 0x20001 becomes 0x20000 and hides.
                newHint = newHint & 0xff0000;
                // Only a change posts a message, so frames that repeat the same hint cause no
                // work.
                if (newHint != sceneState) {
                    sceneState = newHint;
                    handler.sendMessage(handler.obtainMessage(100, Integer.valueOf(sceneState)));
                }
            }
        }
    };
    private SmartAssistantService smartService;

    private OrientationAngleService.OrientationAngleCallback orientationCallback =
            new OrientationAngleService.OrientationAngleCallback() {
        @Override
        public final void onSensorDataChanged(float f, float f2, float f3) {
        }

        @Override
        public final void onOrientationAngleChanged(int orientation) {
            if (levelView != null) {
                levelView.updateAngle(orientation);
            }
        }
    };

    public SmartMelbeLorFunction(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    private void showMelbeLor(final boolean needShow) {
        // Show requests are dropped while horizonOn is true, so with horizonOn true and needShow
        // true nothing happens; hide requests always pass.
        if (!horizonOn || !needShow) {
            Log.debug("melbeLorView", "showMelbeLor needShow = " + needShow);
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    if (needShow) {
                        // The view is created lazily, hidden, with the same id the
                        // horizontal-level feature uses.
                        if (levelView == null) {
                            levelView = new MelbeLorView(context);
                            levelView.setVisibility(View.GONE);
                            levelView.setId(R.id.horizon_level);
                        }
                        levelView.show();
                        uiService.addViewIn(levelView, Location.PREVIEW_AREA);
                        OrientationAngleService orientationService = platformService.getService(OrientationAngleService.class);
                        if (orientationService != null) {
                            orientationService.addOrientationAngleCallback(orientationCallback);
                            return;
                        }
                        return;
                    } else if (levelView != null) {
                        levelView.hide();
                        uiService.removeViewIn(levelView, Location.PREVIEW_AREA);
                        OrientationAngleService orientationService2 = platformService.getService(OrientationAngleService.class);
                        if (orientationService2 != null) {
                            orientationService2.removeOrientationAngleCallback(orientationCallback);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
            });
        }
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Starting from 0 makes the first masked nonzero hint count as a change.
        sceneState = 0;
        uiService.getFeatureValue(FeatureId.HORIZONTAL_LEVEL, new FeatureValueListener(this, 0));
        // With state 0 this always requests a hide, since 0 never equals 65536.
        refreshSmartState(sceneState);
        mode.getPreviewFlow().addCaptureCallback(captureCallback);
    }

    @Override
    public final void detach() {
        super.detach();
        // Drops queued state messages so a pending refresh cannot show the view after detach.
        handler.removeCallbacksAndMessages(null);
        showMelbeLor(false);
    }

    @Override
    public final void init(@NonNull CameraEnvironment env) {
        super.init(env);
        // The service may be absent; then no smart assistant callbacks arrive and only capture
        // results trigger refreshes.
        smartService = this.platformService.getService(SmartAssistantService.class);
        if (smartService != null) {
            smartService.addSmartAssistantCallback(smartCallback);
        }
    }

    @Override
    protected final OptionConfiguration initOptionConfiguration() {
        return null;
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // This configuration check makes the function available without looking at the
        // characteristics.
        if (CustomConfigurationUtil.isNorraToEnabled()) {
            return true;
        }
        if (!SmartAssistantUtil.isSupportedSmartAssistant(characteristics)) {
            Log.debug("SmartMelbeLorExtension", "isAvailable, not Supported when no master AI");
            return false;
        }
        return super.isAvailable(characteristics);
    }

    protected final void refreshSmartState(int targetSceneState) {
        // The stored assistant action is read only when the context is an Activity; otherwise null
        // is passed to actionNameToStatus.
        smartSwitchOn = SmartAssistantUtil.isSmartActionStatus(SmartAssistantUtil.actionNameToStatus(this.context instanceof Activity ? PreferencesUtil.readSmartAssistantAction((Activity) this.context) : null));
        aiSwitchOn = CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID);
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isSmartAssistantModeSwitchIn = ").append(smartSwitchOn).append(", ").append("state = ").append(targetSceneState).append(", ").append("isAiSwitchOn = "), aiSwitchOn, "SmartMelbeLorExtens");
        // Example: smart switch on and state 65536 requests a show; both switches off, or any
        // other state, requests a hide.
        showMelbeLor((smartSwitchOn || aiSwitchOn) && targetSceneState == 65536);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        this.ai2Available = CameraUtilHelper.isAi2Available(context, characteristics);
    }

    private final class StateMessageHandler extends Handler {
        StateMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Other message codes and messages without a state are ignored.
            if (msg.what == 100) {
                if (msg.obj == null) {
                    return;
                }
                refreshSmartState(((Integer) msg.obj).intValue());
            }
        }
    }

    /**
     * Static so the listener can update the private fields. Turning the feature "on" hides an
     * automatic view that is currently shown; turning it off while the last scene state is 65536
     * shows the view at once, without re-reading the switches.
     */
    public static void applyFeatureValue(SmartMelbeLorFunction function, String melbeLorValue) {
        function.horizonOn = "on".equals(melbeLorValue);
        if (function.horizonOn && function.levelView != null) {
            if (function.levelView.isShown()) {
                function.showMelbeLor(false);
            }
        }
        if (!function.horizonOn && function.sceneState == 65536) {
            function.showMelbeLor(true);
        }
    }
}
