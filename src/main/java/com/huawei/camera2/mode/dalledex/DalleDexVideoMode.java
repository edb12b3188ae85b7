/*
 * Sets up the black-and-white video capture mode that pairs with DalleDexPhotoMode. init
 * configures the attributes object inherited from the base class in place, and always sets the
 * photo mode as the photo/video switch target. It then calls
 * updateModeConfigurationDependOnCameraAbility, which sets a fixed description and the virtual
 * black-and-white title. Availability depends only on CameraUtil.isMonoVideoSupport, the same
 * check the photo mode uses to decide whether to point its switch here. Feature conflicts follow
 * the photo mode's pattern, but with a shorter flash list and no mirror rule.
 */
package com.huawei.camera2.mode.dalledex;

import app.common.helper.util.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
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

public class DalleDexVideoMode extends AbstractVideoMode {

    public DalleDexVideoMode(Context context) {
        super(context);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends this mode's attributes, which are filled by init, to the base configuration.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        HashMap<FeatureId, ConflictParamInterface> map = new HashMap<>(30);
        // Only "off" and "torch" are listed, because the photo mode's "on" flash value is left out
        // for video.
        List<String> flashValueList = Arrays.asList("off", "torch");
        // Out-fold products go through the fold helper for flash, front soft flash and watermark.
        // All others get a single flash conflict.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, map,
                    FlashUtil.getCurrentFlashSupportValues(flashValueList), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, map,
                    Arrays.asList("off", "torch"), true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, map,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        } else {
            LogHelper.putValueConflict(flashValueList, new ValueSet(), new ConflictParam(), map, FeatureId.FLASH);
        }

        // Unlike the photo mode, no mirror conflict is ever added here.
        return map;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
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
                FeatureId.MONO_VIDEO_MODES_ENTRY
        );
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // Unlike the photo mode, attributes is not replaced, so these setters change the object
        // set up by the base class.
        attributes.setModeName("com.huawei.camera2.mode.dalledex.DalleDexVideoMode");
        attributes.setModeType(ModeType.VIDEO_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(2);
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.accessibility_record_video));
        attributes.setShutterButtonCapturingDescription(pluginContext.getString(R.string.accessibility_stop_recording_video));
        attributes.setModeIcon(pluginContext.getDrawable(R.drawable.ic_camera_modes_monochrome));
        attributes.setFrontRank(AppUtil.getInteger(R.integer.front_whiter_black_photo_rank));
        attributes.setBackRank(AppUtil.getInteger(R.integer.back_whiter_black_photo_rank));
        attributes.setBackToModeName(getBackToModeName());
        attributes.setModeIconId(R.drawable.ic_camera_modes_monochrome);
        // Always points at the photo mode, while the photo mode points back only when mono video
        // is supported.
        attributes.setSwitchPhotoVideoMode("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        // Must follow the setters above; it does not read any camera ability.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // The passed characteristics are not used; the result comes only from the mono video
        // support check.
        return CameraUtil.isMonoVideoSupport();
    }

    @Override
    public void updateModeConfigurationDependOnCameraAbility() {
        // Description and title are fixed to the virtual black-and-white strings whatever the
        // camera reports. The title is set both as text and as a resource id.
        attributes.setModeDesc(pluginContext.getString(R.string.mode_desc_dm_monochrome));
        attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_virtual_black_white));
        attributes.setModeTitleId(R.string.capture_mode_virtual_black_white);
    }
}
