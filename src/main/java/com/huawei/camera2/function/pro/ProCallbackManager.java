/*
 * Keeps the Pro mode option remarks in step with live capture results, and relays capture and
 * focus events to a ProFunctionListener. init must supply the ProOptionConfigurationFactory2 and
 * the listener before any callback fires, because the preview callbacks and capture handlers use
 * both on every call. registerCaptureHandlers adds three preview callbacks (exposure time, ISO,
 * and aperture with zoom) and the pre- and post-capture handlers to a Mode. Focus callbacks and
 * the time-lapse auto-button listener are added and removed by their own calls. State shared
 * across calls is the last applied camera id, the preview camera id, the click-zoom flag and the
 * latest focus mode.
 */
package com.huawei.camera2.function.pro;

import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;

import com.huawei.camera2.uiservice.UiServiceImpl;
import zoom.ZoomCapabilityManager;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;
import app.feature.aperture.AutoButtonStateListener;
import app.feature.aperture.ProFunctionFeatureListener;
import app.feature.aperture.ProFunctionValueListener;
import app.feature.aperture.ProParameterTables;
import app.feature.aperture.ValueChangedWithStateDispatcher;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Functional class for handling callbacks
 *
 */
public final class ProCallbackManager {
    private static final String TAG = "ProCallbackManager";
    /**
     * Compared with Mode.getModeName() to decide whether the time-lapse wiring in the listener and
     * interval methods applies.
     */
    private static final String TIME_LAPSE_PRO_MODE_NAME = "com.huawei.camera2.mode.timelapse.TimeLapseProMode";

    private ProOptionConfigurationFactory2 configurationFactory;
    private ProFunctionListener listener;

    /**
     * Last camera id whose aperture state was applied. init sets it to -1, so the first real
     * camera id counts as a change in applyCameraState.
     */
    private int lastCameraId;
    /**
     * Set by a START click-zoom event. handleCaptureResult clears it only after it has actually
     * flipped the aperture enable state for the zoom target camera, and an END event does not
     * clear it.
     */
    private boolean inClickZoomSmoothing = false;
    /**
     * The text "-1" means no preview camera was set. handleCaptureResult then reads the physical
     * camera id from each capture result instead.
     */
    private String previewCameraId = "-1";
    /**
     * Latest mode reported through focusStateCallback; it stays null until the first
     * onFocusModeChanged.
     */
    private FocusService.FocusMode focusMode;
    private AutoButtonStateListener timeLapseListener = new AutoButtonStateListener(this);

