/*
 * Tracks whether the camera preview should use the wide sensor's full aspect ratio and drives the
 * preview layout when that changes. init subscribes to the event bus only when 3:2 or 16:9 wide
 * output is supported. Sticky HAL-surface and zoom-ratio events then update a static capture size
 * shared by all instances, push it to the dynamic placeholder updater, and call the
 * PreviewLayoutExecutor. setMode marks mode support as stale, and
 * updateIsWideFullSizeSupportedInMode recomputes it at the next zoom event. Because registering
 * can deliver sticky events immediately, the executor should be set before init.
 */
package com.huawei.camera2.ui.page;

import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.controller.DefaultZoomController;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.DynamicPreviewUpdater;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import zoom.ZoomCapabilityManager;

import org.greenrobot.eventbus.Subscribe;

/**
 * Updates the preview layout for wide full size capture.
 */
public class WideFullSizeLayoutUpdater {
    private static final String TAG = "WideFullSizeLayoutUpdater";
    private CameraService cameraService;
    private Context context;
    private DynamicPreviewUpdater dynamicPreviewPlaceHolderUpdater;
    /**
     * True when the last handled HAL surface size matched the wide sensor ratio within 0.05.
     */
    private boolean isHalWideFullSize = false;
    private boolean isWideFullSizeSupportedInMode;
    /**
     * True while the zoom ratio is below 1x or smart-assistant macro is active, and only while the
     * mode supports wide full size.
     */
    private boolean isZoomWideFullSize = false;
    /**
     * Set by setMode and cleared once a check has run with a camera service, so the capability
     * query runs once per mode change.
     */
    private boolean needCheckWideFullSizeSupported;
    private Mode modeImpl;
    private PreviewLayoutExecutor previewLayoutExecutor;
    /**
     * Static, so the last capture size outlives an instance; init replays it into a new
     * placeholder updater.
     */
    private static Size savedCaptureSize;

    /**
     * The interface to notify preview layout action
     */
    public interface PreviewLayoutExecutor {
        /**
         * update preview layout
         */
        void updatePreviewLayout();

        /**
         * start background and holder animation
         * @param captureSize the capture size
         * @param previewChanged whether the preview changed
         * @param isWideFullSizeSupportedInMode whether wide full size is supported in the mode
         */
        void startBackgroundAndHolderAnimation(Size captureSize, boolean previewChanged,
                                               boolean isWideFullSizeSupportedInMode);
    }

    /**
     * Get current captured picture size.
     * @return size
     */
    public static Size getCaptureSize() {
        return savedCaptureSize;
    }

    // Returns false when the size is 4:3 or matches the wide sensor ratio.
    private boolean isFixedSize(Size size) {
        // Null sizes and an unknown sensor count as fixed, so callers treat those as not dynamic.
        boolean isFixed = true;
        if (size == null) {
            return isFixed;
        }
        Size maxSensorSize = SizeUtil.getWideSensorSize();
        if (maxSensorSize == null) {
            return isFixed;
        }
        float maxSensorRatio = ((float) maxSensorSize.getWidth()) / ((float) maxSensorSize.getHeight());
        float currentRatio = ((float) size.getWidth()) / ((float) size.getHeight());
        // Example with a 4:3 wide sensor: 4000x3000 gives 1.333, matches 4:3, and returns false
        // (dynamic); 1920x1080 gives 1.778, matches neither, and returns true (fixed).
        boolean isRatio4to3 = Math.abs(((float) (((double) 4.0f) / ((double) 3.0f))) - currentRatio) < ConstantValue.RATIO_THRESHOLDS;
        boolean isMaxSensorRatio = Math.abs(maxSensorRatio - currentRatio) < 0.05f;
        if (isRatio4to3 || isMaxSensorRatio) {
            return false;
        }
        return isFixed;
    }

    /**
     * initialize the WideFullSizeLayoutUpdater.
     * @param context the context
     */
    public void init(Context context) {
        this.context = context;
        // Without 3:2 or 16:9 wide support, nothing is registered, so neither event handler ever
        // runs and the fields keep their defaults.
        if (CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()) {
            BaseUiModel uiModel = BaseUiModel.from(this.context);
            this.dynamicPreviewPlaceHolderUpdater = uiModel.getDynamicPreviewPlaceHolderUpdater
                    ().orElse(null);
            // Restores the capture size saved by an earlier instance so the placeholder starts at
            // the right resolution.
            if (!(this.dynamicPreviewPlaceHolderUpdater == null || savedCaptureSize == null)) {
                this.dynamicPreviewPlaceHolderUpdater.setCurrentResolution(savedCaptureSize);
            }
            CameraEnvironment environment = ActivityUtil.getCameraEnvironment(this.context);
            if (environment != null) {
                this.cameraService = environment.get(CameraService.class);
            }
            Bus bus = ActivityUtil.getBus(this.context);
            if (bus != null) {
                bus.register(this);
            }
        }
    }

