/*
 * Exposes the automatic watermark as a camera feature whose values are "off", "on", "0", "1" and
 * "wm0", "wm1", "wm4"–"wm6". It decides from device capabilities, the mode name and an XML config
 * whether the feature can be offered. loadWatermarkConfig resolves that config once per instance
 * and caches it, so the front-or-back choice it makes depends on the modeName and frontCamera
 * fields at the time of its first call. get reads the persisted choice, and set persists it,
 * converts it with toWatermarkValue to a byte and writes it into both capture and preview
 * requests. A callback registered in attach and removed in detach stamps each completed capture
 * with the current value.
 */
package app.function;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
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
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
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
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.PathJoiner;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

public final class AutoWatermarkFunction extends FunctionBase {
    /**
     * Mode class names in which a front camera may still offer the watermark; isAvailable rejects
     * front-camera use in any mode not listed here.
     */
    private static final List<String> frontWatermarkModes = Arrays.asList("com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.vlog.VlogSingleVideoMode", "com.huawei.camera2.mode.timelapse.TimeLapseMode", "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.photo.PhotoMode", "com.huawei.camera2.mode.vlog.VlogSingleVideoMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode", "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode", "com.huawei.camera2.mode.livephoto.LivePhotoMode", "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode");
    /**
     * Maps a stored value to the byte written under dmWaterMarkMode. "on", "wm0" and "0" all give
     * 1, "wm1" and "1" give 2, and "wm4" to "wm6" give their digit. "off" or any unknown string
     * falls through to 0, so toWatermarkValue("wm5") is 5 and toWatermarkValue("off") is 0.
     */
    public static byte toWatermarkValue(@NonNull String value) {
        byte valueToSet = 0;
        switch (value) {
            case "on":
                valueToSet = 1;
                break;
            case "wm0":
                valueToSet = 1;
                break;
            case "wm1":
                valueToSet = 2;
                break;
            case "wm4":
                valueToSet = 4;
                break;
            case "wm5":
                valueToSet = 5;
                break;
            case "wm6":
                valueToSet = 6;
                break;
            case "0":
                valueToSet = 1;
                break;
            case "1":
                valueToSet = 2;
                break;
            default:
                break;
        }
        return valueToSet;
    }

    /**
     * Mode name and facing recorded by isAvailable, then read by loadWatermarkConfig and set.
     */
    private String modeName;
    private boolean frontCamera;
    /**
     * Set after the first config lookup whether or not it found a config, so a null outcome is
     * cached too and later calls never re-read the XML.
     */
    private boolean configResolved = false;
    private AutoWatermarkConfig autoWatermarkConfig;

