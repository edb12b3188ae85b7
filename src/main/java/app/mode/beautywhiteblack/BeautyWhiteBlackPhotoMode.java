/*
 * Sets up a hidden single-capture photo mode that declares its features and conflicts, and decides
 * availability from back-camera capability flags. init fills in the mode attributes and ends by
 * calling updateModeConfigurationDependOnCameraAbility, which caches the two support flags and
 * picks the title. isAvailable reads those cached flags, and getConfiguration publishes the
 * attributes. active turns one capture metadata key on for both the preview and capture flows.
 */
package app.mode.beautywhiteblack;

import app.ui.CaptureMetadataKeys;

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

public final class BeautyWhiteBlackPhotoMode extends AbstractPhotoMode {
    /**
     * Starts true, so isAvailable reports true until updateModeConfigurationDependOnCameraAbility
     * recomputes it from the back camera's characteristics.
     */
    private boolean backBeautyWhiteBlackSupported = true;
    /**
     * Recomputed together with the back flag; besides widening availability, it selects which
     * title string the mode shows.
     */
    private boolean virtualBeautyWhiteBlackSupported = false;

    public BeautyWhiteBlackPhotoMode() {
        super(null);
    }

    @Override
    public final void active() {
        super.active();
        // Both the preview and capture flows get the key set to 1; the preview capture on the last
        // line comes after both, so it is sent with the value already applied.
        this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.dualPrimaryJalteRo, (byte) 1);
        this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.dualPrimaryJalteRo, (byte) 1);
        this.mode.getPreviewFlow().capture(null);
    }

    @Override
    public final Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Appends the attributes filled in by init and
        // updateModeConfigurationDependOnCameraAbility to the parent's configuration.
        configuration.add(this.attributes);
        return configuration;
    }

    @Override
    public final Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Returns an empty map when neither the mirror check nor the out-fold branch applies; a
        // null environment only skips the mirror check.
        HashMap hashMap = new HashMap(30);
        if (functionEnvironmentInterface != null && CustomConfigurationUtil.isNeedDisableMirrorFunction(functionEnvironmentInterface.isFrontCamera())) {
            hashMap.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        }
        // On out-fold products, flash, front soft flash and auto watermark entries are merged into
        // the same map through Util; only the front soft flash call passes true as its last
        // argument.
        if (ProductTypeUtil.isOutFoldProduct()) {
            List<String> list = ConstantValue.FLASH_VALUES_DEFAULT;
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, hashMap, FlashUtil.getCurrentFlashSupportValues(list), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, hashMap, ConstantValue.FLASH_FRONT_SOFT_VALUES_DEFAULT, true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, hashMap, ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        }
        return hashMap;
    }

    @Override
    public final List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Arrays.asList returns a fixed-size list of 30 slots; on products that are not
        // fold-display the FLASH_FRONT_SOFT slot holds null instead of being left out, so callers
        // iterating it see a null entry.
        return Arrays.asList(FeatureId.OIS, FeatureId.FLASH, ProductTypeUtil.isFoldDispProduct() ? FeatureId.FLASH_FRONT_SOFT : null, FeatureId.PHOTO_RESOLUTION, FeatureId.ZOOM, FeatureId.EXTERNAL_CONFLICT, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY, FeatureId.AUTO_WATERMARK, FeatureId.MUTE, FeatureId.LOCATION, FeatureId.ASSISTANT_LINE, FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.VOICE_CAPTURE_MODE, FeatureId.RAPID_CAPTURE, FeatureId.TOUCH_CAPTURE, FeatureId.ABNORMAL_SDCARD, FeatureId.SMILE_CAPTURE, FeatureId.MIRROR, FeatureId.PREFER_STORAGE, FeatureId.HIGH_QUALITY_MODE_CAPTURE, FeatureId.BEAUTY_LEVEL, FeatureId.PORTRAIT_MODE, FeatureId.MONO_MODES_ENTRY, FeatureId.IMAGE_ADJUST, FeatureId.HORIZONTAL_LEVEL, FeatureId.MOVE_CAPTURE_BUTTON, FeatureId.PHOTO_RESOLUTION_BOX, FeatureId.SETTING_ENTRY_BOX, FeatureId.ASSISTANT_LINE_BOX);
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // Mode metadata is written into attributes here; the mode is kept out of the mode menu and
        // names a separate pro-switch mode and static mode group.
        this.attributes.setModeName("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");
        this.attributes.setModeType(ModeType.SINGLE_CAPTURE);
        this.attributes.setSupportedEntryType(48);
        this.attributes.setSupportedCamera(2);
        this.attributes.setShutterButtonPreviewDescription(this.pluginContext.getString(2131886686));
        this.attributes.setBackToModeName(getBackToModeName());
        this.attributes.setIsShowInModeMenu(false);
        this.attributes.setProSwitchMode("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode");
        this.attributes.setStaticModeGroupName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        // Ends init by computing the support flags that isAvailable reads and by setting the mode
        // title.
        updateModeConfigurationDependOnCameraAbility();
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // The characteristics argument is not consulted; the answer comes from the cached flags,
        // so for example back unsupported but virtual supported still yields true.
        return this.backBeautyWhiteBlackSupported || this.virtualBeautyWhiteBlackSupported;
    }

    @Override
    public final void updateModeConfigurationDependOnCameraAbility() {
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        this.backBeautyWhiteBlackSupported = CameraUtil.isBeautyWhiteBlackSupported(backCameraCharacteristics);
        boolean isVirtualBeautyWhiteBlackSupported = CameraUtil.isVirtualBeautyWhiteBlackSupported(backCameraCharacteristics);
        this.virtualBeautyWhiteBlackSupported = isVirtualBeautyWhiteBlackSupported;
        // The virtual flag alone picks between the two title strings, whatever the regular back
        // flag says.
        this.attributes.setModeTitle(this.pluginContext.getString(isVirtualBeautyWhiteBlackSupported ? 2131886653 : 2131886615));
    }
}
