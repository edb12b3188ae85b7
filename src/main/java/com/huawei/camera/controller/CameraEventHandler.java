/*
 * Receives named camera device events through onEvent and turns each one into timing records,
 * performance and timeout reports, or bus events for the rest of the app. The constructor
 * registers the handler on the bus, so the bus must be non-null. Several handlers work in pairs,
 * such as destroyCaptureSessionBegin with destroyCaptureSessionSuss and switchCameraBegin with
 * switchCameraEnd: the second handler compares the elapsed time against a limit and reports a
 * timeout if it is exceeded. Listeners and the device service are injected later through the
 * setters and initDeviceService, and createSessionSuccess and willCloseCameraInDeviceThread skip
 * them while they are null. Camera errors go to a CameraOnErrorProcessor built from the activity.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.os.SystemClock;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraSessionAvailableListener;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MemoryScene;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import boottime.HardBootTracker;
import mivovia.material.CameraOnErrorProcessor;
import logging.ExceptionLogUtil;
import performance.FirstFramePreviewReport;

/**
 * as a receiver of camera events listened, do some process after them.
 */
public final class CameraEventHandler implements DeviceEventHubInterface {
    private Bus bus;
    private CameraApi2Module.CaptureSessionListener captureSessionListener;
    /**
     * Wall-clock time set on switchCameraBegin; it stays 0 until then.
     */
    private long switchStartTime;
    /**
     * Null until set; createSessionSuccess skips it while it is null.
     */
    private CameraSessionAvailableListener sessionAvailableListener = null;
    private CameraOnErrorProcessor errorHandler;
    /**
     * Holds the last characteristics received from beforeOpenCamera or beforeCloseCameraForSwitch.
     */
    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * Null until initDeviceService runs; while null, willCloseCameraInDeviceThread only logs an
     * error.
     */
    private CameraDeviceService deviceService;

    /**
     * Constructor
     *
     * @param activity The camera activity
     * @param bus      The communication tool between plugin modules
     */
    CameraEventHandler(Activity activity, Bus bus) {
        this.bus = bus;
        Log begin = Log.beginTrace("n0", "bus.register");
        // Registering in the constructor lets the handler receive bus events as soon as it exists.
        // The call is wrapped in a trace for timing.
        bus.register(this);
        begin.end();
        this.errorHandler = new CameraOnErrorProcessor(activity);
    }

    /**
     * init device service
     *
     * @param platformService The platform service to get different service by type
     */
    void initDeviceService(PlatformService platformService) {
        // Must run before willCloseCameraInDeviceThread can reach the device service.
        this.deviceService = platformService.getService(CameraDeviceService.class);
    }

    /**
     * call when create session is available
     *
     * @param listener session listener to notify create session is normal
     */
    public void setSessionAvailableListener(CameraSessionAvailableListener listener) {
        this.sessionAvailableListener = listener;
    }

    /**
     * call when capture session is ready
     *
     * @param listener capture session listener to notify capture session is ready
     */
    void setCaptureSessionListener(CameraApi2Module.CaptureSessionListener listener) {
        this.captureSessionListener = listener;
    }

