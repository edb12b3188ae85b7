package com.huawei.camera2.function.zoom.controller;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import mivovia.material.HwCameraAdapterWrap;

import app.camera.control.ZoomRatioPersister;

import app.camera.zoom.TwinsZoomController;

import zoom.ZoomCapabilityManager;

/**
 * Chooses the zoom controller for a mode from platform zoom capability and mode name.
 */
public final class ZoomControllerFactory {
    public static ZoomControllerInterface createZoomController(@NonNull Mode mode, boolean isRawOpen, @NonNull ZoomRatioPersister zoomRatioPersister, @NonNull Context context, float showRatio) {
        // This throws if the context has no camera environment.
        CameraService cameraService = ActivityUtil.getCameraEnvironment(context).get(CameraService.class);
        String modeName = mode.getModeName();
        // Only hot-switch or algo-arch-2 platforms get mode-specific controllers. All other
        // platforms use WideZoomController.
        if (CameraMtkUtil.isHotZoomSwitchSupported(cameraService) || Util.isAlgoArch2()) {
            String aiUltraPhotoMode = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";
            String ultraHighPixelMode = "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode";
            switch (modeName) {
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode":
                case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode":
                    // Twins video modes get a TwinsZoomController only when physical cameras and
                    // dual-video zoom are both supported. Otherwise they fall through to the
                    // default controller.
                    if (CameraUtil.isTwinsSupportPhyCam() && ZoomCapabilityManager.isDualVideoZoomSupported()) {
                        return new TwinsZoomController(mode, (CameraController) cameraService);
                    }
                    break;
                case "com.huawei.camera2.mode.prophoto.ProPhotoMode":
                case "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode":
                    // Raw camera switching applies only when isRawOpen is set, a wide or first tele lens
                    // exists, and the service can switch cameras.
                    if (isRawOpen && (HwCameraAdapterWrap.getCameraAbility().getWideAngleId() != null || !StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getFirstTeleId())) && (cameraService instanceof CameraController)) {
                        return new RawSwitchCameraZoomController(mode, (CameraController) cameraService, zoomRatioPersister, context, showRatio);
                    }
                    break;
                default:
                    break;
            }
            // The boolean passed here is true for ultra-high-pixel and AI ultra photo modes, and
            // for document recognition on MRR products.
            return new DefaultZoomController(mode, cameraService, ultraHighPixelMode.equals(modeName) || aiUltraPhotoMode.equals(modeName) || (CustomConfigurationUtil.isMRRProduct() && "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(modeName)), context);
        }
        // On DVC products, super macro mode gets a flagged WideZoomController.
        boolean isOnlySupportClick = CustomConfigurationUtil.isDVCProduct() && "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(modeName);
        return new WideZoomController(mode, cameraService, zoomRatioPersister, context, isOnlySupportClick);
    }

    /**
     * Chooses the controller for the zoom extensions that keep the function.zoom persister: a hot
     * zoom switch platform gets MtkSwitchZoomController, which marks camera switches on that
     * persister; any other platform gets the default controller.
     *
     * @param mode the mode
     * @param isRawOpen whether raw is on (no controller of this choice depends on it)
     * @param zoomRatioPersister the persister that a camera switch is marked on
     * @param context the activity context holding the camera environment
     * @param showRatio the shown ratio of the mode (no controller of this choice depends on it)
     * @return the zoom controller
     */
    public static ZoomControllerInterface createZoomController(@NonNull Mode mode, boolean isRawOpen,
            @NonNull com.huawei.camera2.function.zoom.ZoomRatioPersister zoomRatioPersister, @NonNull Context context,
            float showRatio) {
        CameraService cameraService = ActivityUtil.getCameraEnvironment(context).get(CameraService.class);
        if (CameraMtkUtil.isHotZoomSwitchSupported(cameraService)) {
            return new MtkSwitchZoomController(mode, cameraService, zoomRatioPersister, context);
        }
        return new DefaultZoomController(mode, cameraService, false, context);
    }
}
