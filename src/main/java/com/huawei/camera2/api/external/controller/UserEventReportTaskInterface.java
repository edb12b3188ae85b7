/*
 * Lifecycle of one user event report: execute, bind, report, finish and unbind, or cancel.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;

public interface UserEventReportTaskInterface {
    void bindService(Context context);

    void cancel();

    void execute();

    void finish();

    void report();

    void unBindService(Context context);
}
