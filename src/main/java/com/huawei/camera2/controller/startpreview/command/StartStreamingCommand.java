/*
 * Collects, through chained setters, one request to change the camera's streaming surfaces and
 * runs it through the camera service. execute() marks the command EXECUTING and gives the service
 * the stored flags plus an internal proxy callback in place of the caller's callback. The service
 * reports each session event to the proxy, which passes it first to the caller's callback and then
 * to the preview-level session callback. On configuration, that second callback also learns
 * whether the preview type is QUICK_START. The camera service must be set before execute(). Both
 * callbacks must be set before the service reports any event, because the proxy uses them without
 * checks.
 */
package com.huawei.camera2.controller.startpreview.command;

import outline.support.string.util.LogHelper;

import android.hardware.camera2.CameraCaptureSession;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import com.huawei.camera2.utils.Log;

public class StartStreamingCommand extends AbstractCommand {
    private static final int MSG_DELAY = 5000;
    private static final int MSG_FINISH_COMMAND = 0;
    private static final String TAG = LogHelper.appendSimpleName(StartStreamingCommand.class, LogHelper.newBuilder("SwitchStreamManager_"));
    private HwCallback.HwCaptureSessionStateCallback callback;
    private CameraService cameraService;
    private boolean highSpeed;
    private boolean isRestartSingleSessionInTwins;
    private boolean needCreateSession;
    private boolean needRemoveSharingSurface;
    private StartPreviewInterface.SessionStateCallback sessionStateCallback;
    private StartPreviewInterface.StartPreviewType startPreviewType;
    /**
     * The camera service gets this proxy instead of the caller's callback, so each session event
     * reaches both listeners. It reads the outer fields when an event arrives, so setter calls
     * made later change where events go.
     */
    private CameraService.CustCaptureSessionStateCallback callbackProxy = new CameraService.CustCaptureSessionStateCallback() {

        @Override // com.huawei.camera2.api.cameraservice.CameraService.CustCaptureSessionStateCallback
        public void onCanceled() {
            Log.debug(StartStreamingCommand.TAG, "onCanceled");
            StartStreamingCommand.this.callback.onCanceled();
            StartStreamingCommand.this.sessionStateCallback.onCanceled();
        }

        @Override // com.huawei.camera2.api.cameraservice.CameraService.CustCaptureSessionStateCallback
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            Log.debug(StartStreamingCommand.TAG, "onConfigureFailed");
            StartStreamingCommand.this.callback.onConfigureFailed(cameraCaptureSession);
            StartStreamingCommand.this.sessionStateCallback.onConfigureFailed();
        }

        @Override // com.huawei.camera2.api.cameraservice.CameraService.CustCaptureSessionStateCallback
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            Log.debug(StartStreamingCommand.TAG, "onConfigured");
            StartStreamingCommand.this.callback.onConfigured(cameraCaptureSession);
            // Passes true only for QUICK_START. Any other type, or no type set, passes false.
            StartStreamingCommand.this.sessionStateCallback.onConfigure(StartStreamingCommand.this.startPreviewType == StartPreviewInterface.StartPreviewType.QUICK_START);
        }

        @Override // com.huawei.camera2.api.cameraservice.CameraService.CustCaptureSessionStateCallback
        public CaptureRequestBuilder getRequestBuilder() {
            // Only a caller callback of the custom type can supply the request builder; a plain
            // session-state callback yields null.
            if (StartStreamingCommand.this.callback instanceof CameraService.CustCaptureSessionStateCallback) {
                return ((CameraService.CustCaptureSessionStateCallback) StartStreamingCommand.this.callback).getRequestBuilder();
            }
            return null;
        }

        @Override // com.huawei.camera2.api.cameraservice.CameraService.CustCaptureSessionStateCallback
        public HwCaptureCallback getPreviewCallback() {
            // Like the request builder, the preview callback comes only from a caller's callback
            // of the custom type.
            if (StartStreamingCommand.this.callback instanceof CameraService.CustCaptureSessionStateCallback) {
                return ((CameraService.CustCaptureSessionStateCallback) StartStreamingCommand.this.callback).getPreviewCallback();
            }
            return null;
        }
    };

    /**
     * Static factory. The new command is IDLE, with every boolean flag false and the service and
     * both callbacks null until set.
     */
    public static StartStreamingCommand build() {
        return new StartStreamingCommand();
    }

    public StartStreamingCommand setSessionStateCallback(StartPreviewInterface.SessionStateCallback sessionStateCallback) {
        this.sessionStateCallback = sessionStateCallback;
        return this;
    }

    public StartStreamingCommand removeSharingSurface(boolean needRemoveSharingSurface) {
        this.needRemoveSharingSurface = needRemoveSharingSurface;
        return this;
    }

    public StartStreamingCommand restartSingleSessionInTwins(boolean isRestartSingleSessionInTwins) {
        this.isRestartSingleSessionInTwins = isRestartSingleSessionInTwins;
        return this;
    }

    public StartStreamingCommand setHighSpeed(boolean isHighSpeed) {
        this.highSpeed = isHighSpeed;
        return this;
    }

    public StartStreamingCommand setCameraService(CameraService cameraService) {
        this.cameraService = cameraService;
        return this;
    }

    public StartStreamingCommand setCallback(HwCallback.HwCaptureSessionStateCallback callback) {
        this.callback = callback;
        return this;
    }

    public StartStreamingCommand createSession(boolean needCreateSession) {
        this.needCreateSession = needCreateSession;
        return this;
    }

    @Override // com.huawei.camera2.controller.startpreview.command.AbstractCommand
    public void execute() {
        super.execute();
        Log.debug(TAG, "execute");
        // The argument order is create-session, proxy, high speed, remove sharing surface, restart
        // single session in twins. The service receives the proxy, not the caller's callback.
        this.cameraService.applySurfacesChange(this.needCreateSession, this.callbackProxy, this.highSpeed, this.needRemoveSharingSurface, this.isRestartSingleSessionInTwins);
    }

    public StartStreamingCommand setType(StartPreviewInterface.StartPreviewType type) {
        this.startPreviewType = type;
        return this;
    }

    /**
     * Returns the caller's callback, not the proxy that was given to the service.
     */
    public HwCallback.HwCaptureSessionStateCallback getCallback() {
        return this.callback;
    }

    public StartPreviewInterface.StartPreviewType getType() {
        return this.startPreviewType;
    }
}
