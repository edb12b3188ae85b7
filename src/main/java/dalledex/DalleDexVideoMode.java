/*
 * Defines the video-capture counterpart of the mono photo mode, available only when CameraUtil
 * reports mono video support. init fills the base class's attributes with names, ranks, icons and
 * descriptions and links the photo/video switch back to DalleDexPhotoMode. It ends by calling
 * updateModeConfigurationDependOnCameraAbility, which sets the description and title. The feature
 * list and conflict map tell the framework which functions apply; they limit flash, and on
 * out-fold products also watermark values. Unlike the photo mode, it keeps no state of its own and
 * does not replace the attributes object.
 */
package dalledex;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DalleDexVideoMode extends AbstractVideoMode {

    public DalleDexVideoMode() {
        // Passes null to the base constructor; all setup happens in init.
        super(null);
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment,
                           @NonNull PluginManagerController controller) {
        super.init(cameraEnvironment, controller);

        // Writes into the attributes object created by the base class, unlike the photo mode,
        // which swaps in its own configuration first.
        attributes.setModeName("com.huawei.camera2.mode.dalledex.DalleDexVideoMode");
        attributes.setModeType(ModeType.VIDEO_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        // shutter button in preview state.
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(2131886310));
        // shutter button in recording state.
        attributes.setShutterButtonCapturingDescription(pluginContext.getString(2131886343));
        // mode menu icon.
        attributes.setModeIcon(pluginContext.getDrawable(2131231539));
        attributes.setFrontRank(AppUtil.getInteger(2131427426));
        attributes.setBackRank(AppUtil.getInteger(2131427373));
        attributes.setBackToModeName(getBackToModeName());
        // indicator icon on shutter button.
        attributes.setModeIconId(2131231539);
        // Always points the switch to the photo mode, while the photo mode points back here only
        // when mono video is supported.
        attributes.setSwitchPhotoVideoMode("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");

        // Called last so the description and title are applied after the rest of the attributes.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Ignores the characteristics argument. Availability rests on the same check the photo
        // mode uses to decide whether to link here.
        return CameraUtil.isMonoVideoSupport();
    }

    @Override
    public final Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends this mode's attributes to the configuration the base class returns.
        configuration.add(this.attributes);
        return configuration;
    }

    @Override
    public final List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface env) {
        // Returns a fixed-size list from Arrays.asList with no product-dependent entries, so no
        // position holds null. Compared with the photo mode, it adds video-specific features such
        // as ISO, resolution, encoding, stabilizer and frame rate.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.PRO_ISO,
                FeatureId.FLASH,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.VIDEO_ENCODE,
                FeatureId.ZOOM,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.VIDEO_STABILIZER,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.AUTO_WATERMARK,
                FeatureId.VIDEO_FPS,
                FeatureId.ASSISTANT_LINE,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.MOVE_CAPTURE_BUTTON,
                FeatureId.MONO_VIDEO_MODES_ENTRY,
                FeatureId.SETTING_ENTRY_BOX,
                FeatureId.ASSISTANT_LINE_BOX
        );
    }

    @Override
    public final Map<FeatureId, ConflictParamInterface> getFeatureConflicts(
            @NonNull FunctionEnvironmentInterface env) {
        // Collects per-feature restrictions keyed by FeatureId, starting with capacity 30.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>(30);
        // Passed to FlashUtil.getCurrentFlashSupportValues. This list has two values, against
        // three in the photo mode.
        List<String> excludeFlashModes = Arrays.asList("off",
                "torch");

        // Branches the same way as the photo mode, but no mirror check follows, so the map never
        // holds a MIRROR entry.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, conflicts,
                    FlashUtil.getCurrentFlashSupportValues(excludeFlashModes),false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, conflicts,
                    Arrays.asList("off", "torch"),true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK,conflicts,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT,false);
        } else {
            conflicts.put(
                    FeatureId.FLASH,
                    new ConflictParam().setLimitedValueSet(
                            new ValueSet().setValues(FlashUtil.getCurrentFlashSupportValues(excludeFlashModes))
                    )
            );
        }

        return conflicts;
    }

    @Override
    public final void updateModeConfigurationDependOnCameraAbility() {
        // Sets fixed strings whatever the camera ability. The same resource id is both resolved
        // into the title text and stored as a number through setModeTitleId.
        attributes.setModeDesc(pluginContext.getString(2131887157));
        attributes.setModeTitle(pluginContext.getString(2131886653));
        attributes.setModeTitleId(2131886653);
    }
}
