package com.huawei.camera.controller.hm.datareport;

/**
 * Contract for HiView report messages. Each ID here is a local ID that the reporter prefixes
 * before sending.
 */
public interface ReportMsg {

    /**
     * Local IDs must stay below 10000 to keep the prefix intact, e.g. 3024 becomes 990913024.
     */
    int EVENT_THIRD_APP_START_SERVICE_SUCCESS = 3024;
    int EVENT_THIRD_APP_START_SERVICE_FAIL = 3025;
    int EVENT_DISCONNECT_FROM_SOURCE = 3026;
    int EVENT_DISCONNECT_FROM_SINK = 3027;

    /**
     * this function should be override at the concrete class
     *
     * @return the event id.
     */
    int getReportId();

    /**
     * format a msg as json string, and this function must be override at child class
     *
     * @return Json string that is formatted from the object
     */
    String makeUpMsg();
}