    /**
     * Runs only while the exposure time option is AUTO. It copies each frame's sensor exposure
     * time into the option remark, and writes only when the formatted text differs from the
     * current remark.
     */
    private HwCaptureCallback exposureTimeCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            OptionConfiguration exposureTimeConfiguration = configurationFactory.getExposureTimeConfiguration();
            if (!"AUTO".equals(exposureTimeConfiguration.getValue())) {
                return;
            }
            Long exposureTimeValue = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            if (exposureTimeValue != null) {
                int exposureTimeValueCurrent = (int) (long) exposureTimeValue;
                // Comparing formatted text rather than raw nanoseconds skips updates for frames
                // that round to the same display. For example, 8,000,000 ns and 8,010,000 ns both
                // give "1/125".
                if (formatExposureTime(exposureTimeValueCurrent).equals(exposureTimeConfiguration.getRemark())) {
                    return;
                }
                configurationFactory.setExposureRemark(formatExposureTime(exposureTimeValueCurrent));
            }
        }
    };

    /**
     * Runs only while ISO is AUTO. It maps the frame's ISO to a display value through the
     * ProParameterTables ranges: element 0 and element 1 of a row are inclusive bounds, and
     * element 2 is the value stored as the remark when it differs.
     */
    private HwCaptureCallback isoCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            OptionConfiguration isoConfiguration = configurationFactory.getIsoConfiguration();
            if (!"AUTO".equals(isoConfiguration.getValue())) {
                return;
            }
            Integer isoInteger = result.get(CaptureResultKeys.isoValue);
            if(isoInteger != null){
                int iso = isoInteger;
                int[][] ISORanges = ProParameterTables.getIsoRanges();
                // Rows are scanned in order and the method returns after the first matching row.
                // An ISO covered by no row leaves the remark unchanged.
                for (int[] ISORange : ISORanges) {
                    if (iso >= ISORange[0] && iso <= ISORange[1]) {
                        int isoTemp = ISORange[2];
                        String isoDisplayName = null;
                        try {
                            isoDisplayName = Integer.toString(isoTemp);
                        } catch (Exception e) {
                            Log.error("ProCallbackManager", "showIsoName to integer wrong.");
                        }
                        if (isoDisplayName != null && !isoDisplayName.equals(isoConfiguration.getRemark())) {
                            configurationFactory.setIsoRemark(isoTemp);
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * Skips frames until the aperture option exists, then passes camera and zoom handling to
     * handleCaptureResult.
     */
    private HwCaptureCallback captureResultCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            OptionConfiguration apertureConfiguration = configurationFactory.getApertureConfiguration();
            if (apertureConfiguration == null) {
                return;
            }
            handleCaptureResult(result, request, apertureConfiguration);
        }
    };

    /**
     * Shows the aperture reported in the result as the option remark, passed through
     * LocalizeUtil.getLocalizeDigits. update() is called only when the text changed, so identical
     * frames cause no refresh; a result without the aperture key is ignored.
     */
    private void updateApertureRemark(TotalCaptureResult result, OptionConfiguration apertureConfiguration) {
        Float			apertureValue = result.get(CaptureResultKeys.apertureValue);
        if(apertureValue == null){
            return;
        }
        // String.valueOf gives Java's float text before localisation, for example "1.8" for 1.8f.
        String origRemark = String.valueOf(apertureValue);
        String currentRemark = LocalizeUtil.getLocalizeDigits(origRemark, 0, 1, false);
        String previousRemark = apertureConfiguration.getRemark();
        if (currentRemark.equals(previousRemark)) {
            return;
        }
        apertureConfiguration.setRemark(currentRemark);
        apertureConfiguration.update();
    }

    /**
     * Hands the capture parameters to the listener before each capture, then completes the promise
     * right away once the listener returns.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            listener.onEnterPreCapture(captureParameter);
            promise.done();
        }

        @Override
        public int getRank() {
            return 55;
        }
    };

    /**
     * Tells the listener a capture finished and completes the promise at once, without waiting for
     * anything else.
     */
    private Mode.CaptureFlow.PostCaptureHandler postCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            listener.onEnterPostCapture();
            promise.done();
        }

        @Override
        public int getRank() {
            return 55;
        }
    };

    /**
     * Acts on only three events. Focus mode changes are cached for getFocusMode, and manual focus
     * distance and metering-separate changes are forwarded to the listener. onFocused always
     * returns false, and the other events are ignored.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point autoFocusPoint, boolean needDelay) {
        }

        @Override
        public boolean onFocused(boolean bRet, boolean needPlaySound) { return false; }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode afMode) {
            focusMode = afMode;
        }

        @Override
        public void onUnLocked() {
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {
            listener.onManualFocusDistanceChanged(distance);
        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnter) {
            listener.onEnterMeteringSeparate(isEnter);
        }
    };

    // Exposure time in nanoseconds shown as whole seconds or as a rounded "1/x" fraction
    private static String formatExposureTime(int currentExposureTime) {
        int del = 1000000000;
        String exposure;
        // Worked examples: 1,500,000,000 ns is over one second and, by integer division, gives
        // "1". 8,000,000 ns gives 1e9 / 8e6 = 125.0, and adding 0.5 then truncating gives "1/125".
        // Exactly 1,000,000,000 ns takes the fraction branch and gives "1/1".
        if (currentExposureTime > del) {
            exposure = currentExposureTime / del + "";
        } else {
            float exposureFloat = (float) del / currentExposureTime;
            exposure = "1/" + Integer.toString((int) (exposureFloat + 0.5));
        }
        return exposure;
    }

    /**
     * Adds all three preview callbacks and both capture handlers. Call init first, because each of
     * them reads configurationFactory or listener.
     */
    final void registerCaptureHandlers(Mode mode) {
        mode.getPreviewFlow().addCaptureCallback(exposureTimeCallback);
        mode.getPreviewFlow().addCaptureCallback(isoCallback);
        mode.getPreviewFlow().addCaptureCallback(captureResultCallback);
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        mode.getCaptureFlow().addPostCaptureHandler(postCaptureHandler);
    }

    /**
     * Attaches timeLapseListener only when the mode name matches the time-lapse Pro mode.
     */
    final void addTimeLapseListener(UiServiceInterface uiService, Mode mode) {
        if (uiService != null && TIME_LAPSE_PRO_MODE_NAME.equals(mode.getModeName())) {
            ((UiServiceImpl) uiService).addAutoButtonStateListener(timeLapseListener);
        }
    }

    final void removeTimeLapseListener(UiServiceInterface uiService, Mode mode) {
        // Returns quietly for a null service, a service of another implementation, or a null mode.
        if (uiService == null || !(uiService instanceof UiServiceImpl) || mode == null) {
            return;
        }

        if (TIME_LAPSE_PRO_MODE_NAME.equals(mode.getModeName())) {
            ((UiServiceImpl) uiService).removeAutoButtonStateListener(timeLapseListener);
        }
    }

    /**
     * A null factory is only logged; the previous factory, listener and lastCameraId stay as they
     * were.
     */
    final void init(ProOptionConfigurationFactory2 factory, ProFunctionListener listener) {
        if (factory == null) {
            Log.info(TAG, "proOptionConfigurationFactory= null");
            return;
        }
        this.configurationFactory = factory;
        this.listener = listener;
        lastCameraId = -1;
    }

    final FocusService.FocusMode getFocusMode() {
        return focusMode;
    }

    final void setPreviewCameraId(String id) {
        previewCameraId = id;
    }

    /**
     * Requests the photo and video resolution values, passing listeners bound to this manager. For
     * the time-lapse Pro mode only, it also reads the interval value and stores it as the Pro UI
     * data mode, which needs an initialised factory.
     */
    final void applyTimeLapseInterval(UiServiceInterface uiService, ValueChangedWithStateDispatcher timeLapseReceiver,
                                      Mode mode) {
        if (uiService != null) {
            uiService.getFeatureValue(FeatureId.PHOTO_RESOLUTION, new ProFunctionValueListener(this));
            uiService.getFeatureValue(FeatureId.VIDEO_RESOLUTION, new ProFunctionFeatureListener(this));
        }
        if (uiService != null && TIME_LAPSE_PRO_MODE_NAME.equals(mode.getModeName())) {
            String timeLapseValue = uiService.getFeatureValue(FeatureId.TIME_LAPSE_INTERVAL, timeLapseReceiver);
            configurationFactory.getProUiData().setMode(timeLapseValue);
        }
    }

    final void addFocusStateCallback(FocusService focusService) {
        focusService.addStateCallback(focusStateCallback);
    }

    final void removeFocusStateCallback(FocusService focusService) {
        focusService.removeStateCallback(focusStateCallback);
    }

    /**
     * Either resets every Pro parameter through the listener or asks the factory to snap its
     * values to the nearest ones. Both paths need a manager on which init has succeeded.
     */
    public static void resetOrRefresh(ProCallbackManager manager, boolean isResetPro) {
        if (isResetPro) {
            manager.listener.resetAllParameter();
        } else {
            manager.configurationFactory.snapToNearestValues();
        }
    }

    /**
     * Sticky EventBus subscriber, so it also receives the latest matching event posted before
     * registration. Only START changes state, by arming inClickZoomSmoothing; nothing happens
     * before the aperture option exists.
     */
    @Subscribe(sticky = true)
    public void onClickZoomSmoothing(@NonNull CameraEvent.ClickZoomSmooth clickZoom) {
        if (configurationFactory.getApertureConfiguration() == null) {
            return;
        }
        if ("START".equals(clickZoom.getClickZoomSmoothEvent())) {
            Log.info(TAG, "Start click smoothing");
            inClickZoomSmoothing = true;
        } else if ("END".equals(clickZoom.getClickZoomSmoothEvent())) {
            Log.info(TAG, "End click smoothing");
        } else {
            Log.pass();
        }
    }

    /**
     * First applies the aperture state for the preview camera. Then, while a click-zoom is armed,
     * it finds the camera for the request's target zoom ratio and toggles the aperture option so
     * that it is enabled only on Pro-supported cameras.
     */
    private void handleCaptureResult(TotalCaptureResult result, CaptureRequest request,
                                     OptionConfiguration apertureConfiguration) {
        if (result == null) {
            Log.error(TAG, "captureResult is null");
            return;
        }
        if ("-1".equals(previewCameraId)) {
            // The byte id becomes text (2 becomes "2") to match the string ids used by
            // applyCameraState. A null id skips the camera step for this frame.
            Byte cameraId = CameraUtil.getPreviewCameraPhysicalId(result);
            if (cameraId != null) {
                applyCameraState(String.valueOf(cameraId), apertureConfiguration, result);
            }
        } else {
            applyCameraState(previewCameraId, apertureConfiguration, result);
        }

        if (request == null) {
            Log.error(TAG, "captureRequest is null");
            return;
        }
        Float currentZoomFactor = request.get(CaptureMetadataKeys.targetZoomRatio);
        // A missing or invalid target zoom ratio ends handling for this frame.
        if (currentZoomFactor == null || ProOptionConfigurationFactory.isInvalidFloat(currentZoomFactor)) {
            return;
        } else {
            String zoomCurrentCameraId = GlobalCameraManager.getInstance().getCameraIdByType(
                    ZoomCapabilityManager.getZoomModeByRatio(currentZoomFactor));

            if (inClickZoomSmoothing && null != zoomCurrentCameraId) {
                // Cases: zooming onto a supported camera with aperture disabled enables it.
                // Zooming onto an unsupported camera with aperture enabled disables it and shows a
                // tip. When the state already matches, the flag stays armed and the next frame
                // checks again.
                if (ProOptionConfigurationFactory.isProSupportedCamera(zoomCurrentCameraId)
                        && !apertureConfiguration.isEnabled()) {
                    apertureConfiguration.setEnable(true, false);
                } else if (!ProOptionConfigurationFactory.isProSupportedCamera(zoomCurrentCameraId)
                        && apertureConfiguration.isEnabled()) {
                    apertureConfiguration.setEnable(false, true);
                    listener.showTips(2131886832, "pro_param_unlockable");
                } else {
                    Log.pass();
                    return;
                }
                // The flag is cleared only after a real change, and update() publishes the new
                // enable state.
                inClickZoomSmoothing = false;
                apertureConfiguration.update();
                return;
            }
        }
    }

    /**
     * Cases: a new supported camera gets the live aperture remark when the value is AUTO,
     * otherwise its fixed value as the remark, and it becomes lastCameraId. An unsupported camera
     * is recorded if it is new and always gets the live remark. The same supported camera gets the
     * live remark only when the value is AUTO.
     */
    final void applyCameraState(String cameraId, OptionConfiguration apertureConfiguration,
                                TotalCaptureResult captureResult) {
        String lastIdString = String.valueOf(lastCameraId);
        if (!(cameraId.equals(lastIdString) && ProOptionConfigurationFactory.isProSupportedCamera(cameraId))) {
            if (ProOptionConfigurationFactory.isProSupportedCamera(cameraId)) {
                if ("AUTO".equals(apertureConfiguration.getValue())) {
                    updateApertureRemark(captureResult, apertureConfiguration);
                } else {
                    apertureConfiguration.setRemark(apertureConfiguration.getValue());
                    apertureConfiguration.update();
                }
                // Stored as an int so that the next call can compare it through String.valueOf.
                lastCameraId = SecurityUtil.parseInt(cameraId);
                return;
            }
            if (!cameraId.equals(lastIdString)) {
                lastCameraId = SecurityUtil.parseInt(cameraId);
            }
        } else if (!"AUTO".equals(apertureConfiguration.getValue())) {
            return;
        }
        updateApertureRemark(captureResult, apertureConfiguration);
    }

    /**
     * Passes the new video resolution text straight to the listener's updateIsoOnVideoResolution.
     */
    public static void onVideoResolutionChanged(ProCallbackManager manager, String value) {
        Log.debug(TAG, "video resolution changed, value: " + value);
        manager.listener.updateIsoOnVideoResolution(value);
    }

    /**
     * Sets the factory's RAW state to "on" when the parsed size is one of PhotoResolutionValue's
     * candidate sizes, and to "off" otherwise. Products for which isHighResSuperIsoProduct is true
     * always get "off", and a null size changes nothing.
     */
    public static void onPhotoResolutionChanged(ProCallbackManager manager, String value) {
        Size photoSize = SizeUtil.convertSizeStringToSize(value);
        if (null != photoSize) {
            List<Size> lowResolutionList = PhotoResolutionValue.getCandidateSizes();
            boolean lowRes = lowResolutionList.contains(photoSize);
            if (CustomConfigurationUtilHelper.isHighResSuperIsoProduct()) {
                lowRes = false;
            }
            ProOptionConfigurationFactory2.setRawState(manager.configurationFactory, lowRes ? "on" : "off");
        }
    }

}
