/*
 * Preview flow that can stop its repeating request, with extra handling so a flash-off request
 * still reaches the camera before preview ends. stopCapture records whether a real stop is wanted.
 * While it is, setParameter marks a flash mode of 0 (FLASH_MODE_OFF). The next capture sends the
 * request, stores its sequence id and schedules stopRepeating 50 ms later on the main looper. A
 * completed result carrying that sequence id also stops repeating, so whichever comes first ends
 * preview. captureCallbackVoicePhoto forwards every capture event to the registered
 * captureCallbacks.
 */
package com.huawei.camera2.mode.voicephoto.mode;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * voice photo preview flow
 *
 */

public class VoicePhotoPreviewFlowImpl extends PreviewFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + VoicePhotoPreviewFlowImpl.class.getSimpleName();
    /**
     * True after stopCapture(true) and false after stopCapture(false); it gates both the flash-off
     * marking and the stop when the matching sequence completes.
     */
    private boolean realstop = false;
    /**
     * Posts the delayed stop on the main thread, whichever thread calls capture.
     */
    private Handler mStopPreviewHandler = new Handler(Looper.getMainLooper());

    private CameraCaptureSession.CaptureCallback captureCallbackVoicePhoto = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            for (CameraCaptureSession.CaptureCallback callback : captureCallbacks) {
                callback.onCaptureStarted(session, request, timestamp, frameNumber);
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
            for (CameraCaptureSession.CaptureCallback callback : captureCallbacks) {
                callback.onCaptureProgressed(session, request, partialResult);
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            for (CameraCaptureSession.CaptureCallback callback : captureCallbacks) {
                callback.onCaptureFailed(session, request, failure);
            }
        }

        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            for (CameraCaptureSession.CaptureCallback callback : captureCallbacks) {
                callback.onCaptureSequenceAborted(session, sequenceId);
            }
        }

        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            for (CameraCaptureSession.CaptureCallback callback : captureCallbacks) {
                callback.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult totalResult) {
            for (CameraCaptureSession.CaptureCallback callback : captureCallbacks) {
                callback.onCaptureCompleted(session, request, totalResult);
            }
            // Released only after every listener has received the result.
            RELEAE_NATIVE_METADATA.invoke(totalResult);

            // Example: if the flash-off request went out as sequence 7, only a completed result of
            // sequence 7 stops repeating here, and only while realstop is still true.
            if (realstop && flashCaptureSequenceId == totalResult.getSequenceId() ) {
                Log.d(TAG, "onCaptureCompleted. after close flash realstop == true");
                cameraService.stopRepeating();
            }
        }
    };

    /**
     * Holds -1 until a flash-off request has been sent; after that it keeps that request's
     * sequence id.
     */
    private int flashCaptureSequenceId = -1;
    /**
     * Set when flash mode 0 arrives while a real stop is pending; capture consumes it and resets
     * it.
     */
    private boolean isFlashParameter = false;

    public VoicePhotoPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface,
                                     int templateType) {
        super(cameraService, startPreviewInterface, templateType);
    }

    @Override
    public void stopCapture(boolean realstop) {
        // True stops the repeating request immediately; false only clears the flag, and the caller
        // must call capture to resume preview.
        if (realstop) {
            cameraService.stopRepeating();
        }
        Log.d(TAG, "stopCapture. realstop == " + realstop);
        this.realstop = realstop;
    }

    @Override
    public int capture(CaptureParameter captureParameter) {
        Log.d(TAG, "capture capture.");
        int ret;
        // After the flow is closed, every capture returns -1 without touching the camera.
        if (!isFlowActive) {
            Log.w(TAG, "capture method is ignored, flow is closed.");
            ret = -1;
        } else {
            Log.d(TAG, "[schedule] invoke preview capture");
            // Resends the stored request with whatever setParameter has put into it;
            // captureParameter is not used, and the returned value serves as the sequence id.
            ret = setRequest(request);
            // Example: stopCapture(true), then setParameter(FLASH_MODE, 0), then capture returning
            // 12: sequence 12 is recorded and preview stops after 50 ms or when sequence 12
            // completes.
            if (realstop && isFlashParameter) {
                Log.d(TAG,"close flash flashCaptureSequenceId sequenceId == " + ret);
                flashCaptureSequenceId = ret;
                isFlashParameter = false;
                stopPreviewAfterFlashClose();
            }
        }
        return ret;
    }

    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        if (key == null) {
            Log.w(TAG, "setParameter method is ignored, key is null");
            return;
        }

        if (!isFlowActive) {
            Log.w(TAG, "setParameter method is ignored, flow is closed.");
            return;
        }

        Log.d(TAG, "setParameter [" + key.getName() + ", " + value + "]");
        // CONTROL_SIZE changes the preview size on the camera service and is never written into
        // the request.
        if (Key.CONTROL_SIZE.equals(key)) {
            cameraService.setPreviewSize((Size)value);
            previewSize = (Size)value;
        } else {
            if ("android.flash.mode".equals(key.getName()) && realstop) {
                // The value is cast to Integer; nonzero modes do not clear a flag already set by
                // an earlier 0.
                int flashmode = (Integer)value;
                if (flashmode == 0) {
                    isFlashParameter = true;
                }
                Log.d(TAG, "stop capture, close flash parameter ");
            }

            // Keys the camera does not support throw IllegalArgumentException; the failure is
            // logged and the request keeps its previous value.
            try {
                request.set(key, value);
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "[HAL unsupport]set parameter(" + key.getName() + ", " + value + ") IllegalArgumentException: " + ex.getMessage());
            }
        }
    }


    private void stopPreviewAfterFlashClose() {
        Log.d(TAG, "stopPreviewAfterFlashClose ");
        // Removes any pending stop before posting, so only one delayed stop is ever queued.
        cancelUnlock();
        mStopPreviewHandler.postDelayed(stopPreviewRunnable, 50);
    }

    /**
     * Public so other code can also cancel a pending delayed stop.
     */
    public void cancelUnlock() {
        mStopPreviewHandler.removeCallbacks(stopPreviewRunnable);
    }

    private Runnable stopPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "cameraService.stopRepeating(); ");
            cameraService.stopRepeating();
        }
    };
}
