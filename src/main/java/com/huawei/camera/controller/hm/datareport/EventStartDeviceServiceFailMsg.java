/*
 * Report message for a failed device service start. The failure type and package name are set at
 * construction, and the error code and softbus error default to 0 and are set through setters. It
 * reports under EVENT_THIRD_APP_START_SERVICE_FAIL as Gson JSON.
 */
package com.huawei.camera.controller.hm.datareport;

import com.google.gson.Gson;

public class EventStartDeviceServiceFailMsg implements ReportMsg {
    public static final int FAIL_TYPE_PERMISSION_OFF = 0;

    public static final int FAIL_TYPE_CONNECT_TIMEOUT = 1;

    public static final int FAIL_TYPE_PERMISSION_CONFIRM_TIMEOUT = 2;

    public static final int FAIL_TYPE_UNLOCK_CONFIRM_TIMEOUT = 3;

    public static final int FAIL_TYPE_DEVICE_BUSY = 4;

    public static final int FAIL_TYPE_CONNECT_FAIL = 5;

    int type;

    int errorCode = 0;

    int softbusError = 0;

    String packageName;

    public EventStartDeviceServiceFailMsg(int type, String packageName) {
        this.type = type;
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Set both codes before passing the message to ControllerServiceReporterWrap.report, because
     * the JSON is built at that moment.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSoftbusError() {
        return softbusError;
    }

    public void setSoftbusError(int softbusError) {
        this.softbusError = softbusError;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getReportId() {
        return EVENT_THIRD_APP_START_SERVICE_FAIL;
    }

    @Override
    public String makeUpMsg() {
        // Field names become the JSON keys, and a null packageName is left out because Gson skips
        // null fields by default.
        return new Gson().toJson(this);
    }
}
