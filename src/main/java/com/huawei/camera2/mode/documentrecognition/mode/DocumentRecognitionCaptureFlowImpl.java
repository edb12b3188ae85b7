/*
 * Drives still capture for document recognition. Once the pre-capture handlers finish, doCapture
 * registers an image listener on the camera service's capture reader, tells every capture-process
 * callback that capture has started, and submits the built request. Images that reach the reader
 * go to handlePostCapture. Completion is reported separately through
 * reportCaptureProcessCompleted, which the scanning state calls on entry. The inherited
 * isInCaptureProcessing flag links these paths: it is cleared when a submission fails, or on the
 * UI thread after completion is reported.
 */
package com.huawei.camera2.mode.documentrecognition.mode;

import android.app.Activity;
import android.content.Context;
import android.media.ImageReader;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * Suppresses the FindBugs report about isInCaptureProcessing being accessed both inside and
 * outside the synchronized doCapture.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "IS2_INCONSISTENT_SYNC")
public class DocumentRecognitionCaptureFlowImpl extends CaptureFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + DocumentRecognitionCaptureFlowImpl.class.getSimpleName();
    /**
     * Kept for reportCaptureProcessCompleted, which casts it to an Activity, so it must be one or
     * that cast throws.
     */
    protected Context context;

    public DocumentRecognitionCaptureFlowImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        super(context, cameraService, startPreviewInterface);
        this.context = context;
    }
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Log.begin(TAG, "qwu onImageAvailable");
            // Runs on the capture callback handler given when the listener is registered in
            // doCapture.
            handlePostCapture(imageReader);
            Log.end(TAG, "onImageAvailable");
        }
    };

    private synchronized int doCapture(CaptureRequestBuilder captureRequest) {
        Log.begin(TAG, "doCapture");
        // With no capture reader, nothing is registered or submitted and no callback is notified.
        if (cameraService.getCaptureImageReader() == null) {
            Log.end(TAG, "doCapture");
            return -1;
        }
        cameraService.getCaptureImageReader().setOnImageAvailableListener(imageAvailableListener, getCaptureCallbackHandler());
        for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessStarted(Mode.UserEventType.DisableAll);
        }
        Log.begin(TAG, "CaptureSession.capture");
        // A result of -1 means the request was not accepted, so callbacks are told of failure with
        // a null argument and the flag is cleared, letting a later capture start.
        int result = cameraService.capture(captureRequest.build(), captureCallback);
        if (-1 == result) {
            Log.w(TAG, "capture image method returns wrong state.");
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessFailed(null);
            }
            isInCaptureProcessing = false;
        }
        Log.end(TAG, "CaptureSession.capture");
        Log.end(TAG, "doCapture");
        return -1;
    }

    @Override
    protected void onPreCaptureHandlersFinished(CaptureRequestBuilder captureRequest) {
        Log.d(TAG, "[schedule] finish pre capture handler");
        doCapture(captureRequest);
    }

    public void reportCaptureProcessCompleted() {
        Log.begin(TAG, "reportCaptureProcessCompleted");
        Activity activity = (Activity) context;
        // Runs on the UI thread. Every callback gets the completed notification before any gets
        // post-process completed, and only after both loops is the flag cleared.
        ActivityUtil.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                    callback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                }
                for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                    callback.onCapturePostProcessCompleted();
                }
                Log.d(TAG, "[schedule] onCaptureProcessCompleted");
                isInCaptureProcessing = false;
            }
        });
        Log.end(TAG, "reportCaptureProcessCompleted");
    }

    public boolean getisInCaptureProcessing() {
        Log.d(TAG, "isInCaptureProcessing == " + isInCaptureProcessing);
        return isInCaptureProcessing;
    }
}
