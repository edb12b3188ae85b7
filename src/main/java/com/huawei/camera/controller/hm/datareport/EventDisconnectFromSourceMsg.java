/*
 * Report message for a disconnect from the source: it carries one type code, reports under
 * EVENT_DISCONNECT_FROM_SOURCE and is sent as Gson JSON.
 */
package com.huawei.camera.controller.hm.datareport;

import com.google.gson.Gson;

public class EventDisconnectFromSourceMsg implements ReportMsg {
    public static final int DISCONNECT_TYPE_FROM_SWITCH_TO_OTHER_DEVICE = 0;

    public static final int DISCONNECT_TYPE_FROM_SWITCH_TO_SELF = 1;

    public static final int DISCONNECT_TYPE_FROM_LEAVE_CAMERA = 2;

    public static final int DISCONNECT_TYPE_FROM_SOURCE_LOCK_SCREEN = 3;

    public static final int DISCONNECT_TYPE_FROM_SINK_LOCK_SCREEN = 4;

    public static final int DISCONNECT_TYPE_FROM_ALL_CONNECT = 5;

    /**
     * Package-private, and the constructor accepts any int, not only the six constants 0 to 5.
     */
    int type;

    public EventDisconnectFromSourceMsg(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getReportId() {
        return EVENT_DISCONNECT_FROM_SOURCE;
    }

    @Override
    public String makeUpMsg() {
        // The output is {"type":N}, because Gson does not serialize the static constants.
        return new Gson().toJson(this);
    }
}
