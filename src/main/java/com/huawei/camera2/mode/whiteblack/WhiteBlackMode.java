/*
 * Defines a monochrome single-capture photo mode that is offered when the camera has either a mono
 * sensor or virtual mono support, as reported by CameraUtil. isAvailable and
 * updateModeConfigurationDependOnCameraAbility both refresh two capability flags. active reads one
 * of them to decide whether capture uses only the secondary sensor, and init's last step uses them
 * to pick the description and title. Conflicts and supported features are rebuilt on each call
 * from product and customisation checks, and getConfiguration appends the attributes filled in by
 * init.
 */
package com.huawei.camera2.mode.whiteblack;

import com.huawei.camera.R;
import android.content.Context;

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
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhiteBlackMode extends AbstractPhotoMode {

    public static final String WHITE_BLACK_MODE_NAME = "com.huawei.camera2.mode.whiteblack.WhiteBlackMode";

    /**
     * These defaults hold until a capability check runs, so active still switches to the secondary
     * sensor if it is called before any check.
     */
    private boolean isCameraMonoSupported = true;
    private boolean isCameraVirtualMonoSupported = false;

    public WhiteBlackMode(Context context) {
        super(context);
    }

    @Override
    public void active() {
        // The secondary-sensor flag is set before super.active so it is already in place while the
        // base class activates; a camera with only virtual mono support leaves the flag untouched.
        if (isCameraMonoSupported) {
            Util.setUsingSecondarySensorOnly(true);
        }
        super.active();
    }

    @Override
    public void deactive() {
        super.deactive();
        // Cleared after the base deactivation and without any condition, so leaving the mode
        // resets the flag even when active never set it.
        Util.setUsingSecondarySensorOnly(false);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration config = super.getConfiguration();
        // The attributes added here carry whatever init and the last
        // updateModeConfigurationDependOnCameraAbility call stored.
        config.add(attributes);
        return config;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // A new map is built on every call, so it follows the current camera facing and product
        // checks; on a product that is not out-fold and needs no mirror change, the map is empty.
        Map<FeatureId, ConflictParamInterface> conflictParamMap = new HashMap<>(30);
        // disable mirror if the configuration requires it for the current camera
        if (CustomConfigurationUtil.isNeedDisableMirrorFunction(environmentInterface.isFrontCamera())) {
            conflictParamMap.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }
        // Only out-fold products get flash, front soft flash and watermark entries, and only front
        // soft flash passes true as the last argument; other products get no flash entry from this
        // mode.
        if (ProductTypeUtil.isOutFoldProduct()) {
            // update flash, front soft flash and auto watermark conflict params for out-fold products
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, conflictParamMap,
                    FlashUtil.getCurrentFlashSupportValues(ConstantValue.FLASH_VALUES_DEFAULT), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, conflictParamMap,
                    ConstantValue.FLASH_FRONT_SOFT_VALUES_DEFAULT, true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, conflictParamMap,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return conflictParamMap;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // Two slots are conditional: front soft flash only on fold-display products, and the mono
        // modes entry only when the tailor check is false. Otherwise the slot holds null, so this
        // fixed-size list always has 28 elements and may contain nulls.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.SETTING_ENTRY_BOX,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.MIRROR,
                FeatureId.FLASH,
                FeatureId.FLASH_BOX,
                ProductTypeUtil.isFoldDispProduct() ? FeatureId.FLASH_FRONT_SOFT : null,
                FeatureId.ZOOM,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.PREFER_STORAGE,
                CustomConfigurationUtil.isMonochromeModeTailor() ? null : FeatureId.MONO_MODES_ENTRY,
                FeatureId.IMAGE_ADJUST,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.MOVE_CAPTURE_BUTTON,
                FeatureId.PHOTO_RESOLUTION_BOX,
                FeatureId.ASSISTANT_LINE_BOX
        );
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController megeManagerCtrler) {
        super.init(environment, megeManagerCtrler);

        // The mode name and the static group name are the same string, and the video mode uses it
        // as its group name too, so both modes fall into one group.
        attributes.setModeName(WHITE_BLACK_MODE_NAME);
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setStaticModeGroupName(WHITE_BLACK_MODE_NAME);
        // The pro-switch target is set only when isDmSupported is true; otherwise this method does
        // not set it.
        if (CustomConfigurationUtil.isDmSupported()) {
            attributes.setProSwitchMode("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        }
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.mode_white_black));
        attributes.setModeIcon(pluginContext.getDrawable(R.drawable.ic_viewfinder_bottom_black_white));
        attributes.setFrontRank(AppUtil.getInteger(R.integer.front_rank_white_black_mode));
        attributes.setBackRank(AppUtil.getInteger(R.integer.back_rank_white_black_mode));
        attributes.setBackToModeName(getBackToModeName());
        attributes.setModeIconId(R.drawable.ic_viewfinder_bottom_black_white);
        // Points the photo/video switch at the video mode only when mono video is supported, the
        // same check Activator uses before registering that mode.
        attributes.setSwitchPhotoVideoMode(CameraUtil.isMonoVideoSupport() ?
                WhiteBlackVideoMode.WHITE_BLACK_VIDEO_MODE_NAME : null);
        // Runs last, so the capability flags, description and title are refreshed from the back
        // camera after all fixed attributes are set.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Both flags are stored as a side effect, so these characteristics decide the sensor
        // choice in active until updateModeConfigurationDependOnCameraAbility overwrites them.
        isCameraMonoSupported = CameraUtil.isCameraMonoSupported(characteristics);
        isCameraVirtualMonoSupported = CameraUtil.isCameraVirtualMonoSupported(characteristics);
        return isCameraMonoSupported || isCameraVirtualMonoSupported;
    }

    @Override
    public void updateModeConfigurationDependOnCameraAbility() {
        // Reads the back camera's characteristics, not those given to isAvailable, and overwrites
        // both flags from them.
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        isCameraMonoSupported = CameraUtil.isCameraMonoSupported(characteristics);
        isCameraVirtualMonoSupported = CameraUtil.isCameraVirtualMonoSupported(characteristics);
        // The four branches cover each combination of isDmSupported and virtual mono exactly once,
        // so exactly one description is set. With the tailor check true, both virtual-mono
        // branches use the same tailor string.
        if (CustomConfigurationUtil.isDmSupported() && isCameraVirtualMonoSupported) {
            attributes.setModeDesc(CustomConfigurationUtil.isMonochromeModeTailor() ? pluginContext.getString(R.string.mode_description_white_black_dm_tailor_mono) :
                    pluginContext.getString(R.string.mode_description_white_black_dm));
        }
        if (!CustomConfigurationUtil.isDmSupported() && isCameraVirtualMonoSupported) {
            attributes.setModeDesc(CustomConfigurationUtil.isMonochromeModeTailor() ? pluginContext.getString(R.string.mode_description_white_black_dm_tailor_mono) :
                    pluginContext.getString(R.string.mode_description_white_black_in));
        }
        if (CustomConfigurationUtil.isDmSupported() && !isCameraVirtualMonoSupported) {
            attributes.setModeDesc(pluginContext.getString(R.string.mode_description_white_black_mono_dm));
        }
        if (!CustomConfigurationUtil.isDmSupported() && !isCameraVirtualMonoSupported) {
            attributes.setModeDesc(pluginContext.getString(R.string.mode_description_white_black_mono_in));
        }
        // This replaces the choice made above. For example, with isDmSupported false, virtual mono
        // on and tailor off, the branches first pick mode_description_white_black_in, and then
        // mono video support replaces it with mode_description_white_black.
        if (CameraUtil.isMonoVideoSupport()) {
            attributes.setModeDesc(CustomConfigurationUtil.isMonochromeModeTailor() ? pluginContext.getString(R.string.mode_description_white_black_tailor_mono) :
                    pluginContext.getString(R.string.mode_description_white_black));
        }
        // The title depends only on virtual mono support: mode_of_itsme when present,
        // mode_monochrome otherwise. Both the text and its resource id are stored.
        int modeTitleId = isCameraVirtualMonoSupported ? R.string.mode_of_itsme : R.string.mode_monochrome;
        attributes.setModeTitle(pluginContext.getString(modeTitleId));
        attributes.setModeTitleId(modeTitleId);
    }
}
