/*
 * Exposes smile capture as an on/off camera function: it reports device support and availability,
 * persists the chosen value, and declares conflicts with target tracking and the volume key while
 * it is on. Applying a value goes through set, which creates one SmileCaptureRequest on first use
 * and delegates to it. detach releases that request's callbacks before the base class detaches.
 * get returns "off" whenever the conflict parameter disables the function or restores its default,
 * and otherwise reads the persisted value.
 */
package com.huawei.camera2.function.smilecapture;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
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
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Class SmileCaptureFunction is the class about smile capture function.
 */
public class SmileCaptureFunction extends FunctionBase {
    /**
     * Stays null until the first set that is not persist-only, so detach must check it; the same
     * instance is reused by every later set.
     */
    private SmileCaptureRequest captureRequest;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
    }

    @Override
    public void detach(boolean isWaitingForRelease) {
        if (captureRequest != null) {
            captureRequest.detach();
        }
        super.detach(isWaitingForRelease);
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Offers two UI choices, "on" and "off", the same values that getSupportedValueSet
        // reports.
        return new FixedUiElements().add(new UiElement().setValue("on")).add(new UiElement().setValue("off"))
                .setIconId(R.drawable.ic_camera_setting_smilecapture).setTitleId(R.string.pref_camera_shootmode_entry_smile)
                .setRemarkId(R.string.smile_capture_remark).setViewId(R.id.feature_smilecapture);
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        return CustomConfigurationUtilHelper.isSmileCaptureSupported();
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // The ternary's condition is isAlgoArch1 together with the context being an Activity; only
        // in that case must the activity also be the main entry. Either way, the configuration
        // flag and the mode check must both pass. Example: on an algo-arch-1 device whose activity
        // is not the main entry, the result is false even when the mode supports smile capture.
        return Util.isAlgoArch1() && (env.getContext() instanceof Activity) ? ActivityUtil.isEntryMain((Activity) env.getContext())
                && CustomConfigurationUtilHelper.isSmileCaptureSupported() && CameraUtil.isSmileCaptureSupportedInMode(env.getModeName()) : CustomConfigurationUtilHelper.isSmileCaptureSupported() &&
                CameraUtil.isSmileCaptureSupportedInMode(env.getModeName());
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) {
            return "off";
        }
        // Reads from the same key that set writes on restore default, passing "off" as the final
        // argument.
        return read("persist_forever", "smile_capture_extension", false, true, "off");
    }

    @Override
    public boolean set(@NonNull String oldValue, boolean isRestoreDefault, boolean isConflictFunction, boolean isReset) {
        // On restore default, the value being applied is written back to the persisted key, so a
        // later get returns it.
        if (isRestoreDefault) {
            persist("persist_forever", "smile_capture_extension", false, true, oldValue);
        }
        // With the inherited isOnlyPersistStatus flag set, success is returned without creating or
        // calling the request, so nothing is sent to the preview.
        if (isOnlyPersistStatus) {
            return true;
        }
        if (captureRequest == null) {
            captureRequest = new SmileCaptureRequest();
        }
        // The request's result is passed straight through; the shown implementation always returns
        // true.
        return captureRequest.set(env, oldValue, isRestoreDefault, isConflictFunction, isReset);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SMILE_CAPTURE;
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        if ("on".equals(value)) {
            // Only two entries are ever added; 30 is just the initial capacity.
            Map<FeatureId, ConflictParamInterface> relativeFunctionMap = new HashMap<>(30);
            // Turning smile capture on resets target tracking to its default and persists that.
            ConflictParamInterface paramTargetTracking = new ConflictParam().restoreDefault().persist();
            relativeFunctionMap.put(FeatureId.TARGET_TRACKING, paramTargetTracking);
            // The volume key stays usable but is limited to "shutter" and "zoom".
            ValueSetInterface limitedValues = new ValueSet().setValues(Arrays.asList("shutter", "zoom"));
            ConflictParamInterface conflictPrama = new ConflictParam().setLimitedValueSet(limitedValues);
            relativeFunctionMap.put(FeatureId.VOLUME_KEY, conflictPrama);
            return relativeFunctionMap;
        }
        // Any value other than "on", including "off", declares no conflicts.
        return null;
    }
}
