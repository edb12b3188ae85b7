/*
 * Chooses the zoom value a newly entered mode starts with, so zoom can carry over between related
 * modes. init fills the photo-mode list (only when zoom-through is supported) and registers the
 * lifecycle callback that blanks the last mode name. transferZoom reads mode names, last zoom and
 * AI switch state from the static CurrentModeHolder. It returns its newZoom or lastZoom argument,
 * the stored last zoom clamped to the lens range, or the stored last zoom unclamped. reset
 * unregisters the callback and records the value the next transfer compares against.
 */
package com.huawei.camera2.function.zoom;

import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraQcomUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;

import zoomstate.CurrentModeHolder;

final class ZoomValueTransfer {
    private static final String TAG = "ZoomValueTransfer";
    private ZoomInternalInterface zoomInterface;
    /**
     * Modes between which zoom carries over on the back camera. Empty until init runs, and cleared
     * there when zoom-through is unsupported, which makes isPhotoMode false for every transfer.
     */
    private ArrayList<String> photoModes = new ArrayList<>(10);
    /**
     * Fixed pair of modes whose zoom carries over on either camera, but only when portrait slow
     * shutter is supported.
     */
    private ArrayList throughModes;
    private ActivityLifeCycleService lifeCycleService;
    /**
     * Added to the lifecycle service in init and removed in reset; lifeCycleService stays null if
     * init returned early, so reset then skips removal.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ZoomLifeCycleCallback();
    ZoomValueTransfer(ZoomInternalInterface zoomInterface) {
        this.zoomInterface = zoomInterface;
        // modes that keep zoom between each other when portrait slow shutter is supported
        throughModes = new ArrayList(Arrays.asList(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode"}));
    }

    /**
     * Returns newZoom unchanged unless a zoom-through or AI-switch case applies. Each mode-list
     * check needs both the last and the current mode in the same list, so moving from a listed
     * mode to an unlisted one keeps newZoom.
     */
    final float transferZoom(SilentCameraCharacteristics sCameraCharacteristics, float newZoom, float lastZoom, float minlens, float maxlens) {
        float newZoomInner = newZoom;
        float lastZoomInner = lastZoom;
        float minlensInner = minlens;
        float maxlensInner = maxlens;
        Log.info(TAG, "lastModeName = " + CurrentModeHolder.getLastModeName() + ", currentModeName = " + CurrentModeHolder.getCurrentModeName());
        boolean isBackCamera = CameraUtil.getCameraId(sCameraCharacteristics) == ConstantValue.CAMERA_BACK_ID;
        boolean isPhotoMode = photoModes.contains(CurrentModeHolder.getLastModeName()) && photoModes.contains(CurrentModeHolder.getCurrentModeName());
        boolean isFrontBackThroughMode = throughModes.contains(CurrentModeHolder.getLastModeName()) && throughModes.contains(CurrentModeHolder.getCurrentModeName());
        boolean isPortrait = CameraQcomUtil.isPortraitSlowShutterSupported(sCameraCharacteristics) && isFrontBackThroughMode;
        boolean isSuperResolution = "on".equals(PreferencesUtil.readString("persist_forever", "super_resolution", 3, 48, "off"));
        // isProMode checks the last mode and isProModeOld the current one; super resolution on
        // with either pro mode blocks zoom-through.
        boolean isProMode = "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(CurrentModeHolder.getLastModeName()) || "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(CurrentModeHolder.getLastModeName());
        boolean isProModeOld = "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(CurrentModeHolder.getCurrentModeName()) || "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(CurrentModeHolder.getCurrentModeName());
        boolean isSuperReolutionInPro = isSuperResolution && (isProMode || isProModeOld);
        boolean isHuaweiCamera = CurrentModeHolder.isHuaweiCamera(sCameraCharacteristics);
        boolean isWithFlip = false;
        // The flip flag is one-shot: reading it true clears it, so only the first transfer after a
        // fold-state switch keeps zoom through this path.
        if (ProductTypeUtil.isFoldDispProduct() && ModeUtil.isHighFrequencyModeWithFold(CurrentModeHolder.getLastModeName(), CurrentModeHolder.getCurrentModeName())) { // foldable product only
            isWithFlip = AppUtil.isSwitchModeWithFlip();
            if (isWithFlip) {
                // if isWithFlip true, set isWithFlip false and keep zoom value when enter
                // different camera in the fold and expand state.
                AppUtil.setSwitchModeWithFlip(false);
                Log.info(TAG, "isSwitchModeOnFlip isWithFlip:" + isWithFlip);
            }
        }
        // Example: back camera going from PhotoMode to ProPhotoMode, both listed, gives
        // isZoomThrough true; it still takes effect only if isHuaweiCamera is false and super
        // resolution is off, since ProPhotoMode is the current mode.
        boolean isZoomThrough = isPortrait || (isBackCamera && isPhotoMode) || isWithFlip;
        if (isZoomThrough && !isHuaweiCamera && !isSuperReolutionInPro) {
            Log.debug(TAG, "isZoomThrough");
            boolean zoomReset = true;
            // the last zoom is not the show ratio (within 1%)
            boolean isJpgPic = !(Math.abs(CurrentModeHolder.getLastZoomValue() - zoomInterface.getShowRatio()) < zoomInterface.getShowRatio() * 0.01F);
            // With raw closed the capture size decides: zoomReset becomes true only when the
            // persisted back capture size parses and is a candidate size; a null or empty size
            // keeps the zoom.
            if (isJpgPic && !zoomInterface.isCurrentRawOpen()) {
                String captureSize = PreferencesUtil.readPersistBackCaptureSize(null);
                zoomReset = false;
                if (captureSize != null && !"".equals(captureSize)) {
                    Size size = SizeUtil.convertSizeStringToSize(captureSize);
                    zoomReset = (size != null && PhotoResolutionValue.getCandidateSizes().contains(size));
                    if (zoomReset) {
                        Log.debug(TAG, "is super resolution");
                    }
                }
            }
            if (zoomReset) {
                Log.debug(TAG, "zoom reset to 1");
                // Reset uses the caller's lastZoom argument, not the stored last zoom.
                newZoomInner = lastZoomInner;
            } else {
                Log.debug(TAG, "zoom keep same");
                newZoomInner = CurrentModeHolder.getLastZoomValue();
                Log.info(TAG, "zoom through, min=" + minlensInner + ",max=" + maxlensInner + ",last=" + newZoomInner);
                // Clamp to the lens range; for example with min 0.6, max 10 and a stored 15, the
                // result is 10.
                if (newZoomInner < minlensInner) {
                    newZoomInner = minlensInner;
                } else if (newZoomInner > maxlensInner) {
                    newZoomInner = maxlensInner;
                } else {
                    Log.pass();
                }
            }
        }
        boolean isSetDigitalZoom = false;
        // On algo arch 1 in PhotoMode, toggling the persisted AI switch between two PhotoMode
        // entries keeps the stored last zoom; this runs after, and overrides, the zoom-through
        // result.
        if (Util.isAlgoArch1()) {
            if ("com.huawei.camera2.mode.photo.PhotoMode".equals(CurrentModeHolder.getCurrentModeName())) {
                String aiSwitchMode = PreferencesUtil.readString("persist_forever", "key_ai_switch_back", "");
                if ("com.huawei.camera2.mode.photo.PhotoMode".equals(CurrentModeHolder.getLastModeName())) {
                    // When both the stored and persisted switch values are empty nothing changes;
                    // otherwise a difference sets isSetDigitalZoom and the new value is stored for
                    // the next comparison.
                    if (!StringUtil.isEmptyString(CurrentModeHolder.getAiSwitchMode()) || !StringUtil.isEmptyString(aiSwitchMode)) {
                        isSetDigitalZoom = !CurrentModeHolder.getAiSwitchMode().equals(aiSwitchMode);
                        CurrentModeHolder.setAiSwitchMode(aiSwitchMode);
                    }
                } else {
                    // Entering PhotoMode from another mode only records the switch value, so that
                    // entry never keeps the zoom by this rule.
                    CurrentModeHolder.setAiSwitchMode(aiSwitchMode);
                }
            }
            if (isSetDigitalZoom) {
                Log.debug(TAG, "set current mode by ai open or close, zoom keep");
                // Not clamped to the lens range here, unlike the zoom-through path.
                newZoomInner = CurrentModeHolder.getLastZoomValue();
            }
        }
        return newZoomInner;
    }