    @Override
    public void onEvent(String event, Object[] objects) {
        // A switch on a null string throws NullPointerException, so null events are dropped here.
        if (event == null) {
            return;
        }
        Log.info("n0", "onEvent : " + event);
        // Cases that read objects[0] without a length check expect a non-empty array.
        // beforeOpenCamera, afterCloseCamera and switchTwinsCamera check the array first.
        switch (event) {
            case "beforeStartPreview":
                HardBootTracker.markPreviewStart();
                return;
            case "beforeCreateSession": {
                // Only a CameraCharacteristics in the first slot updates the scene settings; the
                // timing below is recorded either way.
                if (objects != null && (objects[0] instanceof CameraCharacteristics)) {
                    CameraCharacteristics cameraCharacteristics2 = (CameraCharacteristics) objects[0];
                    CameraScene.onSessionCreate(cameraCharacteristics2);
                    MemoryScene.onSessionCreate(cameraCharacteristics2);
                }
                CameraPerformanceRecorder.recordStartStreamTime();
                CameraPerformanceRadar.reportCameraCreateCaptureSessionStart();
                // The time is taken once, so the optional performance data is stamped with the
                // same value that is logged.
                long currentTime2 = SystemClock.elapsedRealtime();
                Log.info("d", "setConfigSessionBeginTime, beginTime: " + currentTime2);
                FirstFramePreviewReport.getInstance().getPerformanceData()
                        .ifPresent(data -> HardBootTracker.setConfigSessionBeginTime(currentTime2, data));
                CameraPerformanceRecorder.onCreateSession();
                return;
            }
            case "createSessionSuccess": {
                HardBootTracker.recordConfigSessionCost(SystemClock.elapsedRealtime());
                Log.info("j", "capture session configured end, cost = " + HardBootTracker.getConfigSessionCost() + "ms");
                CameraPerformanceRadar.reportCameraCreateCaptureSessionEnd();
                // The limit is inclusive: a cost of exactly 5000 ms is reported here, unlike
                // destroyCaptureSessionSuss, where the cost must exceed 5000 ms.
                if (HardBootTracker.getConfigSessionCost() >= 5000L) {
                    CameraBusinessMonitor.reportExternalInteractionTimeoutEvent(HardBootTracker.getConfigSessionCost(), event);
                }
                // Each listener is read into a local and checked for null, so a missing listener
                // only skips its own callback.
                CameraApi2Module.CaptureSessionListener captureSessionReadyListener = this.captureSessionListener;
                if (captureSessionReadyListener != null) {
                    captureSessionReadyListener.onCaptureSessionReady();
                }
                CameraSessionAvailableListener cameraSessionAvailableListener = this.sessionAvailableListener;
                if (cameraSessionAvailableListener != null) {
                    cameraSessionAvailableListener.onCreateSessionEnd();
                }
                return;
            }
            case "previewSurfaceSizeChanged": {
                Object size = objects[0];
                if (size instanceof Size) {
                    // Values that are not a Size are ignored and nothing is posted.
                    this.bus.post(new CameraEvent.PreviewSizeChanged((Size) size));
                }
                return;
            }
            case "destroyCaptureSessionSuss": {
                CameraPerformanceRadar.reportCameraDestroyCaptureSessionEnd();
                // Cost is wall-clock now minus HardBootTracker's shown time, which
                // destroyCaptureSessionBegin marks through markShown before this event.
                long cost2 = System.currentTimeMillis() - HardBootTracker.getShownTime();
                Log.info("j", "Stop stream end, cost = " + cost2 + "ms");
                // Strictly greater: 5000 ms is not reported, 5001 ms is.
                if (cost2 > 5000L) {
                    CameraBusinessMonitor.reportExternalInteractionTimeoutEvent(cost2, event);
                    Log.info("j", "Stop stream timeout, cost " + cost2 + "ms");
                }
                return;
            }
            case "deliverTargetZoom": {
                Object targetZoom = objects[0];
                // The zoom value is forwarded unparsed, as a string.
                if (targetZoom instanceof String) {
                    Log.info("n0", "onEvent : set Target Zoom: " + targetZoom);
                    this.bus.post(new CameraEvent.ClickZoomSmooth((String) targetZoom));
                }
                return;
            }
            case "destroyCaptureSessionBegin":
                CameraPerformanceRadar.reportCameraDestroyCaptureSessionStart();
                HardBootTracker.markShown();
                return;
            case "beforeSetRepeatingRequest": {
                SystemClock.elapsedRealtime();
                return;
            }
            case "cameraServiceAvailable": {
                Object available = objects[0];
                if (available instanceof Boolean) {
                    this.bus.post(new CameraEvent.CameraServiceAvailable(((Boolean) available).booleanValue()));
                }
                return;
            }
            case "openCameraSuccess": {
                HardBootTracker.recordPreviewCost(SystemClock.elapsedRealtime());
                Log.info("n0", "Open camera cost = " + HardBootTracker.getPreviewCost() + "ms");
                // Inclusive limit of 5000 ms, checked against the preview cost just recorded.
                if (HardBootTracker.getPreviewCost() >= 5000L) {
                    CameraBusinessMonitor.reportExternalInteractionTimeoutEvent(HardBootTracker.getPreviewCost(), event);
                }
                CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_OPENCAMERA_END", "JLID_CAMERA_OPENCAMERA_END");
                // CameraOpened is posted only when the first slot holds the camera id string; the
                // timing reports above run either way.
                if (objects[0] instanceof String) {
                    long currentTime = SystemClock.elapsedRealtime();
                    FirstFramePreviewReport.getInstance().getPerformanceData().ifPresent(new TimestampConsumer(currentTime));
                    this.bus.post(new CameraEvent.CameraOpened((String) objects[0]));
                }
                return;
            }
            case "willCloseCameraInDeviceThread": {
                CameraDeviceService cameraDeviceService = this.deviceService;
                // Without initDeviceService, this event only logs an error.
                if (cameraDeviceService == null) {
                    Log.error("n0", "notifyWillCloseCamera cameraDeviceService == null");
                    return;
                } else if (cameraDeviceService instanceof CameraDeviceService.CameraDeviceCallback) {
                    ((CameraDeviceService.CameraDeviceCallback) cameraDeviceService).onCloseCamera();
                    return;
                } else {
                    return;
                }
            }
            case "beforeOpenCamera": {
                // Needs at least three entries: the characteristics, the camera id and an Integer
                // flag.
                if (objects == null) {
                    Log.error("n0", "beforeOpenCamera, objects is null");
                    return;
                } else if (objects.length < 3) {
                    Log.error("n0", "beforeOpenCamera, objects length error");
                    return;
                } else {
                    // Unchecked cast: objects[0] must be a SilentCameraCharacteristics or null, or
                    // this line throws ClassCastException.
                    this.cameraCharacteristics = (SilentCameraCharacteristics) objects[0];
                    String cameraId = null;
                    // An id that is not a String is passed on as null in the posted event.
                    if (objects[1] instanceof String) {
                        cameraId = (String) objects[1];
                    }
                    QuickThumbnailUtil.setQuickThumbnailRotateSupported(this.cameraCharacteristics);
                    QuickThumbnailUtil.setYuvRotateSupported(this.cameraCharacteristics);
                    this.bus.post(new CameraEvent.CameraCharacteristicsChanged(this.cameraCharacteristics, cameraId));
                    // The preview start is marked and the open-begin radar is reported only when
                    // the third entry is Integer 0; for example, Integer 1 or a Long 0 skips both.
                    if ((objects[2] instanceof Integer) && ((Integer) objects[2]).intValue() == 0) {
                        HardBootTracker.markPreviewStart();
                        CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_OPENCAMERA_BEGIN", "JLID_CAMERA_OPENCAMERA_BEGIN");
                    }
                    return;
                }
            }
            case "beforeCloseCamera":
                HardBootTracker.markBootEnd();
                CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_CLOSECAMERA_BEGIN", "JLID_CAMERA_CLOSECAMERA_BEGIN");
                return;
            case "openCameraForSwitchPause":
                // Posts true here, while beforeCloseCameraForSwitch posts false with the same
                // event type.
                this.bus.post(new CameraEvent.BeforeCloseCameraForSwitch(true));
                return;
            case "openCameraFail": {
                // Measured in elapsedRealtime from HardBootTracker's preview start time, which
                // beforeOpenCamera and beforeStartPreview mark.
                long cost = SystemClock.elapsedRealtime() - HardBootTracker.getPreviewStartTime();
                Log.info("n0", "Open camera failed = " + cost + "ms");
                if (cost >= 5000L) {
                    CameraBusinessMonitor.reportExternalInteractionTimeoutEvent(cost, event);
                }
                return;
            }
            case "beforeCloseCameraForSwitch": {
                // Unlike beforeOpenCamera, this case checks the type first and drops the event if
                // it does not match.
                if (!(objects[0] instanceof SilentCameraCharacteristics)) {
                    Log.debug("n0", "cameraCharacteristics error ");
                    return;
                }
                this.cameraCharacteristics = (SilentCameraCharacteristics) objects[0];
                String cameraId = null;
                if (objects[1] instanceof String) {
                    cameraId = (String) objects[1];
                }
                // Posted in this order: characteristics changed, cancel of the switch-stream task
                // with true, then BeforeCloseCameraForSwitch(false).
                this.bus.post(new CameraEvent.CameraCharacteristicsChanged(this.cameraCharacteristics, cameraId));
                this.bus.post(new GlobalChangeEvent.OnCancelSwitchStreamTask(true));
                this.bus.post(new CameraEvent.BeforeCloseCameraForSwitch(false));
                return;
            }
            case "afterCloseCamera": {
                // Measured in wall-clock milliseconds from HardBootTracker's mode switch time.
                long cost3 = System.currentTimeMillis() - HardBootTracker.getModeSwitchTimeValue();
                Log.info("n0", "Close camera cost = " + cost3 + "ms");
                if (cost3 >= 5000L) {
                    CameraBusinessMonitor.reportExternalInteractionTimeoutEvent(cost3, event);
                }
                CameraPerformanceRecorder.resetStartStreamTime();
                CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_CLOSECAMERA_END", "JLID_CAMERA_CLOSECAMERA_END");
                // A non-empty camera id returns early without posting the cancel event. With no
                // arguments, or an id that is empty or not a String,
                // OnCancelSwitchStreamTask(false) is posted.
                if (objects != null && objects.length > 0) {
                    String cameraId = null;
                    if (objects[0] instanceof String) {
                        cameraId = (String) objects[0];
                    }
                    if (!StringUtil.isEmptyString(cameraId)) {
                        Log.debug("n0", androidx.constraintlayout.widget.SharedSteps.concat("close camera for switch camera", cameraId));
                        return;
                    }
                }
                this.bus.post(new GlobalChangeEvent.OnCancelSwitchStreamTask(false));
                return;
            }
            case "switchCameraBegin":
                this.switchStartTime = System.currentTimeMillis();
                return;
            case "switchTwinsCamera": {
                if (objects != null && objects.length > 1) {
                    // Entries that are not Strings become null; the event is posted only when
                    // twinsEvent is a String, and cameraId may be null.
                    String twinsEvent = objects[0] instanceof String ? (String) objects[0] : null;
                    String cameraId = objects[1] instanceof String ? (String) objects[1] : null;
                    Log.info("n0", "onEvent : switchTwinsCamera: " + twinsEvent + ", cameraId :" + cameraId);
                    if (twinsEvent != null) {
                        this.bus.post(new CameraEvent.TwinsCameraSwitch(twinsEvent, cameraId));
                    }
                }
                return;
            }
            case "switchCameraEnd":
                try {
                    // If switchCameraBegin was never received, switchStartTime is 0, so the cost
                    // equals the current epoch time and passes the limit.
                    long cost = System.currentTimeMillis() - this.switchStartTime;
                    // The 1500 ms limit is exclusive: for example, a begin at 10,000 and an end at
                    // 11,600 gives a cost of 1600, which reports camera "1" as the int 1.
                    if (cost > 1500L) {
                        Object cameraId = objects[0];
                        if (cameraId instanceof String) {
                            // A non-numeric id such as "abc" throws NumberFormatException, which
                            // is caught below and logged, and nothing is reported.
                            CameraBusinessMonitor.reportSwitchCameraTimeoutEvent(Integer.parseInt((String) cameraId),
                                    "switch camera costs " + cost + " ms");
                        }
                    }
                    return;
                } catch (NumberFormatException e) {
                    ExceptionLogUtil.logException(e, new StringBuilder(" int parse exception "), "n0");
                    return;
                }
            case "onError":
                // Unchecked cast and unboxing: objects[0] must be a non-null Integer.
                this.errorHandler.onCameraError((Integer) objects[0]);
                return;
            case "setVipThread": {
                Object enable = objects[0];
                if (enable instanceof Boolean) {
                    // A value that is not a Boolean leaves the VIP thread setting unchanged.
                    CameraScene.setVipThread(((Boolean) enable).booleanValue());
                }
                return;
            }
            case "onDisconnected":
                CameraBusinessMonitor.reportCameraErrorEvent(0, 1001, null);
                CameraBusinessRadar.saveRadarWithLog("103", "1104", "SS2005", 65, "camera device disconnected.");
                // Reported to the monitor and the radar before the disconnect event is posted.
                this.bus.post(new CameraEvent.CameraDisConnected(true));
                return;
            case "onCustSurfaceExchangeException":
                // Posts the same cancel event with false as a normal close without a camera id.
                this.bus.post(new GlobalChangeEvent.OnCancelSwitchStreamTask(false));
                return;
            case "onException":
                // Both entries must have the expected types; otherwise the exception is ignored.
                if ((objects[0] instanceof Exception) && (objects[1] instanceof Boolean)) {
                    this.errorHandler.onCameraOpenError((Exception) objects[0], (Boolean) objects[1]);
                }
                return;
            // Unknown event names are ignored after being logged above.
            default:
                return;
        }
    }
}
