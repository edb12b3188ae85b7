/*
 * Stand-in for com.beltevik.sdk.camera.FyuseCameraProcessor, the 3D capture SDK's camera processor (the engine is
 * not part of the app, and no registry serves the SDK): it keeps the listeners and settings and records nothing.
 */
package com.beltevik.sdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the 3D capture engine's camera processor, whose engine is not part of the app: it
 * keeps the listeners, the focus setting and the target file of a recording, adds no surfaces of
 * its own and records nothing.
 */
public final class FyuseCameraProcessor {
    private static final String TAG = "FyuseCameraProcessor";

    private final CameraCharacteristics characteristics;
    private final CaptureRequest.Builder previewRequestBuilder;
    private MotionHintsListener motionHintsListener;
    private CaptureEventListener captureEventListener;
    private boolean isAutoFocus;
    private Recording recording;

    private FyuseCameraProcessor(CameraCharacteristics characteristics, CaptureRequest.Builder previewRequestBuilder) {
        this.characteristics = characteristics;
        this.previewRequestBuilder = previewRequestBuilder;
    }

    /**
     * Creates a processor over the camera and its preview request.
     *
     * @param characteristics the camera's characteristics
     * @param previewRequestBuilder the preview request builder
     * @return the processor
     */
    public static FyuseCameraProcessor newInstance(CameraCharacteristics characteristics,
            CaptureRequest.Builder previewRequestBuilder) {
        return new FyuseCameraProcessor(characteristics, previewRequestBuilder);
    }

    /**
     * Adds the surfaces the engine needs in the session to the list; without the engine there
     * are none.
     *
     * @param surfaces the list to add to
     */
    public void attachSurfacesToList(List<Surface> surfaces) {
        Log.debug(TAG, "attachSurfacesToList: no engine surfaces");
    }

    /**
     * Sets the listener of motion hints.
     *
     * @param listener the listener
     */
    public void setMotionHintsListener(MotionHintsListener listener) {
        this.motionHintsListener = listener;
    }

    /**
     * Sets the listener of capture events.
     *
     * @param listener the listener
     */
    public void setCaptureEventListener(CaptureEventListener listener) {
        this.captureEventListener = listener;
    }

    /**
     * Sets whether the recording focuses automatically.
     *
     * @param isAutoFocus true for auto focus
     * @return this processor
     */
    public FyuseCameraProcessor setAutoFocus(boolean isAutoFocus) {
        this.isAutoFocus = isAutoFocus;
        return this;
    }

    /**
     * Starts a recording in the session; events go to the handler's thread.
     *
     * @param session the capture session
     * @param handler the handler of the events
     * @return the recording, whose target file is set with {@link Recording#to(File)}
     * @throws CameraAccessException when the camera cannot be used
     */
    public Recording startRecording(CameraCaptureSession session, Handler handler) throws CameraAccessException {
        Log.info(TAG, "startRecording, autoFocus=" + isAutoFocus);
        recording = new Recording();
        return recording;
    }

    /**
     * Stops the recording.
     *
     * @throws CameraAccessException when the camera cannot be used
     */
    public void stopRecording() throws CameraAccessException {
        Log.info(TAG, "stopRecording");
        recording = null;
    }

    /**
     * A started recording.
     */
    public static final class Recording {
        private File target;

        /**
         * Sets the file the recording is written to.
         *
         * @param file the target file
         */
        public void to(File file) {
            this.target = file;
        }
    }
}
