/*
 * Lets the user pick a manual focus position on a progress scale in super macro mode, or go back
 * to continuous autofocus with the value "AUTO". set() maps a progress string to a lens focus
 * distance and pushes the focus mode to FocusService and to the capture and preview flows, while
 * get() returns the persisted choice. In manual mode, distances reported by FocusService come back
 * through the focus state callback, are rounded to even progress steps, persisted and pushed to
 * the UI. A preview capture callback reloads minFocusDistance when the preview moves to another
 * physical camera, so both mappings follow the active lens. attach() registers the three callbacks
 * and detach() removes them.
 */
package app.camera.focus;

import app.beauty.ModeRequestHelper;
import app.camera.halffold.LogUtil;
import app.ui.VendorKeys.CaptureMetadataKeys;
import mivovia.material.HwCameraAdapterWrap;
import surfaceinfo.FeatureSupport;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * super macro focus function
 *
 */
public final class SuperMacroFocusFunction extends FunctionBase {
    /**
     * Last distance reported through onManualFocusDistanceChanged in manual mode; set() applies it
     * again when a value does not come from the user.
     */
    private float currentFocusDistance = 0f;

    /**
     * Lens minimum focus distance, which camera2 reports in diopters, so it is the nearest focus
     * point; progress 0 maps to this value and maxProgress maps to 0.
     */
    private float minFocusDistance = 0f;

    /**
     * Top of the progress scale, read through AppUtil.getInteger when the object is built; it is
     * the divisor in set() and the multiplier in calculateProgress().
     */
    private int maxProgress = AppUtil.getInteger(2131427478);

    /**
     * Width of one slider step; passed to FeatureValue.getFocusValueMap, and together with the 0.5
     * factor in the focus callback it rounds reported progress down to a multiple of 2.
     */
    private int progressStep = 2;

    /**
     * Progress currently shown for manual focus; a multiple of progressStep when derived from a
     * reported distance, or the user's parsed value after set().
     */
    private int manualFocusProgress;

    /**
     * Physical camera whose minimum focus distance is loaded; attach() resets it and
     * updateMinFocusDistance() replaces it when the preview reports another id.
     */
    private int cameraId;

    /**
     * Mode last chosen by set(): MF for progress values and AF_C for "AUTO"; the distance callback
     * acts only while it is MF.
     */
    private FocusService.FocusMode focusMode;

    private FocusService focusService;

    private ModeSwitchService modeSwitchService;

