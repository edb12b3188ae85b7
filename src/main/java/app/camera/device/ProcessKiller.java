/*
 * Kills the current process when run; KillTimer posts it with a 3000 ms delay.
 */
package app.camera.device;

import android.os.Process;

import com.huawei.camera2.impl.cameraservice.utils.Log;

public final class ProcessKiller implements Runnable {
    @Override
    public final void run() {
        Log.error("h", "Kill process on device timeout after 3000ms");
        Process.killProcess(Process.myPid());
    }
}
