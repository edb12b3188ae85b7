/*
 * Report message for a successful device service start: five strings fixed at construction,
 * reported under EVENT_THIRD_APP_START_SERVICE_SUCCESS as Gson JSON.
 */
package com.huawei.camera.controller.hm.datareport;

import com.google.gson.Gson;

public class EventStartDeviceServiceSuccessMsg implements ReportMsg {
    String deviceName;

    String packageName;

    String cameraId;

    String deviceTypeMaster;

    String deviceTypeCharged;

    /**
     * Argument order matters: all five parameters are Strings, so swapping two still compiles.
     */
    public EventStartDeviceServiceSuccessMsg(String deviceName, String packageName, String cameraId,
        String deviceTypeMaster, String deviceTypeCharged) {
        this.deviceName = deviceName;
        this.packageName = packageName;
        this.cameraId = cameraId;
        this.deviceTypeMaster = deviceTypeMaster;
        this.deviceTypeCharged = deviceTypeCharged;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getDeviceTypeMaster() {
        return deviceTypeMaster;
    }

    public String getDeviceTypeCharged() {
        return deviceTypeCharged;
    }

    @Override
    public int getReportId() {
        return EVENT_THIRD_APP_START_SERVICE_SUCCESS;
    }

    @Override
    public String makeUpMsg() {
        // Field names become the JSON keys and null fields are omitted, so renaming a field
        // changes the reported payload.
        return new Gson().toJson(this);
    }
}
