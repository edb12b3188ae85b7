/*
 * Command that reapplies the camera session's surfaces through the camera service, using flags set
 * beforehand. execute passes an internal callback that forwards each session event to two
 * listeners: the platform capture-session callback first, then the start-preview session callback.
 * Requests for the preview callback and the request builder go to the capture-session callback
 * only when it is a CustCaptureSessionStateCallback, and otherwise return null. The configured
 * event also tells the preview listener whether this was a quick start.
 */
package app.stream;

import android.hardware.camera2.CameraCaptureSession;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.command.BaseCommand;
import com.huawei.camera2.controller.startstream.command.Command;
import com.huawei.camera2.utils.Log;

public final class SwitchStreamCommand extends BaseCommand {
    private static final String TAG = "SwitchStreamManager_" + SwitchStreamCommand.class.getSimpleName();
    /**
     * Adapter given to applySurfacesChange, and each event handler dereferences both
     * hwCaptureSessionCallback and sessionStateCallback, so both must be set before execute.
     */
    private CameraService.CustCaptureSessionStateCallback custCallback = new CameraService.CustCaptureSessionStateCallback() {
        @Override
        public HwCaptureCallback getPreviewCallback() {
            // instanceof is false for null, so an unset or plain session callback yields null here
            // and in getRequestBuilder.
            if (SwitchStreamCommand.this.hwCaptureSessionCallback instanceof CameraService.CustCaptureSessionStateCallback) {
                return ((CameraService.CustCaptureSessionStateCallback) SwitchStreamCommand.this.hwCaptureSessionCallback).getPreviewCallback();
            }
            return null;
        }

        @Override
        public CaptureRequestBuilder getRequestBuilder() {
            if (SwitchStreamCommand.this.hwCaptureSessionCallback instanceof CameraService.CustCaptureSessionStateCallback) {
                return ((CameraService.CustCaptureSessionStateCallback) SwitchStreamCommand.this.hwCaptureSessionCallback).getRequestBuilder();
            }
            return null;
        }

        @Override
        public void onCanceled() {
            Log.debug(SwitchStreamCommand.TAG, "onCanceled");
            // The platform callback is notified before the preview listener, here and in the two
            // handlers below.
            SwitchStreamCommand.this.hwCaptureSessionCallback.onCanceled();
            SwitchStreamCommand.this.sessionStateCallback.onCanceled();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.debug(SwitchStreamCommand.TAG, "onConfigureFailed");
            SwitchStreamCommand.this.hwCaptureSessionCallback.onConfigureFailed(session);
            SwitchStreamCommand.this.sessionStateCallback.onConfigureFailed();
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.debug(SwitchStreamCommand.TAG, "onConfigured");
            SwitchStreamCommand.this.hwCaptureSessionCallback.onConfigured(session);
            StartPreviewInterface.SessionStateCallback callback = SwitchStreamCommand.this.sessionStateCallback;
            // True only for QUICK_START, so a null or any other preview type reports not quick.
            boolean isQuickStart = SwitchStreamCommand.this.previewType == StartPreviewInterface.StartPreviewType.QUICK_START;
            callback.onConfigure(isQuickStart);
        }
    };
    private CameraService cameraService;
    private boolean forceReconfigure;
    private StartPreviewInterface.StartPreviewType previewType;
    private boolean skipRepeating;
    private boolean isKeepingSession;
    private HwCallback.HwCaptureSessionStateCallback hwCaptureSessionCallback;
    private StartPreviewInterface.SessionStateCallback sessionStateCallback;
    /**
     * Defaults to false, so the surfaces count as unchanged unless setSurfaceChanged is called.
     */
    private boolean surfaceChanged = false;

    public void setPreviewType(StartPreviewInterface.StartPreviewType type) {
        this.previewType = type;
    }

    public void setCameraService(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    public void setForceReconfigure(boolean forceReconfigure) {
        this.forceReconfigure = forceReconfigure;
    }

    public void setSkipRepeating(boolean skipRepeating) {
        this.skipRepeating = skipRepeating;
    }

    public void setKeepingSession(boolean isKeepingSession) {
        this.isKeepingSession = isKeepingSession;
    }

    public void setSurfaceChanged(boolean surfaceChanged) {
        this.surfaceChanged = surfaceChanged;
    }

    public void setHwCaptureSessionCallback(HwCallback.HwCaptureSessionStateCallback callback) {
        this.hwCaptureSessionCallback = callback;
    }

    public void setSessionStateCallback(StartPreviewInterface.SessionStateCallback callback) {
        this.sessionStateCallback = callback;
    }

    @Override
    public void execute() {
        this.commandState = Command.CommandState.EXECUTING;
        Log.debug(TAG, "execute");
        // Arguments follow applySurfacesChange's order: surfaces changed, callback, force
        // reconfigure, keep session, skip repeating. Session events reach the listeners through
        // custCallback.
        this.cameraService.applySurfacesChange(this.surfaceChanged, this.custCallback, this.forceReconfigure, this.isKeepingSession, this.skipRepeating);
    }

    public HwCallback.HwCaptureSessionStateCallback getHwCaptureSessionCallback() {
        return this.hwCaptureSessionCallback;
    }

    public StartPreviewInterface.StartPreviewType getPreviewType() {
        return this.previewType;
    }
}