    /**
     * Returns the cached config or resolves it once. The front XML is requested only for the
     * front-front twins mode, or for VlogSingleVideoMode on a front camera; every other case asks
     * for the back XML. A null path, or one under the vendor camera directory, yields null; a
     * blank path leaves the config null as well.
     */
    private AutoWatermarkConfig loadWatermarkConfig() {
        Log.debug("AutoWatermark", "getAutoWatermarkExecutor begin");
        if (configResolved) {
            return autoWatermarkConfig;
        }
        boolean isDeviceFront = false;
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode".equals(modeName) || (frontCamera && "com.huawei.camera2.mode.vlog.VlogSingleVideoMode".equals(modeName))) {
            isDeviceFront = true;
        }
        String xmlPath = AutoWatermarkUtil.getAutoWatermarkConfigXml(isDeviceFront);
        if (xmlPath == null || xmlPath.startsWith("/vendor/etc/camera/")) {
            Log.debug("AutoWatermark", "getAutoWatermarkExecutor end, do not support auto watermark, xmlPath: " + xmlPath
                    + " isDM: " + CustomConfigurationUtil.isDmSupported());
            configResolved = true;
            return null;
        }
        if (!xmlPath.trim().isEmpty()) {
            autoWatermarkConfig = AutoWatermarkUtil.getAutoWatermarkConfig(xmlPath);
        }
        configResolved = true;
        return autoWatermarkConfig;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        // Registers the callback so that every completed capture gets the watermark value; detach
        // removes the same instance.
        super.attach(env);
        this.env.getMode().getCaptureFlow().addCaptureProcessCallback(captureCallback);
    }

    @Override
    public void detach(boolean destroy) {
        // Removes the callback registered in attach before the base class detaches.
        env.getMode().getCaptureFlow().removeCaptureProcessCallback(captureCallback);
        super.detach(destroy);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AUTO_WATERMARK;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Without customization support there is no menu entry, and the config is not loaded from
        // here.
        if (!CustUtil.isAutoWatermarkSupport()) {
            return null;
        }
        String remark = null;
        AutoWatermarkConfig watermarkConfig = loadWatermarkConfig();
        if (watermarkConfig != null) {
            remark = watermarkConfig.getRemark();
        }
        UiElement element = PathJoiner.addValue("wm0", PathJoiner.addValue("on", PathJoiner.addValue("off", new FixedUiElements())))
                .add(new UiElement().setValue("wm1"))
                .setIconId(2131231603)
                .setTitleId(2131886504)
                .setCategoryId(2131886504)
                .setViewId(2131362257);
        // The remark defaults to a fixed string resource and is replaced only when the config
        // supplies a non-blank remark name.
        int resId = 2131886506;
        // A config remark is looked up by resource name. The honor remark is redirected to its
        // ravel variant, and the nova remark is replaced by an empty name before the lookup.
        if (remark != null && !remark.trim().isEmpty()) {
            remark = "auto_add_watermark_information_honor".equals(remark)
                    ? "auto_add_watermark_information_honor_ravel" : remark;
            remark = "auto_add_watermark_information_nova".equals(remark) ? ""
                    : remark;
            resId = ResourceUtil.getStringId(context, remark);
        }
        return element.setRemarkId(resId);
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        // Without DM support a config must exist. In either case the back camera must report
        // watermark support, so a device lacking back characteristics is unsupported.
        if (!CustomConfigurationUtil.isDmSupported() && loadWatermarkConfig() == null) {
            return false;
        }
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (characteristics == null) {
            return false;
        }
        return CameraUtil.isSupportBackWaterMark(characteristics);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Stored before any early return, because loadWatermarkConfig and set rely on these
        // fields.
        frontCamera = env.isFrontCamera();
        modeName = env.getModeName();
        Context context = env.getContext();
        // not available for the entry types in the low three bits
        if (context instanceof Activity && (ActivityUtil.getCameraEntryType((Activity) context) & 7) != 0) {
            return false;
        }
        // For a front camera, the feature is rejected unless the mode is listed and the front
        // sensor supports watermarks. Otherwise the answer comes from the active characteristics:
        // video modes other than super slow motion need the video watermark capability on the
        // front or front-back key. Back-camera calls fall through to the checks below.
        if (frontCamera && !(frontWatermarkModes.contains(modeName) && CameraUtil.isSupportFrontWaterMark(CameraUtil.getFrontCameraCharacteristics()))) {
            return false;
        } else if (frontCamera && frontWatermarkModes.contains(modeName)
                && CameraUtil.isSupportFrontWaterMark(CameraUtil.getFrontCameraCharacteristics())) {
            if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE &&
                    !"com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
                return env.getCharacteristics().isFontCapabilitySupported(CameraCapabilityKeys.videoWatermarkSupported) ||
                        env.getCharacteristics().isFontBackCapabilitySupported(CameraCapabilityKeys.videoWatermarkSupported);
            } else {
                return CameraUtil.isSupportFrontWaterMark(env.getCharacteristics());
            }
        }
        // if back for front capture is open, disable auto watermark
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        // When Util.isAlgoArch1 holds, only entries for which env.isEntryMain is true keep the
        // feature.
        if (Util.isAlgoArch1() && !env.isEntryMain()) {
            return false;
        }
        // Activity launches matched by this ActivityUtil check lose the feature. Otherwise DM
        // support or a loaded config is required, plus customization support, and then the same
        // video/photo split applies as for the front camera, with non-video modes checked for back
        // watermark support.
        if (context instanceof Activity && ActivityUtil.isFromCyberVerse((Activity) context)) {
            return false;
        } else if (CustomConfigurationUtil.isDmSupported() || loadWatermarkConfig() != null) {
            if (!CustUtil.isAutoWatermarkSupport()) {
                return false;
            }
            if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE &&
                    !"com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(env.getModeName())) {
                return env.getCharacteristics().isCapabilitySupported(CameraCapabilityKeys.videoWatermarkSupported) ||
                        env.getCharacteristics().isFontBackCapabilitySupported(CameraCapabilityKeys.videoWatermarkSupported);
            } else {
                return CameraUtil.isSupportBackWaterMark(env.getCharacteristics());
            }
        } else {
            return false;
        }
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Lists every string toWatermarkValue maps, plus "off", which maps to 0.
        return new ValueSet().setValues(Arrays.asList("on", "off", "0", "1", "wm0", "wm1", "wm4", "wm5", "wm6"));
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String curValue) {
        // Returns the features and values this value disables; an empty map means there is no
        // conflict.
        HashMap<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>(30);
        // Only "on" can disable CUVA HDR, and only when the characteristics fail the CUVA HDR
        // support check.
        if ("on".equals(curValue)
                && VideoCuvaHdrUtils.isNotSupportedCuvaHdr(env.getCharacteristics(), 10)) {
            Log.debug("AutoWatermarkFunction", "Video cuva hdr disable : " +
                    "VIDEO_CUVA_HDR_AUTO_WATER_MARK");
            FeatureConflictUtil.disableConflictParam(conflictParams, FeatureId.VIDEO_CUVA_HDR);
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(env.getContext());
        // off is true whenever the UI's current value is anything other than "wm0". In that case,
        // if custom watermarks are not supported in this mode, the styled values "wm1" and
        // "wm4"–"wm6" are disabled for this feature.
        boolean off = !"wm0".equals(uiService.getFeatureValue(FeatureId.AUTO_WATERMARK, null));
        if (!ModeUtil.isCustomWatermarkSupported(env) && off) {
            Log.debug("AutoWatermarkFunction", "unsupported custom watermark,set watermark off");
            conflictParams.put(FeatureId.AUTO_WATERMARK, new ConflictParam()
                    .setDisabledValueSet(
                            new ValueSet().setValues(Arrays.asList("wm1", "wm4", "wm5", "wm6"))));
        }
        return conflictParams;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A disabled feature reads as "off" without touching preferences.
        if (conflictParam.isDisabled()) {
            return "off";
        }
        String defaultValue = "off";
        AutoWatermarkConfig watermarkConfig = loadWatermarkConfig();
        // The default becomes "on" when the config is default-on or CustUtil.isDemoVersion holds.
        // Because && binds before ||, the demo check alone is enough.
        if (null != watermarkConfig && watermarkConfig.isDefaultOn() || CustUtil.isDemoVersion()) {
            defaultValue = "on";
        }
        if (conflictParam.isRestoreDefault()) {
            return defaultValue;
        }
        // Reads the stored choice; the third argument passes whether the front camera lacks
        // watermark support.
        String value = read("persist_forever", "auto_watermark",
                !CameraUtil.isSupportFrontWaterMark(CameraUtil.getFrontCameraCharacteristics()),
                false, defaultValue);
        // Without parameter-time watermark support, the stored value is returned unchanged.
        if (!CameraUtil.isSupportParameterTimeWaterMark()) {
            return value;
        }

        String recordValue = PreferencesUtil.readString("persist_forever", "sticker_parameter_value", "");
        boolean isEmpty = StringUtil.isEmptyString(recordValue);
        // With that support and no recorded sticker parameter, a stored "wm1" or "1" is migrated.
        // Both sticker_value and auto_watermark are rewritten to "wm4" and "wm4" is returned; for
        // example, a stored "1" with an empty sticker_parameter_value gives "wm4", and later reads
        // find "wm4" directly.
        if (isEmpty && ("wm1".equals(value) || "1".equals(value))) {
            PreferencesUtil.writeString("persist_forever", "sticker_value", "wm4");
            PreferencesUtil.writeString("persist_forever", "auto_watermark", "wm4");
            return "wm4";
        } else return value;
    }

    @Override
    public boolean set(@NonNull String value, boolean updateHal, boolean updateRepeat, boolean persist) {
        // Persisting happens only when updateHal is true. Any non-off value is also kept as the
        // sticker value, so turning the watermark off does not overwrite the last chosen style.
        if (updateHal) {
            persist("persist_forever", "auto_watermark",
                    !CameraUtil.isSupportFrontWaterMark(CameraUtil.getFrontCameraCharacteristics()),
                    false, value);
            if (!value.equals("off")) {
                persist("persist_forever", "sticker_value", value);
            }
        }
        String flag = PreferencesUtil.readString("persist_never_restore", "user_mirror_shown", "false");
        boolean userMirrorFlagFalse = Objects.equals(flag, "false");
        boolean hasWaterMarkCapability = env.getCharacteristics()
                .isFontBackCapabilitySupported(CameraCapabilityKeys.videoWatermarkSupported);
        boolean isVideoMode = env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;
        // For a front camera outside video and live-photo modes, with the mirror flag still
        // "false" and front-back watermark capability, set stops here and returns false. Any
        // persisting has already happened, but no request parameter is changed.
        boolean noResetDueWb = !"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName()) && !isVideoMode && frontCamera
                && userMirrorFlagFalse && hasWaterMarkCapability;
        if (noResetDueWb) {
            return false;
        }
        Log.info("AutoWatermarkFunction", "function value = " + value);
        byte realValue = toWatermarkValue(value);
        androidx.activity.result.MessageLog.debugInt("realValue = ", realValue, "AutoWatermarkFunction");
        // The same byte goes to both capture and preview requests.
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.dmWaterMarkMode, realValue);
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.dmWaterMarkMode, realValue);
        if (updateRepeat) {
            // IxdeZo modes and both slow-motion modes never take the preview-restart path.
            boolean disableAutoWatermarkRefreshWorkaround = ModeUtil.isIxdeZoMode(env.getModeName())
                    || "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(env.getModeName()) || "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(env.getModeName());
            boolean shouldRestartPreview = false;
            if (!disableAutoWatermarkRefreshWorkaround) {
                Mode.CaptureFlow captureFlow = env.getMode().getPreviewFlow();
                // A restart happens only for a video preview flow whose pre-start video is set. In
                // that case repeating requests are blocked, then the flow is reset and restarted;
                // otherwise SharedSteps.capturePreviewFlow runs, as in the non-repeat case.
                if (captureFlow instanceof VideoPreviewFlowImpl &&
                        ((VideoPreviewFlowImpl) captureFlow).getPreStartVideo()) {
                    shouldRestartPreview = true;
                }
            }
            if (shouldRestartPreview) {
                env.getMode().getPreviewFlow().blockSetRepeatingRequest(true);
                env.getMode().getPreviewFlow().reset();
                env.getMode().getPreviewFlow().restart();
            } else {
                androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
            }
        } else {
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        }
        // Reached only when the early return above did not fire; the base class decides the
        // result.
        return super.set(value, updateHal, updateRepeat, persist);
    }

    /**
     * Runs after each capture and adds the current value, read with an empty conflict param, to
     * the capture parameters. A null parameter is skipped, and the read can apply the "wm4"
     * migration in get.
     */
    private CameraCaptureProcessCallback captureCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter cp,
                                              TotalCaptureResult result) {
            if (null != cp) {
                cp.addParameter("auto_watermark", get(ConflictParamInterface.EMPTY_CONFLICT_PARAM));
            }
        }
    };
}
