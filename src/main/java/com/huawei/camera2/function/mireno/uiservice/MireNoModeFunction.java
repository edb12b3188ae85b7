/*
 * Exposes the voice capture setting as a camera function that reports its allowed values, stores
 * the chosen mode through MireNoParameter, and connects a MireNoManager to the capture flow, the
 * full-screen page service and the activity lifecycle. attach builds these objects once, then
 * registers listeners unless the function only persists status. detach with release removes those
 * registrations and pauses the manager. Capture-flow events go to the manager, and the manager's
 * state changes are passed on to the shutter button when that view implements
 * OnMireNoStateChangedListener. A start-failure toast raised while a full-screen page is showing
 * is held back until the page hides.
 */
package com.huawei.camera2.function.mireno.uiservice;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.mireno.MireNoCallback;
import com.huawei.camera2.function.mireno.MireNoManager;
import com.huawei.camera2.function.mireno.parameter.MireNoModeParameter;
import com.huawei.camera2.function.mireno.parameter.MireNoParameter;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;

/**
 * Function for the voice capture mode setting. <br>
 */
public class MireNoModeFunction extends FunctionBase {
    private static final String TAG = "MireNoModeFunction";
    /**
     * Set and cleared by fullScreenPageCallBack; decides whether a start-failure toast is shown at
     * once or deferred.
     */
    private boolean isFullScreenPageShow = false;
    private MireNoManager mireNoManager;
    private MireNoParameter mireNoParameter;
    private MireNoModeParameter modeParameter;
    private MireNoCallback shutterButtonAction;
    private FullScreenPageService fullScreenPageService;
    private ActivityLifeCycleService activityLifeCycleService = null;
    /**
     * Guards init so the parameters, callback and manager are created only once per instance,
     * however often attach runs.
     */
    private boolean isInit = false;
    /**
     * Raised when a start failure happens under a full-screen page; cleared on page hide, on stop,
     * or once the toast is shown on a later start.
     */
    private boolean isShowStartFailureToastLater;
    /**
     * Last value passed to set outside persist-only status; checked when the full-screen page
     * hides.
     */
    private String mireNoSwitch;
    /**
     * Passes each capture-flow stage to the manager; a failed capture and a canceled capture both
     * end in onCaptureCanceled.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            mireNoManager.onCaptureFinished();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            mireNoManager.onCaptureCanceled();
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            mireNoManager.onCaptureStart();
        }

        @Override
        public void onCaptureProcessPrepare() {
            mireNoManager.onCapturePrepare();
        }

        @Override
        public void onCaptureProcessCanceled() {
            mireNoManager.onCaptureCanceled();
        }

    };

    /**
     * Disables the shutter action while a full-screen page is shown and enables it again when the
     * page hides.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView fullScreenView) {
            isFullScreenPageShow = true;
            shutterButtonAction.disable();
        }

        @Override
        public void onHide() {
            isFullScreenPageShow = false;
            shutterButtonAction.enable();
            // Shows the deferred failure toast only if the last switch value equals "on".
            if (isShowStartFailureToastLater && "on".equals(mireNoSwitch)) {
                showStartFailedTip();
            }
            // Cleared on every hide so a stale failure is not shown on a later hide.
            isShowStartFailureToastLater = false;
        }
    };

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environmentInterface) {
        super.attach(environmentInterface);
        if (!isInit) {
            init(environmentInterface);
            isInit = true;
        }
        // In persist-only status only stored values are needed, so no parameter, capture, page or
        // lifecycle listeners are registered.
        if (isOnlyPersistStatus) {
            return;
        }
        // Lets the manager react when the stored parameter changes.
        mireNoParameter.addParameterChangedListener(mireNoManager);
        environmentInterface.getMode().getCaptureFlow()
                .addCaptureProcessCallback(captureProcessCallback);

        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleListener);
        }
    }

    @Override
    public void detach(boolean release) {
        // A detach without release keeps every registration in place, so a later attach must not
        // duplicate them.
        if (!release) {
            com.huawei.camera2.utils.Log.info(TAG, "detach but not release");
            return;
        }
        com.huawei.camera2.utils.Log builder = com.huawei.camera2.utils.Log.begin(TAG, "detach");
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallBack);
        }
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleListener);
        }
        // Resets the shutter action and stops parameter updates before pausing the manager, so a
        // pause does not act on further parameter changes.
        shutterButtonAction.reset();
        mireNoParameter.removeParameterChangedListener(mireNoManager);
        mireNoManager.pause();
        builder.end();
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // Returns "Off" when the conflict hides, disables or restores this setting; otherwise the
        // stored mode (default "Off") is converted to its persisted form.
        if (!conflictParamInterface.isVisible() || conflictParamInterface.isRestoreDefault() || conflictParamInterface.isDisabled()) {
            return "Off";
        }
        return MireNoModeParameter.getPersistValueByModeValue(mireNoParameter.readModeValue("Off"));
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VOICE_CAPTURE_MODE;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // The offered values depend on recognition support and screen-read mode, and "Volume" is
        // dropped in screen-read mode; for example, with recognition supported and screen-read
        // mode on, the set is Off and Recognition.
        if (modeParameter.getModes().contains(MireNoModeParameter.MireNoMode.RECOGNITION)) {
            if (AppUtil.isInScreenReadMode()) {
                return new ValueSet().setValues(Arrays.asList("Off", "Recognition"));
            }
            return new ValueSet().setValues(Arrays.asList("Off", "Recognition", "Volume"));
        }
        if (AppUtil.isInScreenReadMode()) {
            return new ValueSet().setValues(Arrays.asList("Off"));
        }
        return new ValueSet().setValues(Arrays.asList("Off", "Volume"));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        UiElement element = new UnfixedUiElements();
        element.setIconId(R.drawable.ic_camera_setting_mireno_on).setTitleId(R.string.ActionBar_AudioControlSettings_Title)
                .setCategoryId(R.string.ActionBar_AudioControlSettings_Title).setViewId(R.id.feature_voice_capture_switch);
        // The remark line is added only when the product type check passes.
        if (ProductTypeUtil.isDocomoProduct()) {
            element.setRemarkId(R.string.ListViewFirstLine_AudioControl_VoiceDecibelLevel);
        }
        return element;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // Availability depends only on the custom configuration, and isDeviceSupport reuses this
        // result.
        return CustomConfigurationUtil.isMireNo();
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environmentInterface) {
        return isAvailable(environmentInterface);
    }

    @Override
    @Nullable
    public boolean set(@NonNull String value, boolean immediately, boolean persist, boolean fromUserOperation) {
        // In persist-only status the value is written only when immediately is true, and no
        // listener is notified; every path returns true.
        if (isOnlyPersistStatus) {
            if (immediately) {
                mireNoParameter.writeModeValue(value);
            }
            return true;
        }
        // The switch value is recorded and broadcast even when persist is false, so the manager
        // sees the change without storage being touched.
        mireNoSwitch = value;
        mireNoParameter.notifySwitchValueChanged(value);
        if (persist) {
            // Turning the setting off resets the stored toast flag to "true", so the next start
            // failure can show the toast again.
            if ("Off".equals(value)) {
                mireNoParameter.writeShowStartFailureToastValue("true");
            }
            mireNoParameter.writeModeValue(value);
        }
        return true;
    }

    /**
     * Looks up the shutter view on every call instead of caching it; returns null when the view
     * does not implement the listener.
     */
    private OnMireNoStateChangedListener getShutterButtonListener() {
        View shutterView = env.getUiService().getShutterButton();
        if (shutterView instanceof OnMireNoStateChangedListener) {
            return (OnMireNoStateChangedListener) shutterView;
        }
        Log.info(TAG, "get shutter button failure");
        return null;
    }

