/*
 * Turns camera device events into bus events, listener callbacks, error handling and performance
 * reports; each event arrives as a name string with an untyped argument array. onEvent dispatches
 * through a chain of switch methods covering general, open/close, camera-switch and error-callback
 * events, and each stage hands unknown names to the next. Names that no stage matches are ignored.
 * The hub registers itself on the bus when built, and init must run before the close notification
 * can reach the device service. State kept across events includes the last characteristics,
 * session availability, preview size and the start time of a camera switch.
 */
package com.huawei.camera.controller;

import common.util.log.helper.LogHelper;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraSessionAvailableListener;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.controller.CameraOnErrorProcessor;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MemoryScene;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.TempCameraPerformanceRadar;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;

public class DeviceEventHub implements DeviceEventHubInterface {
    private static final String TAG = DeviceEventHub.class.getSimpleName();

    /**
     * Stays null until init runs; in that case willCloseCameraInDeviceThread only logs an error.
     */
    private CameraDeviceService cameraDeviceService;

    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * Wall-clock milliseconds saved by switchCameraBegin and subtracted in switchCameraEnd to
     * measure how long a switch took.
     */
    private long switchCameraTimer;
    private Bus bus;

    /**
     * Called from createSessionSuccess on each successful session creation, before the session
     * available listener; null means no callback.
     */
    private CameraApi2Module.CaptureSessionListener listener;
    private CameraSessionAvailableListener cameraSessionAvailableListener = null;
    private boolean isSessionAvailable;
    private Size previewSize;
    private CameraOnErrorProcessor cameraOnErrorProcessor;

    DeviceEventHub(Bus bus, Activity activity) {
        this.bus = bus;
        this.bus.register(this);
        // The error processor is built once here and receives every onError, onException and
        // onDisconnected event for the hub's lifetime.
        this.cameraOnErrorProcessor = new CameraOnErrorProcessor(activity);
    }

    void init(PlatformService platformService) {
        cameraDeviceService = platformService.getService(CameraDeviceService.class);
    }

    @Override
    public void onEvent(String event, Object[] obj) {
        // A null name is dropped before logging. Most handlers read obj[0] without a null or
        // length check, so callers must pass arguments for those events.
        if (event == null) {
            return;
        }

        Log.info(TAG, "onEvent : " + event);

        switch (event) {
            case "beforeOpenCamera":
                beforeOpenCamera(obj);
                break;
            case "beforeCreateSession":
                beforeCreateSession(obj);
                break;
            case "createSessionSuccess":
                createSessionSuccess();
                break;
            case "cameraServiceAvailable":
                cameraServiceAvailable(obj);
                break;
            case "previewSurfaceSizeChanged":
                previewSizeChanged(obj);
                break;
            case "deliverTargetZoom":
                deliverTargetZoom(obj);
                break;
            default:
                // Names not matched here fall through to the open/close, switch and callback
                // stages in turn.
                onEventOpenOrCloseCamera(event, obj);
                break;
        }
    }

    private void onEventOpenOrCloseCamera(String event, Object[] obj) {
        switch (event) {
            case "beforeCloseCamera":
                beforeCloseCamera();
                break;
            case "openCameraFail":
                openCameraFail();
                break;
            case "afterCloseCamera":
                afterCloseCamera();
                // Closing also cancels any running stream-switch task by posting
                // OnCancelSwitchStreamTask(false).
                cancelExecutingStreamTask();
                break;
            case "willCloseCameraInDeviceThread":
                notifyWillCloseCamera();
                break;
            case "openCameraSuccess":
                openCameraSuccess(obj);
                break;
            default:
                onEventSwitchCamera(event, obj);
                break;
        }


    }
    private void onEventSwitchCamera(String event, Object[] rectObj) {
        switch (event) {
            case "switchTwinsCamera":
                switchTwinsCamera(rectObj);
                break;
            case "switchCameraBegin":
                switchCameraBegin();
                break;
            case "switchCameraEnd":
                switchCameraEnd(rectObj);
                break;
            default:
                onEventCallback(event, rectObj);
                break;
        }

    }

