/*
 * Adds optical-zoom handling on top of the base zoom extension. It reads the device's optical and
 * digital zoom limits from camera characteristics to set the zoom bar's maximum and step, and
 * switches the optical zoom mode parameter on or off for both preview and capture. It also watches
 * preview results for the optical switch status and reports each switch start and completion. init
 * fetches the switch callback, preAttach resets the switch tracking and applies the mode, and
 * attach registers the preview listener. Seek-bar drag start and stop toggle a user-action flag
 * written into each zoom change applied here, and a portrait-mode change can swap the zoom type
 * and rebuild the zoom bar.
 */
package com.huawei.camera2.function.zoom;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.ZoomConstant.LossyThresholdType;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import android.content.Context;

public class OpticalZoomExtension extends ZoomExtension implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = OpticalZoomExtension.class.getSimpleName();
    /**
     * True from a seen status rise of 0 to 1 until the following fall to 0; the completion
     * callback fires only while it is set.
     */
    private boolean beOpticalChanging;
    /**
     * Status from the previous preview result; both statuses start at 0 after
     * resetZoomChangeStatus, so a first result of 1 counts as a switch start.
     */
    private int oldOpticalSwitchStatus;
    private int newOpticalSwitchStatus;
    /**
     * Limits read in updateZoomType; each one read from a vendor key falls back to 0 when that key
     * is absent, while availableMaxDigitalZoom comes straight from the standard digital-zoom key.
     */
    private float opticalZoomThreshold, availableMaxDigitalZoom, opticalMaxZoomValue, opticalMaxZoomValueDisplay, availableMaxDigitalZoomDisplay,
            burstMaxZoomValue;
    private boolean isPortraitOpened;
    /**
     * Fetched from the platform service in init and null before that; every call through it checks
     * for null first.
     */
    private OpticalZoomSwitchService.OpticalZoomSwitchCallback defaultCallback = null;
    private boolean isUserAction = false;// 记录用户动作

    /**
     * Runs for each completed preview frame, but the status check happens only while the current
     * type is LOSSY_AND_LOSSLESS, so the listener can stay registered while the zoom type changes.
     */
    private HwCaptureCallback previewCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession cameraSession, CaptureRequest captureRequest,
                TotalCaptureResult totalCaptureResult) {
            super.onCaptureCompleted(cameraSession, captureRequest, totalCaptureResult);
            if (supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
                checkOpticalZoomStatus(totalCaptureResult);
            }
        }
    };

    public OpticalZoomExtension(Context bundleContext, FunctionConfiguration configuration, ZoomType supportedZoomType, int unSupportToastId,
            ZoomRatioPersister zoomRatioPersister, SuperZoomToastManager superZoomToastManager) {
        super(bundleContext, configuration, supportedZoomType, unSupportToastId, zoomRatioPersister, superZoomToastManager);
    }

    public OpticalZoomExtension(Context bundleContext, FunctionConfiguration configuration, ZoomType supportedZoomType, int unSupportToastId,
            ZoomRatioPersister zoomRatioPersister, SuperZoomToastManager superZoomToastManager, LossyThresholdType lossyThresholdType) {
        super(bundleContext, configuration, supportedZoomType, unSupportToastId, zoomRatioPersister, superZoomToastManager, lossyThresholdType);
    }

    public OpticalZoomExtension(Context bundleContext, final FunctionConfiguration configuration, ZoomType supportedZoomType, int unSupportToastId,
            ZoomRatioPersister zoomRatioPersister, SuperZoomToastManager superZoomToastManager, LossyThresholdType lossyThresholdType,
            boolean isVariableZoomType, VariableZoomTypeListener variableZoomTypeListener) {
        super(bundleContext, configuration, supportedZoomType, unSupportToastId, zoomRatioPersister, superZoomToastManager, lossyThresholdType,
                isVariableZoomType, variableZoomTypeListener);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // 初始化默认回调
        defaultCallback = (OpticalZoomSwitchService.OpticalZoomSwitchCallback) platformService.getService(OpticalZoomSwitchService.class);
    }

    /**
     * Recomputes every limit from the characteristics and then derives cameraMaxZoom and zoomStep
     * from them, so it must run again whenever supportedZoomType changes, as
     * handlePortraitModeChanged does. Byte values are widened to float, so a byte of 3 becomes
     * 3.0.
     */
    @Override
    protected void updateZoomType(SilentCameraCharacteristics SilentCameraCharacteristics) {
        byte[] optZoomArr = SilentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_ZOOM_THRESHOLD);
        if (optZoomArr != null) {
            this.opticalZoomThreshold = optZoomArr[0];
        } else {
            this.opticalZoomThreshold = 0.0f;
        }
        if (supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
            // Only the optical type keeps the first and second threshold entries as the bar's mid
            // values; every other type clears both.
            this.cameraOpticalZoom = (optZoomArr != null && optZoomArr.length > 0) ? optZoomArr[0] : null;
            setCameraOpticalMidZoom((optZoomArr != null && optZoomArr.length > 1) ? optZoomArr[1] : null);
            Log.i(TAG, "updateZoomType cameraOpticalMidZoom =  " + getCameraOpticalMidZoom());
        } else {
            this.cameraOpticalZoom = null;
            setCameraOpticalMidZoom(null);
        }
        Log.i(TAG, "updateZoomType opticalZoomThreshold =  " + this.opticalZoomThreshold);

        Float floatTemp = SilentCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        availableMaxDigitalZoom = floatTemp;
        Log.i(TAG, "updateZoomType availableMaxDigitalZoom =  " + availableMaxDigitalZoom);
        Byte maxDigitalZoom = SilentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_BURST_OPTICAL_MAX_ZOOM_VALUE);
        // When the burst maximum is present it replaces the digital maximum as the displayed
        // digital limit and is passed on as the burst zoom limit; otherwise the burst limit is 0.
        if (maxDigitalZoom != null) {
            availableMaxDigitalZoomDisplay = maxDigitalZoom.byteValue();
            this.burstMaxZoomValue = maxDigitalZoom.byteValue();
            CameraUtil.setBurstExceedZoom((int) burstMaxZoomValue);
        } else {
            availableMaxDigitalZoomDisplay = availableMaxDigitalZoom;
            this.burstMaxZoomValue = (float) 0.0 ;
            CameraUtil.setBurstExceedZoom(0);
        }
        Log.i(TAG, "updateZoomType availableMaxDigitalZoomDisplay =  " + availableMaxDigitalZoomDisplay);

        Float maxZoomValue = SilentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_ACTUAL_MAX_ZOOM_VALUE);
        if (maxZoomValue != null) {
            this.opticalMaxZoomValue = maxZoomValue;
        } else {
            this.opticalMaxZoomValue = 0.0f;
        }
        Log.i(TAG, "updateZoomType opticalMaxZoomValue =  " + this.opticalMaxZoomValue);

        Byte maxZoomValueDisplay = SilentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_MAX_ZOOM_VALUE);
        if (maxZoomValueDisplay != null) {
            this.opticalMaxZoomValueDisplay = maxZoomValueDisplay.byteValue();
        } else {
            this.opticalMaxZoomValueDisplay = 0.0f;
        }

        Log.i(TAG, "updateZoomType opticalMaxZoomValueDisplay =  " + this.opticalMaxZoomValueDisplay);

        // Example: with LOSSY_AND_LOSSLESS, HWEXTEND thresholds and an optical display maximum of
        // 5, cameraMaxZoom is 5; if that byte is missing it reads as 0 and the displayed digital
        // maximum is used instead. For UNSUPPORTED neither branch runs and cameraMaxZoom keeps its
        // earlier value.
        if (supportedZoomType == ZoomType.LOSSY_ONLY) {
            cameraMaxZoom = availableMaxDigitalZoomDisplay;// 最大值=数字最大
        } else if (supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
            if (getLossyThresholdType() == LossyThresholdType.HWEXTEND && opticalMaxZoomValueDisplay > 0) {
                cameraMaxZoom = this.opticalMaxZoomValueDisplay;// 最大值=光学最大
            } else {
                cameraMaxZoom = availableMaxDigitalZoomDisplay;// 最大值=数字最大
            }
        }

        // The step scales with the span above 1x: a maximum of 5 gives 4 times the resource
        // factor.
        zoomStep = (cameraMaxZoom - 1) * AppUtil.getFloatValue(2131361922);
        if (supportedZoomType == ZoomType.UNSUPPORTED) {
            isZoomSupported = false;
        } else {
            isZoomSupported = true;
        }


    }

    /**
     * Tracking is reset and the optical mode applied between the two base-class calls; the mode
     * helpers do nothing while mode is still null.
     */
    @Override
    public void preAttach(Mode newMode) {
        Log.i(TAG, "preAttach start  ");
        super.superpreAttach(newMode);
        resetZoomChangeStatus();
        if (supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
            applyOpticalOnMode();
        } else {
            applyOpticalOffMode();
        }
        super.preAttach(newMode);
        Log.i(TAG, "preAttach end  ");
    }

    @Override
    public void attach(Mode newMode) {
        Log.i(TAG, "attach start  ");
        super.attach(newMode);
        if (isVariableZoomType || supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
            // Optical modes and modes whose zoom type can change watch preview results. Only the
            // optical zoom type calls the switch callbacks.
            mode.getPreviewFlow().addCaptureCallback(previewCallback);
        }
        Log.i(TAG, "attach end  ");
    }

    /**
     * Clears the switch tracking and the user-action flag, so a transition half-seen under an
     * earlier mode or zoom type cannot fire a completion callback later.
     */
    private void resetZoomChangeStatus() {
        beOpticalChanging = false;
        oldOpticalSwitchStatus = 0;
        newOpticalSwitchStatus = 0;
        isUserAction = false;
    }

    /*
     * 超级变焦 定制此方法 大于要求值 回调超级变焦进入
     */
    @Override
    protected void checkEnterSuperZoom(float currentZoom) {
        if (currentZoom >= 2 && !enterSuperZoom) {
            enterSuperZoom();
        } else if (currentZoom < 2 && enterSuperZoom) {
            outSuperZoom();
        }
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        RangeConfigurationBuilder builder = getRangeConfigurationBuilder();
        return builder.opticalZoomBar(Location.CURVE_BAR);
    }

    @Override
    protected RangeConfigurationBuilder getRangeConfigurationBuilder() {
        return super.getRangeConfigurationBuilder().needStopUpMid(false);
    }

    private void checkOpticalZoomStatus(TotalCaptureResult result) {
        // A result without the vendor status key leaves the stored old status untouched, so the
        // next transition is judged against the last frame that carried it.
        Byte opticalSwitchStatus = result.get(CaptureResultEx.HUAWEI_OPTICAL_SWITCH_STATUS);
        if (opticalSwitchStatus == null) {
            Log.i(TAG, "previewCallback newOpticalSwitchStatus == null");
            return;
        }
        newOpticalSwitchStatus = opticalSwitchStatus.byteValue();
        if (newOpticalSwitchStatus == 1) {
            Log.i(TAG, "checkOpticalZoom oldOpticalSwitchStatus = " + oldOpticalSwitchStatus);
            Log.i(TAG, "checkOpticalZoom newStatus = " + newOpticalSwitchStatus);
        }

        // Example: statuses 0, 1, 1, 0 on four frames call start on the second frame and completed
        // on the fourth; a drop from 1 to 0 with no start seen since the last reset calls nothing.
        if (oldOpticalSwitchStatus == 0 && newOpticalSwitchStatus == 1) {
            beOpticalChanging = true;
            if (defaultCallback != null) {
                Log.i(TAG, "checkOpticalZoom onOpticalZoomSwitch Start");
                defaultCallback.onOpticalZoomSwitchStart();
            }
        }
        if (beOpticalChanging && oldOpticalSwitchStatus == 1 && newOpticalSwitchStatus == 0) {
            beOpticalChanging = false;
            if (defaultCallback != null) {
                Log.i(TAG, "checkOpticalZoom onOpticalZoomSwitch Completed");
                defaultCallback.onOpticalZoomSwitchCompleted();
            }
        }
        oldOpticalSwitchStatus = newOpticalSwitchStatus;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics SilentCameraCharacteristics) {
        return CameraUtil.isOpticalZoomExtensionAvailable(SilentCameraCharacteristics);
    }

    /**
     * 开启光变焦
     */
    private void applyOpticalOnMode() {
        // The value goes to both flows so still captures use the same optical mode as the preview.
        if (mode != null) {
            Log.i(TAG, "opticalModeOnRequest start " + "OPTICAL_ZOOM_MODE" + "  =  " + 1);

            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_OPTICAL_ZOOM_MODE, (byte) 1);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_OPTICAL_ZOOM_MODE, (byte) 1);
            mode.getPreviewFlow().capture(null);
            Log.i(TAG, "opticalModeOnRequest end " + "OPTICAL_ZOOM_MODE" + "  =  " + 1);
        }
    }

    /**
     * 关闭光变焦
     */
    private void applyOpticalOffMode() {
        // Mirror of applyOpticalOnMode with the value 0.
        if (mode != null) {
            Log.i(TAG, "opticalModeOffRequest start " + "OPTICAL_ZOOM_MODE" + "  =  " + 0);

            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_OPTICAL_ZOOM_MODE, (byte) 0);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_OPTICAL_ZOOM_MODE, (byte) 0);
            mode.getPreviewFlow().capture(null);
            Log.i(TAG, "opticalModeOffRequest end " + "OPTICAL_ZOOM_MODE" + "  =  " + 0);
        }

    }

    @Override
    public void handlePortraitModeChanged(String value, int changeType) {
        // Acts only for zoom types that vary with portrait, and only when the listener returns a
        // type other than the current one; any value other than "on", null included, counts as
        // portrait off.
        if (isVariableZoomType && getVariableZoomTypeListener() != null) {
            isPortraitOpened = "on".equals(value);
            ZoomType newZoomType = getVariableZoomTypeListener().getZoomType(isPortraitOpened);
            if (newZoomType != this.supportedZoomType) {
                this.supportedZoomType = newZoomType;
                Log.i(TAG, "handlePortraitModeChanged supportedZoomType  =  " + this.supportedZoomType);
                resetZoomChangeStatus();
                if (supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
                    applyOpticalOnMode();
                } else {
                    applyOpticalOffMode();
                }

                // Limits are recomputed after the mode switch, then the bar is rebuilt with
                // minimum 1, the new maximum and step, mid values only for the optical type, and
                // its value set back to 1.
                updateZoomType(cameraService.getCameraCharacteristics());
                String midZoomValue = null;
                String midSubZoomValue = null;
                if (supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
                    midZoomValue = cameraOpticalZoom != null ? String.valueOf(this.cameraOpticalZoom) : null;
                    midSubZoomValue = getCameraOpticalMidZoom() != null ? String.valueOf(getCameraOpticalMidZoom()) : null;
                }
                rangeConfiguration.update(String.valueOf(1), midZoomValue, String.valueOf(this.cameraMaxZoom), String.valueOf(this.zoomStep));
                rangeConfiguration.setSeekBarSubMidValue(midSubZoomValue);
                rangeConfiguration.setValue(String.valueOf(1), false);
                rangeConfiguration.update();
            }
        }
    }

    @Override
    @Produce
    public GlobalChangeEvent.ZoomRatioChanged produceZoomRatio() {
        // With the Otto bus, this lets a new subscriber receive the current crop region, trigger
        // type and ratio as soon as it registers.
        return new GlobalChangeEvent.ZoomRatioChanged(currentCropRegion, triggerType, currentZoomRatio);
    }

    @Override
    @Subscribe
    public void onZoomEvent(CameraKeyEvent.ZoomEvent event) {
        doZoomEvent(event);
    }

    /**
     * Tags the zoom change with 1 while a seek-bar drag is in progress and 0 otherwise, on both
     * flows, before the base class applies the ratio and returns its crop region.
     */
    @Override
    protected Rect applyZoomChanged(float value) {
        Log.i(TAG, "zoomChangedRequest ACTION_STATUS" + "  =  " + isUserAction);
        // 首先设置zoom_action_status,然后在applyZoomChanged中再调用预览和拍照
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_OPTICAL_ZOOM_ACTION_STATUS, (isUserAction) ? (byte) 1 : (byte) 0);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_OPTICAL_ZOOM_ACTION_STATUS, (isUserAction) ? (byte) 1 : (byte) 0);
        return super.applyZoomChanged(value);
    }

    @Override
    protected void doActionStart() {
        isUserAction = true;
        Log.i(TAG, "doActionStart ACTION_STATUS = " + isUserAction);
    }

    @Override
    protected void doActionStop() {
        isUserAction = false;
        Log.i(TAG, "doActionStop ACTION_STATUS = " + isUserAction);
        // Re-applying the current ratio after clearing the flag pushes the settled zoom once more
        // with action status 0, marking the end of the drag.
        applyZoomChanged(currentZoomRatio);
    }

    @Override
    protected Boolean doTouchEvent(View anchor, MotionEvent event) {
        // The cast assumes the range configuration's view is a SeekBarController; the drag
        // listener is set on every touch before the base class handles the event.
        SeekBarController seekBarController = (SeekBarController) (rangeConfiguration.getView());
        seekBarController.setActionListener(actionListener);
        return super.doTouchEvent(anchor, event);
    }

    /**
     * 监控zoom start和stop
     */
    protected SeekBarController.ActionListener actionListener = new SeekBarController.ActionListener() {

        @Override
        public void onActionStart() {
            doActionStart();
        }

        @Override
        public void onActionStop() {
            doActionStop();
        }

    };

}
