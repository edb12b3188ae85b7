/*
 * Shows a MelbeLorView over the preview by itself when the camera's smart suggestion reports one
 * scene state and either the smart assistant action or the back camera AI switch is on. Each
 * completed preview capture is read for a hint, which is reduced to one byte field; when that
 * field changes, it is sent to a main looper handler that calls checkMelbeLorVisible. That method
 * decides visibility, and showMelbeLor adds or removes the view and its orientation subscription
 * on the main thread. While the user's horizontal level setting is on, this extension does not
 * show its own view.
 */
package com.huawei.camera2.function.melbelor;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CaptureResultEx;

/**
 * Manage the horizon level view display when ai switch on
 *
 */
public class SmartMelbeLorExtension extends FunctionBase {

    private static final String TAG = "SmartMelbeLorExtens";

    private static final int MSG_CHECK_STATE = 100;

    private SmartAssistantService smartAssistantService;
    private MelbeLorView melbeLorView;

    /**
     * Holds whether the HORIZONTAL_LEVEL feature is "on", as read in attach; while it is true,
     * showMelbeLor ignores requests to show.
     */
    private boolean isMelbeLorOn;
    private boolean isSmartAssistantModeSwitchIn = false;
    private boolean isAiSwitchOn = false;
    /**
     * Last masked suggestion value from the capture results; 0 means none has been seen since
     * attach.
     */
    private int melbeLorState = 0;
    private Handler mainHandler = new MelbeLorHandler(Looper.getMainLooper());
    /**
     * Set in onCameraOpened; it chooses which capture result key the capture callback reads.
     */
    private boolean isAi2Available = false;
    private Mode attachedMode;