    private void onEventCallback(String event, Object[] obj) {
        switch (event) {
            case "onError":
                // The first argument must be an Integer error code, because it is cast without a
                // type check.
                cameraOnErrorProcessor.onError((Integer) obj[0]);
                break;
            case "onException":
                runOnException(obj);
                break;
            case "onDisconnected":
                cameraOnErrorProcessor.onDisconnected();
                // The disconnect goes to the error processor first; subscribers are then told
                // through CameraDisConnected(true).
                bus.post(new CameraEvent.CameraDisConnected(true));
                break;
            case "setVipThread":
                runSetVipThread(obj[0]);
                break;
            case "onCustSurfaceExchangeException":
                cancelExecutingStreamTask();
                break;
            default:
                break;
        }
    }

    private void runOnException(Object[] params) {
        // Both an Exception and a Boolean flag must be present in this order; any other pair is
        // ignored.
        if (params[0] instanceof Exception && params[1] instanceof Boolean) {
            cameraOnErrorProcessor.onException((Exception) params[0], (Boolean) params[1]);
        }
    }

    private void runSetVipThread(Object isSet) {
        if (isSet instanceof Boolean) {
            // Non-Boolean arguments leave the VIP thread setting unchanged.
            CameraScene.setVipThread((Boolean) isSet);
        }
    }

    private void switchCameraBegin() {
        switchCameraTimer = System.currentTimeMillis();
    }