    /**
     * Stored by every set() call; when true, the next manual distance change from FocusService is
     * skipped and the flag is cleared, so the echo of a user move does not overwrite
     * manualFocusProgress.
     */
    private boolean fromUser = false;

    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point point, boolean isFocused) {

        }

        @Override
        public boolean onFocused(boolean isFocused, boolean isImmediately) {
            return false;
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onUnLocked() {

        }

        @Override
        public void onEnterMeteringSeparate(boolean isFocused) {

        }

        @Override
        public void onManualFocusDistanceChanged(float value) {
            if (FocusService.FocusMode.MF.equals(focusMode)) {
                if (SuperMacroFocusFunction.this.fromUser) {
                    // The last value was set by the user; skip this change once.
                    SuperMacroFocusFunction.this.fromUser = false;
                    return;
                }
                LogUtil.debugFloat("set distance: ", value, "d");
                // With minFocusDistance 10 and maxProgress 100, value 2.5 gives progress (int)(100
                // * 0.75) = 75, and calMfProgress (int)(37.5) * 2 = 74.
                int progress = calculateProgress(value);
                int calMfProgress = (int) (calculateProgress(value) * 0.5F) * progressStep;
                FeatureConflictUtil.appendAndDebugLog(
                        androidx.constraintlayout.solver.MessageJoin.builderOf("set progress: ", progress, ", currentMfProgress = "),
                        manualFocusProgress, "d");
                // Distances that land on the current step cause no persist and no UI refresh.
                if (calMfProgress == manualFocusProgress) {
                    return;
                }
                manualFocusProgress = calMfProgress;
                // Persists the rounded step under the same keys that get() reads.
                SuperMacroFocusFunction.this.persist(
                        "persist_on_awhile", "super_macor_focus", true, true,
                        String.valueOf(manualFocusProgress));
                Log.debug("d", "on focus distance changed: " + String.valueOf(value) + " => " + String.valueOf(
                        manualFocusProgress));
                currentFocusDistance = value;
                env.getUiService().notifyDataChanged(FeatureId.SUPER_MACRO_FOCUS, false);
            }

        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {

        }
    };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String oldMode, @Nullable String oleModeName, @NonNull String newMode,
                                      @Nullable String newModeName) {

        }

        @Override
        public void onSwitchModeEnd() {
            // Refreshes this feature's UI once each mode switch finishes.
            env.getUiService().notifyDataChanged(getFeatureId(), true);
        }
    };

    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // Minimum focus distance follows the physical camera only while
            // FeatureSupport.isEnabled() is true; otherwise the value loaded in attach() stays.
            if (FeatureSupport.isEnabled()) {
                updateMinFocusDistance(result);
            }
        }
    };

    /**
     * Reloads minFocusDistance when a preview result names a physical camera other than the cached
     * one. Results with no physical id or the same id, no current mode, or a raw-opened mode leave
     * everything as is; if no characteristics are found for the id, cameraId is not updated, so
     * the lookup runs again on the next result.
     */
    private void updateMinFocusDistance(TotalCaptureResult result) {
        Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(result);
        if (physicalId == null || physicalId == cameraId || env.getMode() == null) {
            return;
        }
        if (ModeUtil.isRawOpened(env.getModeName())) {
            return;
        }
        SilentCameraCharacteristics sCharacteristics = HwCameraAdapterWrap.getCameraAbility()
                .getCameraCharacteristics(String.valueOf(physicalId));
        if (sCharacteristics != null) {
            cameraId = physicalId;
            minFocusDistance = sCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("minNumFocusDistance: "), minFocusDistance, "d");
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Reset so that a physical id other than -1 reported by the preview triggers a
        // characteristics lookup.
        cameraId = -1;
        focusService = env.getPlatformService().getService(FocusService.class);
        modeSwitchService = env.getPlatformService().getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        if (focusService != null) {
            focusService.addStateCallback(focusStateCallback);
        }
        // Starts from the logical camera's minimum focus distance until a preview result names a
        // physical camera.
        SilentCameraCharacteristics sCharacteristics = env.getCharacteristics();
        if (sCharacteristics != null) {
            minFocusDistance = sCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        }
        // This preview callback keeps minFocusDistance in step with the active physical lens;
        // detach() removes it.
        env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
    }

    @Override
    public void detach(boolean removePersistData) {
        super.detach(removePersistData);
        // Removes the three callbacks added in attach(), so later preview results and focus events
        // no longer reach this instance.
        env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }

        if (focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }

    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_MACRO_FOCUS;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return CameraUtil.isSupportMFInMacro(environment.getCharacteristics());
    }

    /**
     * "AUTO" selects continuous autofocus and any other string is a progress position for manual
     * focus; both branches return true. fromUser is stored first so the focus callback can skip
     * the echo of this change.
     */
    @Override
    public boolean set(@NonNull String value, boolean savePersist, boolean fromUser, boolean updateNow) {
        this.fromUser = fromUser;
        boolean futureValue;
        float distance = 0f;
        if (!"AUTO".equals(value)) {
            Log.debug("d", "super macro focus distance : " + String.valueOf(currentFocusDistance)
                    + ", currentMfProgress = " + String.valueOf(manualFocusProgress) + ", isFromUser : " + fromUser
                    + ", value : " + value);
            // manual mode
            focusMode = FocusService.FocusMode.MF;
            // FocusService is switched to manual before the distance is computed and set.
            focusService.setFocusMode(focusMode, FocusService.ExitType.MANUAL_SET, null);
            if (!StringUtil.isEmptyString(value)) {
                try {
                    // With minFocusDistance 10 and maxProgress 100, "75" gives 10 * (1 - 0.75) =
                    // 2.5, while "150" gives -5 and is clamped to 0. A value that fails to parse
                    // leaves distance at 0.
                    distance = MathUtil.clamp(
                            minFocusDistance * (1.0f - (float) Float.valueOf(value) / maxProgress), 0,
                            minFocusDistance);
                } catch (NumberFormatException e) {
                    ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), "d");
                }
            }
            // In manual mode only user input updates manualFocusProgress and is persisted, and
            // persisting also needs savePersist.
            if (fromUser) {
                if (savePersist) {
                    persist("persist_on_awhile", "super_macor_focus", true, true,
                            value);
                }
                manualFocusProgress = SecurityUtil.parseInt2(value);
                ReporterWrap.reportFocusModeChanged("manual", distance);
            } else {
                // For calls not from the user the computed distance is dropped and the last
                // distance reported by FocusService is applied instead.
                distance = currentFocusDistance;
            }
            LogUtil.debugFloat("distance : ", distance, "d");
            focusService.setFocusDistance(distance);
            futureValue = true;
        } else {
            // auto mode
            if (savePersist) {
                // In auto mode the value is persisted whenever savePersist is set, whether or not
                // the call came from the user.
                persist("persist_on_awhile", "super_macor_focus", true, true, value);
            }
            focusMode = FocusService.FocusMode.AF_C;
            focusService.setFocusMode(focusMode, FocusService.ExitType.MANUAL_SET, null);
            futureValue = true;
            if (fromUser) {
                ReporterWrap.reportFocusModeChanged("continuous-picture", 0);
            }
        }
        // Set focus mode to device.
        FocusService.FocusMode focusMode = this.focusMode;
        // The mode is also written as professionalFocusMode into both flows, 2 for AF_C and 3 for
        // MF, and then a preview capture is requested. Without a current mode this step is
        // skipped, though FocusService has already been updated.
        Mode mode = env.getMode();
        if (mode == null || focusMode == null) {
            return futureValue;
        }
        if (FocusService.FocusMode.AF_C.equals(focusMode)) {
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 2);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 2);
            mode.getPreviewFlow().capture(null);
        } else if (FocusService.FocusMode.MF.equals(focusMode)) {
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 3);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 3);
            mode.getPreviewFlow().capture(null);
        } else {
            Log.debug("d", "setAfMode: Ignore this case.");
        }
        return futureValue;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        boolean checkPersistData = true;
        boolean checkModeValue = true;
        // A disabled or restored-to-default feature reports "AUTO" without reading storage.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "AUTO";
        }
        // Reads the value stored by set() or by the focus callback, falling back to "AUTO".
        return read("persist_on_awhile", "super_macor_focus", checkPersistData,
                checkModeValue, "AUTO");
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context environment) {
        return new UnfixedUiElements().setViewId(2131362408);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Supported values are the keys of the map built from maxProgress and progressStep, in the
        // order of its key set.
        Map<String, Integer> valueMap = FeatureValue.getFocusValueMap(maxProgress, progressStep);
        ArrayList<String> values = new ArrayList<>(valueMap.keySet());
        return new ValueSet().setValues(values);
    }

    /**
     * Inverse of the mapping in set(): with minFocusDistance 10 and maxProgress 100, distance 2.5
     * gives (int)(100 * 0.75) = 75 and distance 10 gives 0. A non-positive minFocusDistance
     * returns 0 and avoids dividing by zero.
     */
    private int calculateProgress(float distance) {
        return minFocusDistance > 0 ? (int) (maxProgress * (1.0f - distance / minFocusDistance)) : 0;
    }

}
