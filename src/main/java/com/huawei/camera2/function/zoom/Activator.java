/*
 * Registers the zoom functions when the built-in zoom plugin starts. start creates one
 * PluginConfig and one ZoomRatioPersister, reads the characteristics of camera id 0, and passes
 * them to helpers that each register a function named "zoom_extension" for one group of modes.
 * Groups differ in supported camera, entry type, mode list or mode types, and zoom type, and some
 * are registered only when a camera capability is reported. Every group receives the same
 * persister, and all but the unsupported-mode group use "persist_on_awhile".
 */
package com.huawei.camera2.function.zoom;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.function.zoom.ZoomConstant.LossyThresholdType;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import mivovia.material.HwCameraAdapterWrap;
import app.ui.CameraCapabilityKeys;
import app.camera.control.ZoomRatioPersister;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.EnumSet;

@SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC_ANON"})
public class Activator implements BuiltinPluginActivator {
    // Registers for mode types rather than named modes. It differs from supportMultiCapture only
    // in the supported-camera value (2 here, 1 there) and in fixing the zoom type to LOSSY_ONLY,
    // which the multi-capture group leaves unset.
    private void supportSingleCapture(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedCamera(2).setZoomType(ZoomType.LOSSY_ONLY).setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE)), ratioPersister, false), pluginConfig);
    }

    private void supportMultiCapture(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedCamera(1).setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE)), ratioPersister, false), pluginConfig);
    }

    private void supportNextGeneration(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        nextGenerationZoom(bundleContext, pluginConfig, ratioPersister);
    }

    // Registered only when camera 0 reports mono support; covers the WhiteBlack and DalleDex photo
    // and video modes with lossy-only zoom and the HWEXTEND threshold.
    private void supportMono(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister, SilentCameraCharacteristics characteristics) {
        if (CameraUtil.isCameraMonoSupported(characteristics)) {
            bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(2).setZoomType(ZoomType.LOSSY_ONLY).setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.whiteblack.WhiteBlackMode", "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode", "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode", "com.huawei.camera2.mode.dalledex.DalleDexVideoMode"}), ratioPersister, LossyThresholdType.HWEXTEND), pluginConfig);
        }
    }

    // The aperture group always covers AperturePhotoMode and adds ApertureWhiteBlackMode only when
    // the virtual variant is reported, whereas supportApertureWhite registers that mode on its own
    // when the non-virtual capability holds. The third argument is
    // CustomConfigurationUtil.isSupportDxo(), read once at registration.
    private void supportDxo(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister, SilentCameraCharacteristics characteristics) {
        String[] aperturePhotoMode;
        if (CameraUtil.isVirtualApertureWhiteBlackSupported(characteristics)) {
            aperturePhotoMode = new String[]{"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode"};
        } else {
            aperturePhotoMode = new String[]{"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode"};
        }
        bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(2).setSpecificSupportedMode(aperturePhotoMode).setZoomType(ZoomType.APERTURE_LOSSLESS), ratioPersister, CustomConfigurationUtil.isSupportDxo()), pluginConfig);
    }

    // Pro mode alone, with both lossy and lossless zoom and the HWEXTEND threshold.
    private void supportPro(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(2).setZoomType(ZoomType.LOSSY_AND_LOSSLESS).setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode"}), ratioPersister, LossyThresholdType.HWEXTEND), pluginConfig);
    }

    // PhotoMode is always covered, and the two WhiteBlack modes join it only when camera 0 reports
    // virtual mono; supportMono registers WhiteBlackMode under its own configuration when
    // non-virtual mono is reported.
    private void supportPhoto(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister, SilentCameraCharacteristics characteristics) {
        String[] photoMode;
        if (CameraUtil.isCameraVirtualMonoSupported(characteristics)) {
            photoMode = new String[]{"com.huawei.camera2.mode.photo.PhotoMode", "com.huawei.camera2.mode.whiteblack.WhiteBlackMode", "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode"};
        } else {
            photoMode = new String[]{"com.huawei.camera2.mode.photo.PhotoMode"};
        }
        bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(2).setSpecificSupportedMode(photoMode).setZoomType(ZoomType.LOSSY_AND_LOSSLESS), ratioPersister, LossyThresholdType.HWEXTEND), pluginConfig);
    }

    private void supportApertureWhite(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister, SilentCameraCharacteristics characteristics) {
        if (CameraUtil.isApertureWhiteBlackSupported(characteristics)) {
            bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(2).setZoomType(ZoomType.APERTURE_LOSSLESS).setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode"}), ratioPersister, false), pluginConfig);
        }
    }

    // Uses ApertureOrLossyZoomTypeListener, whose answer outside a sub-mode, LOSSY_ONLY, equals
    // the zoom type set here, and inside a sub-mode is APERTURE_LOSSLESS.
    private void supportBeautyWhite(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister, SilentCameraCharacteristics characteristics) {
        if (CameraUtil.isBeautyWhiteBlackSupported(characteristics)) {
            bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(2).setZoomType(ZoomType.LOSSY_ONLY).setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode"}), ratioPersister, LossyThresholdType.COMMON, new ApertureOrLossyZoomTypeListener()), pluginConfig);
        }
    }

    // Reads the front camera's characteristics instead of those passed to start. Registration is
    // skipped when ProductTypeUtil.isSupportedFrontCameraDisplayFull() is true. The function is an
    // ArtisticEffectZoom with a ZoomTypeAdapter, not a ModeGroupZoomFunction.
    private void supportDualCamera(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        if (CameraUtil.isDualCameraSupported(CameraUtil.getFrontCameraCharacteristics()) && !ProductTypeUtil.isSupportedFrontCameraDisplayFull()) {
            bundleContext.registerFunction(new ArtisticEffectZoom(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(1).setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode"}), ratioPersister, new ZoomTypeAdapter()), pluginConfig);
        }
    }

    // Always registered for the nine WBIxdeZo modes; the supported-camera value is 3 when
    // front-front video is supported and 2 otherwise, and no zoom type is set.
    private void supportDualVideo(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        bundleContext.registerFunction(new DualVideoZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedCamera(CameraUtil.isFrontFrontVideoSupported() ? 3 : 2).setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode", "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode"}), ratioPersister), pluginConfig);
    }

    // Registers up to ten groups in this fixed order. supportSingleCapture, supportPhoto,
    // supportPro, supportMultiCapture, unSupportMode, supportDxo and portrait always register. The
    // mono, aperture white-black and beauty white-black groups depend on camera 0's capabilities.
    private void firstGenerationZoom(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister, SilentCameraCharacteristics characteristics) {
        supportSingleCapture(bundleContext, pluginConfig, ratioPersister);
        supportMono(bundleContext, pluginConfig, ratioPersister, characteristics);
        supportPhoto(bundleContext, pluginConfig, ratioPersister, characteristics);
        supportPro(bundleContext, pluginConfig, ratioPersister);
        supportMultiCapture(bundleContext, pluginConfig, ratioPersister);
        unSupportMode(bundleContext, pluginConfig, ratioPersister);
        supportApertureWhite(bundleContext, pluginConfig, ratioPersister, characteristics);
        supportDxo(bundleContext, pluginConfig, ratioPersister, characteristics);
        portrait(bundleContext, pluginConfig, ratioPersister, characteristics);
        supportBeautyWhite(bundleContext, pluginConfig, ratioPersister, characteristics);
    }

    // Covers BeautyMode and SmartBeautyMode, plus BeatuyWhiteBlackMode when camera 0 reports the
    // virtual beauty white-black capability. The listener answers LOSSY_AND_LOSSLESS outside a
    // sub-mode, matching the configured zoom type, and APERTURE_LOSSLESS inside one.
    private void portrait(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister, SilentCameraCharacteristics characteristics) {
        String[] portraitMode;
        if (CameraUtil.isVirtualBeautyWhiteBlackSupported(characteristics)) {
            portraitMode = new String[]{"com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode", "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode"};
        } else {
            portraitMode = new String[]{"com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode"};
        }
        bundleContext.registerFunction(new ModeGroupZoomFunction(FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedEntryType(48).setSupportedCamera(2).setSpecificSupportedMode(portraitMode).setZoomType(ZoomType.LOSSY_AND_LOSSLESS), ratioPersister, LossyThresholdType.HWEXTEND, new ApertureOrLossyAndLosslessZoomTypeListener()), pluginConfig);
    }

    // Registers NextGenerationZoomFunction for the single and video capture mode types only, with
    // no camera or zoom type set, and returns the configuration it built.
    private FunctionConfiguration nextGenerationZoom(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_on_awhile").setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE));
        bundleContext.registerFunction(new NextGenerationZoomFunction(functionConfiguration, ratioPersister), pluginConfig);
        return functionConfiguration;
    }

    // Groups the modes whose zoom is UNSUPPORTED under a configuration that is never persisted;
    // the back camera's characteristics are fetched here separately from those start passes in.
    private void unSupportMode(@NonNull BuiltinPluginRegister bundleContext, PluginConfig pluginConfig, ZoomRatioPersister ratioPersister) {
        boolean backZoom = true;
        FunctionConfiguration configuration = FunctionConfiguration.newInstance().setName("zoom_extension").setPersistType("persist_never").setZoomType(ZoomType.UNSUPPORTED);
        String[] modeNames = new String[4];
        modeNames[0] = "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode";
        modeNames[1] = "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode";
        modeNames[2] = "com.huawei.camera2.mode.panorama.back.BackPanoramaMode";
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        // Slow motion joins the unsupported modes when the back camera is missing or reports no zoom for it
        if (cameraCharacteristics != null) {
            Byte supportNoZoom = cameraCharacteristics.get(CameraCapabilityKeys.slowmoNoZoom);
            if (supportNoZoom != null && supportNoZoom.byteValue() == (byte) 1) {
                backZoom = false;
            }
        } else {
            backZoom = false;
        }
        // With back zoom allowed, the fourth slot holds an empty string instead of being dropped,
        // so the list always has four entries. Example: slowmoNoZoom reported as 1 sets backZoom
        // to false and makes SlowMotionMode the fourth name.
        modeNames[3] = backZoom ? "" : "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
        configuration = configuration.setSpecificSupportedMode(modeNames);
        bundleContext.registerFunction(new ModeGroupZoomFunction(configuration, ratioPersister, false), pluginConfig);
    }

    @Override
    public void start(@NonNull BuiltinPluginRegister bundleContext) {
        // These two objects are shared: every registration below gets the same PluginConfig and
        // the same ZoomRatioPersister instance.
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.zoom.ZoomService", "1.0.0");
        ZoomRatioPersister ratioPersister = new ZoomRatioPersister();
        // Capability checks in the first-generation groups use the characteristics of camera id 0,
        // while the dual-camera and unsupported-mode groups read front and back characteristics
        // themselves.
        SilentCameraCharacteristics silentCameraCharacteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(0);
        modeholder.CurrentModeHolder.setCurrentMode("");
        firstGenerationZoom(bundleContext, pluginConfig, ratioPersister, silentCameraCharacteristics);
        supportDualCamera(bundleContext, pluginConfig, ratioPersister);
        supportDualVideo(bundleContext, pluginConfig, ratioPersister);
        supportNextGeneration(bundleContext, pluginConfig, ratioPersister);
    }

    // Front area gives UNSUPPORTED; any other area gives LOSSY_ONLY.
    public static ZoomType dualCameraZoomType(boolean isFrontArea) {
        if (isFrontArea) {
            return ZoomType.UNSUPPORTED;
        }
        return ZoomType.LOSSY_ONLY;
    }
}
