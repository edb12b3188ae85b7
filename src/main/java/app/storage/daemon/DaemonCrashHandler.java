/*
 * Logs the throwable's message under the daemon service tag when a thread dies with an uncaught
 * exception; it does not rethrow it.
 */
package app.storage.daemon;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

/**
 * DaemonCrashHandler is a crash collector of DaemonService
 */
public final class DaemonCrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.error("DaemonService", "Daemon service thread error " + CameraUtil.getExceptionMessage(e));
    }
}
