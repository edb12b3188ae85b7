/*
 * Wraps a caller's camera state callback for one open attempt, clearing the id from CameraOpener's
 * opening set on each outcome and forwarding the event. Errors before a successful open are
 * retried through the owning opener, which builds a fresh wrapper. The opened flag therefore
 * applies per attempt, while the retry count lives on the opener.
 */
package app.camera.device;

import android.app.ActivityManager;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.os.Process;

import com.huawei.camera2.impl.cameraservice.device.OpenCallback;
import com.huawei.camera2.impl.cameraservice.utils.Log;

final class OpenStateCallback extends CameraDevice.StateCallback {
    final String cameraId;
    final Handler handler;
    final OpenCallback openCallback;
    private boolean opened;
    final CameraOpener owner;
    final CameraDevice.StateCallback userCallback;

    OpenStateCallback(CameraOpener opener, CameraDevice.StateCallback stateCallback, String cameraId, Handler handler, OpenCallback openCallback) {
        this.owner = opener;
        this.userCallback = stateCallback;
        this.cameraId = cameraId;
        this.handler = handler;
        this.openCallback = openCallback;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        this.userCallback.onDisconnected(cameraDevice);
        // Each final outcome resets the shared retry count, so the next open starts from zero.
        this.owner.retryCount = 0;
        CameraOpener.openingCameras.remove(this.cameraId);
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        Log.warn("CamSrvImp", "try to open camera onError: " + error);
        CameraOpener.openingCameras.remove(this.cameraId);
        // Retry up to 5 times unless the device had already been opened
        if (this.opened || ++this.owner.retryCount > 5) {
            this.userCallback.onError(cameraDevice, error);
            this.owner.retryCount = 0;
            // Under a monkey test the process is killed after the error is reported.
            if (ActivityManager.isUserAMonkey()) {
                Log.warn("CamSrvImp", "Monkey try to open on error : " + error + " retry times max, kill process");
                Process.killProcess(Process.myPid());
                return;
            }
            return;
        }
        CameraOpener cameraOpener = this.owner;
        StringBuilder c = androidx.constraintlayout.solver.MessageJoin.builderOf("try to open camera onError: ", error, " retry times: ");
        c.append(cameraOpener.retryCount);
        Log.warn("CamSrvImp", c.toString());
        // The failed device is closed and the thread waits 100 ms before reopening the same id.
        // The id was already removed from the opening set, so the retry is not interrupted as a
        // twin duplicate.
        cameraDevice.close();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Log.error("CamSrvImp", "sleep failed: " + e.getCause());
        }
        cameraOpener.openCamera(this.cameraId, this.userCallback, this.handler, this.openCallback);
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        this.opened = true;
        this.userCallback.onOpened(cameraDevice);
        this.owner.retryCount = 0;
        CameraOpener.openingCameras.remove(this.cameraId);
    }
}