    /**
     * Unregisters the lifecycle callback and stores value as the last zoom that the next
     * transferZoom may carry over.
     */
    public final void reset(float value) {
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
        CurrentModeHolder.setLastZoomValue(value);
    }

    public final void init(@NonNull PlatformService service) {
        // Without zoom-through support no callback is registered and photoModes stays empty.
        if (!CustomConfigurationUtilHelper.isZoomThroughSupported()) {
            photoModes.clear();
            return;
        }
        lifeCycleService = service.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        photoModes.add("com.huawei.camera2.mode.photo.PhotoMode");
        photoModes.add("com.huawei.camera2.mode.prophoto.ProPhotoMode");
        photoModes.add("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
        photoModes.add("com.huawei.camera2.mode.supercamera.SuperCameraMode");
        photoModes.add("com.huawei.camera2.mode.supercamera.SuperCameraNightMode");
        photoModes.add("com.huawei.camera2.mode.supercamera.SuperCameraBacklightMode");
        photoModes.add("com.huawei.camera2.mode.supercamera.SuperCameraWaterMode");
        photoModes.add("com.huawei.camera2.mode.supercamera.SuperCameraOtherMode");
        photoModes.add("com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode");
        if (CustomConfigurationUtil.isAiProducerEnable() && CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport()) {
            photoModes.add("com.huawei.camera2.mode.livephoto.LivePhotoMode");
        }
        // Smart assistant modes follow the fixed names; calling init again appends every name
        // again, which the contains checks tolerate.
        photoModes.addAll(SmartAssistantUtil.getSmartModeList());
    }
}
