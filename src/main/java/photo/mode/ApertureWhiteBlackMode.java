/*
 * Photo mode whose availability and title follow the aperture monochrome abilities of the back
 * camera. init fills the mode attributes and then calls
 * updateModeConfigurationDependOnCameraAbility, which caches two support flags for isAvailable and
 * chooses the title. active sets one metadata key to 1 on both the preview and capture flows, then
 * triggers a preview capture. getConfiguration exposes the attributes, and the two feature methods
 * declare which features the mode offers and which it disables or adjusts.
 */
package photo.mode;

import app.ui.CaptureMetadataKeys;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 光圈单色模式
 */
public final class ApertureWhiteBlackMode extends AbstractPhotoMode
{
    /**
     * Starts true, so isAvailable returns true until updateModeConfigurationDependOnCameraAbility
     * runs and overwrites it.
     */
    private boolean apertureSupported = true;

    private boolean virtualApertureSupported = false;

    public ApertureWhiteBlackMode()
    {
        super(null);
    }

    @Override
    public void active()
    {
        super.active();
        // The value is set on both flows so preview frames and still captures carry it; setting it
        // on preview alone would leave captures without it.
        this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.apertureJalteRo, Byte.valueOf((byte) 1));
        this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.apertureJalteRo, Byte.valueOf((byte) 1));
        // Issues a preview capture after both flows hold the new parameter.
        this.mode.getPreviewFlow().capture(null);
    }

    @Override
    public Configuration getConfiguration()
    {
        Configuration configuration = super.getConfiguration();
        // Appends the attributes filled by init and updateModeConfigurationDependOnCameraAbility
        // to the base configuration.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(
            @NonNull FunctionEnvironmentInterface environmentInterface)
    {
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>(30);
        // The mirror feature is disabled, with the front mirror message, only when the custom
        // configuration requires it for the current camera facing.
        if (CustomConfigurationUtil.isNeedDisableMirrorFunction(
                environmentInterface.isFrontCamera()))
        {
            ConflictParamInterface param = new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId());
            conflicts.put(FeatureId.MIRROR, param);
        }
        // When isOutFoldProduct is true, the watermark conflict entry is filled through the shared
        // fold helper with the default values; otherwise there is no watermark entry.
        if (ProductTypeUtil.isOutFoldProduct())
        {
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, conflicts,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return conflicts;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(
            @NonNull FunctionEnvironmentInterface functionEnvironmentInterface)
    {
        // The list is fixed and ignores the environment argument; Arrays.asList returns a
        // fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.ZOOM,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.APERTURE_LEVEL,
                FeatureId.MONO_MODES_ENTRY,
                FeatureId.IMAGE_ADJUST,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MOVE_CAPTURE_BUTTON,
                FeatureId.PHOTO_RESOLUTION_BOX,
                FeatureId.SETTING_ENTRY_BOX,
                FeatureId.ASSISTANT_LINE_BOX
            );
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController controller)
    {
        super.init(environment, controller);
        attributes.setModeName("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(0x30);
        attributes.setSupportedCamera(2);
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.preview_capture_voice_announcements));
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        attributes.setProSwitchMode("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        attributes.setIsShowInModeMenu(false);
        attributes.setBackToModeName(getBackToModeName());
        // Runs last, so the cached flags and the title match the current back camera as soon as
        // init returns.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics)
    {
        // The characteristics argument is ignored; the result comes from the cached flags, so a
        // camera with only virtual support still yields true.
        return apertureSupported || virtualApertureSupported;
    }

    @Override
    public void updateModeConfigurationDependOnCameraAbility()
    {
        // Always reads the back camera's characteristics, whatever camera is active.
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        apertureSupported = CameraUtil.isApertureWhiteBlackSupported(characteristics);
        virtualApertureSupported = CameraUtil.isVirtualApertureWhiteBlackSupported(characteristics);
        // Virtual support decides the title: if both flags are true, the remoulding title is used.
        if (virtualApertureSupported)
        {
            attributes.setModeTitle(pluginContext.getString(R.string.pro_photo_fun_aperture_remoulding));
        }
        else
        {
            attributes.setModeTitle(pluginContext.getString(R.string.mode_for_aperture_whiteBlack_front));
        }
    }
}
