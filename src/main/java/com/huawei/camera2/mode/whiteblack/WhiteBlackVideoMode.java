/*
 * Defines the monochrome video-capture mode that pairs with the photo mode. The two share a static
 * group name and point their photo/video switches at each other, and this mode's availability
 * follows only the global mono video check. getFeatureConflicts derives flash values from an
 * off/torch default list on every product, then adds the fold and back-for-front adjustments. init
 * ends by setting a fixed description and title.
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
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.AbstractVideoMode;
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

public class WhiteBlackVideoMode extends AbstractVideoMode {

    public static final String WHITE_BLACK_VIDEO_MODE_NAME = "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode";

    public WhiteBlackVideoMode(Context context) {
        super(context);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration config = super.getConfiguration();
        config.add(attributes);

        return config;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface environmentInterface) {
        Map<FeatureId, ConflictParamInterface> conflictParamMap = new HashMap<>(30);
        // This list goes through FlashUtil.getCurrentFlashSupportValues in both branches below;
        // the fold branch passes a separate list with the same two values for front soft flash.
        List<String> defaultFlashValues = Arrays.asList("off", "torch");

        // disable mirror if the configuration requires it for the current camera
        if (CustomConfigurationUtil.isNeedDisableMirrorFunction(environmentInterface.isFrontCamera())) {
            conflictParamMap.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }

        // update flash, front soft flash and auto watermark conflict params for out-fold products,
        // otherwise limit flash to the supported default values
        if (ProductTypeUtil.isOutFoldProduct()) {
            // Unlike the photo mode, flash starts from off and torch instead of the shared photo
            // flash defaults, and front soft flash is also given only off and torch.
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, conflictParamMap,
                    FlashUtil.getCurrentFlashSupportValues(defaultFlashValues), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, conflictParamMap,
                    Arrays.asList("off", "torch"), true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, conflictParamMap,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        } else {
            // Products that are not out-fold still get a flash entry, a limited value set taken
            // from getCurrentFlashSupportValues applied to off and torch.
            conflictParamMap.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(FlashUtil.getCurrentFlashSupportValues(defaultFlashValues))));
        }

        // disable and hide the AI tracking entry in back-for-front capture state
        if (AppUtil.isBackForFrontCaptureState()) {
            // Disable, persist and hide are chained on one ConflictParam. This check does not
            // depend on the product branch above, so it can add an entry on any product.
            conflictParamMap.put(FeatureId.AI_TRACKING_MODE_ENTRY, new ConflictParam().disable().persist().hide());
        }

        return conflictParamMap;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // The list always has 27 slots. The last holds null when the tailor check is true, so
        // callers see a null entry rather than a shorter list.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_BOX,
                FeatureId.SETTING_ENTRY,
                FeatureId.SETTING_ENTRY_BOX,
                FeatureId.VOLUME_KEY,
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.VIDEO_RESOLUTION_BOX,
                FeatureId.VIDEO_FPS_BOX,
                FeatureId.FPS_SIZE_SHOW,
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
                FeatureId.ASSISTANT_LINE_BOX,
                CustomConfigurationUtil.isMonochromeModeTailor() ? null : FeatureId.MONO_VIDEO_MODES_ENTRY
        );
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController megeManagerCtrler) {
        super.init(environment, megeManagerCtrler);

        // The mode name is this class's own, while the static group name below is the photo
        // mode's, which places both modes in one group.
        attributes.setModeName(WHITE_BLACK_VIDEO_MODE_NAME);
        attributes.setModeType(ModeType.VIDEO_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setStaticModeGroupName(WhiteBlackMode.WHITE_BLACK_MODE_NAME);
        // Both a preview and a capturing shutter description are set, whereas the photo mode sets
        // only the preview one.
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.accessibility_video_preview));
        attributes.setShutterButtonCapturingDescription(pluginContext.getString(R.string.accessibility_video_capture));
        attributes.setModeIcon(pluginContext.getDrawable(R.drawable.ic_viewfinder_bottom_black_white));
        attributes.setFrontRank(AppUtil.getInteger(R.integer.front_rank_white_black_mode));
        attributes.setBackRank(AppUtil.getInteger(R.integer.back_rank_white_black_mode));
        attributes.setBackToModeName(getBackToModeName());
        attributes.setModeIconId(R.drawable.ic_viewfinder_bottom_black_white);
        // The switch always points at the photo mode, while the photo mode sets the reverse link
        // only when mono video is supported.
        attributes.setSwitchPhotoVideoMode(WhiteBlackMode.WHITE_BLACK_MODE_NAME);
        // Called last, as in the photo mode, though here it reads no camera characteristics.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // The given characteristics are ignored; availability follows only the global mono video
        // check, the same one Activator uses before registering this mode.
        return CameraUtil.isMonoVideoSupport();
    }

    @Override
    public void updateModeConfigurationDependOnCameraAbility() {
        // Uses the same tailor-dependent strings as the photo mode's mono-video override, so both
        // modes show matching descriptions when mono video is supported.
        attributes.setModeDesc(CustomConfigurationUtil.isMonochromeModeTailor() ? pluginContext.getString(R.string.mode_description_white_black_tailor_mono) :
                pluginContext.getString(R.string.mode_description_white_black));
        // The title here is always mode_of_itsme, while the photo mode picks its title from
        // virtual mono support, so the two titles can differ.
        attributes.setModeTitle(pluginContext.getString(R.string.mode_of_itsme));
        attributes.setModeTitleId(R.string.mode_of_itsme);
    }
}