    /**
     * Check whether the preview is cropped.
     * @param expectedRatio the expected ratio
     * @return true if the the preview is cropped.
     */
    public boolean isPreviewCropped(float expectedRatio) {
        // Example: a wide sensor ratio of 1.5 with an expected ratio of 1.5 reports cropped,
        // unless the zoom is already in wide full size.
        return isWideFullSizeSupportedInMode && !isZoomWideFullSize &&
                Math.abs(CameraUtil.getWideSensorRatio() - expectedRatio) < 0.1f;
    }

    /**
     * Whether the current zoom gives a wide full size preview.
     * @return true if the zoom gives a wide full size preview
     */
    public boolean isWideFullSize() {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isWideFullSize="), isZoomWideFullSize, TAG);
        return isZoomWideFullSize;
    }

    /**
     * callback when the HalSurfaceChanged triggered.
     * @param event  the HalSurfaceChanged event
     */
    @Subscribe(sticky = true)
    public void onHalSurfaceChanged(@NonNull GlobalChangeEvent.HalSurfaceChanged event) {
        Size size = event.getSize();
        Log.debug(TAG, "onHalSurfaceChanged width = " + size.getWidth() + " height = " + size.getHeight());
        // A fixed new size or a fixed saved size means the layout is not driven by the HAL, so no
        // state changes.
        if (isFixedSize(size) || (savedCaptureSize != null && isFixedSize(savedCaptureSize))) {
            Log.info(TAG, "onHalSurfaceChanged ignored, size is not dynamic.");
            return;
        }
        Size wideSensorSize = SizeUtil.getWideSensorSize();
        if (wideSensorSize != null) {
            boolean isWideSensorPreview =
                    Math.abs((((float) wideSensorSize.getWidth()) / ((float) wideSensorSize.getHeight())) - (((float) size.getWidth()) / ((float) size.getHeight()))) < 0.05f;
            // Nothing to do when the wide flag and the size are both unchanged; this also stops
            // the replay from onZoomRatioChanged from animating twice.
            if (this.isHalWideFullSize == isWideSensorPreview && size.equals(savedCaptureSize)) {
                return;
            }
            this.isHalWideFullSize = isWideSensorPreview;
            savedCaptureSize = size;
            if (this.dynamicPreviewPlaceHolderUpdater != null) {
                this.dynamicPreviewPlaceHolderUpdater.setWideSensorPreview(isWideSensorPreview);
                this.dynamicPreviewPlaceHolderUpdater.setCurrentResolution(size);
            }
            // Entering wide-sensor preview relayouts first, then animates with previewChanged
            // true.
            if (this.isHalWideFullSize) {
                this.previewLayoutExecutor.updatePreviewLayout();
                this.previewLayoutExecutor.startBackgroundAndHolderAnimation(size, true, true);
                return;
            }
            // A non-wide size only animates, with previewChanged and mode support both passed as
            // false.
            this.previewLayoutExecutor.startBackgroundAndHolderAnimation(size, false, false);
        }
    }