    /**
     * Entering an automatic switch re-runs the visibility check with the last state, and a manual
     * switch exit re-runs it and then hides the view whatever the check decided.
     */
    private SmartAssistantService.SmartAssistantCallback mSmartAssistantCallback =
            new SmartAssistantService.SmartAssistantCallback() {
        @Override
        public void onAutoSwitchEnter(int status) {
            checkMelbeLorVisible(melbeLorState);
        }
        @Override
        public void onManualSwitchExit(int status) {
            checkMelbeLorVisible(melbeLorState);
            showMelbeLor(false);
        }

        @Override
        public void onScenePositionConflict(boolean conflicted) {
            // do nothing.
        }
    };
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Integer state = null;
            // With AI2, the first element of the scene array is the value, and a missing or empty
            // array or a key lookup error returns early with nothing updated. Otherwise the single
            // hint value is read, and a lookup error just leaves state null.
            if (isAi2Available) {
                int[] sceneArrays = null;
                try {
                    sceneArrays = result.get(CaptureResultEx.HUAWEI_SMART_SUGGEST_SCENE_ARRAY);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, "Smart suggest scene gets exception, detail:" + e.getMessage());
                }
                if (sceneArrays == null || sceneArrays.length == 0) {
                    Log.warn(TAG, "sceneArrays is null");
                    return;
                }
                state = sceneArrays[0];
                Log.debug(TAG, "onCaptureCompleted: " + state);
            } else {
                try {
                    state = result.get(CaptureResultEx.HAUWEI_SMART_SUGGEST_HINT);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, "Smart suggest hint gets exception, detail:" + e.getMessage());
                }
            }
            if (state != null) {
                // Only bits 16 to 23 are kept: for example, 0x00012345 becomes 0x00010000, the one
                // value for which checkMelbeLorVisible shows the view. A message is sent only when
                // the value changes, so repeated frames with the same value add no work on the
                // main thread.
                int value = state.intValue() & 0x00ff0000;
                if (value != melbeLorState) {
                    melbeLorState = value;
                    mainHandler.sendMessage(mainHandler.obtainMessage(MSG_CHECK_STATE, melbeLorState));
                }
            }
        }
    };

    private OrientationAngleService.OrientationAngleCallback orientationAngleCallback =
            new OrientationAngleService.OrientationAngleCallback() {
        @Override
        public void onOrientationAngleChanged(int orientationAngle) {
            if (null != melbeLorView) {
                melbeLorView.updateAngle(orientationAngle);
            }
        }

        @Override
        public void onSensorDataChanged(float x, float y, float z) {
        }
    };

    public SmartMelbeLorExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Runs on the main looper, so every checkMelbeLorVisible call triggered by capture results
     * happens there; the message carries the state as a boxed Integer in obj.
     */
    private class MelbeLorHandler extends Handler {

        MelbeLorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_STATE:
                    if (msg.obj == null) {
                        return;
                    }
                    int state = (int) msg.obj;
                    checkMelbeLorVisible(state);
                    break;
                default:
                    break;
            }
        }
    }

    private void showMelbeLor(final boolean needShow) {
        // Requests to show return at once while the user's horizontal level is on, but hiding
        // always proceeds. Showing creates the view only once, then adds it to the preview area
        // and subscribes to angles each time.
        if (isMelbeLorOn && needShow) {
            return;
        }
        Log.debug("melbeLorView", "showMelbeLor needShow = " + needShow);
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (needShow) {
                    if (melbeLorView == null) {
                        melbeLorView = new MelbeLorView(context);
                        melbeLorView.setVisibility(View.GONE);
                        melbeLorView.setId(R.id.feature_horizonlevelview);
                    }
                    melbeLorView.show();
                    uiService.addViewIn(melbeLorView, Location.PREVIEW_AREA);
                    OrientationAngleService orientationAngleService = platformService.getService(OrientationAngleService.class);
                    if (null != orientationAngleService) {
                        orientationAngleService.addOrientationAngleCallback(orientationAngleCallback);
                    }
                } else {
                    if (melbeLorView != null) {
                        melbeLorView.hide();
                        uiService.removeViewIn(melbeLorView, Location.PREVIEW_AREA);
                        OrientationAngleService orientationAngleService = platformService.getService(OrientationAngleService.class);
                        if (null != orientationAngleService) {
                            orientationAngleService.removeOrientationAngleCallback(orientationAngleCallback);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Clearing the state means the check below runs with 0 and hides any view left from
        // before, until a capture reports the state again.
        melbeLorState = 0;
        // The callback records the feature value before calling showMelbeLor, which reads it: when
        // the value is "on", a view shown by this extension is hidden, and when it is off, a
        // current state of 0x00010000 shows the view at once.
        uiService.getFeatureValue(FeatureId.HORIZONTAL_LEVEL, (value, isAnimated) -> {
            isMelbeLorOn = "on".equals(value);
            if (isMelbeLorOn) {
                if (melbeLorView != null && melbeLorView.isShown()) {
                    showMelbeLor(false);
                }
            }
            if (!isMelbeLorOn && melbeLorState == 0x00010000) {
                showMelbeLor(true);
            }
        });

        checkMelbeLorVisible(melbeLorState);
        mode.getPreviewFlow().addCaptureCallback(mCaptureCallback);
        attachedMode = mode;
    }

    /**
     * Reads the stored smart assistant action only when the context is an Activity, and otherwise
     * passes null to actionNameToStatus. The view is shown when the state is 0x00010000 and either
     * that action is a smart action status or the back camera AI switch is on; every other
     * combination hides it.
     */
    protected void checkMelbeLorVisible(int state) {
        String currentAction = context instanceof Activity
                ? PreferencesUtil.readSmartAssistantAction((Activity) context) : null;
        int status = SmartAssistantUtil.actionNameToStatus(currentAction);
        isSmartAssistantModeSwitchIn = SmartAssistantUtil.isSmartActionStatus(status);
        isAiSwitchOn = CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID);
        Log.debug(TAG, "isSmartAssistantModeSwitchIn = " + isSmartAssistantModeSwitchIn + ", state = " + state + ", isAiSwitchOn = " + isAiSwitchOn);
        if ((isSmartAssistantModeSwitchIn || isAiSwitchOn) && state == 0x00010000) {
            showMelbeLor(true);
        } else {
            showMelbeLor(false);
        }
    }

    @Override
    public void detach() {
        // The capture callback is removed first so that no new state messages arrive, pending
        // handler messages are then dropped so that a queued check cannot show the view after
        // detach, and finally the view is hidden.
        if (attachedMode != null) {
            attachedMode.getPreviewFlow().removeCaptureCallback(mCaptureCallback);
            attachedMode = null;
        }
        super.detach();
        mainHandler.removeCallbacksAndMessages(null);
        showMelbeLor(false);
    }

    @Override
    public void init(@NonNull CameraEnvironment env) {
        super.init(env);

        // The smart assistant callback is registered here in init rather than in attach, and
        // detach does not remove it.
        smartAssistantService = platformService.getService(SmartAssistantService.class);
        if (smartAssistantService != null) {
            smartAssistantService.addSmartAssistantCallback(mSmartAssistantCallback);
        }
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // When isNorraToEnabled returns true, the extension is available without further checks;
        // otherwise it needs smart assistant support and then defers to the base class.
        if (CustomConfigurationUtil.isNorraToEnabled()) {
            return true;
        }

        if (!SmartAssistantUtil.isSupportedSmartAssistant(silentCameraCharacteristics)) {
            Log.debug("SmartMelbeLorExtension", "isAvailable, not Supported when no master AI");
            return false;
        }
        return super.isAvailable(silentCameraCharacteristics);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        isAi2Available = CameraUtilHelper.isAi2Available(this.context, characteristics);
    }
    @Override
    protected OptionConfiguration initOptionConfiguration() {
        return null;
    }
}
