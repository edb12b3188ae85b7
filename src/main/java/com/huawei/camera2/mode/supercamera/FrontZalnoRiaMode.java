/*
 * Defines a front-camera photo mode whose availability, mode-group placement and request
 * parameters depend on camera characteristics. init fills the mode attributes and then calls
 * updateModeConfigurationDependOnCameraAbility, which picks the group and opposite-camera mode
 * from the back camera's super-camera support. isAvailable reads the front camera's night-mode
 * capability into supportedType and accepts the mode only when it equals 2. On active, the
 * normalFrontNightMode flag is set on both the capture and preview flows and the flash is closed.
 * getSupportedFeatures and getFeatureConflicts tell the framework which features run alongside
 * this mode.
 */
package com.huawei.camera2.mode.supercamera;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.shortcut.AltProductUtil;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResourceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mode called "super night" used for front camera.
 */
public final class FrontZalnoRiaMode extends AbstractPhotoMode
{

    /**
     * Last front night-mode capability value read by isAvailable. It stays 0 until isAvailable
     * finds the capability key, and each such call overwrites it.
     */
    private int supportedType;

    public FrontZalnoRiaMode()
    {
        super(null);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController pluginManagerController) {
        super.init(environment, pluginManagerController);
        attributes.setModeName(FrontZalnoRiaMode.class.getName());
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setSupportedCamera(1);
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(ResourceUtil.getStringId(context,"click_to_capture")));
        // Group and menu placement is decided here from the back camera at init time. It changes
        // later only if this method is called again.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics)
    {
        String errorMessage;
        // The passed characteristics are not used. Availability is judged from the front camera's
        // characteristics fetched here, so the answer does not depend on which camera is active.
        SilentCameraCharacteristics characteristics = CameraUtil.getFrontCameraCharacteristics();
        if(characteristics == null){
            errorMessage = "characteristics = null";
        }else {
            // Missing characteristics and a missing capability key both fall through to the shared
            // log and a false result.
            if (characteristics.get(CameraCapabilityKeys.frontNightModes) == null){
                errorMessage = "HUAWEI_FRONT_SUPER_NIGHT_SUPPORTED = null";
            }else {
                supportedType = characteristics.get(CameraCapabilityKeys.frontNightModes);
                Log.debug("a", "supportedType = {}", supportedType);
                // Any other value, such as 0 or 1, makes the mode unavailable, though
                // supportedType still keeps that value.
                return supportedType == 2;
            }
        }
        Log.debug("a", errorMessage);
        return false;
    }

    /**
     * If the back camera supports super camera, this mode joins that group with no indicator or
     * menu entry of its own. Otherwise it pairs with the back ZalnoRiaMode and shows in the mode
     * menu.
     */
    @Override
    public void updateModeConfigurationDependOnCameraAbility(){
        if(CameraUtil.isSupportedSuperCamera(CameraUtil.getBackCameraCharacteristics())){
            attributes.setStaticModeGroupName(SuperCameraMode.class.getName());
            attributes.setOppositeCameraMode(SuperCameraMode.class.getName());
        }else{
            attributes.setStaticModeGroupName("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
            attributes.setOppositeCameraMode("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
            attributes.setIsShowModeIndicator(true);
            attributes.setIsShowInModeMenu(true);
            // The back-to mode is set only when the configuration does not place ZalnoRia on the
            // main page. Otherwise it is left as it was.
            if (!CustomConfigurationUtil.isZalnoRiaShowInMainPage()) {
                attributes.setBackToModeName(getBackToModeName());
            }
        }
    }

    @Override
    public void active() {
        super.active();
        // The flag is written to both flows so preview and still-capture requests agree. The
        // preview capture call comes after both parameters and the flash change, so the request it
        // sends carries them.
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.normalFrontNightMode, (byte) 1);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.normalFrontNightMode, (byte) 1);
        FlashUtil.closeFlash(mode);
        mode.getPreviewFlow().capture(null);

    }

    @Override
    public void deactive() {
        super.deactive();
    }

