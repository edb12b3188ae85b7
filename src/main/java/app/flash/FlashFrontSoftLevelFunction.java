/*
 * Controls the front-camera flash strength level. get and set build the same storage key from the
 * mode type, so a level saved in single-capture mode is read back only in single-capture mode, and
 * likewise for video. set rounds the value to an integer and writes it into both the capture and
 * preview request parameters. The offered range comes from a camera capability array. Availability
 * requires a front camera with a flash unit and algorithm-platform support for a mode class that
 * is chosen by mode type.
 */
package app.flash;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.MathUtil;

import mivovia.material.HwCameraAdapterWrap;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import java.util.Map;

public final class FlashFrontSoftLevelFunction extends FunctionBase {

    /**
     * Namespace argument shared by read in get and persist in set; both must pass the same value,
     * or get will not find stored levels.
     */
    private static final String EXTREME_FRONT_FLASH = "persist_forever";

    @Nullable
    @Override
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String newValue) {
        return super.getConflictParams(newValue);
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface param) {
        // The key is "single_capture_flash_extension_Level" in single-capture mode and
        // "video_flash_extension_Level" otherwise, with "1" as the default when nothing is stored.
        return read(EXTREME_FRONT_FLASH,
                (this.env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE
                        ? "single_capture_flash_extension"
                        : "video_flash_extension") + "_Level", "1");
    }

    @Override
    public final boolean set(@NonNull String newValue, boolean persist, boolean isConflictDisabled,
        boolean delayExe) {
        int frontFlashLevel;
        Float extremeFrontFlashLevel = MathUtil.toFloat(newValue);
        // A null parse result makes set return false before any flow or stored value is touched.
        if (extremeFrontFlashLevel == null) {
            return false;
        }
        Mode.CaptureFlow captureFlow = this.env.getMode().getCaptureFlow();
        // Math.round rounds half up: "2.6" becomes 3 and "2.5" becomes 3, matching the 1.0 step of
        // the range UI.
        frontFlashLevel = Math.round(extremeFrontFlashLevel.floatValue());
        captureFlow.setParameter(CaptureMetadataKeys.frontFlashLevel, frontFlashLevel);
        // The same level goes to the preview flow too, so preview frames use the level that
        // captures will use.
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.frontFlashLevel, frontFlashLevel);
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        // The key is rebuilt from the current mode type, so it matches the key that get reads.
        if (persist) {
            persist(EXTREME_FRONT_FLASH,
                    (this.env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE
                            ? "single_capture_flash_extension"
                            : "video_flash_extension") + "_Level", newValue);
        }
        return true;
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.FLASH_FRONT_SOFT_LEVEL;
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return new RangeUiElement().setStep(1.0f)
                                   .setTitleId(R.string.extreme_flash_level_degree_title)
                                   .setDescId(R.string.camera_flash_level_seekbar_hint)
                                   .setIconId(R.drawable.ic_camera_settings_lowlight_enhancemen_normal)
                                   .setViewId(R.id.front_flash_soft_level_ui_layout);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Outside video mode the function is hidden whenever isSupportedSoftFlashAndLcd() is true;
        // video mode skips this check.
        if (env.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE &&
                CustomConfigurationUtil.isSupportedSoftFlashAndLcd()) {
            return false;
        }
        boolean supported = false;
        SilentCameraCharacteristics characteristics = env.getCharacteristics();
        // Only front cameras that report a flash unit go on to the platform query; otherwise
        // supported stays false.
        if (env.isFrontCamera() && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue()) {
            String con;
            // The mode class name passed to the algorithm platform depends on whether the current
            // mode is video.
            if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
                con = "com.huawei.camera2.mode.nortarel.NortaRelMode";
            } else {
                con = "com.huawei.camera2.mode.photo.PhotoMode";
            }
            supported = HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(con, true);
        }
        return supported;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        int[] frontLevel = this.env.getCharacteristics().get(CameraCapabilityKeys.availbaleFrontFlashLevel);
        // Fewer than two entries means no usable range, so null is returned.
        if (frontLevel == null || frontLevel.length < 2) {
            return null;
        }
        // Only the first and last entries are used: {1, 2, 3, 4, 5} gives min 1 and max 5, and the
        // middle entries are ignored.
        return new ValueSet()
                .setMinValue(frontLevel[0])
                .setMaxValue(frontLevel[frontLevel.length - 1]);
    }
}