    /**
     * Passes manager state changes on to the shutter button and runs the start-failure toast logic
     * along the way.
     */
    private OnMireNoStateChangedListener mireNoStateChangedListener = new OnMireNoStateChangedListener() {
        @Override
        public void onMireNoPause() {
            OnMireNoStateChangedListener listener = getShutterButtonListener();
            if (listener != null) {
                listener.onMireNoPause();
            }
        }

        @Override
        public void onMireNoResume() {
            OnMireNoStateChangedListener listener = getShutterButtonListener();
            if (listener != null) {
                listener.onMireNoResume();
            }
        }

        @Override
        public void onMireNoStart() {
            // A successful start shows a pending failure toast only when no full-screen page
            // covers the screen.
            if (isShowStartFailureToastLater && !isFullScreenPageShow) {
                showStartFailedTip();
                isShowStartFailureToastLater = false;
            }
            OnMireNoStateChangedListener listener = getShutterButtonListener();
            if (listener != null) {
                listener.onMireNoStart();
            }
        }

        @Override
        public void onMireNoStartFailure() {
            Log.debug(TAG, "onMireNoStartFailure()");
            // The toast depends on the stored flag; under a full-screen page it is deferred until
            // onHide.
            if (mireNoParameter.readShowStartFailureToastValue()) {
                if (isFullScreenPageShow) {
                    isShowStartFailureToastLater = true;
                } else {
                    showStartFailedTip();
                }
            }
            OnMireNoStateChangedListener listener = getShutterButtonListener();
            if (listener != null) {
                listener.onMireNoStartFailure();
            }
        }

        @Override
        public void onMireNoStop() {
            Log.debug(TAG, "onMireNoStop()");
            // Stopping drops any pending failure toast.
            isShowStartFailureToastLater = false;
            OnMireNoStateChangedListener listener = getShutterButtonListener();
            if (listener != null) {
                listener.onMireNoStop();
            }
        }
    };
    /**
     * Only window focus changes are used; the null check covers a manager that init did not
     * create.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (mireNoManager != null) {
                mireNoManager.windowFocusChanged(hasFocus);
            }
        }
    };

    /**
     * Builds the parameters, refreshes the supported modes and creates the shutter callback on the
     * environment bus. The manager is created only when the context is an Activity; otherwise init
     * returns early and leaves both services null, so attach and detach skip those registrations.
     */
    private void init(FunctionEnvironmentInterface environmentInterface) {
        mireNoParameter = new MireNoParameter();
        modeParameter = new MireNoModeParameter();
        modeParameter.refreshModes();
        shutterButtonAction = new MireNoCallback(environmentInterface.getBus());
        UserActionService userActionService = environmentInterface.getPlatformService().getService(UserActionService.class);
        UserActionService.ActionCallback callback = null;
        if (userActionService instanceof UserActionService.ActionCallback) {
            callback =  (UserActionService.ActionCallback)userActionService;
        }
        Context context = environmentInterface.getContext();
        if (context instanceof Activity) {
            mireNoManager = new MireNoManager((Activity) context, environmentInterface.getPlatformService());
        }

        if (mireNoManager == null) {
            return;
        }

        // The manager gets the shutter callback and the state listener before any service lookup,
        // so its events reach the shutter button.
        mireNoManager.setCallback(shutterButtonAction);
        mireNoManager.addListener(mireNoStateChangedListener);
        fullScreenPageService = environmentInterface.getPlatformService().getService(FullScreenPageService.class);
        this.activityLifeCycleService = environmentInterface.getPlatformService().getService(ActivityLifeCycleService.class);
        // A stored legacy "off" value is moved to the mode value and then cleared.
        if ("off".equals(PreferencesUtil.readString("persist_forever", "voice_capture_key", 2, 55, null))) {
            mireNoParameter.writeModeValue("Off");
            PreferencesUtil.writeString("persist_forever", "voice_capture_key", 2, 55, null);
        }
    }

    private void showStartFailedTip() {
        // Fetches the tips service on each call and passes 3000 as the toast duration argument.
        TipsPlatformService mToast = env.getPlatformService().getService(TipsPlatformService.class);
        mToast.showToast(env.getContext().getString(R.string.toast_audiocontrol_unusualtips), 3000);
    }
}
