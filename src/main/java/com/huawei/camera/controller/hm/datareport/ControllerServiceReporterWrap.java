/*
 * Sends a ReportMsg to HiView: it serializes the message to JSON, turns its report id into a full
 * event id, logs both and passes the event to HiViewEx. The class holds only static members and
 * cannot be instantiated.
 */
package com.huawei.camera.controller.hm.datareport;

import androidx.annotation.NonNull;

import com.huawei.android.app.HiViewEx;
import com.huawei.camera2.utils.Log;

public class ControllerServiceReporterWrap {
    private static final int CAMERA_EVENT_ID = 99091;

    private static final String TAG = ControllerServiceReporterWrap.class.getSimpleName();

    private static final int EVENT_ID_SUFFIX = 10000;

    private ControllerServiceReporterWrap() {
    }

    /**
     * Example: origin id 3024 gives 99091 * 10000 + 3024 = 990913024, well below the int limit.
     */
    private static int getEventId(int originId) {
        return CAMERA_EVENT_ID * EVENT_ID_SUFFIX + originId;
    }

    /**
     * report event to HiView.
     *
     * @param reportMsg the msg to be reported.
     */
    public static void report(@NonNull ReportMsg reportMsg) {
        String msg = reportMsg.makeUpMsg();
        int originId = reportMsg.getReportId();
        int eventId = getEventId(originId);
        Log.verbose(TAG, Log.Domain.RPT, "report eventID:" + originId + " eventMsg:" + msg);
        // If the HiViewEx class is absent at runtime, or a NullPointerException is thrown, the
        // event is dropped and only Log.pass runs.
        try {
            HiViewEx.report(HiViewEx.byJson(eventId, msg));
        } catch (NoClassDefFoundError | NullPointerException e) {
            // ignore the exception
            Log.pass();
        }
    }
}