    @Override
    @NonNull
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // This mode's attributes are added on top of whatever the superclass configuration holds.
        configuration.add(attributes);
        return configuration;
    }

    @NonNull
    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface fei) {
            Map<FeatureId, ConflictParamInterface> map = new HashMap<>(10);
        // Mirror is disabled, with the front-mirror message, only when the environment reports a
        // non-front camera. On the front camera, or when fei is null, the returned map is empty.
        if(fei != null && !fei.isFrontCamera()){
            map.put(FeatureId.MIRROR,new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }
        return map;
    }

    @Override
    @NonNull
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environment) {
        // There are exactly 36 slots. Conditional entries hold null when their condition fails,
        // and Arrays.asList keeps those nulls, so the returned fixed-size list always has 36
        // elements.
        FeatureId[] supportedFeatureArray = new FeatureId [36];
        supportedFeatureArray[0] = FeatureId.EXTERNAL_CONFLICT;
        supportedFeatureArray[1] = FeatureId.SETTING_ENTRY;
        supportedFeatureArray[2] = FeatureId.SETTING_ENTRY_BOX;
        supportedFeatureArray[3] = FeatureId.OIS;
        supportedFeatureArray[4] = FeatureId.VOLUME_KEY;
        supportedFeatureArray[5] = FeatureId.PHOTO_RESOLUTION;
        supportedFeatureArray[6] = FeatureId.MIRROR;
        supportedFeatureArray[7] = FeatureId.ZOOM;
        supportedFeatureArray[8] = FeatureId.FRONT_LCD_BOX;
        supportedFeatureArray[9] = FeatureId.PHOTO_RESOLUTION_BOX;
        supportedFeatureArray[10] = FeatureId.ASSISTANT_LINE_BOX;
        supportedFeatureArray[11] = FeatureId.COLOR_MODE;
        supportedFeatureArray[12] = FeatureId.RAPID_CAPTURE;
        supportedFeatureArray[13] = FeatureId.MUTE;
        supportedFeatureArray[14] = FeatureId.WATER_DROP_TIMER_CAPTURE;
        supportedFeatureArray[15] = FeatureId.LOCATION;
        supportedFeatureArray[16] = FeatureId.TOUCH_CAPTURE;
        supportedFeatureArray[17] = FeatureId.ABNORMAL_SDCARD;
        supportedFeatureArray[18] = FeatureId.PREFER_STORAGE;
        supportedFeatureArray[19] = FeatureId.VOICE_CAPTURE_MODE;
        supportedFeatureArray[20] = FeatureId.FRONT_LCD;
        supportedFeatureArray[21] = FeatureId.BUTTON_BACK_AS_FRONT_ENTRY;
        // Slot 22 (selfie-entry box) and slot 24 (back-as-front entry box) share one condition:
        // isMainViewRotate90Acw is true and isAltaFolded is false. If either check fails, both
        // slots are null.
        supportedFeatureArray[22] = (LandscapeUtil.isMainViewRotate90Acw()
                && !AltProductUtil.isAltaFolded())
                ? FeatureId.BUTTON_BACK_SELFIE_ENTRY_BOX : null;
        supportedFeatureArray[23] = FeatureId.BUTTON_BACK_SELFIE_ENTRY;
        supportedFeatureArray[24] = (LandscapeUtil.isMainViewRotate90Acw() &&
                !AltProductUtil.isAltaFolded())
                ? FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX : null;
        // Aperture level is gated on the back camera's characteristics, not on the front camera
        // this mode serves.
        supportedFeatureArray[25] = CameraUtil.isCameraPortraitApertureLevelSupported(
                CameraUtil.getBackCameraCharacteristics()) ? FeatureId.APERTURE_LEVEL : null;
        supportedFeatureArray[26] = FeatureId.BEAUTY_PORTRAIT;
        supportedFeatureArray[27] = FeatureId.MOVE_CAPTURE_BUTTON;
        Byte byteObj;
        boolean specificBeautyModeSupported = false;
        SilentCameraCharacteristics characteristics = environment.getCharacteristics();
        if (characteristics != null) {
            byteObj = characteristics.get(CameraCapabilityKeys.specificBeautyModeSupported);
            // Only a non-null value equal to 1 sets the flag, and 1 leaves slot 28 null. Null
            // characteristics, a missing key or any other value keep BEAUTY_LEVEL in slot 28.
            if (byteObj != null && byteObj == 1) {
                specificBeautyModeSupported = true;
            }
        }
        supportedFeatureArray[28] = specificBeautyModeSupported ? null : FeatureId.BEAUTY_LEVEL;
        supportedFeatureArray[29] = FeatureId.FRONT_GESTURE_CAPTURE;
        supportedFeatureArray[30] = FeatureId.SMILE_CAPTURE;
        supportedFeatureArray[31] = FeatureId.ASSISTANT_LINE;
        supportedFeatureArray[32] = FeatureId.HORIZONTAL_LEVEL;
        supportedFeatureArray[33] = FeatureId.EYE_DETECTION;
        supportedFeatureArray[34] = FeatureId.ACCESSIBILITY_HANDOFF;
        supportedFeatureArray[35] = FeatureId.AUTO_WATERMARK;

        return Arrays.asList(supportedFeatureArray);
    }
}
