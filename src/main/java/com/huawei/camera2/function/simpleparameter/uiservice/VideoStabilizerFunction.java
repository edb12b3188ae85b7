/*
 * Controls video stabilization for a camera feature and offers three values (on, half_on, off) or
 * two (on, off), depending on Util.isAlgoArch1(). attach reads a custom configuration value into
 * needShowOption, and attach must run first because needShowOption and env are used by get, set
 * and getUiElements. get picks the current value: a disabled conflict gives "off", then a saved
 * value is used if present, then a default taken from the conflict's limited value set or from
 * camera characteristics. set may save the value, then writes the matching request parameters into
 * both the preview flow and the capture flow.
 */
package com.huawei.camera2.function.simpleparameter.uiservice;

import common.shared.util.helper.LogHelper;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.List;

public class VideoStabilizerFunction extends FunctionBase {
    private static final String TAG = VideoStabilizerFunction.class.getSimpleName();
    /**
     * Set once in attach to whether the configured option value is nonzero. It decides whether a
     * saved value is read or written and whether any UI element is returned.
     */
    private boolean needShowOption;

    /**
     * Converts the value into a record flag and a preview flag: "off" gives 0/0, "on" gives 1/1,
     * and any other string (such as "half_on") gives record 1 and preview 0. Always returns true.
     */
    private boolean setMTKVideoStabilizerValue(String value) {
        // "half_on" keeps stabilization for recording but turns it off for preview
        int videoStabilizerRecord = 1;
        int videoStabilizerPreview;
        if ("off".equals(value)) {
            videoStabilizerRecord = 0;
            videoStabilizerPreview = 0;
        } else if ("on".equals(value)) {
            videoStabilizerPreview = 1;
        } else {
            videoStabilizerPreview = 0;
        }
        // The same pair is written to both flows so that preview and capture requests carry
        // matching EIS settings.
        this.env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SET_MTK_EIS_PREVIEW, videoStabilizerPreview);
        this.env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SET_MTK_EIS_RECORD, videoStabilizerRecord);
        this.env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SET_MTK_EIS_PREVIEW, videoStabilizerPreview);
        this.env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SET_MTK_EIS_RECORD, videoStabilizerRecord);
        LogHelper.applyParameters(this.env, null);
        return true;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        boolean showOption = false;
        // A configured value of 0 hides the option and any other value shows it. A value of 1 also
        // forces the default to "off" in get on the non-Arch1 path.
        if (CustomConfigurationUtilHelper.getVideoStabOptionValue(AppUtil.getContext()) != 0) {
            showOption = true;
        }
        this.needShowOption = showOption;
        LogHelper.appendAndLog(LogHelper.newBuilder("needShowOption="), this.needShowOption, TAG);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflict) {
        // A disabled conflict wins over any saved or default value.
        if (conflict.isDisabled()) {
            return "off";
        }
        String result = null;
        // A saved value is used only when defaults are not being restored and the option is shown;
        // otherwise control falls through to the default logic below.
        if (!conflict.isRestoreDefault() && this.needShowOption) {
            result = read("persist_forever", "video_stabilization", null);
        }
        if (result != null) {
            return result;
        }
        boolean defaultOn;
        SilentCameraCharacteristics sCharacteristics;
        // In persist-only status the default is judged from the back camera's characteristics
        // rather than the environment's current camera.
        if (this.isOnlyPersistStatus) {
            sCharacteristics = CameraUtil.getBackCameraCharacteristics();
        } else {
            sCharacteristics = this.env.getCharacteristics();
        }
        // On Arch1 the default comes from the conflict's limited value set: null gives "on", and
        // otherwise "on" is preferred over "half_on". For example, a limited set of [half_on, off]
        // returns "half_on", and [off] still returns "on".
        if (Util.isAlgoArch1()) {
            ValueSetInterface vsVideoStabilizer = conflict.getLimitedValueSet(true);
            if (vsVideoStabilizer == null) {
                return "on";
            }
            List<String> vsVideoStabilizerValues = vsVideoStabilizer.getValues();
            if (vsVideoStabilizerValues.contains("on")) {
                return "on";
            }
            if (vsVideoStabilizerValues.contains("half_on")) {
                return "half_on";
            }
            return "on";
        }
        // The default is on only when characteristics exist, the default-on capability is
        // reported, and the configured option value is not 1. For example, a supported capability
        // with a config value of 1 yields "off".
        if (sCharacteristics == null || !sCharacteristics.isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_VIDEO_STABILIZATION_DEFAULT_ON) || CustomConfigurationUtilHelper.getVideoStabOptionValue(AppUtil.getContext()) == 1) {
            defaultOn = false;
        } else {
            defaultOn = true;
        }
        return defaultOn ? "on" : "off";
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_STABILIZER;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        if (Util.isAlgoArch1()) {
            return new ValueSet().setValues(Arrays.asList("on", "half_on", "off"));
        }
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Builds a single "on" element with icon, title and remark when the option is shown;
        // otherwise no UI is offered.
        if (this.needShowOption) {
            return LogHelper.addUiElement("on", new FixedUiElements()).add(new UiElement().setValue("on")).setIconId(R.drawable.ic_camera_setting_antishake).setTitleId(R.string.pref_camera_steady_video_title_758).setRemarkId(R.string.video_stabilization_remark).setViewId(R.id.feature_video_stabilizer);
        }
        return null;
    }

    @Override
    public boolean isAvailable(@Nullable FunctionEnvironmentInterface environment) {
        if (Util.isAlgoArch1()) {
            // Arch1 also limits availability to the video mode, the round video mode or a mode
            // accepted by ModeUtil.isIxdeZoMode, while the other path only needs configuration and
            // camera anti-shake support.
            if (CustomConfigurationUtilHelper.isVideoStabSupported() && CameraUtil.isCameraAntiShakeSupported(environment.getCharacteristics()) && ("com.huawei.camera2.mode.video.VideoMode".equals(environment.getModeName()) || "com.huawei.camera2.mode.round.RoundVideoMode".equals(environment.getModeName()) || ModeUtil.isIxdeZoMode(environment.getModeName()))) {
                return true;
            }
            return false;
        } else if (CustomConfigurationUtilHelper.isVideoStabSupported() && CameraUtil.isCameraAntiShakeSupported(environment.getCharacteristics())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        boolean isSupported = false;
        // The configuration flag is required first; then the back camera is checked, and the front
        // camera only if the back camera lacks anti-shake.
        if (!CustomConfigurationUtilHelper.isVideoStabSupported()) {
            return false;
        }
        if (CameraUtil.isCameraAntiShakeSupported(CameraUtil.getBackCameraCharacteristics())) {
            return true;
        }
        if (CameraUtil.isCameraAntiShakeSupported(CameraUtil.getFrontCameraCharacteristics())) {
            isSupported = true;
        }
        return isSupported;
    }

    @Override
    public boolean set(@NonNull String videoStabilizer, boolean saved, boolean required, boolean updateUI) {
        // A value is saved only while the option is shown, which matches get reading the saved
        // value only under the same condition.
        if (saved && this.needShowOption) {
            persist("persist_forever", "video_stabilization", videoStabilizer);
        }
        // In persist-only status the method returns before touching the mode's flows.
        if (this.isOnlyPersistStatus) {
            return true;
        }
        if (Util.isAlgoArch1()) {
            return setMTKVideoStabilizerValue(videoStabilizer);
        }
        int value;
        // Only "on" maps to 1; every other string, including "half_on", maps to 0 on this path.
        if ("on".equals(videoStabilizer)) {
            value = 1;
        } else {
            value = 0;
        }
        this.env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, Integer.valueOf(value));
        this.env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, Integer.valueOf(value));
        LogHelper.applyParameters(this.env, null);
        return true;
    }
}
