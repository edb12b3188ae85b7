/*
 * Runs the camera's smart-zoom tracking feature. set() reads the mode key, caches platform
 * services, shows or removes a touchable indicator over the preview and writes the HAL mode flag.
 * attach() stores the environment, hooks every preview result into processCaptureResult, and adds
 * smart-zoom parameters to each still capture. A user tap on the preview records a point, and when
 * focus unlocks it is sent as the manual tracking region. The HAL's response and tracked target
 * then drive the unlock, lock or caution indicator, and tapping the indicator starts or stops
 * zooming. applyMetadata uses the env stored by attach, so attach must run before set.
 */
package com.huawei.camera2.function.smartzoom;

import shared.util.log.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.SmartZoomService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class SmartZoomRequest implements FunctionInterface.RequestInterface {
    /**
     * Values for receivedLoationCount, which handleShowOrHide increments once per tracked frame
     * while not zooming; the indicator shows only between START and END, so a negative reset value
     * delays it by that many frames.
     */
    private static final int RECEIVED_OBJECTFOUND_COUNT_STOP = -3;
    private static final int RECEIVED_OBJECTFOUND_COUNT_START = 0;
    private static final int RECEIVED_OBJECTFOUND_COUNT_MIN = -100;
    private static final int RECEIVED_OBJECTFOUND_COUNT_END = 100;

    /**
     * Status codes read from the HAL arrays; processWithAlgoStatus and processReceivedResponse
     * branch on them, and any other value is ignored.
     */
    private static final int OBJECTLOST = 0;
    private static final int OBJECTFOUND = 1;
    private static final int OBJECTGOINGOUT = 2;
    private static final int OBJECTCHANGED = 3;
    /**
     * Number of non-final responses tolerated after sending a manual region before giving up and
     * hiding the indicator.
     */
    private static final int RECEIVED_RESPONSE_TIMEOUT = 20;
    private static final int RECEIVED_RESPONSE_START = 0;

    /**
     * Layout of the int arrays exchanged with the HAL: indexes 2 and 3 hold width and height,
     * which is why the Rects here are built as left + [2] and top + [3], and index 4 holds a
     * status or response code.
     */
    private static final int REC_LEFT_INDEX = 0;
    private static final int REC_TOP_INDEX = 1;
    private static final int REC_RIGHT_INDEX = 2;
    private static final int REC_BOTTOM_INDEX = 3;
    private static final int RECEIVED_REPONSE_INDEX = 4;
    private static final int REC_STATUS_INDEX = 4;
    private static final String TAG = "SmartZoomRequest";

    private boolean isObjectLostReported;
    private boolean isObjectGetReported;
    private boolean isAutoRecognizeReported;
    private Rect maxSensorArray = null;
    private Point previewPoint;
    /**
     * True once a manual tracking region is pending or not needed; cleared by a user tap so
     * onUnLocked sends exactly one region for that tap.
     */
    private boolean isTargetLocationSended;
    /**
     * False while a sent manual region still awaits a found/lost answer; processCaptureResult
     * skips target handling until it becomes true.
     */
    private boolean isTargetLocationResponse;
    private SmartZoomIndicator smartZoomIndicator;
    private FunctionEnvironmentInterface env;
    /**
     * Frame counter steering unlock visibility; see the RECEIVED_OBJECTFOUND_COUNT constants.
     */
    private int receivedLoationCount;
    private int receivedResponseCount;
    private boolean isSmartZooming;
    /**
     * Set only by startZooming and cleared by stopZooming and by a user tap, so handleTouch treats
     * it as "zooming is active, next tap exits".
     */
    private boolean isFocusLocked;
    private Rect receivedCropRegion;
    private boolean isFirstTime;
    /**
     * Reference to the parameter map of the capture in flight, kept so startZooming can switch its
     * "smartzoom" entry on; cleared when that capture completes or fails.
     */
    private Map<String, String> captureParameters = null;
    private boolean isSmartZoomModeOn;
    private SmartZoomService.SmartZoomCallback smartZoomCallback;
    private ActivityLifeCycleService activityLifeCycleService;
    private FocusService focusService;
    private TipsPlatformService tipService;
    private Size previewLayoutSize;
    private Coordinate coordinateCalculator;
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onManualFocusDistanceChanged(float v) {
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {
        }

        // Any focus start hides the indicator at once. Only a user-initiated tap also records the
        // tap point, marks the region as not yet sent and not yet answered, and ends any current
        // zoom.
        @Override
        public void onStart(Point point, boolean isFromUser) {
            hideImmediately();
            LogHelper.logBoolean("isFromUser: ", isFromUser, TAG);

            if (smartZoomIndicator == null || !isFromUser) {
                return;
            }
            if (coordinateCalculator == null) {
                return;
            }
            previewPoint = point;
            isFocusLocked = false;
            isTargetLocationSended = false;
            isTargetLocationResponse = false;
            stopZooming();
        }

        @Override
        public boolean onFocused(boolean isSucceed, boolean isFromUser) {
            return false;
        }

        // Fires after the tap's focus unlocks; sends the recorded point as the tracking region
        // once per tap, only while the mode is on and zoom is not locked.
        @Override
        public void onUnLocked() {
            if (!isFocusLocked && !isTargetLocationSended && isSmartZoomModeOn) {
                setTargetLocation();
            }
        }

        @Override
        public void onEnterMeteringSeparate(boolean b) {
        }
    };
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        // Re-arms the first-use toast, so showFirstEnterTips shows it once again after each pause.
        @Override
        public void onPause() {
            isFirstTime = true;
            LogHelper.logBooleanState(LogHelper.newBuilder().append("onPause isFirstTime: "), isFirstTime, TAG);
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onWindowFocusChanged(boolean b) {
        }

        @Override
        public void onDestroy() {
        }
    };

    /**
     * Returns true for every key. Only "on" enables the mode; any other key turns it off, removes
     * the indicator and writes 0 to the mode flag.
     */
    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface env, @NonNull String key, boolean ratioReady,
            boolean captureNearby, boolean startCapture) {
        Log log = Log.begin(TAG, "set");
        isSmartZoomModeOn = "on".equals(key);
        // The active array is used later to turn tracked sensor rectangles into preview points; if
        // it is null, the Coordinate service does the conversion instead.
        maxSensorArray = env.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        coordinateCalculator = (Coordinate) LogHelper.findService(env, Coordinate.class);
        activityLifeCycleService = env.getPlatformService().getService(ActivityLifeCycleService.class);
        focusService = env.getPlatformService().getService(FocusService.class);
        tipService = env.getPlatformService().getService(TipsPlatformService.class);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }
        if (focusService != null) {
            focusService.addStateCallback(focusStateCallback);
        }
        SmartZoomService service = env.getPlatformService().getService(SmartZoomService.class);
        // The callback is set only when the service object also implements SmartZoomCallback;
        // otherwise crop-region updates are not forwarded.
        if (service instanceof SmartZoomService.SmartZoomCallback) {
            smartZoomCallback = (SmartZoomService.SmartZoomCallback) service;
        }
        // The indicator is created once and reused across set calls, so turning the mode on again
        // re-adds the same view.
        if (smartZoomIndicator == null) {
            smartZoomIndicator = new SmartZoomIndicator(env.getContext());
        }
        if (isSmartZoomModeOn) {
            smartZoomIndicator.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, @NonNull MotionEvent motionEvent) {
                    // Only a touch-down inside the indicator's bounds is consumed and toggles
                    // zooming; every other touch returns false so it reaches the preview, where
                    // taps start focus and pick a new target.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (smartZoomIndicator.touchInBounds((int) motionEvent.getX(), (int) motionEvent.getY())) {
                            LogHelper.logBooleanState(LogHelper.newBuilder()
                                            .append("get touch position x: ").append((int) motionEvent.getX())
                                            .append(", y: ").append((int) motionEvent.getY()).append(", isFocusLocked: "),
                                    isFocusLocked, TAG);
                            handleTouch();
                            return true;
                        }
                    }
                    return false;
                }
            });
            env.getUiService().addViewIn(smartZoomIndicator, Location.PREVIEW_AREA);
        } else {
            env.getUiService().removeViewIn(smartZoomIndicator, Location.PREVIEW_AREA);
        }
        // Also sets both target flags to the mode state, so with the mode on, tracked targets are
        // processed right away without waiting for a manual response.
        processSmartZoomMode(isSmartZoomModeOn);
        log.end();
        return true;
    }

    public void attach(@NonNull FunctionEnvironmentInterface env) {
        this.env = env;
        env.getBus().register(this);
        // Every completed preview frame is fed to processCaptureResult, which returns early unless
        // the mode is on.
        env.getMode().getPreviewFlow().addCaptureCallback(new HwCaptureCallback(getSourceType()) {
            @Override
            public void onCaptureCompleted(@NonNull final CameraCaptureSession session,
                    @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                processCaptureResult(result);
            }
        });
        env.getMode().getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                // Tags the outgoing capture with the mode state and current zoom state, and keeps
                // the map so a zoom started before the capture finishes can still update it.
                captureParameters = captureParameter.getCaptureParameters();
                captureParameters.put("AIsmart_transmirror", isSmartZoomModeOn ? "on" : "off");
                captureParameters.put("smartzoom", (isSmartZooming) ? "on" : "off");
                promise.done();
            }

            @Override
            public int getRank() {
                return 0;
            }
        });
        env.getMode().getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult captureResult) {
                // A finished or failed still capture ends any active smart zoom and drops the kept
                // parameter map.
                if (isSmartZooming) {
                    stopZooming();
                }
                captureParameters = null;
                Log.debug(TAG, "onCaptureProcessCompleted");
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
                if (isSmartZooming) {
                    stopZooming();
                }
                captureParameters = null;
            }
        });
    }

    public void detach() {
        env.getBus().unregister(this);
        if (focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }
        env.getUiService().removeViewIn(smartZoomIndicator, Location.PREVIEW_AREA);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleCallback);
        }
    }

    /**
     * Sticky, so the last posted size arrives as soon as attach registers; calculateCenterPoint
     * returns (0, 0) until a size is known.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        previewLayoutSize = event.getSize();
    }

    /**
     * Any zoom ratio change while smart zoom is active counts as a manual exit: it is reported and
     * zooming stops. When not zooming, the event is ignored.
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        if (isSmartZooming) {
            Log.debug(TAG, "stopzooming from onZoomRatioChanged");
            ReporterWrap.reportSmartzoomManualExit();
            stopZooming();
        }
    }

    private void hideImmediately() {
        if (smartZoomIndicator != null) {
            smartZoomIndicator.hideImmediately();
        }
    }

    private int getSourceType() {
        return 0;
    }

    private void processCaptureResult(TotalCaptureResult result) {
        Log.debug(TAG, "processCaptureResult");
        // Per-frame flow: first read the manual-region response, then, if no manual request is
        // pending, convert the tracked target to a preview point and update the indicator.
        if (coordinateCalculator == null || env.getMode() == null) {
            return;
        }
        if (!isSmartZoomModeOn) {
            return;
        }

        try {
            processReceivedResponse(result);
            if (isTargetLocationResponse) {
                int[] currentReceivedLocation = result.get(CaptureResultEx.HUAWEI_SMART_ZOOM_TARGET);
                int[] trackingRegion = result.get(CaptureResultEx.HUAWEI_SMART_ZOOM_TRACKING_REGION);

                // A frame with no target array hides the indicator and skips the rest; a missing
                // tracking region alone only skips the crop-region update.
                if (currentReceivedLocation == null) {
                    Log.warn(TAG, "receivedLocation is null");
                    hideImmediately();
                    return;
                }

                if (trackingRegion == null) {
                    Log.warn(TAG, "currentReceivedCropRegion is null");
                } else {
                    // The crop region is forwarded only while zooming, and stopZooming later
                    // passes the last one on with the zoom flag false.
                    if (isSmartZooming) {
                        receivedCropRegion = new Rect(trackingRegion[REC_LEFT_INDEX],
                                trackingRegion[REC_TOP_INDEX],
                                trackingRegion[REC_LEFT_INDEX] + trackingRegion[REC_RIGHT_INDEX],
                                trackingRegion[REC_TOP_INDEX] + trackingRegion[REC_BOTTOM_INDEX]);
                        if (smartZoomCallback != null) {
                            smartZoomCallback.onSmartZoomCallback(receivedCropRegion, isSmartZooming, env);
                        }
                    }
                }

                Rect currentReceivedRect = new Rect(currentReceivedLocation[REC_LEFT_INDEX], currentReceivedLocation[REC_TOP_INDEX],
                        currentReceivedLocation[REC_LEFT_INDEX] + currentReceivedLocation[REC_RIGHT_INDEX],
                        currentReceivedLocation[REC_TOP_INDEX] + currentReceivedLocation[REC_BOTTOM_INDEX]);
                int algoStatus = currentReceivedLocation[REC_STATUS_INDEX];

                Point pointCenter;
                // Example: with no active array, driverToUi maps the target rect to UI space and
                // its center is used; otherwise calculateCenterPoint does the mapping against the
                // active array.
                if (maxSensorArray == null) {
                    Rect point = coordinateCalculator.driverToUi(currentReceivedRect);
                    pointCenter = new Point(point.centerX(), point.centerY());
                } else {
                    pointCenter = calculateCenterPoint(maxSensorArray, currentReceivedRect);
                }
                Log.debug(TAG, String.format(Locale.ENGLISH, "calculate point xPint = (%d), yPoint = (%d)", pointCenter.x, pointCenter.y));
                processWithAlgoStatus(algoStatus, pointCenter);
            }
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "can not find any tag from hal");
        }
    }

    private void processSmartZoomMode(boolean isSmartZoomModeOn) {
        if (isSmartZoomModeOn) {
            applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_MODE, (byte) 1);
        } else {
            applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_MODE, (byte) 0);
        }
        isTargetLocationSended = isSmartZoomModeOn;
        isTargetLocationResponse = isSmartZoomModeOn;
    }

    private void processReceivedResponse(TotalCaptureResult result) {
        // Only element 4 is read. FOUND or LOST completes a pending manual request; other codes
        // count toward the timeout.
        int[] mReceivedResponse = result.get(CaptureResultEx.HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION_RESPONSE);
        if (mReceivedResponse != null) {
            int response = mReceivedResponse[RECEIVED_REPONSE_INDEX];
            LogHelper.logIntValue("receivedResponse: ", response, TAG);
            if (response == OBJECTLOST || response == OBJECTFOUND) {
                isTargetLocationResponse = true;
            }
            if (response == OBJECTFOUND) {
                ReporterWrap.reporSmartzoomManualRecognize();
                setObjectRecognizeReportMark();
                // Resetting to -100 keeps handleShowOrHide from showing the unlock icon at the
                // tracked center for the next 100 frames, while showUnLock shows it at the tapped
                // point.
                receivedLoationCount = RECEIVED_OBJECTFOUND_COUNT_MIN;
                if (isFocusLocked && !isSmartZooming) {
                    startZooming();
                } else {
                    showUnLock();
                }
            } else if (response == OBJECTLOST) {
                Log.debug(TAG, "stopZoom from receivedResponse is 0");
                stopZooming();
            } else {
                // While a sent region is unanswered, 20 non-final responses are counted, and the
                // next one hides the indicator and stops waiting. Example: counts 0..19 increment,
                // and at 20 the wait ends. The count is reset by setTargetLocation.
                if (isTargetLocationSended && !isTargetLocationResponse) {
                    if (receivedResponseCount < RECEIVED_RESPONSE_TIMEOUT) {
                        receivedResponseCount++;
                    } else {
                        Log.debug(TAG, "receive response timeout");
                        hideImmediately();
                        isTargetLocationResponse = true;
                    }
                } else {
                    Log.debug(TAG, "processReceivedResponse: Ignore this case.");
                }
            }
        }
    }

    // Quits smart zoom and clears the tracking region.
    private void stopZooming() {
        // Both the zero region and the disable flag are always written, even when not zooming, so
        // a pending manual request is also cancelled.
        Log log = Log.begin(TAG, "stopZooming");
        int[] unLockRect = {0, 0, 0, 0};
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION, unLockRect);
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_ENABLE, (byte) 0);
        if (isSmartZooming) {
            isSmartZooming = false;
            // The callback and quit toast fire only on an actual transition out of zooming, and
            // the callback receives the last crop region before it is cleared below.
            if (smartZoomCallback != null) {
                smartZoomCallback.onSmartZoomCallback(receivedCropRegion, isSmartZooming, env);
            }
            if (tipService != null) {
                tipService.showToast(env.getContext().getString(R.string.toast_smart_zoom_quit),
                        "smart_zoom_toast", 3000);
            }
        }
        // With -3, the unlock icon reappears on the third tracked frame after stopping: -2 and -1
        // are ignored and 0 shows.
        receivedLoationCount = RECEIVED_OBJECTFOUND_COUNT_STOP;
        hideImmediately();
        isFocusLocked = false;
        receivedCropRegion = null;
        clearSmartzoomReportMark();
        log.end();
    }

    // Enters smart zoom.
    private void startZooming() {
        Log log = Log.begin(TAG, "startZooming");
        // The pending capture's parameter map is updated too, since its pre-capture handler
        // already recorded "off".
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_ENABLE, (byte) 1);
        if (captureParameters != null) {
            captureParameters.put("smartzoom", "on");
        }
        isSmartZooming = true;
        isFocusLocked = true;
        if (tipService != null) {
            tipService.showToast(env.getContext().getString(R.string.toast_smart_zoom_enter),
                    "smart_zoom_toast", 3000);
        }
        log.end();
    }

    private void setTargetLocation() {
        Log log = Log.begin(TAG, "setTargetLocation");
        // The region is derived from the tapped preview point by RegionCalculator at scale 1.0 and
        // sent in the same left, top, width, height layout the HAL returns.
        Rect cropRect = RegionCalculator.calculateTapRegion(previewPoint, 1.0F).getRect();
        int[] cropRegion = {
            cropRect.left,
            cropRect.top,
            cropRect.width(),
            cropRect.height()
        };
        applyMetadata(CaptureRequestEx.HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION, cropRegion);
        Log.debug(TAG, LogHelper.newBuilder().append("mSelectCropRegion ")
                .append("left:").append(cropRect.left)
                .append(", top: ").append(cropRect.top)
                .append(", width:").append(cropRect.width())
                .append(", height:").append(cropRect.height()).toString());
        isTargetLocationSended = true;
        // Restarts the response timeout for this new request.
        receivedResponseCount = 0;
        log.end();
    }

    private void handleTouch() {
        // Not locked: start only if not already zooming and no manual request is pending. Locked:
        // the tap is a user close, so it is reported and zooming stops.
        if (!isFocusLocked) {
            if (!isSmartZooming && isTargetLocationResponse) {
                startZooming();
            }
        } else {
            Log.debug(TAG, "stopZoom from smartZoomIndicator onTouch");
            ReporterWrap.reportSmartzoomClose();
            stopZooming();
        }
    }

    /**
     * isFirstTime starts false and is set only by onPause, so the tip appears once after each
     * pause and not before the first pause.
     */
    private void showFirstEnterTips() {
        if (!isFirstTime) {
            return;
        }
        isFirstTime = false;
        if (tipService != null) {
            tipService.showToast(env.getContext().getString(R.string.toast_smart_zoom_first_tip),
                    "smart_zoom_toast", 3000);
        }
    }

    // Shows the lock, unlock or caution indicator.
    private void handleShowOrHide(final int response, final Point point) {
        Context context = env.getContext();
        // The work is posted to the UI thread only when the context is an Activity; otherwise the
        // indicator is left unchanged.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (smartZoomIndicator == null) {
                        return;
                    }
                    // While not zooming, each frame advances the counter. Example after a reset to
                    // 0: frames 1 to 100 show the unlock icon and frame 101 hides it. While
                    // zooming, FOUND shows the lock icon and the only other status passed in,
                    // GOINGOUT, shows caution.
                    if (!isSmartZooming) {
                        receivedLoationCount++;
                        LogHelper.logInt("mReceivedLocationCount = ", receivedLoationCount, TAG);
                        if (receivedLoationCount >= RECEIVED_OBJECTFOUND_COUNT_START
                                && receivedLoationCount <= RECEIVED_OBJECTFOUND_COUNT_END) {
                            smartZoomIndicator.showUnlock(point);
                        } else if (receivedLoationCount > RECEIVED_OBJECTFOUND_COUNT_END) {
                            smartZoomIndicator.hideImmediately();
                        } else {
                            Log.debug(TAG, "run: Ignore this case.");
                        }
                        showFirstEnterTips();
                    } else if (response == OBJECTFOUND) {
                        smartZoomIndicator.showLock(point);
                    } else {
                        smartZoomIndicator.showCaution(point);
                    }
                }
            });
        }
    }

    private void processWithAlgoStatus(int algoStatus, Point pointCenter) {
        // LOST hides the indicator and resets the counter to 0, so the next found frame shows the
        // unlock icon immediately.
        if (algoStatus == OBJECTLOST) {
            hideImmediately();
            receivedLoationCount = RECEIVED_OBJECTFOUND_COUNT_START;
            // The report marks make each event report once per cycle: lock(false) and lock(true)
            // alternate because each mark clears the other, and auto-recognize reports once until
            // stopZooming clears the marks.
            if (isSmartZooming && !isObjectLostReported) {
                ReporterWrap.reportSmartzoomLock(false);
                setObjectLostReportMark();
            }
        } else if (algoStatus == OBJECTFOUND || algoStatus == OBJECTGOINGOUT) {
            if (!isSmartZooming && !isAutoRecognizeReported) {
                ReporterWrap.reportSmartzoomAutoRecognize();
                setObjectRecognizeReportMark();
            }
            if (isSmartZooming && !isObjectGetReported) {
                ReporterWrap.reportSmartzoomLock(true);
                setObjectLockReportMark();
            }
            handleShowOrHide(algoStatus, pointCenter);
        } else if (algoStatus == OBJECTCHANGED) {
            Log.debug(TAG, "object is changed");
            stopZooming();
        } else {
            Log.debug(TAG, "processWithAlgoStatus: Ignore this case.");
        }
    }

    /**
     * Marks recognition as reported and re-arms both lock reports for the new object.
     */
    private void setObjectRecognizeReportMark() {
        isAutoRecognizeReported = true;
        isObjectLostReported = false;
        isObjectGetReported = false;
    }

    private void setObjectLockReportMark() {
        isObjectGetReported = true;
        isObjectLostReported = false;
    }

    private void setObjectLostReportMark() {
        isObjectLostReported = true;
        isObjectGetReported = false;
    }

    /**
     * Called on every stop, so the next session reports recognition and lock again.
     */
    private void clearSmartzoomReportMark() {
        isAutoRecognizeReported = false;
        isObjectLostReported = false;
        isObjectGetReported = false;
    }

    /**
     * Unlike handleShowOrHide, this places the icon at the user's tapped point rather than the
     * tracked center, and does nothing if no tap was recorded.
     */
    private void showUnLock() {
        Context context = env.getContext();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (previewPoint != null && smartZoomIndicator != null) {
                        smartZoomIndicator.showUnlock(previewPoint);
                        showFirstEnterTips();
                    }
                }
            });
        }
    }

    /**
     * Writes the key to both the preview and still-capture flows so captures carry the same
     * setting, then has LogHelper refresh the capture so the new value is applied.
     */
    private <T> void applyMetadata(CaptureRequest.Key<T> key, T t) {
        env.getMode().getPreviewFlow().setParameter(key, t);
        env.getMode().getCaptureFlow().setParameter(key, t);
        LogHelper.refreshCapture(env, null);
        Log.debug(TAG, "applyMetadata end key = " + key + ", value = " + t);
    }

    /**
     * Returns (0, 0) for a null input, a zero-size array or target, or an unknown layout size,
     * which also avoids dividing by zero.
     */
    private Point calculateCenterPoint(Rect sensorInfoActiveArraySizeRect, Rect sensorInfoLocation) {
        if (sensorInfoActiveArraySizeRect == null || sensorInfoLocation == null) {
            return new Point(0, 0);
        }
        if (sensorInfoActiveArraySizeRect.width() == 0 || sensorInfoActiveArraySizeRect.height() == 0) {
            return new Point(0, 0);
        }
        if (sensorInfoLocation.width() == 0 || sensorInfoLocation.height() == 0) {
            return new Point(0, 0);
        }
        if (previewLayoutSize == null) {
            return new Point(0, 0);
        }

        // The half width and half height use integer division before the float conversion, so odd
        // sizes round down.
        float recX = sensorInfoLocation.left + sensorInfoLocation.width() / 2;
        float recY = sensorInfoLocation.top + sensorInfoLocation.height() / 2;

        float sensorX = recX - sensorInfoActiveArraySizeRect.left;
        float sensorY = recY - sensorInfoActiveArraySizeRect.top;

        float ratioXSensor = sensorX / sensorInfoActiveArraySizeRect.width();
        float ratioYSensor = sensorY / sensorInfoActiveArraySizeRect.height();

        Log.debug(TAG, LogHelper.newBuilder().append("previewLayoutSize: ")
                .append("(width = ").append(previewLayoutSize.getWidth())
                .append(", height = ").append(previewLayoutSize.getHeight())
                .append(")").toString());
        // Axes are swapped for a quarter-turn: sensor y, flipped, gives preview x, and sensor x
        // gives preview y. Example: array 4000x3000 at origin, target center (1200, 900), layout
        // 1080x1440: ratios 0.3 and 0.3 give x = 0.7 * 1080 = 756 and y = 0.3 * 1440 = 432.
        int xPosition = (int) ((1 - ratioYSensor) * previewLayoutSize.getWidth());
        int yPosition = (int) (ratioXSensor * previewLayoutSize.getHeight());
        Point point = new Point(xPosition, yPosition);

        return point;
    }
}
