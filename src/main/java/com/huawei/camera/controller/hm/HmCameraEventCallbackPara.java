/*
 * Carries one camera event as a device id, a facing and an event code, all set once by the
 * constructor and read through getters or the package-visible fields.
 */
package com.huawei.camera.controller.hm;

class HmCameraEventCallbackPara {
    String deviceId;
    int eventCode;
    HmCameraFacingType facingType;

    HmCameraEventCallbackPara(String deviceId, HmCameraFacingType facingType, int eventCode) {
        this.deviceId = deviceId;
        this.facingType = facingType;
        this.eventCode = eventCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getEventCode() {
        return eventCode;
    }

    public HmCameraFacingType getFacingType() {
        return facingType;
    }
}
