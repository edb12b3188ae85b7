/*
 * Defines a video-capture camera mode that plugs into the camera framework by subclassing
 * AbstractVideoMode. init fills the shared attributes object with names, icons, ranks and menu
 * flags, and getConfiguration hands that object to the framework, so init has to run first for the
 * configuration to carry these values. onCameraOpened later adjusts one attribute depending on the
 * lens. getSupportedFeatures lists the features the mode offers, and getFeatureConflicts
 * constrains flash values, but only on out-fold products. isAvailable reports the mode unavailable
 * for any camera characteristics.
 */
package app.nortarel;

import com.huawei.camera.R;
import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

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

public final class NortaRelMode extends AbstractVideoMode {
    /**
     * Passes null to the base constructor; the mode's attributes are filled later in init and
     * onCameraOpened.
     */
    public NortaRelMode() {
        super(null);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Starts empty with room for 30 entries; on products that are not out-fold it is returned
        // empty, so no conflicts apply.
        HashMap<FeatureId, ConflictParamInterface> featureConflicts = new HashMap<>(30);
        if (ProductTypeUtil.isOutFoldProduct()) {
            // The rear flash constraint uses the currently supported flash values, while the front
            // soft flash uses the fixed defaults; the trailing flags differ between the two calls
            // and are passed through unchanged.
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, featureConflicts, FlashUtil.getCurrentFlashSupportValues(ConstantValue.FLASH_VALUES_DEFAULT), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, featureConflicts, ConstantValue.FLASH_FRONT_SOFT_VALUES_DEFAULT, true);
        }
        return featureConflicts;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        if (CustomConfigurationUtil.isDmSupported()) {
            // LENS_FACING 0 is the front lens in the camera2 API, so front cameras get no pro
            // switch target and any other lens can switch to the pro video mode. This only happens
            // when DM is supported; otherwise the attribute keeps its earlier value.
            int lensFacing = silentCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            this.attributes.setProSwitchMode(lensFacing == 0 ? null : "com.huawei.camera2.mode.provideo.ProVideoMode");
        }
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController pluginManagerController) {
        // The base init runs first, and every setter below then writes into this.attributes after
        // it.
        super.init(cameraEnvironment, pluginManagerController);
        this.attributes.setModeName("com.huawei.camera2.mode.nortarel.NortaRelMode");
        this.attributes.setModeType(ModeType.VIDEO_CAPTURE);
        this.attributes.setSupportedEntryType(48);
        this.attributes.setSupportedCamera(3);
        // Groups this mode under the plain video mode's name rather than its own.
        this.attributes.setStaticModeGroupName("com.huawei.camera2.mode.video.VideoMode");
        this.attributes.setModeTitle(this.pluginContext.getString(R.string.mode_beauty_video));
        this.attributes.setModeDesc(this.pluginContext.getString(R.string.accessibility_mode_beauty_video_desc));
        this.attributes.setShutterButtonPreviewDescription(this.pluginContext.getString(R.string.accessibility_capture_button_video_start));
        this.attributes.setShutterButtonCapturingDescription(this.pluginContext.getString(R.string.accessibility_stop_video_button));
        this.attributes.setModeIcon(this.pluginContext.getDrawable(R.drawable.btn_camera_modeswitcher_videoselfie));
        this.attributes.setFrontRank(AppUtil.getInteger(R.integer.mode_beauty_video_front_rank));
        this.attributes.setBackRank(AppUtil.getInteger(R.integer.mode_beauty_video_back_rank));
        this.attributes.setModeTitleId(R.string.Mode_BEAUTY_VIDEO_MODE);
        this.attributes.setModeIconId(R.drawable.btn_camera_modeswitcher_videoselfie);
        // The mode is hidden from the mode menu but still shows a mode indicator.
        this.attributes.setIsShowInModeMenu(false);
        this.attributes.setIsShowModeIndicator(true);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Returns the base configuration with this mode's attributes appended.
        configuration.add(this.attributes);
        return configuration;
    }


    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Returns the same 21 features for every environment; Arrays.asList gives a fixed-size
        // list, so callers cannot add or remove entries. Both flash features constrained in
        // getFeatureConflicts appear here.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL, FeatureId.ZOOM,
                FeatureId.FILTER_EFFECT_TOGGLE, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY, FeatureId.VIDEO_RESOLUTION, FeatureId.VIDEO_ENCODE, FeatureId.RAPID_CAPTURE, FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE, FeatureId.SENSOR_HDR, FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.VIDEO_FPS, FeatureId.HORIZONTAL_LEVEL,
                FeatureId.ASSISTANT_LINE, FeatureId.MOVE_CAPTURE_BUTTON);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return false;
    }
}
