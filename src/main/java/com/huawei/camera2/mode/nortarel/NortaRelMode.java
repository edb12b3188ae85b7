/*
 * Defines a video-capture mode that is hidden from the mode menu and reports itself unavailable
 * for any camera. init fills the shared attributes with names, titles, icons, ranks and
 * accessibility strings, and getConfiguration appends them to the base configuration.
 * getSupportedFeatures and getFeatureConflicts describe which functions the framework offers and
 * how out-fold products constrain flash. When the custom configuration supports it, onCameraOpened
 * sets the pro-mode switch target according to lens facing.
 */
package com.huawei.camera2.mode.nortarel;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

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
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NortaRelMode extends AbstractVideoMode {

    public NortaRelMode(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // Returns false for any characteristics, so availability checks never pass for this mode.
        return false;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Attributes set in init and onCameraOpened travel with the returned configuration.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface environment) {
        // The map stays empty unless the product is out-fold. In that case the flash and front
        // soft flash entries are adjusted from their value sets, with the boolean true only for
        // front soft flash.
        Map<FeatureId, ConflictParamInterface> conflictParamMap = new HashMap<>(30);
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, conflictParamMap, FlashUtil.getCurrentFlashSupportValues(ConstantValue.FLASH_VALUES_DEFAULT), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, conflictParamMap, ConstantValue.FLASH_FRONT_SOFT_VALUES_DEFAULT, true);
        }
        return conflictParamMap;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environment) {
        // Fixed-size list backed by the array. Front soft flash and its level are listed on every
        // product.
        return Arrays.asList((new FeatureId[]{
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.ZOOM,
                FeatureId.FILTER_EFFECT_TOGGLE,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.VIDEO_ENCODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMART_ZOOM,
                FeatureId.PREFER_STORAGE,
                FeatureId.SENSOR_HDR,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.VIDEO_FPS,
                FeatureId.HORIZONTAL_LEVEL,
                FeatureId.ASSISTANT_LINE,
                FeatureId.MOVE_CAPTURE_BUTTON,
        }));
    }

    @Override
    public void init(@NonNull CameraEnvironment env, @NonNull PluginManagerController controller) {
        super.init(env, controller);
        attributes.setModeName("com.huawei.camera2.mode.nortarel.NortaRelMode");
        attributes.setModeType(ModeType.VIDEO_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(3);
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.video.VideoMode");
        attributes.setModeTitle(pluginContext.getString(R.string.capture_mode_video2));
        attributes.setModeDesc(pluginContext.getString(R.string.mode_desc_beauty_video));
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.accessibility_record_video));
        attributes.setShutterButtonCapturingDescription(pluginContext.getString(R.string.accessibility_stop_recording_video));
        attributes.setModeIcon(pluginContext.getDrawable(R.drawable.ic_camera_modes_nortarel));
        // Front and back ranks come from separate integer resources, so this mode's position can
        // differ by camera facing.
        attributes.setFrontRank(AppUtil.getInteger(R.integer.front_beauty_video_rank));
        attributes.setBackRank(AppUtil.getInteger(R.integer.back_beauty_video_rank));
        // Title and icon are also stored as resource IDs, besides the resolved string and drawable
        // set above.
        attributes.setModeTitleId(R.string.capture_mode_beauty_video);
        attributes.setModeIconId(R.drawable.ic_camera_modes_nortarel);
        // Hidden from the mode menu, while the mode indicator is still shown.
        attributes.setIsShowInModeMenu(false);
        attributes.setIsShowModeIndicator(true);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        super.onCameraOpened(cameraCharacteristics);
        // The pro switch target changes only when the custom configuration supports it; otherwise
        // the attributes keep whatever value they already hold.
        if (CustomConfigurationUtil.isDmSupported()) {
            // A front-facing lens clears the pro switch target, and any other facing points it at
            // the pro video mode. This runs on every camera open, so switching lenses updates the
            // target.
            Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                attributes.setProSwitchMode(null);
            } else {
                attributes.setProSwitchMode("com.huawei.camera2.mode.provideo.ProVideoMode");
            }
        }
    }  // onCameraOpened
}
