/*
 * Translates device and device-service event codes into calls on the HmCameraControllerService
 * passed at construction. Device events first go through a set of failure cases that may send a
 * report through ControllerServiceReporterWrap before calling the service. If none matches, they
 * go through a set of connection-state cases, and the boolean result says whether either set
 * matched. Service events go through one switch with no result, and unmatched codes are logged.
 * The camera state manager is fetched on each failure-path call, so whether the camera is opened
 * at event time decides whether a report is sent.
 */
package com.huawei.camera.controller.hm;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.hm.DorvotixConstant.DeviceEventCode;
import com.huawei.camera.controller.hm.DorvotixConstant.DeviceServiceEventCode;
import com.huawei.camera.controller.hm.datareport.ControllerServiceReporterWrap;
import com.huawei.camera.controller.hm.datareport.EventDisconnectFromSinkMsg;
import com.huawei.camera.controller.hm.datareport.EventStartDeviceServiceFailMsg;
import com.huawei.camera2.utils.Log;
import com.huawei.dmsdpsdk.DMSDPDevice;
import com.huawei.dmsdpsdk.DMSDPDeviceService;

import java.util.Collections;
import java.util.Map;

/**
 * dorvotix event dispatcher
 *
 */
public class DorvotixEventDispatcher {
    private static final String TAG = DorvotixEventDispatcher.class.getSimpleName();
    HmCameraControllerService hmCameraControllerService;

    public DorvotixEventDispatcher(HmCameraControllerService hmCameraControllerService) {
        this.hmCameraControllerService = hmCameraControllerService;
    }

    /**
     * handleDeviceChangeEvent
     *
     * @param device device class
     * @param eventCode eventCode
     * @param infoMap infoMap
     * @return whether the event was handled
     */
    public boolean dispatchDeviceEvent(DMSDPDevice device, int eventCode, Map<String, Object> infoMap) {
        // The short-circuit || runs part two only when part one returns false; the two switches
        // have no case in common, so at most one handler runs per event. Example: 127 (connect
        // timeout) misses part one and reaches onEventErrorDisconnected with true.
        return handleDeviceChangeEventPartOne(device, eventCode, infoMap)
            || handleDeviceChangeEventPartTwo(device, eventCode);
    }

    /**
     * The device is dereferenced before the switch, so a null device throws a NullPointerException
     * even for codes this method does not handle.
     */
    private boolean handleDeviceChangeEventPartOne(DMSDPDevice device, int eventCode, Map<String, Object> infoMap) {
        String deviceId = device.b();
        HmCameraStateManager hmCameraStateManager = hmCameraControllerService.getCameraStateManager();
        switch (eventCode) {
            case DeviceEventCode.EVENT_DEVICE_CONNECT_FAILED:
                onDeviceConnectFail(hmCameraStateManager, deviceId, infoMap);
                break;
            // Remote-in-work and session-busy share a path: a report is sent only while the camera
            // is opened, but the service is always told the connection failed.
            case DeviceEventCode.EVENT_DEVICE_REMOTE_IN_WORK:
            case DeviceEventCode.EVENT_DEVICE_CONNECT_SESSION_BUSY:
                if (hmCameraStateManager.isCameraOpened()) {
                    ControllerServiceReporterWrap.report(
                        new EventStartDeviceServiceFailMsg(
                            4,
                            hmCameraStateManager.getPackageName()
                        )
                    );
                }
                hmCameraControllerService.onEventConnectFail(deviceId);
                break;
            // Unlike the other failure cases, permission-off reports whether or not the camera is
            // opened, and passes the event code on to the service.
            case DeviceEventCode.EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_OFF:
                ControllerServiceReporterWrap.report(
                    new EventStartDeviceServiceFailMsg(
                        0,
                        hmCameraStateManager.getPackageName()
                    )
                );
                hmCameraControllerService.onEventDeviceServiceCameraSensitivePermissionOff(deviceId, eventCode);
                break;
            // Same pattern as the busy cases, with a different fixed first report argument.
            case DeviceEventCode.EVENT_DEVICE_SCREEN_LOCKED_TIMEOUT:
                if (hmCameraStateManager.isCameraOpened()) {
                    ControllerServiceReporterWrap.report(
                        new EventStartDeviceServiceFailMsg(
                            3,
                            hmCameraStateManager.getPackageName()
                        )
                    );
                }
                hmCameraControllerService.onEventConnectFail(deviceId);
                break;
            case DeviceEventCode.EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_TIMEOUT:
                if (hmCameraStateManager.isCameraOpened()) {
                    ControllerServiceReporterWrap.report(
                        new EventStartDeviceServiceFailMsg(
                            2,
                            hmCameraStateManager.getPackageName()
                        )
                    );
                }
                hmCameraControllerService.onEventConnectFail(deviceId);
                break;
            // False lets dispatchDeviceEvent try part two.
            default:
                return false;
        }
        return true;
    }

