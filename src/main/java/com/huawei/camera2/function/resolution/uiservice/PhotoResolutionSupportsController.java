/*
 * Keeps the photo-resolution feature's supported values in step with the lens that is streaming
 * preview. attach stores the environment and an IsupportsUpdater, registers listeners for user
 * zoom lens switches and mode switches, computes an initial value with updatePhotoResolution, and
 * then adds a preview capture callback. On each completed preview frame, processPhysicalId maps
 * the reported physical camera id to a lens-type code. When that code changes, it asks the updater
 * for a new value, sets the resulting size as the capture stream resolution and notifies the UI.
 * The mode-switch listener sets a shared flag that pauses this per-frame work, and frames carrying
 * a HAL surface size have that size re-posted on the bus whenever it changes.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

import mivovia.material.HwCameraAdapterWrap;

import zoom.ZoomCapabilityManager;

public class PhotoResolutionSupportsController {

    private static final String TAG = "PhotoResolutionSupportsController";

    private FunctionEnvironmentInterface environmentInterface;
    /**
     * Last lens-type code handled by processPhysicalId. It starts at 0, the code
     * getCurrentLensType returns for an unmatched id, so frames from an unmatched lens trigger
     * nothing until a different lens has been seen.
     */
    private int currentCameraType = 0;
    /**
     * Set by onSwitchModeBegin and cleared by onSwitchModeEnd; processPhysicalId ignores frames
     * while it is true.
     */
    private boolean isModeSwitching = false;
    private ModeSwitchService modeSwitchService;

    /**
     * Assigned in attach before any listener is registered, so the callbacks that use it find it
     * set.
     */
    private IsupportsUpdater isupportsUpdater;

    /**
     * Registers at most once, because the non-null check stops a repeated attach from adding a
     * second callback. If the platform or mode-switch service is missing, nothing is registered
     * and isModeSwitching stays false.
     */
    private void addModeSwitchCallback() {
        if (this.modeSwitchService != null) {
            return;
        }
        PlatformService platformService = this.environmentInterface.getPlatformService();
        if (platformService == null) {
            return;
        }
        this.modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (this.modeSwitchService != null) {
            this.modeSwitchService.addModeSwitchCallback(new ModeSwitchService.ModeSwitchCallback() {
                @Override
                public void onSwitchModeBegin(@NonNull String currentModeName, @Nullable String currentSubMode,
                                              @NonNull String targetMode, @Nullable String targetSecurityMode) {
                    PhotoResolutionSupportsController.this.isModeSwitching = true;
                    RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onSwitchModeBegin isModeSwitching = "),
                            PhotoResolutionSupportsController.this.isModeSwitching, TAG);
                }

                @Override
                public void onSwitchModeEnd() {
                    PhotoResolutionSupportsController.this.isModeSwitching = false;
                    RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onSwitchModeEnd isModeSwitching = "),
                            PhotoResolutionSupportsController.this.isModeSwitching, TAG);
                }
            });
        }
    }

    /**
     * Compares the id against the camera ability's ids in a fixed order: front main gives 1, front
     * tele 9, front wide 8, back wide 4, and anything else 0. A null ability id never matches, and
     * if one id equals two of them, the earlier check wins.
     */
    private int getCurrentLensType(String physicalId) {
        String wideBackPhysicalCameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        String wideFrontPhysicalCameraId = HwCameraAdapterWrap.getCameraAbility().getFrontWideAngleId();
        String teleFrontPhysicalCameraId = HwCameraAdapterWrap.getCameraAbility().getFrontTeleAngleId();
        String mainFrontPhysicalCameraId = HwCameraAdapterWrap.getCameraAbility().getFrontMainId();
        boolean isWideFront = wideFrontPhysicalCameraId != null && wideFrontPhysicalCameraId.equals(physicalId);
        boolean isWide = wideBackPhysicalCameraId != null && wideBackPhysicalCameraId.equals(physicalId);
        boolean isTeleFront = teleFrontPhysicalCameraId != null && teleFrontPhysicalCameraId.equals(physicalId);
        boolean isMainFront = mainFrontPhysicalCameraId != null && mainFrontPhysicalCameraId.equals(physicalId);
        if (isMainFront) {
            return 1;
        } else if (isTeleFront) {
            return 9;
        } else if (isWideFront) {
            return 8;
        } else if (isWide) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Code 7 is never produced by getCurrentLensType, so it can only match lens types that come
     * from updatePhotoResolution or other callers.
     */
    private boolean isWideOrTeleLens(int cameraType) {
        return cameraType == 4 ||
                cameraType == 8 ||
                cameraType == 7 ||
                cameraType == 9 ||
                cameraType == 1;
    }

    private void processPhysicalId(TotalCaptureResult totalCaptureResult) {
        // The lens reported during a mode switch is skipped, so no resolution change is derived
        // from a transitional frame.
        if (isModeSwitching) {
            Log.info(TAG, "Do not process physical id when switching mode.");
            return;
        }
        Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(totalCaptureResult);

        if (physicalId == null) {
            return;
        }
        // 获取当前镜头类型
        int cameraType = getCurrentLensType(physicalId.toString());
        if (this.currentCameraType == cameraType) { //若前后两次镜头类型相等，则return
            return;
        }

        // Stored before the checks below, so a lens that ends in an early return is still
        // remembered and later frames from it return at the equality check.
        this.currentCameraType = cameraType;
        SilentCameraCharacteristics cameraCharacteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(physicalId.toString());
        boolean isExclusiveCaptureResSupport = CameraUtilHelper.isExclusiveCaptureStreamResolutionSupport(cameraCharacteristics);
        // If the lens supports a dedicated capture-stream resolution and is not wide or tele, the
        // current values are kept. For example, an id that maps to 0 on such a device returns
        // here.
        if (isExclusiveCaptureResSupport && !isWideOrTeleLens(cameraType)) {
            return;
        }

        // Lens-specific characteristics are used only when post-processing is supported and the
        // lens is wide or tele; otherwise the environment's characteristics are used.
        SilentCameraCharacteristics silentCameraCharacteristics = null;
        if(PhotoResolutionRequest.isPostProcessSupported(environmentInterface) && isWideOrTeleLens(cameraType)){
            silentCameraCharacteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(cameraType);
        }

        // The new architecture passes the physical id stored in CameraResolutionUtil, which
        // updatePhotoResolution sets, rather than the cameraType computed here. The old
        // architecture calls update, and either result is parsed as a size.
        String value = ReadJsonUtils.getIsNewResolutionArch() ?
                isupportsUpdater.updateZoom(silentCameraCharacteristics == null ?
                        this.environmentInterface.getCharacteristics() : silentCameraCharacteristics, CameraResolutionUtil.getCurrentPhysicalId()) :
                isupportsUpdater.update(silentCameraCharacteristics == null ?
                        this.environmentInterface.getCharacteristics() : silentCameraCharacteristics);
        Size newSize = SizeUtil.convertSizeStringToSize(value);

        Log.info(TAG, "currentCameraType=" + this.currentCameraType + ", value= " + newSize);

        // If the value does not parse, the stream resolution is left unchanged, but the UI is
        // still notified below.
        if (newSize != null) {
            // Sets width then height as the capture stream resolution; preview restarts only if
            // its surface actually changed.
            environmentInterface.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.captureStreamResolution, new int[]{newSize.getWidth(), newSize.getHeight()});
            environmentInterface.getMode().getPreviewFlow().restartIfSurfaceChanged();
        }

        uiServiceNotifyDataChanged();
    }

    /**
     * Last HAL surface size posted. It starts as null, so the first size reported is always
     * posted.
     */
    private Size currentSurfaceSize = null;
    private void processSurfaceChanged(TotalCaptureResult result) {
        int[] newSizeArr = result.get(CaptureResultKeys.halSurfaceSize);
        // Needs at least two entries, read as width and height; a missing or one-element array is
        // ignored.
        if (newSizeArr != null && newSizeArr.length > 1) {
            Size surfaceSize = new Size(newSizeArr[0], newSizeArr[1]);
            if (!surfaceSize.equals(currentSurfaceSize)) {
                currentSurfaceSize = surfaceSize;
                environmentInterface.getBus().post(new GlobalChangeEvent.HalSurfaceChanged(surfaceSize));
            }
        }
    }

    private void uiServiceNotifyDataChanged() {
        Log b = Log.begin(TAG, "uiServiceNotifyDataChanged");
        // Only the exact value "on" counts as super resolution open; null or any other value is
        // passed as false.
        boolean isSuperResolutionOpen = "on".equals(environmentInterface.getUiService().getFeatureValue(
                FeatureId.SUPER_RESOLUTION, null));
        environmentInterface.getUiService().notifyDataChanged(FeatureId.PHOTO_RESOLUTION, isSuperResolutionOpen);
        b.end();
    }

    private UserActionService.ActionCallback userActionReceiver = new UserActionService.ActionCallback() {
        @Override
        public void onAction(final UserActionService.UserAction currentAction, final Object value) {
            // Only zoom lens switches with an Integer payload, used as a lens type, are handled;
            // every other action or payload is ignored.
            if (currentAction != UserActionService.UserAction.ACTION_USER_ZOOM_SWITCH_CAMERA_LENS) {
                return;
            }
            if (!(value instanceof Integer)) {
                return;
            }
            Log.info(TAG, "recv ACTION_USER_ZOOM_SWITCH_CAMERA_LENS, physicalId=" + value);
            int currentLensType = (Integer) value;
            SilentCameraCharacteristics cameraCharacteristics =
                    HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(currentLensType);

            // Refreshes only when post-processing is supported and these characteristics call for
            // using the current camera's resolution; null characteristics fall back to the
            // environment's.
            if(PhotoResolutionRequest.isPostProcessSupported(environmentInterface) &&
            CameraUtil.isPostProcessModeUseCurrentCameraRes(cameraCharacteristics)){
                // The new architecture updates without notifying the UI here, while the old one
                // notifies after update. Both discard the returned value.
                if (ReadJsonUtils.getIsNewResolutionArch()) {
                    isupportsUpdater.updateZoom(cameraCharacteristics == null ?
                            environmentInterface.getCharacteristics() : cameraCharacteristics, currentLensType);
                } else {
                    isupportsUpdater.update(cameraCharacteristics == null ?
                            environmentInterface.getCharacteristics() : cameraCharacteristics);
                    uiServiceNotifyDataChanged();
                }
            }
        }
    };

    /**
     * Runs for each completed preview frame: the lens check always runs, and surface-size tracking
     * runs only when a wide 3:2 or 16:9 aspect is supported.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            processPhysicalId(result);
            if (CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()) {
                processSurfaceChanged(result);
            }
        }
    };

    /**
     * Fields are set first because addModeSwitchCallback, updatePhotoResolution and the listeners
     * read them. The capture callback is added last, so per-frame processing starts after the
     * initial values exist.
     */
    public void attach(@NonNull FunctionEnvironmentInterface environmentInterface,
                       @NonNull IsupportsUpdater isupportsUpdater,
                       FeatureId featureId) {
        this.environmentInterface = environmentInterface;
        this.isupportsUpdater = isupportsUpdater;
        UserActionService userActionService = environmentInterface.getPlatformService().getService(UserActionService.class);
        // The action listener is added only when the service object also implements ActionCallback
        // and the feature is not a treasure box feature.
        if (userActionService instanceof UserActionService.ActionCallback) {
            if(!FeatureUiConfig.isTreasureBoxFeature(featureId)){
                userActionService.addActionCallback(userActionReceiver);
            }
        }
        addModeSwitchCallback();
        updatePhotoResolution(environmentInterface);
        environmentInterface.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
    }

    /**
     * Lens type defaults to 2 and characteristics to null when post-processing is unsupported.
     * Otherwise the zoom level, front or back camera and whether the mode is super macro choose
     * the lens type through ZoomCapabilityManager. That type is stored as the current physical id
     * for later updateZoom calls in processPhysicalId.
     */
    private void updatePhotoResolution(@NonNull FunctionEnvironmentInterface fei) {
        Log b = Log.begin(TAG, "updatePhotoResolution");
        int lensType = 2;
        SilentCameraCharacteristics chars = null;
        if(PhotoResolutionRequest.isPostProcessSupported(fei)){
            OpticalZoomSwitchService zoomSwitchService = fei.getPlatformService().getService(OpticalZoomSwitchService.class);
            float curZoom = zoomSwitchService.getCurrentZoom();
            lensType = ZoomCapabilityManager.getZoomMode(fei.isFrontCamera(), curZoom,
                    "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(fei.getModeName()), fei.getMode());
            CameraResolutionUtil.setCurrentPhysicalId(lensType);
            SilentCameraCharacteristics cameraCharacteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(lensType);
            boolean isUseCurCamRes = CameraUtil.isPostProcessModeUseCurrentCameraRes(cameraCharacteristics);
            Log.info(TAG, "updatePhotoResolution physicalId=" + lensType +
                    ", isUseCurCamRes=" + isUseCurCamRes);
            // Lens characteristics replace the environment's only when they call for the current
            // camera's resolution or the lens is wide or tele.
            if(isUseCurCamRes || isWideOrTeleLens(lensType)){
                chars = cameraCharacteristics;
            }
        }

        // Under the new architecture both updateZoom and update run, in that order; update runs in
        // every case, and both return values are discarded.
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            isupportsUpdater.updateZoom(chars == null ? environmentInterface.getCharacteristics() : chars, lensType);
        }

        isupportsUpdater.update(chars == null ? fei.getCharacteristics() : chars);

        b.end();
    }

    /**
     * Supplied to attach by the feature. Both methods return a string that processPhysicalId
     * parses with SizeUtil, and updateZoom also receives a lens type or physical id.
     */
    interface IsupportsUpdater {
        String update(SilentCameraCharacteristics cameraCharacteristics);

        String updateZoom(SilentCameraCharacteristics cameraCharacteristics, int physicalId);
    }
}
