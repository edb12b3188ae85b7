/*
 * Concrete report task that adds nothing to the inherited bind, report and unbind message cycle;
 * HwRecommendedClientManager creates one for each reported event name.
 */
package com.huawei.camera2.api.external.controller;

import android.os.Handler;

public class NormalUserEventReportTask extends AbstractUserEventReportTask {
    public NormalUserEventReportTask(String eventName, Handler handler, AbstractUserEventReportTask.UserEventReportTaskStateCallback userEventReportTaskStateCallback) {
        super(eventName, handler, userEventReportTaskStateCallback);
    }
}
