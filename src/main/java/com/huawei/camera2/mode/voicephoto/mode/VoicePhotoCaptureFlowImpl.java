/*
 * Capture flow that takes one still through the camera's capture image reader and then passes
 * control to OnVoicePhotoBeginEndHandler for voice recording, using the shared preview flow to
 * stop and restart preview. capture first stops any recording in progress, then delegates to the
 * base class. When the pre-capture handlers finish, doCapture installs the image listener, tells
 * callbacks the capture started, and submits the request. When the image arrives, post-capture
 * handling runs; the preview is really stopped if recording is not allowed. Once the handler
 * reports the outcome, completion is delivered on the UI thread and isInCaptureProcessing is
 * cleared, which is the value onBackPressed returns.
 */
package com.huawei.camera2.mode.voicephoto.mode;

import android.app.Activity;
import android.content.Context;
import android.media.ImageReader;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.mode.voicephoto.OnVoicePhotoBeginEndHandler;
import com.huawei.camera2.mode.voicephoto.record.VoiceRecordingState;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * capture flow for voice photo.
 *
 */

public class VoicePhotoCaptureFlowImpl extends CaptureFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + VoicePhotoCaptureFlowImpl.class.getSimpleName();
    /**
     * The same preview flow object held by VoicePhotoModeImpl; this class stops and restarts its
     * repeating request around recording.
     */
    private final Mode.CaptureFlow previewFlow;
    private Context context;
    private OnVoicePhotoBeginEndHandler onVoicePhotoBeginEndHandler;
    /**
     * Runs on the capture callback handler that doCapture passes when it installs this listener.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.begin(TAG, "onImageAvailable begain");
            VoicePhotoCaptureFlowImpl.this.handlePostCapture(reader);
            // stopCapture(true) makes the preview flow stop its repeating request at once when
            // recording is not possible.
            if (!VoiceRecordingState.checkCanRecord(context)) {
                previewFlow.stopCapture(true);
            }
            // The handler answers through exactly one of the two callbacks below, and each one
            // ends the capture process.
            onVoicePhotoBeginEndHandler.onImageAvailableVoicePhotoBeginHandler(new OnVoicePhotoBeginEndHandler.VoicePhotoRecordingLisenter() {
                @Override
                public void onVoiceRecordFinished() {
                    Log.begin(TAG, "onVoiceRecordFinished");
                    // Clearing the stop flag before capture(null) lets the preview flow resend its
                    // repeating request; the preview flow ignores the null argument and uses its
                    // stored request.
                    previewFlow.stopCapture(false);
                    previewFlow.capture(null);
                    // Each callback is posted to the UI thread separately, while the flag below is
                    // cleared at once on this thread, possibly before those posts run.
                    for (final CaptureProcessCallback stateCallback : captureProcessCallbacks) {
                        ActivityUtil.runOnUiThread((Activity)context, new Runnable() {
                            @Override
                            public void run() {
                                stateCallback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                            }
                        });
                    }
                    Log.d(TAG, "[schedule] onVoiceRecordFinished onCaptureProcessCompleted");
                    isInCaptureProcessing = false;

                    Log.end(TAG, "onVoiceRecordFinished");
                }

                @Override
                public void onCannotVoiceRecordFinished() {
                    // This path does not restart the preview; the completion callbacks and the
                    // flag reset run together in one UI-thread task.
                    ActivityUtil.runOnUiThread((Activity)context, new Runnable() {
                        @Override
                        public void run() {
                            for (final CaptureProcessCallback stateCallback : captureProcessCallbacks) {
                                stateCallback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                            }
                            Log.d(TAG, "[schedule] onCannotVoiceRecordFinished onCaptureProcessCompleted");
                            isInCaptureProcessing = false;
                        }
                    });
                    Log.end(TAG, "onImageAvailable");
                }
            });
        }
    };

    public VoicePhotoCaptureFlowImpl(Context context, Mode.CaptureFlow previewFlow, CameraService cameraService,
                                     OnVoicePhotoBeginEndHandler onVoicePhotoBeginEndHandler,
                                     StartPreviewInterface startPreviewInterface) {
        super(context, cameraService, startPreviewInterface);
        this.previewFlow = previewFlow;
        this.context = context;
        this.onVoicePhotoBeginEndHandler = onVoicePhotoBeginEndHandler;

    }

    @Override
    public boolean active() {
        // Resends the preview's repeating request with the stop flag cleared, so a preview left
        // stopped by an earlier capture is running again before the base activation.
        previewFlow.stopCapture(false);
        previewFlow.capture(null);
        return super.active();
    }

    @Override
    public void deactive() {
        // Ends any voice recording before the base teardown releases the flow.
        onVoicePhotoBeginEndHandler.stopVoiceRecording();
        super.deactive();
    }

    /**
     * True means a capture is still being processed, and VoicePhotoMode then consumes the back
     * press.
     */
    public boolean onBackPressed() {
        return isInCaptureProcessing;
    }

    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequestBuilder) {
        Log.d(TAG, "[schedule] finish pre capture handler");
        doCapture(captureRequestBuilder);
    }

    /**
     * Synchronized so two concurrent captures cannot install listeners or submit requests at the
     * same time; its return value is not read by onPreCaptureHandlersFinished.
     */
    private synchronized int doCapture(final CaptureRequestBuilder captureRequestBuilder) {
        Log.begin(TAG, "doCapture");
        // Without a capture image reader, nothing is submitted and no callback is told that a
        // capture started.
        if (null == cameraService.getCaptureImageReader()) {
            Log.end(TAG, "doCapture");
            return -1;
        }
        // The listener is installed again for every capture, on the callback handler supplied by
        // the base class.
        cameraService.getCaptureImageReader().setOnImageAvailableListener(imageAvailableListener, getCaptureCallbackHandler());
        for (CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
            // DisableAll is passed to each callback when the capture starts.
            captureProcessCallback.onCaptureProcessStarted(Mode.UserEventType.DisableAll);
        }

        Log.begin(TAG, "CaptureSession.capture");
        // A -1 result from the camera service counts as a failed submission: every callback is
        // failed with a null argument and the in-progress flag is cleared.
        if (cameraService.capture(captureRequestBuilder.build(), captureCallback) == -1) {
            Log.w(TAG, "capture image method returns wrong state.");
            for (CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessFailed(null);
            }
            isInCaptureProcessing = false;
        }
        Log.end(TAG, "CaptureSession.capture");
        Log.end(TAG, "doCapture");
        return -1;
    }

    @Override
    public int capture(CaptureParameter captureParam) {
        // A new capture first ends any recording left over from the previous shot.
        if (onVoicePhotoBeginEndHandler.isVoiceRecoding) {
            onVoicePhotoBeginEndHandler.stopVoiceRecording();
        }
        return super.capture(captureParam);
    }

}