    /**
     * callback when the ZoomRatioChanged triggered.
     * @param event the ZoomRatioChanged event
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        // Refreshes mode support first, since a pending setMode would otherwise leave a stale
        // answer for this event.
        updateIsWideFullSizeSupportedInMode();
        if (this.isWideFullSizeSupportedInMode) {
            // Any ratio below 1x, such as 0.6, counts as wide full size; 1.0 does not.
            boolean isZoomWideFullSizeCurrent = event.getRatio() < 0.99999d || event.isSmartAssistantMacro();
            if (isZoomWideFullSizeCurrent != this.isZoomWideFullSize) {
                this.isZoomWideFullSize = isZoomWideFullSizeCurrent;
                RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onZoomRatioChanged isWideFullSize="),
                        this.isZoomWideFullSize, TAG);
                // Leaving wide full size predicts the next capture size from the mode, the camera
                // facing and the zoom mode for this ratio, instead of waiting for a HAL event.
                if (!this.isZoomWideFullSize) {
                    Size predictedCaptureSize = DefaultZoomController.predictCaptureSize(
                            this.context, this.modeImpl,
                            CameraUtil.isFrontCamera(this.cameraService.getCameraCharacteristics()),
                            ZoomCapabilityManager.getZoomModeByRatio(event.getRatio()));
                    Log.debug(TAG, "onZoomRatioChanged start animation, predictedCaptureSize=" + predictedCaptureSize);
                    if (predictedCaptureSize != null) {
                        // The layout is updated before the saved size changes; the animation then
                        // uses the predicted size.
                        this.previewLayoutExecutor.updatePreviewLayout();
                        savedCaptureSize = predictedCaptureSize;
                        if (this.dynamicPreviewPlaceHolderUpdater != null) {
                            this.dynamicPreviewPlaceHolderUpdater.setWideSensorPreview(false);
                            this.dynamicPreviewPlaceHolderUpdater.setCurrentResolution(predictedCaptureSize);
                        }
                        this.previewLayoutExecutor.startBackgroundAndHolderAnimation(savedCaptureSize, false, true);
                        return;
                    }
                    // With no prediction, the flag has already flipped, but the layout and the
                    // saved size stay as they were.
                    return;
                }
                // Entering wide full size replays the last sticky HAL surface event, so the layout
                // follows the surface that is already configured.
                GlobalChangeEvent.HalSurfaceChanged halEvent =
                        ActivityUtil.getBus(this.context).getStickyEvent(GlobalChangeEvent.HalSurfaceChanged.class);
                if (halEvent != null) {
                    onHalSurfaceChanged(halEvent);
                }
            }
        }
    }

    /**
     * set current capture size
     * @param captureSize the capture size
     * @param previewArea the preview area
     * @param tag the tag
     */
    public void setCurrentCaptureSize(Size captureSize, PreviewArea previewArea, String tag) {
        // A null size is ignored and keeps the previous saved size.
        if (captureSize != null) {
            savedCaptureSize = captureSize;
            Log.debug(TAG, "setCurrentCaptureSize " + savedCaptureSize);
            if (this.dynamicPreviewPlaceHolderUpdater != null) {
                // Only fixed sizes clear the wide-sensor flag; dynamic sizes leave it to
                // onHalSurfaceChanged.
                if (isFixedSize(captureSize)) {
                    this.dynamicPreviewPlaceHolderUpdater.setWideSensorPreview(false);
                }
                this.dynamicPreviewPlaceHolderUpdater.setCurrentResolution(captureSize);
            }
        }
    }

    /**
     * Set the mode
     * @param mode Mode implement
     */
    public void setMode(Mode mode) {
        if (mode != null) {
            Log.debug(TAG, "setMode " + mode.getModeName());
            this.modeImpl = mode;
            // Defers the capability query to the next updateIsWideFullSizeSupportedInMode call,
            // which may have a camera service by then.
            this.needCheckWideFullSizeSupported = true;
        }
    }

    /**
     * Set {@link PreviewLayoutExecutor}
     * @param previewLayoutExecutor the PreviewLayoutExecutor
     */
    public void setPreviewLayoutExecutor(PreviewLayoutExecutor previewLayoutExecutor) {
        this.previewLayoutExecutor = previewLayoutExecutor;
    }

    /**
     * check whether the wide full size is supported in current mode.
     */
    public void updateIsWideFullSizeSupportedInMode() {
        if (this.needCheckWideFullSizeSupported) {
            if (this.cameraService != null) {
                // Support is decided by whether this mode and camera facing use the zoom capture
                // flow.
                this.isWideFullSizeSupportedInMode = ZoomCapabilityManager.isZoomCaptureFlow(
                        this.modeImpl, CameraUtil.isFrontCamera(this.cameraService.getCameraCharacteristics()));
                RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("check supports, isWideFullSizeSupportedInMode="),
                        this.isWideFullSizeSupportedInMode, TAG);
                this.needCheckWideFullSizeSupported = false;
                if (this.isWideFullSizeSupportedInMode) {
                    return;
                }
                // An unsupported mode also drops any wide zoom state, so isWideFullSize and
                // isPreviewCropped stop reporting it.
                this.isZoomWideFullSize = false;
                if (this.dynamicPreviewPlaceHolderUpdater != null) {
                    this.dynamicPreviewPlaceHolderUpdater.setWideSensorPreview(false);
                    return;
                }
                return;
            }
        }
        // Runs when no check is pending or there is no camera service yet. This branch can only
        // set support to true, never clear it.
        if (CameraUtil.isWide3to2Supported() && CustomConfigurationUtil.isAdaptiveUiEnabled()) {
            String readPersistMode = PreferencesUtil.readPersistMode(16, null);
            String readPersistCameraId = PreferencesUtil.readPersistCameraId(16, null);
            // Sets support when the persisted mode (key 16) differs from the current mode (or the
            // current mode is null) and either no mode is persisted, or the persisted one is photo
            // mode on the back camera.
            if (!(this.modeImpl != null && readPersistMode != null && readPersistMode.equals(this.modeImpl.getModeName()))
                    && (readPersistMode == null
                    || ("com.huawei.camera2.mode.photo.PhotoMode".equals(readPersistMode)
                    && ConstantValue.CAMERA_BACK_NAME.equals(readPersistCameraId)))) {
                this.isWideFullSizeSupportedInMode = true;
            }
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("another situation, isWideFullSizeSupportedInMode="),
                    this.isWideFullSizeSupportedInMode, TAG);
            return;
        }
        Log.pass();
    }
}
