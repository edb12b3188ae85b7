/*
 * Exposes the face beauty level as a camera feature, carried as a string that is parsed with
 * MathUtil.toFloat and rounded to an int. get resolves the current value from conflict state,
 * persisted preferences or a configured default. set writes the level and an on/off faceBeautyMode
 * byte into both capture and preview flows and can persist the raw string. getConflictParams lists
 * features to disable or limit whenever the rounded level is above zero. The supported range comes
 * from the camera's faceBeautyRange capability, and the slider UI is offered only in some modes.
 */
package app.beauty;

import app.shortcut.ViewAnimUtil;
import app.ui.VendorKeys;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.VideoResolutionConflict;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BeautyLevelFunction extends FunctionBase {
    /**
     * Twin-or-vlog levels share one preference key and are told apart by the int argument: 1 for
     * IxdeZo front-camera modes and the front camera in vlog single-camera mode, 2 for the back
     * camera there, matching what set writes.
     */
    private static String readTwinsOrVlogBeautyLevel(int n) {
        return PreferencesUtil.readString("persist_forever", "beauty_extension_twins_or_vlog_video", n, 48, null);
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        super.attach(functionEnvironmentInterface);
    }

    /**
     * A disabled conflict always yields "0". Restore-default yields "0" in the two
     * freedom-creation modes named below; in other modes it skips the preference read, so the
     * fallback block below decides the value.
     */
    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        String string = null;
        if (conflictParamInterface.isDisabled()) {
            return "0";
        }
        if (conflictParamInterface.isRestoreDefault() && ("com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(this.env.getModeName()) || "com.huawei.camera2.mode.vlog.VlogSingleVideoMode".equals(this.env.getModeName()))) {
            Log.debug("e", "get: conflict to restore 0 in freedom creation mode.");
            return "0";
        }
        boolean bl = conflictParamInterface.isRestoreDefault();
        // n starts at 1 and is reused: as the round-mode argument when round portrait is
        // supported, and as the vlog argument, where the back camera switches it to 2.
        int n = 1;
        if (!bl) {
            Log.info("e", "apply camera beauty level in " + this.env.getModeName());
            // Branch order matters: IxdeZo front-camera modes are tested before round video and
            // vlog single-camera mode, so a mode matching several takes the first branch.
            if (ModeUtil.isIxdeZoModeSupportFrontCamera(this.env.getModeName())) {
                if (!CustUtil.isVlogModeSupported()) {
                    string = PreferencesUtil.readString("persist_forever", "beauty_extension_video", 1, 48, null);
                } else {
                    string = BeautyLevelFunction.readTwinsOrVlogBeautyLevel(1);
                }
            } else if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(this.env.getModeName())) {
                // Round video reads the shared video key with 1 when the back camera supports
                // round portrait, else with 2.
                string = PreferencesUtil.readString("persist_forever", "beauty_extension_video", CameraUtil.isRoundPortraitSupported(CameraUtil.getBackCameraCharacteristics()) ? n : 2, 48, null);
            } else if (!ModeUtil.isVlogSingleCameraMode(this.env.getModeName())) {
                // Remaining modes read through FunctionBase.read, using the video key only for the
                // VIDEO_CAPTURE mode type and the photo key otherwise, the same choice set's last
                // branch persists under.
                string = this.read("persist_forever", this.env.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE ? "beauty_extension_photo" : "beauty_extension_video", true, true, null);
            } else {
                if (!this.env.isFrontCamera()) {
                    n = 2;
                }
                string = BeautyLevelFunction.readTwinsOrVlogBeautyLevel(n);
            }
        }
        ZoomTypeAdapter.logValue("persistValue = ", string, "e");
        if (string == null) {
            // Nothing persisted: video modes start at zero, other modes use the configured default.
            String defaultBeautyValue = String.valueOf(CustomConfigurationUtil.getDefaultBeautyLevel());
            ZoomTypeAdapter.logValue("defaultBeautyValue = ", defaultBeautyValue, "e");
            String modeName = this.env.getModeName();
            // IxdeZo front-camera modes also fall back to "0". A configured default of, say, 5 is
            // therefore returned only for modes outside video, round video and IxdeZo.
            if (!"com.huawei.camera2.mode.video.VideoMode".equals(modeName) && !"com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName)) {
                if (ModeUtil.isIxdeZoModeSupportFrontCamera(modeName)) {
                    ZoomTypeAdapter.logValue("return zero ", modeName, "e");
                    return "0";
                }
                return defaultBeautyValue;
            }
            ZoomTypeAdapter.logValue("return zero ", modeName, "e");
            return "0";
        }
        return string;
    }

    /**
     * Unparseable input gives null, as does any level that rounds to 0 or less: "0.4" rounds to 0
     * and imposes nothing, while "0.6" rounds to 1 and builds the map.
     */
    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String string) {
        Float f = MathUtil.toFloat(string);
        HashMap<FeatureId, ConflictParamInterface> map;
        if (f == null) return null;
        if (Math.round(f.floatValue()) > 0) {
            map = new HashMap<>(30);
            // AI colour filtering is disabled, with persist, for photo modes and for back-camera
            // video; front-camera video leaves it untouched.
            if (this.env.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE || !CameraUtil.isFrontCamera(this.env.getCharacteristics())) {
                map.put(FeatureId.FILTER_EFFECT_TOGGLE, new ConflictParam().specialInfo("SpecialInfoDisableAiColor").persist());
            }
            if (this.env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
                SilentCameraCharacteristics characteristics = this.env.getCharacteristics();
                // Missing characteristics count as lacking hwBeautyStabilizationSupported, so the
                // video stabilizer is disabled in that case too.
                boolean bl = characteristics == null || !characteristics.isCapabilitySupported(VendorKeys.CameraCapabilityKeys.hwBeautyStabilizationSupported);
                if (bl) {
                    FeatureConflictUtil.disableConflictParam(map, FeatureId.VIDEO_STABILIZER);
                }
                // Resolution is limited by whatever conflict getWeltaNixConflict builds for this
                // environment, while watermark and super macro entry are disabled outright.
                map.put(FeatureId.VIDEO_RESOLUTION, VideoResolutionConflict.getWeltaNixConflict(this.env));
                FeatureConflictUtil.disableConflictParam(map, FeatureId.AUTO_WATERMARK);
                FeatureConflictUtil.disableConflictParam(map, FeatureId.SUPER_MACRO_ENTRY);
                ConflictParam conflictParam = new ConflictParam().restoreDefault();
                // Frame rate is restored to default and limited to "30", plus "auto" only when
                // auto fps is supported.
                List<String> list = CameraUtilHelper.isAutoFpsNotSupport() ? Arrays.asList("30") : Arrays.asList("auto", "30");
                map.put(FeatureId.VIDEO_FPS, conflictParam.setLimitedValueSet(new ValueSet().setValues(list)));
                // CUVA HDR is disabled only when VideoCuvaHdrUtils reports it unsupported for
                // these characteristics.
                if (VideoCuvaHdrUtils.isNotSupportedCuvaHdr(this.env.getCharacteristics(), 11)) {
                    Log.debug("e", "Video cuva hdr disable : VIDEO_CUVA_HDR_BEAUTY");
                    FeatureConflictUtil.disableConflictParam(map, FeatureId.VIDEO_CUVA_HDR);
                }
            }
        } else {
            map = null;
        }
        return map;
    }

    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.BEAUTY_LEVEL;
    }

    /**
     * The first two ints of faceBeautyRange become min and max; a missing or shorter array makes
     * the feature report no value set. The characteristics object itself must be non-null.
     */
    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        int[] range = this.env.getCharacteristics().get(VendorKeys.CameraCapabilityKeys.faceBeautyRange);
        if (range == null) return null;
        if (range.length < 2) {
            return null;
        }
        return new ValueSet().setMinValue(range[0]).setMaxValue(range[1]);
    }

    /**
     * The same step-1 range slider is returned when vlog mode is supported or the mode is not
     * IxdeZo; only IxdeZo modes without vlog support get null.
     */
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        if (CustUtil.isVlogModeSupported()) return new RangeUiElement().setStep(1).setTitleId(2131886556).setIconId(2131230899).setViewId(2131362261);
        if (!ModeUtil.isIxdeZoMode(this.env.getModeName())) return new RangeUiElement().setStep(1).setTitleId(2131886556).setIconId(2131230899).setViewId(2131362261);
        return null;
    }

    /**
     * Front super-slow support short-circuits everything; otherwise both BeautyFeatureSupport
     * approval and a main entry are required.
     */
    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        if (CameraUtil.isFrontSuperSlowSupported(functionEnvironmentInterface)) return true;
        FeatureId featureId = FeatureId.BEAUTY_LEVEL;
        if (!BeautyFeatureSupport.isFeatureSupported(featureId, functionEnvironmentInterface)) return false;
        if (!functionEnvironmentInterface.isEntryMain()) return false;
        return true;
    }

    /**
     * bl2 goes to setSaveRestoreInvalid and also decides whether a disabled conflict may be
     * overridden; bl only controls persistence, which happens after the flows are updated.
     */
    @Override
    public final boolean set(@NonNull String string, boolean bl, boolean bl2, boolean bl3) {
        this.setSaveRestoreInvalid(bl2);
        // In Bali display mode a conflict param from DebugLogger.createHiddenParam is registered
        // for BEAUTY_LEVEL under EXTERNAL_CONFLICT before any value is applied.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            this.env.getUiService().setConflictParam(FeatureId.BEAUTY_LEVEL, appflags.DebugLogger.createHiddenParam(), FeatureId.EXTERNAL_CONFLICT);
        }
        Float f = MathUtil.toFloat(string);
        if (f == null) {
            return false;
        }
        int n = Math.round(f.floatValue());
        // The conflict state is read after that registration; when it is disabled and bl2 is
        // false, the level is forced to 0 whatever the string says.
        boolean bl4 = this.env.getUiService().getConflictParams(FeatureId.BEAUTY_LEVEL, null).isDisabled();
        if (!bl2 && bl4) {
            n = 0;
        }
        // Groups as (level 0 in video) or (disabled and not bl2), either of which switches
        // faceBeautyMode off. Video with "0" sends mode 0 and level 0, whereas photo with "0"
        // sends mode 1 and level 0.
        if (n == 0 && this.env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE || !bl2 && bl4) {
            this.env.getMode().getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.faceBeautyMode, Byte.valueOf((byte)0));
            this.env.getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.faceBeautyMode, Byte.valueOf((byte)0));
        } else {
            this.env.getMode().getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.faceBeautyMode, Byte.valueOf((byte)1));
            this.env.getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.faceBeautyMode, Byte.valueOf((byte)1));
        }
        // The level follows the mode byte into both flows, and then SharedSteps.capturePreviewFlow
        // is called with the environment.
        this.env.getMode().getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.faceBeautyLevel, n);
        this.env.getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.faceBeautyLevel, n);
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        // The raw string is persisted, not the rounded or forced level, so a disabled write of "3"
        // still stores "3".
        if (bl) {
            if (CustUtil.isVlogModeSupported() && ModeUtil.isIxdeZoModeSupportFrontCamera(this.env.getModeName())) {
                PreferencesUtil.writeString("persist_forever", "beauty_extension_twins_or_vlog_video", 1, 48, string);
            } else if (ModeUtil.isVlogSingleCameraMode(this.env.getModeName())) {
                PreferencesUtil.writeString("persist_forever", "beauty_extension_twins_or_vlog_video", !this.env.isFrontCamera() ? 2 : 1, 48, string);
            } else {
                String string2 = this.env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE ? "beauty_extension_video" : "beauty_extension_photo";
                this.persist("persist_forever", string2, true, true, string);
            }
        }
        return true;
    }
}
