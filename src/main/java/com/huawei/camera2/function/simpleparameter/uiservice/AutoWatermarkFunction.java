/*
 * Provides the auto-watermark on/off setting for the camera. Support depends on either a DM
 * configuration flag or a watermark XML config loaded once and cached, plus a watermark capability
 * on the camera characteristics. set writes a byte watermark mode into both capture and preview
 * flows and then either restarts the preview flow or issues a preview capture. get resolves the
 * current value from disable and restore-default flags, the config's default and persisted
 * preferences; getUiElements builds a single-entry settings item whose remark text can come from
 * the config.
 */
package com.huawei.camera2.function.simpleparameter.uiservice;

import common.shared.util.helper.LogHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.AutoWatermarkConfig;
import com.huawei.camera2.utils.AutoWatermarkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.List;

public class AutoWatermarkFunction extends FunctionBase {
    private static final String AUTO_ADD_WATERMARK_INFORMATION_HONOR = "auto_add_watermark_information_honor";
    private static final String AUTO_ADD_WATERMARK_INFORMATION_HONOR_RAVEL = "auto_add_watermark_information_honor_ravel";
    /**
     * Mode names in which the front camera may still offer the watermark; every other mode hides
     * it on the front camera.
     */
    private static final List<String> MODES_SUPPORT_FRONT_CAMERA_WM = Arrays.asList("com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
    private AutoWatermarkConfig config;
    /**
     * Marks the XML lookup as done, so a missing or rejected config stays null instead of being
     * looked up again.
     */
    private boolean isWaterMarkXmlConfigInit = false;

    /**
     * Lazily resolves the watermark config once per instance. A null path, or one under the vendor
     * camera directory, is treated as unsupported and gives null; a blank path leaves config null;
     * otherwise the parsed config is cached and returned on every later call.
     */
    private AutoWatermarkConfig getWaterMarkXmlConfig() {
        Log.debug("AutoWatermark", "getAutoWatermarkExecutor begin");
        if (this.isWaterMarkXmlConfigInit) {
            return this.config;
        }
        String autoWatermarkConfigXml = AutoWatermarkUtil.getAutoWatermarkConfigXml(false);
        boolean isUnsupportedPath = autoWatermarkConfigXml == null || autoWatermarkConfigXml.startsWith("/vendor/etc/camera/");
        if (isUnsupportedPath) {
            StringBuilder message = LogHelper.joinToBuilder("getAutoWatermarkExecutor end, do not support auto watermark, xmlPath: ", autoWatermarkConfigXml, " isDM: ");
            message.append(CustomConfigurationUtil.isDmSupported());
            Log.debug("AutoWatermark", message.toString());
            this.isWaterMarkXmlConfigInit = true;
            return null;
        }
        if (!autoWatermarkConfigXml.trim().isEmpty()) {
            this.config = AutoWatermarkUtil.getAutoWatermarkConfig(autoWatermarkConfigXml);
        }
        this.isWaterMarkXmlConfigInit = true;
        return this.config;
    }

    private String getRemark() {
        AutoWatermarkConfig waterMarkXmlConfig = getWaterMarkXmlConfig();
        if (waterMarkXmlConfig != null) {
            return waterMarkXmlConfig.getRemark();
        }
        return null;
    }

    private boolean isDefaultOn() {
        AutoWatermarkConfig waterMarkXmlConfig = getWaterMarkXmlConfig();
        // Demo versions default to on even when no XML config was found.
        return (waterMarkXmlConfig != null && waterMarkXmlConfig.isDefaultOn()) || CustUtil.isDemoVersion();
    }

    /**
     * True only when the mode is not a ZO mode, slow motion or super slow motion, and its preview
     * flow is a VideoPreviewFlowImpl with pre-start video set; only then does set rebuild the
     * preview.
     */
    private boolean shouldCreateSessionAgain() {
        return (ModeUtil.isIxdeZoMode(this.env.getModeName()) || "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(this.env.getModeName()) || "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(this.env.getModeName()) || !(this.env.getMode().getPreviewFlow() instanceof VideoPreviewFlowImpl) || !((VideoPreviewFlowImpl) this.env.getMode().getPreviewFlow()).getPreStartVideo()) ? false : true;
    }

    private boolean isSupportWaterMarkFrontCamera() {
        return CameraUtil.isSupportFrontWaterMark(CameraUtil.getFrontCameraCharacteristics());
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AUTO_WATERMARK;
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Neither a DM configuration nor an XML config means the feature cannot be offered at all.
        if (!CustomConfigurationUtil.isDmSupported() && getWaterMarkXmlConfig() == null) {
            return false;
        }
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (backCameraCharacteristics == null) {
            return false;
        }
        // Device support is judged from the back camera only.
        return backCameraCharacteristics.isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_DM_WATERMARK_SUPPORTED);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // On the front camera the function needs both an allowed mode and front-camera watermark
        // support.
        if (functionEnvironmentInterface.isFrontCamera() && (!MODES_SUPPORT_FRONT_CAMERA_WM.contains(functionEnvironmentInterface.getModeName()) || !isSupportWaterMarkFrontCamera())) {
            return false;
        }
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        if (Util.isAlgoArch1() && !functionEnvironmentInterface.isEntryMain()) {
            return false;
        }
        if (ActivityUtil.isFromCyberVerse((Activity) functionEnvironmentInterface.getContext())) {
            return false;
        }
        if (!CustomConfigurationUtil.isDmSupported() && getWaterMarkXmlConfig() == null) {
            return false;
        }
        if (!CustUtil.isAutoWatermarkSupport()) {
            return false;
        }
        // Modes that are not video capture, and super slow motion despite its type, are checked
        // against the DM watermark capability; other video modes use the video watermark
        // capability.
        if (functionEnvironmentInterface.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE || "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(functionEnvironmentInterface.getModeName())) {
            return functionEnvironmentInterface.getCharacteristics().isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_DM_WATERMARK_SUPPORTED);
        }
        return functionEnvironmentInterface.getCharacteristics().isCapabilitySupported(CameraCharacteristicsEx.ANDROID_HW_VIDEO_WATERMARK_SUPPORTED);
    }

    @Override
    public boolean set(@NonNull String value, boolean shouldPersist, boolean shouldRestart, boolean lastFlag) {
        if (shouldPersist) {
            // The third argument is whether the front camera lacks watermark support; get passes
            // the same flag to read, so both use the same stored entry.
            persist("persist_forever", "auto_watermark", !isSupportWaterMarkFrontCamera(), false, value);
        }
        // "on" maps to 1 and any other string, including "off", maps to 0.
        byte mode = "on".equals(value) ? (byte) 1 : 0;
        this.env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DM_WATERMARK_MODE, Byte.valueOf(mode));
        this.env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DM_WATERMARK_MODE, Byte.valueOf(mode));
        // With a restart requested in a qualifying video mode, repeating requests are blocked and
        // the preview flow is reset and restarted; otherwise a single preview capture carries the
        // new value.
        if (shouldRestart && shouldCreateSessionAgain()) {
            this.env.getMode().getPreviewFlow().blockSetRepeatingRequest(true);
            this.env.getMode().getPreviewFlow().reset();
            this.env.getMode().getPreviewFlow().restart();
            return super.set(value, shouldPersist, shouldRestart, lastFlag);
        }
        LogHelper.capturePreview(this.env, null);
        return super.set(value, shouldPersist, shouldRestart, lastFlag);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        String defaultValue = "on";
        String offValue = "off";
        // A disabled conflict state always reports "off", whatever the default or stored value.
        if (conflictParamInterface.isDisabled()) {
            return offValue;
        }
        if (!isDefaultOn()) {
            defaultValue = offValue;
        }
        // With restore-default, for example, a config whose default is off gives "off" without
        // reading preferences.
        if (conflictParamInterface.isRestoreDefault()) {
            return defaultValue;
        }
        return read("persist_forever", "auto_watermark", !isSupportWaterMarkFrontCamera(), false, defaultValue);
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        if (!CustUtil.isAutoWatermarkSupport()) {
            return null;
        }
        String remark = getRemark();
        // With no remark in the config, the built-in remark string resource is used.
        if (remark == null || remark.trim().isEmpty()) {
            String value = "on";
            return LogHelper.withDefaultValue(value, new FixedUiElements()).add(new UiElement().setValue(value)).setIconId(R.drawable.ic_camera_setting_autowatermark).setTitleId(R.string.auto_add_watermark).setRemarkId(R.string.auto_add_watermark_information).setViewId(R.id.feature_auto_mark);
        }
        // This remark name is swapped for its variant before its string id is looked up by name.
        if (AUTO_ADD_WATERMARK_INFORMATION_HONOR.equals(remark)) {
            remark = AUTO_ADD_WATERMARK_INFORMATION_HONOR_RAVEL;
        }
        String value = "on";
        return LogHelper.withDefaultValue(value, new FixedUiElements()).add(new UiElement().setValue(value)).setIconId(R.drawable.ic_camera_setting_autowatermark).setTitleId(R.string.auto_add_watermark).setRemarkId(ResourceUtil.getStringId(context, remark)).setViewId(R.id.feature_auto_mark);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        String onValue = "on";
        String offValue = "off";
        return new ValueSet().setValues(Arrays.asList(onValue, offValue));
    }
}
