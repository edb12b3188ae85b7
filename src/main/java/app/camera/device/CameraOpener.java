/*
 * Opens a camera through the platform CameraManager while tracking in-flight ids in a static set
 * shared with OpenStateCallback. openCamera marks the id and wraps the caller's callback in an
 * OpenStateCallback, which clears the mark on each outcome and retries errors through this same
 * method. A kill timer is armed only around the synchronous platform call.
 */
package app.camera.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.impl.cameraservice.device.OpenCallback;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.concurrent.CopyOnWriteArraySet;

public final class CameraOpener {
    /**
     * Static, so it is shared by all openers; only twin opens consult it.
     */
    static final CopyOnWriteArraySet openingCameras = new CopyOnWriteArraySet();
    private final CameraManager cameraManager;
    private KillTimer killTimer;
    /**
     * One retry counter for all opens made through this opener, reset by OpenStateCallback on each
     * final outcome.
     */
    int retryCount;

    CameraOpener(Context context, KillTimer killTimer) {
        // A null context leaves both the manager and the kill timer null, making openCamera a
        // silent no-op.
        if (context == null) {
            this.cameraManager = null;
            return;
        }
        this.cameraManager = (CameraManager) context.getApplicationContext().getSystemService("camera");
        this.killTimer = killTimer;
    }

    public final void openCamera(String cameraId, @NonNull CameraDevice.StateCallback stateCallback, @NonNull Handler handler, @NonNull OpenCallback openCallback) {
        if (this.cameraManager == null) {
            return;
        }
        boolean isTwin = openCallback.isTwin();
        CopyOnWriteArraySet set = openingCameras;
        // A twin open of an id already marked as opening is interrupted instead of starting a
        // second concurrent open.
        if (isTwin && set.contains(cameraId)) {
            Log.info("CamSrvImp", "openCallback.onInterrupt");
            openCallback.onInterrupt(cameraId);
            return;
        }
        KillTimer killTimer = this.killTimer;
        if (killTimer != null) {
            killTimer.scheduleKill();
        }
        try {
            set.add(cameraId);
            this.cameraManager.openCamera(cameraId, new OpenStateCallback(this, stateCallback, cameraId, handler, openCallback), handler);
        } catch (CameraAccessException e) {
            // An access exception is logged, the id is no longer marked as opening, and the
            // caller is told of the failure.
            Log.error("CamSrvImp", "try to open camera CameraAccessException : " + e.getMessage());
            set.remove(cameraId);
            openCallback.onFailure(e);
        } catch (UnsupportedOperationException | IllegalArgumentException | SecurityException e2) {
            set.remove(cameraId);
            openCallback.onFailure(e2);
        }
        // Reached after success and after each caught failure, so the pending kill is cancelled
        // once the platform call returns.
        KillTimer killTimer2 = this.killTimer;
        if (killTimer2 != null) {
            killTimer2.removeKillCallback();
        }
    }
}
