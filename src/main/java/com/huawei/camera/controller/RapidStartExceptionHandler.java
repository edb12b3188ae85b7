/*
 * On any uncaught exception it logs the throwable, clears the rapid-start flag in Util, and then
 * ends the current process with killProcess.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

final class RapidStartExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        int flag = RapidStartController.DEFAULT_FLAG;
        Log.error("B0", "catch exception when rapid start, " + th);
        Util.setStartingFromRapid(false);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
