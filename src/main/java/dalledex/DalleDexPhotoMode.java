/*
 * Defines a single-capture photo mode for the plugin camera framework. The mode is available when
 * the back camera reports mono pro or virtual mono pro support. init builds the mode's attributes
 * on a DragDownConfiguration, whose next target mode comes from a stored preference. It then calls
 * updateModeConfigurationDependOnCameraAbility, which fills the two support flags that isAvailable
 * and active read. active and deactive pair up around the secondary-sensor-only switch in Util.
 * The feature list and conflict map tell the framework which functions the mode offers and how
 * flash, watermark and mirror are limited.
 */
package dalledex;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressFBWarnings(value = {"URF_UNREAD_FIELD",
        "UWF_UNWRITTEN_FIELD", "NP_UNWRITTEN_FIELD", "SIC_INNER_SHOULD_BE_STATIC_ANON" })
public final class DalleDexPhotoMode extends AbstractPhotoMode {
    // Starts true and keeps that value until updateModeConfigurationDependOnCameraAbility
    // overwrites it from the back camera's characteristics. It gates isAvailable and the
    // secondary-sensor switch in active.
    private boolean monoProSupported = true;
    // Set beside monoProSupported from the same characteristics. Under the custom configuration
    // flag it also picks which title the mode gets.
    private boolean virtualMonoProSupported = false;

    public DalleDexPhotoMode() {
        // Passes null to the base constructor; all setup happens in init.
        super(null);
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment,
                           @NonNull PluginManagerController controller) {
        super.init(cameraEnvironment, controller);

        // Replaces the attributes object left by super.init with a DragDownConfiguration. Every
        // setter below, and those in updateModeConfigurationDependOnCameraAbility, writes to this
        // instance, and getConfiguration adds this instance.
        super.attributes = new DragDownConfiguration();

        attributes.setModeName("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        // shutter button in preview state.
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(2131886686));
        attributes.setModeIcon(pluginContext.getDrawable(2131231544));
        attributes.setFrontRank(AppUtil.getInteger(2131427418));
        attributes.setBackRank(AppUtil.getInteger(2131427365));
        attributes.setBackToModeName(getBackToModeName());
        // The photo/video switch points to the companion video mode only when mono video is
        // supported; otherwise it is set to null.
        attributes.setSwitchPhotoVideoMode(CameraUtil.isMonoVideoSupport()
                ? "com.huawei.camera2.mode.dalledex.DalleDexVideoMode" : null);
        attributes.setShutterButtonDrawable(DrawableManager.createAnimateDrawable(
                this.context, DrawableModeType.MODE_PROPHOTO));

        // Runs last so the support flags and title land on the attributes built above.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Ignores the passed characteristics and reports the flags read from the back camera
        // during init. Before init runs, this returns true because of the field default.
        return monoProSupported || virtualMonoProSupported;
    }

    @Override
    public final Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends this mode's attributes to the configuration the base class returns.
        configuration.add(this.attributes);
        return configuration;
    }

    @Override
    public final void active() {
        if (monoProSupported) {
            // Secondary-sensor-only use is switched on before super.active, so the base activation
            // already runs with it. When only virtual mono is supported, the setting is left
            // unchanged.
            Util.setUsingSecondarySensorOnly(true);
        }
        super.active();
    }

    @Override
    public final void deactive() {
        super.deactive();
        // Cleared after super.deactive whichever flag was set, so the setting does not outlive
        // this mode.
        Util.setUsingSecondarySensorOnly(false);
    }

    @Override
    public final List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface env) {
        // Returns a fixed-size list from Arrays.asList. The two front soft flash entries exist
        // only on fold display products; on other products those two positions hold null.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.MIRROR,
                FeatureId.FLASH,
                ProductTypeUtil.isFoldDispProduct() ? FeatureId.FLASH_FRONT_SOFT : null,
                ProductTypeUtil.isFoldDispProduct() ? FeatureId.FLASH_FRONT_SOFT_BOX : null,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.ZOOM,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.MONO_MODES_ENTRY,
                FeatureId.IMAGE_ADJUST,
                FeatureId.SUPER_RESOLUTION,
                FeatureId.COMPOSITION_RAW_RESOLUTION,
                FeatureId.MOVE_CAPTURE_BUTTON,
                FeatureId.PHOTO_RESOLUTION_BOX,
                FeatureId.SETTING_ENTRY_BOX,
                FeatureId.ASSISTANT_LINE_BOX,
                FeatureId.FLASH_BOX,
                FeatureId.COMPOSITION_RAW_RESOLUTION_BOX
        );
    }

    @Override
    public final Map<FeatureId, ConflictParamInterface> getFeatureConflicts(
            @NonNull FunctionEnvironmentInterface env) {
        // Collects per-feature restrictions keyed by FeatureId, starting with capacity 30.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>(30);
        // Passed to FlashUtil.getCurrentFlashSupportValues. This photo list has three values, one
        // more than the video mode's list.
        List<String> excludeFlashModes = Arrays.asList("off",
                "on",
                "torch");

        // Out-fold products route flash, front soft flash and watermark through
        // Util.updateConflictParamForFoldProduct, with the last argument true only for front soft
        // flash. Other products get just a limited value set for flash.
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
                    new ConflictParam()
                            .setLimitedValueSet(
                                    new ValueSet().setValues(FlashUtil.getCurrentFlashSupportValues(excludeFlashModes))
                            )
            );
        }
        // Mirror is disabled, with a front-camera message id, when the custom configuration
        // requires it for the current camera's facing.
        if (CustomConfigurationUtil.isNeedDisableMirrorFunction(env.isFrontCamera())) {
            conflicts.put(FeatureId.MIRROR,
                    new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }
        return conflicts;
    }

    // A ModeConfiguration whose drag-down target is read from the persistent preference store on
    // each call. It falls back to the default video mode name when nothing is stored.
    private static final class DragDownConfiguration extends ModeConfiguration {
        @Override
        public final String getNextTargetMode() {
            return PreferencesUtil.readString(
                    "persist_forever",
                    "key_pro_whiteblack_drag_down_mode",
                    "com.huawei.camera2.mode.video.VideoMode");
        }
    }

    @Override
    public final void updateModeConfigurationDependOnCameraAbility() {
        // Both flags come from the back camera's characteristics, not from the object handed to
        // isAvailable.
        SilentCameraCharacteristics silentCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        monoProSupported = CameraUtil.isCameraMonoProSupported(silentCameraCharacteristics);
        virtualMonoProSupported = CameraUtil.isCameraVirtualMonoProSupported(
                silentCameraCharacteristics);
        // With the custom configuration flag on, this mode is hidden from the mode menu and the
        // pro switch leads to WhiteBlackMode; the title depends on whether virtual mono is
        // supported.
        if (CustomConfigurationUtil.isDmSupported()) {
            attributes.setProSwitchMode("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
            attributes.setIsShowInModeMenu(false);
            if (virtualMonoProSupported) {
                attributes.setModeTitle(pluginContext.getString(2131886653));
            } else {
                attributes.setModeTitle(pluginContext.getString(2131886615));
            }
        } else {
            // Without the flag only the title is set; menu visibility and the pro switch mode are
            // left untouched.
            attributes.setModeTitle(pluginContext.getString(2131886641));
        }
    }
}
