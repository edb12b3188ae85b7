/*
 * Report message for a disconnect from the sink: it holds one type code, reports under
 * EVENT_DISCONNECT_FROM_SINK and serializes itself with Gson.
 */
package com.huawei.camera.controller.hm.datareport;

import com.google.gson.Gson;

public class EventDisconnectFromSinkMsg implements ReportMsg {
    public static final int DISCONNECT_TYPE_FROM_PERMISSION_OFF = 0;

    public static final int DISCONNECT_TYPE_FROM_CLOSE_WINDOW = 1;

    public static final int DISCONNECT_TYPE_FROM_NETWORK_ERROR = 2;

    int type;

    public EventDisconnectFromSinkMsg(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getReportId() {
        return EVENT_DISCONNECT_FROM_SINK;
    }

    @Override
    public String makeUpMsg() {
        // Gson skips the static constants, so the JSON is just {"type":N}, and renaming the field
        // changes the key.
        return new Gson().toJson(this);
    }
}
