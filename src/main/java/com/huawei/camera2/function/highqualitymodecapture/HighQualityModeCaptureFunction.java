/*
 * Turns a high-quality remosaic capture setting on or off and, while it is on, shows a full-screen
 * saving bar during the device's remosaic processing. set persists the value, adds or removes
 * captureCallback on the preview flow, and writes the HD mode byte into both the capture and
 * preview flows. Each completed capture result goes through processCaptureResult, which compares
 * the remosaic status with the last one seen and shows the bar on a 0-to-1 change and hides it on
 * a 1-to-0 change. Both view changes are posted to the activity's UI thread through uiController,
 * which showSavingView looks up on first use.
 */
package com.huawei.camera2.function.highqualitymodecapture;

import app.common.util.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.commonui.SavingBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighQualityModeCaptureFunction extends FunctionBase {
    private static final String TAG = HighQualityModeCaptureFunction.class.getSimpleName();
    private SavingBar savingBar;
    /**
     * Written only inside the UI-thread runnables; attach reads it to take down a bar still
     * showing from an earlier session.
     */
    private boolean isSavingViewShowing;
    protected UiController uiController;

    // last received HUAWEI_REMOSAIC_CAPTURE_PROCESS_STATUS value
    private int oldRemosaicProcessStatus;

    /**
     * Added to the preview flow when the value becomes "on", and removed when it becomes "off" and
     * in detach; it passes every completed result to processCaptureResult.
     */
    HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
            @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            processCaptureResult(result);
        }
    };

    /**
     * Shown while remosaic processing runs: it hides the main UI area, disables capture and event
     * handling, and is hidden on pause. Its view is the savingBar built in showSavingView.
     */
    private FullScreenView savingFullScreenView = new FullScreenView() {
        @Override
        public View getView() {
            return savingBar;
        }

        @Override
        public boolean onBackPressed() {
            // Returns true for every back press while this view is shown.
            return true;
        }

        @Override
        public List<MainUiAears> needHideAreas() {
            // The capacity of 10 only preallocates; the list holds a single area.
            List<MainUiAears> needHideAreas = new ArrayList<>(10);
            needHideAreas.add(MainUiAears.MAIN_UI_AEARS);
            return needHideAreas;
        }

        @Override
        public boolean isEnableCapture() {
            return false;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
        }

        @Override
        public boolean hasPreview() {
            return false;
        }

        @Override
        public void onVisibilityChanged(int visibility) {
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }
    };

    /**
     * Does nothing until uiController has been obtained, which happens in showSavingView; before
     * that isSavingViewShowing is left unchanged.
     */
    private void hideSavingView() {
        Log.debug(TAG, "hideSavingView = ");
        Context context = env.getContext();
        // runOnUiThread needs an Activity; with any other context the method returns and the view
        // state stays as it was.
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    Log.debug(TAG, "uiController.hideFullScreenView = ");
                    uiController.hideFullScreenView();
                    isSavingViewShowing = false;
                }
            }
        });
    }

    /**
     * Acts only on status edges. For the sequence 0, 1, 1, 0 the bar shows on the second result,
     * the third is ignored and the bar hides on the fourth. A missing status returns early and
     * leaves the stored status alone. Values other than 0 or 1 are still stored, so after 2 a
     * following 1 does not show the bar.
     */
    private void processCaptureResult(CaptureResult result) {
        Byte processStatus = result.get(CaptureResultEx.HUAWEI_REMOSAIC_CAPTURE_PROCESS_STATUS);
        if (processStatus == null) {
            return;
        } else if (processStatus == 1 && oldRemosaicProcessStatus == 0) {
            // receive image and start process
            showSavingView();
        } else if (processStatus == 0 && oldRemosaicProcessStatus == 1) {
            // process finish and go back idle status
            hideSavingView();
        } else {
            Log.debug(TAG, "Ignore this case.");
        }
        // Stored after the branches so the next result is compared with this one.
        oldRemosaicProcessStatus = processStatus;
    }

    private void processRemosaicHdMode(String value) {
        // Any value other than "on", including null, maps to 0.
        byte hdMode = (byte) ("on".equals(value) ? 1 : 0);
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_QUADRA_REMOSAIC_HD_MODE, hdMode);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_QUADRA_REMOSAIC_HD_MODE, hdMode);
        LogHelper.applyCaptureSettings(env, null);
    }

    /**
     * Inflates the bar once and reuses it. The bus is passed to init only when the bar is created.
     */
    private void showSavingView() {
        Log.debug(TAG, "showSavingView = ");
        if (savingBar == null) {
            View content = View.inflate(env.getContext(), R.layout.saving_bar, null);
            // If the layout root is not a SavingBar, savingBar stays null, so the error path
            // returns and the next call tries to inflate again.
            if (content instanceof SavingBar) {
                savingBar = (SavingBar) content;
            }
            if (savingBar == null) {
                Log.error(TAG, "showSavingView: ");
                return;
            }
            savingBar.init(env.getBus());
        }
        // The lookup may return null; the runnable checks for that and skips showing.
        if (uiController == null) {
            uiController = env.getPlatformService().getService(UiController.class);
        }
        Context context = env.getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    Log.debug(TAG, "uiController.showFullScreenView = ");
                    uiController.showFullScreenView(savingFullScreenView);
                    isSavingViewShowing = true;
                }
            }
        });
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Takes down a bar left showing, so a new session does not start behind a full-screen
        // view.
        if (isSavingViewShowing) {
            hideSavingView();
        }
        // Resetting to 0 lets the first status of 1 in this session show the bar.
        oldRemosaicProcessStatus = 0;
    }

    @Override
    public void detach(boolean isCleanModel) {
        super.detach(isCleanModel);
        // Stops results from reaching processCaptureResult once the function is detached.
        env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // A disabled or restore-default parameter forces "off" whatever value is stored.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "off";
        }
        // Reads the same key that set persists, with "off" as the default.
        return read("persist_on_awhile", "high_quality_mdoe_capture_extension", false,
            true, "off");
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String newValue) {
        // Any value other than "on" returns null, meaning no conflicts. For "on", portrait mode is
        // disabled and hidden. The capacity of 30 only preallocates.
        Map<FeatureId, ConflictParamInterface> params = null;
        if ("on".equals(newValue)) {
            params = new HashMap<FeatureId, ConflictParamInterface>(30);
            params.put(FeatureId.PORTRAIT_MODE, new ConflictParam().disable().hide());
        }
        return params;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.HIGH_QUALITY_MODE_CAPTURE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // The "on" element comes from the helper and "off" is added after it, so both values in
        // getSupportedValueSet have a UI entry.
        return LogHelper.createFixedUiElements("on", new FixedUiElements())
            .add(new UiElement().setValue("off"))
            .setIconId(R.drawable.ic_camera_setting_high_quality)
            .setTitleId(R.string.menu_item_high_quality_mode_capture)
            .setRemarkId(R.string.menu_item_high_quality_mode_capture_tip)
            .setViewId(R.id.feature_highquality);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Available only when the current camera reports the remosaic HD flag as exactly 1. A null
        // or any other value gives false.
        Byte enableRemosaicProcess = environment.getCharacteristics().get(
            CameraCharacteristicsEx.HUAWEI_QUADRA_REMOSAIC_HD_SUPPORTED);
        boolean isAvailable = enableRemosaicProcess != null && enableRemosaicProcess == 1;
        if (isAvailable) {
            return true;
        }
        if (!environment.isFrontCamera()) {
        }
        return false;
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        // Checks the back camera and then the front one. The device counts as supported if either
        // reports the flag as 1.
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (characteristics != null) {
            Byte enableRemosaicProcess = characteristics.get(
                CameraCharacteristicsEx.HUAWEI_QUADRA_REMOSAIC_HD_SUPPORTED);
            if (enableRemosaicProcess != null && enableRemosaicProcess == 1) {
                return true;
            }
        }
        characteristics = CameraUtil.getFrontCameraCharacteristics();
        if (characteristics != null) {
            Byte enableRemosaicProcess = characteristics.get(
                CameraCharacteristicsEx.HUAWEI_QUADRA_REMOSAIC_HD_SUPPORTED);
            if (enableRemosaicProcess != null && enableRemosaicProcess == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean set(@NonNull String value, boolean needApplySettings, boolean needNotify, boolean needSave) {
        if (needApplySettings) {
            // The value is persisted only when needApplySettings is set, but the steps below run
            // either way.
            persist("persist_on_awhile", "high_quality_mdoe_capture_extension", false, true, value);
        }

        // In persist-only state the callback, the flow parameters and the notification are all
        // skipped.
        if (isOnlyPersistStatus) {
            return true;
        }
        if ("on".equals(value)) {
            env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
        } else {
            env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        }
        // The flows are updated before the change is announced and before the base class records
        // the value.
        processRemosaicHdMode(value);
        notifyConfigurationChanged(needSave, needNotify, "high_quality_mdoe_capture_extension", value);
        return super.set(value, needApplySettings, needNotify, needSave);
    }
}
