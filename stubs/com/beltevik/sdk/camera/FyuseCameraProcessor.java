/*
 * Stand-in for com.beltevik.sdk.camera.FyuseCameraProcessor, the 3D capture SDK's camera processor (the engine is not part of the app, and no registry serves the SDK): it adds a small YUV output to the session, records the frames that a recording is given and writes them side by side as the JPEG of the recording's file.
 */
package com.beltevik.sdk.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the 3D capture engine's camera processor: a recording takes the frames of its own
 * output, and its end writes them side by side into the recording's file.
 */
public final class FyuseCameraProcessor {
    private static final String TAG = "FyuseCameraProcessor";

    /** The longer side of a recorded frame as kept for the output. */
    private static final int MAX_FRAME_SIDE = 160;

    private final CameraCharacteristics characteristics;
    private final CaptureRequest.Builder previewRequestBuilder;
    private MotionHintsListener motionHintsListener;
    private CaptureEventListener captureEventListener;
    private boolean isAutoFocus;
    private Recording recording;
    private ImageReader reader;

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
     * Adds the surface the engine records from (the camera's smallest YUV output) to the list.
     *
     * @param surfaces the list to add to
     */
    public void attachSurfacesToList(List<Surface> surfaces) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
        if (sizes == null || sizes.length == 0) {
            Log.warn(TAG, "attachSurfacesToList: no YUV output");
            return;
        }
        Size smallest = sizes[0];
        for (Size size : sizes) {
            if (size.getWidth() * size.getHeight() < smallest.getWidth() * smallest.getHeight()) {
                smallest = size;
            }
        }
        reader = ImageReader.newInstance(smallest.getWidth(), smallest.getHeight(), ImageFormat.YUV_420_888, 4);
        surfaces.add(reader.getSurface());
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
     * Starts a recording in the session: the preview request also targets the engine's surface, whose frames are
     * recorded; events go to the handler's thread.
     *
     * @param session the capture session
     * @param handler the handler of the events
     * @return the recording, whose target file is set with {@link Recording#to(File)}
     * @throws CameraAccessException when the camera cannot be used
     */
    public Recording startRecording(CameraCaptureSession session, Handler handler) throws CameraAccessException {
        Log.info(TAG, "startRecording, autoFocus=" + isAutoFocus);
        Recording started = new Recording(handler);
        recording = started;
        if (reader == null || session == null) {
            return started;
        }
        reader.setOnImageAvailableListener(imageReader -> {
            Image image = imageReader.acquireLatestImage();
            if (image != null) {
                started.record(image);
                image.close();
            }
        }, handler);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, isAutoFocus
                ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_OFF);
        previewRequestBuilder.addTarget(reader.getSurface());
        session.setRepeatingRequest(previewRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
        }, handler);
        previewRequestBuilder.removeTarget(reader.getSurface());
        return started;
    }

    /**
     * Stops the recording: its frames are no longer taken, and its file is written.
     *
     * @throws CameraAccessException when the camera cannot be used
     */
    public void stopRecording() throws CameraAccessException {
        Log.info(TAG, "stopRecording");
        Recording stopped = recording;
        recording = null;
        if (reader != null) {
            reader.setOnImageAvailableListener(null, null);
        }
        if (stopped != null) {
            stopped.handler.post(stopped::finish);
        }
    }

    private void event(CaptureEvent.CaptureStatus status) {
        if (captureEventListener != null) {
            captureEventListener.onCapture(new CaptureEvent(status));
        }
    }

    /**
     * A started recording.
     */
    public final class Recording {
        private final Handler handler;
        private final List<Bitmap> frames = new ArrayList<>();
        private File target;

        private Recording(Handler handler) {
            this.handler = handler;
        }

        /**
         * Sets the file the recording is written to.
         *
         * @param file the target file
         */
        public void to(File file) {
            this.target = file;
        }

        private void record(Image image) {
            if (recording != this) {
                return;
            }
            frames.add(picture(image));
            if (frames.size() == 1) {
                event(CaptureEvent.CaptureStatus.CAPTURE_IN_PROGRESS);
            }
            if (motionHintsListener != null) {
                motionHintsListener.onMotionDataEvent(new MotionHints(MotionHints.Hint.MOVING_CORRECTLY));
            }
        }

        /** Ends the recording: stopped, then the frames side by side written to the file, completed (or failed). */
        private void finish() {
            event(CaptureEvent.CaptureStatus.CAPTURE_STOPPED);
            if (frames.isEmpty() || target == null) {
                event(CaptureEvent.CaptureStatus.CAPTURE_FAILED);
                return;
            }
            int width = 0;
            int height = 0;
            for (Bitmap frame : frames) {
                width += frame.getWidth();
                height = Math.max(height, frame.getHeight());
            }
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            int x = 0;
            for (Bitmap frame : frames) {
                canvas.drawBitmap(frame, null, new Rect(x, 0, x + frame.getWidth(), frame.getHeight()), null);
                x += frame.getWidth();
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                output.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.error(TAG, "cannot write " + target);
                event(CaptureEvent.CaptureStatus.CAPTURE_FAILED);
                return;
            }
            event(CaptureEvent.CaptureStatus.CAPTURE_COMPLETED);
        }
    }

    /** A YUV_420_888 frame as a picture, sampled down so that its longer side is at most MAX_FRAME_SIDE. */
    private static Bitmap picture(Image image) {
        int step = Math.max(1, (Math.max(image.getWidth(), image.getHeight()) + MAX_FRAME_SIDE - 1) / MAX_FRAME_SIDE);
        int w = Math.max(1, image.getWidth() / step);
        int h = Math.max(1, image.getHeight() / step);
        Image.Plane[] planes = image.getPlanes();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = x * step;
                int sy = y * step;
                float luma = 1.164f * Math.max(0, sample(planes[0], sx, sy) - 16);
                int u = sample(planes[1], sx / 2, sy / 2) - 128;
                int v = sample(planes[2], sx / 2, sy / 2) - 128;
                pixels[y * w + x] = 0xff000000 | clamp(luma + 1.596f * v) << 16
                        | clamp(luma - 0.813f * v - 0.391f * u) << 8 | clamp(luma + 2.018f * u);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int sample(Image.Plane plane, int x, int y) {
        ByteBuffer buffer = plane.getBuffer();
        int index = y * plane.getRowStride() + x * plane.getPixelStride();
        return index < buffer.limit() ? buffer.get(index) & 0xff : 128;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
