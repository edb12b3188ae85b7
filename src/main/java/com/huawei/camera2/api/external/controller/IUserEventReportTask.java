/*
 * Operations for a user-event report task: starting it, binding and unbinding a service,
 * reporting, finishing and cancelling.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;

public interface IUserEventReportTask {
    void bindService(Context context);

    void cancel();

    void execute();

    void finish();

    void report();

    void unBindService(Context context);
}