    private boolean handleDeviceChangeEventPartTwo(DMSDPDevice device, int eventCode) {
        String deviceId = device.b();
        switch (eventCode) {
            case DeviceEventCode.EVENT_DEVICE_CONNECT:
                hmCameraControllerService.onEventDeviceConnected(device);
                break;
            case DeviceEventCode.EVENT_DEVICE_DISCONNECT:
                hmCameraControllerService.onEventDisconnected(deviceId);
                break;
            // Device lost and connect timeout share onEventErrorDisconnected and differ only in
            // the flag, false here and true for timeout; only device lost also reports.
            case DeviceEventCode.EVENT_DEVICE_LOST:
                ControllerServiceReporterWrap.report(new EventDisconnectFromSinkMsg(2));
                hmCameraControllerService.onEventErrorDisconnected(deviceId, false);
                break;
            // Both waiting-for-confirm events share one handler, which can tell them apart by the
            // passed event code.
            case DeviceEventCode.EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_WAITING_CONFIRM:
            case DeviceEventCode.EVENT_DEVICE_SCREEN_LOCKED_WAITING_CONFIRM:
                hmCameraControllerService.onEventDeviceAlertCameraPermissionConfirm(deviceId, eventCode);
                break;
            case DeviceEventCode.EVENT_DEVICE_SCREEN_LOCKED_USER_UNLOCK:
                // Unlock passes the whole device object, while lock below passes only the id.
                hmCameraControllerService.onEventRemoteCameraScreenUnlocked(device, eventCode);
                break;
            case DeviceEventCode.EVENT_DEVICE_SCREEN_LOCKED:
                hmCameraControllerService.onEventRemoteCameraScreenLocked(deviceId, eventCode);
                break;
            case DeviceEventCode.EVENT_DEVICE_CONNECT_TIMEOUT:
                hmCameraControllerService.onEventErrorDisconnected(deviceId, true);
                break;
            default:
                return false;
        }
        return true;
    }

    private void onDeviceConnectFail(HmCameraStateManager hmCameraStateManager, String deviceId,
        Map<String, Object> infoMap) {
        // A null info map is treated as empty, so both lookups fall back to their defaults.
        Map<String, Object> map = infoMap == null ? Collections.emptyMap() : infoMap;

        // Missing keys and values that are not Integer both become 0; e.g. an errorCode stored as
        // a Long fails the instanceof check and is reported as 0.
        Object errorCodeValue = map.getOrDefault(DorvotixConstant.KEY_ERROR_CODE, 0);
        Integer errorCode = errorCodeValue instanceof Integer ? (Integer) errorCodeValue : 0;
        Object softbusErrorCodeValue = map.getOrDefault(DorvotixConstant.KEY_SOFTBUS_ERROR_CODE, 0);
        Integer softbusErrorCode = softbusErrorCodeValue instanceof Integer ? (Integer) softbusErrorCodeValue : 0;
        // The package name is attached only while the camera is opened; otherwise the report
        // carries null.
        String packageName = hmCameraStateManager.isCameraOpened() ? hmCameraStateManager.getPackageName() : null;
        EventStartDeviceServiceFailMsg startDeviceFailMsg = new EventStartDeviceServiceFailMsg(
            5,
            packageName
        );
        startDeviceFailMsg.setErrorCode(errorCode);
        startDeviceFailMsg.setSoftbusError(softbusErrorCode);
        ControllerServiceReporterWrap.report(startDeviceFailMsg);
        // As on the other failure paths, the service is notified after the report is sent.
        hmCameraControllerService.onEventConnectFail(deviceId);
    }

    /**
     * The service object is dereferenced before the switch, hence the NonNull requirement; infoMap
     * is accepted but not read here.
     */
    public void dispatchDeviceServiceEvent(@NonNull final DMSDPDeviceService deviceService, int eventCode,
        Map<String, Object> infoMap) {
        String serviceId = deviceService.a();
        switch (eventCode) {
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_ABNORMAL:
                hmCameraControllerService.onEventDeviceServiceAbnormal(serviceId);
                break;
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_UPDATE:
                hmCameraControllerService.onEventDeviceServiceUpdate(deviceService, serviceId);
                break;
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_START:
                hmCameraControllerService.onEventDeviceServiceStart();
                break;
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_STOP:
                hmCameraControllerService.onEventDeviceServiceStop(serviceId);
                break;
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_LOST:
                hmCameraControllerService.onEventRemoteCameraPermissionOffOrBusy(serviceId, eventCode);
                break;
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_VIEW_DISPLAY:
                hmCameraControllerService.onEventDeviceServiceDisplayImage(serviceId);
                break;
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_SENSOR_PRIVACY_CLOSE:
                // Sensor-privacy-close is consumed with no action, while sensor-privacy-open has
                // no case and reaches the default log.
                Log.pass();
                break;
            // Display-off and camera-release share one handler that receives the code and the
            // service object to tell them apart.
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_SINK_DISPLAY_OFF:
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_RELEASE:
                hmCameraControllerService.onEventRemoteDisconnect(serviceId, eventCode, deviceService);
                break;
            case DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_NOT_SUPPORT:
                hmCameraControllerService.onEventServiceNotSupportDistributeCamera(serviceId);
                break;
            default:
                // Unhandled service codes are only logged together with the code.
                androidx.fragment.app.IntLog.debugInt("onDeviceServiceChange serviceChangeCode not be handle ", eventCode, TAG);
        }
    }
}
