/*
 * Mutable record of one connection notification. The constructor fixes the reporting device id,
 * its type and the event time; the remaining fields start at defaults and are filled through
 * setters or directly by code in the same package. The PROCESS_STATE_* constants list the values
 * processState is meant to hold, tagged by the ProcessState annotation.
 */
package com.huawei.camera.controller.hm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * HmCameraNotifyAllConnectData.
 */
public class HmCameraNotifyAllConnectData {

    /**
     * Retained only in source, so it marks which ints are process states, but nothing checks them
     * at compile time or run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ProcessState {
    }

    static final int PROCESS_STATE_IDLE = 0;

    static final int PROCESS_STATE_CONNECTING = 1;

    static final int PROCESS_STATE_CONNECTED = 2;

    static final int PROCESS_STATE_DISCONNECTING = 3;

    static final int PROCESS_STATE_OFF_LINE = 4;

    static final int PROCESS_STATE_NOT_READY = 5;

    static final int PROCESS_STATE_NOT_WORKING = 6;

    static final int PROCESS_STATE_CHANNEL_CONNECTED = 7;

    static final String CONNECT_SOURCE_HIPLAY = "HiPlay";

    /**
     * Fields are package-private, so code in this package can write them without the setters.
     * deviceType and eventTime have no setters at all.
     */
    String deviceId;

    String deviceType;

    long eventTime;

    String networkId = null;

    String connectDeviceId = null;

    /**
     * Defaults to the state code of HmSimpleCameraDeviceConnectState.NONE until a setter changes
     * it.
     */
    int connectDeviceState = HmSimpleCameraDeviceConnectState.NONE.getStateCode();

    /**
     * Defaults to the mapped name of the BACK facing type rather than null.
     */
    String connectDeviceFacing = HmCameraFacingType.BACK.mapName();

    String msg = null;

    String connectSource = null;

    @ProcessState
    int processState = PROCESS_STATE_IDLE;

    /**
     * displayState and errorCode default to 0 and change only through their setters or in-package
     * writes.
     */
    int displayState = 0;

    int errorCode = 0;

    public HmCameraNotifyAllConnectData(String deviceId, String deviceType, long eventTime) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.eventTime = eventTime;
    }

    public String getConnectDeviceFacing() {
        return connectDeviceFacing;
    }

    public String getConnectDeviceId() {
        return connectDeviceId;
    }

    public int getConnectDeviceState() {
        return connectDeviceState;
    }

    public String getConnectSource() {
        return connectSource;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getDisplayState() {
        return displayState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getNetworkId() {
        return networkId;
    }

    @ProcessState
    public int getProcessState() {
        return processState;
    }

    public void setConnectDeviceFacing(String connectDeviceFacing) {
        this.connectDeviceFacing = connectDeviceFacing;
    }

    public void setConnectDeviceId(String connectDeviceId) {
        this.connectDeviceId = connectDeviceId;
    }

    public void setConnectDeviceState(int connectDeviceState) {
        this.connectDeviceState = connectDeviceState;
    }

    public void setConnectSource(String connectSource) {
        this.connectSource = connectSource;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDisplayState(int displayState) {
        this.displayState = displayState;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    /**
     * Any int is accepted; the annotation does not restrict the value to the PROCESS_STATE_*
     * constants.
     */
    public void setProcessState(@ProcessState int processState) {
        this.processState = processState;
    }
}