    private void switchCameraEnd(Object[] rectObj) {
        try {
            long costTime = System.currentTimeMillis() - switchCameraTimer;
            // A report is sent only for switches slower than 1500 ms and only for a numeric camera
            // id string. For example, begin at 10000 and end at 11800 gives 1800 ms and a report;
            // a non-numeric id is logged by the catch.
            if (costTime > 1500L) {
                if (rectObj[0] instanceof String) {
                    CameraBusinessMonitor.reportSwitchCameraTimeoutEvent(Integer.parseInt((String) rectObj[0]),
                            "switch camera costs " + costTime + " ms");
                }
            }
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.createBuilder(" int parse exception "), TAG);
        }
    }

    private void notifyWillCloseCamera(){
        // Forwards onCloseCamera only when the device service also implements
        // CameraDeviceCallback; other implementations are skipped silently.
        if (cameraDeviceService == null) {
            Log.error(TAG, "notifyWillCloseCamera cameraDeviceService == null");
        } else if (cameraDeviceService instanceof CameraDeviceService.CameraDeviceCallback) {
            ((CameraDeviceService.CameraDeviceCallback) cameraDeviceService).onCloseCamera();
        }
    }

    private void switchTwinsCamera(Object[] rectObj) {
        // At least two arguments are required. A non-String source id stops the post, while a
        // non-String destination is passed on as null.
        if (rectObj != null && rectObj.length > 1) {
            String srcCameraId = rectObj[0] instanceof String ? (String) rectObj[0] : null;
            String dstCameraId = rectObj[1] instanceof String ? (String) rectObj[1] : null;
            Log.info(TAG, "onEvent : switchTwinsCamera: " + srcCameraId
                    + ", cameraId :" + dstCameraId);
            if (srcCameraId != null) {
                bus.post(new CameraEvent.TwinsCameraSwitch(
                        srcCameraId, dstCameraId));
            }
        }
    }

    private void beforeCreateSession(Object[] obj) {
        // Scene and memory hooks run only when characteristics are supplied, but session start
        // timing is recorded in every case.
        if (obj != null && obj[0] instanceof CameraCharacteristics) {
            CameraCharacteristics characteristics = (CameraCharacteristics) obj[0];
            CameraScene.onSessionCreate(characteristics);
            MemoryScene.onSessionCreate(characteristics);
        }
        CameraPerformanceRadar.reportCameraCreateCaptureSessionStart();
        CameraPerformanceRecorder.onCreateSession();
        CameraPerformanceRecorder.recordStartStreamTime();
    }

    private void createSessionSuccess() {
        CameraPerformanceRadar.reportCameraCreateCaptureSessionEnd();
        // The radar end report comes first, then both listeners in this order, on every successful
        // session creation.
        if (listener != null) {
            listener.onCaptureSessionReady();
        }
        if (cameraSessionAvailableListener != null) {
            cameraSessionAvailableListener.onCreateSessionEnd();
        }
    }

    private void cameraServiceAvailable(Object[] obj) {
        if (obj[0] instanceof Boolean) {
            // The flag is kept in isSessionAvailable and posted so subscribers learn the new
            // availability.
            isSessionAvailable = (Boolean) obj[0];
            bus.post(new CameraEvent.CameraServiceAvailable(isSessionAvailable));
        }
    }

    private void previewSizeChanged(Object[] obj) {
        if (obj[0] instanceof Size) {
            // The size is stored before posting, so previewSize always holds the last size that
            // was announced.
            previewSize = (Size) obj[0];
            bus.post(new CameraEvent.PreviewSizeChanged(previewSize));
        }
    }

    private void deliverTargetZoom(Object[] obj) {
        if (obj[0] instanceof String) {
            Log.info(TAG, "onEvent : set Target Zoom: " + obj[0]);
            bus.post(new CameraEvent.ClickZoomSmooth((String) obj[0]));
        }
    }

    private void beforeOpenCamera(Object[] obj) {
        // The first argument is cast unchecked and must be SilentCameraCharacteristics, and the
        // array needs a second element. A non-String id is posted as null, after thumbnail and YUV
        // rotation support are derived from the characteristics.
        cameraCharacteristics = (SilentCameraCharacteristics) obj[0];
        String cameraId = null;
        if (obj[1] instanceof String) {
            cameraId = (String) obj[1];
        }
        QuickThumbnailUtil.setQuickThumbnailRotateSupported(cameraCharacteristics);
        QuickThumbnailUtil.setYuvRotateSupported(cameraCharacteristics);
        bus.post(new CameraEvent.CameraCharacteristicsChanged(cameraCharacteristics, cameraId));
        TempCameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_OPENCAMERA_BEGIN",
                "JLID_CAMERA_OPENCAMERA_BEGIN");
    }

    private void beforeCloseCamera(){
        CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_CLOSECAMERA_BEGIN",
                "JLID_CAMERA_CLOSECAMERA_BEGIN");
    }

    private void afterCloseCamera() {
        CameraPerformanceRecorder.resetStartStreamTime();
        CameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_CLOSECAMERA_END",
                "JLID_CAMERA_CLOSECAMERA_END");
    }

    /**
     * Call this function when open camera fail
     */
    private void openCameraFail(){}

    private void openCameraSuccess(Object[] obj) {
        TempCameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_OPENCAMERA_END",
                "JLID_CAMERA_OPENCAMERA_END");
        // The radar end report is sent in every case, but CameraOpened is posted only for a String
        // camera id.
        if (obj[0] instanceof String) {
            bus.post(new CameraEvent.CameraOpened((String) obj[0]));
        }
    }

    private void cancelExecutingStreamTask() {
        bus.post(new GlobalChangeEvent.OnCancelSwitchStreamTask(false));
    }

    /**
     * Replaces any earlier listener; null stops onCreateSessionEnd callbacks.
     */
    public void setSessionAvailableListener(CameraSessionAvailableListener sessionAvailableListener) {
        this.cameraSessionAvailableListener = sessionAvailableListener;
    }

    /**
     * Set the callback after session is created.
     *
     * @param listener The CaptureSessionListener instance.
     */
    void setSessionReadyListenerOnce(CameraApi2Module.CaptureSessionListener listener) {
        // The reference is not cleared after use, so createSessionSuccess calls it on every
        // session creation until it is replaced.
        this.listener = listener;
    }

}
