/*
 * Per-device record holding its id, sync state, camera facing, and whether it is the local device.
 * The optional message and callback start null and are attached later through setters, while the
 * other fields are fixed at construction.
 */
package com.huawei.camera.controller.hm;

import androidx.annotation.NonNull;

/**
 * State data of a device, include the deviceId, connect state, facing type, callback etc
 *
 */
class HmSimpleStateData {
    private String deviceId;

    private HmSimpleCameraDeviceConnectState connectState;

    private HmCameraFacingType facingType;

    private String dataMsg = null;

    private IHmCameraControllerInterfaceCallback callbackItem = null;

    private boolean isSelfDevice;

    HmSimpleStateData(String deviceId, @NonNull HmSimpleCameraDeviceConnectState connectState,
                             HmCameraFacingType facingType, boolean selfDevice) {
        this.deviceId = deviceId;
        this.connectState = connectState;
        // A null facing defaults to BACK, which keeps getFacingTypeName from dereferencing null.
        this.facingType = facingType == null ? HmCameraFacingType.BACK : facingType;
        this.isSelfDevice = selfDevice;
    }

    IHmCameraControllerInterfaceCallback getCallbackItem() {
        return callbackItem;
    }

    HmSimpleCameraDeviceConnectState getConnectState() {
        return connectState;
    }

    /**
     * Requires a non-null connect state, which the constructor's NonNull annotation only signals
     * and does not enforce.
     */
    int getConnectStateCode() {
        return connectState.getStateCode();
    }

    String getDataMsg() {
        return dataMsg;
    }

    String getDeviceId() {
        return deviceId;
    }

    HmCameraFacingType getFacingType() {
        return facingType;
    }

    String getFacingTypeName() {
        return facingType.mapName();
    }

    boolean isSelfDevice() {
        return isSelfDevice;
    }

    /**
     * Replaces any earlier callback; passing null detaches it.
     */
    void setCallbackItem(IHmCameraControllerInterfaceCallback callbackItem) {
        this.callbackItem = callbackItem;
    }

    void setDataMsg(String dataMsg) {
        this.dataMsg = dataMsg;
    }
}
