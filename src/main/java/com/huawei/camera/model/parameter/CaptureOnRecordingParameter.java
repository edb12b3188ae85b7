/*
 * Takes a still picture while video is recording, in one of two ways. The first grabs the next
 * preview frame and turns it into a JPEG in a background task. The second sends a real capture
 * request to the device. capture() sets mSnapshotInProgress, and usePreviewForCapturing() picks
 * the way. Both ways end in storeImage(), which queues an asynchronous save and reports the
 * capture, and then clear the flag. queryCapability() must run before capture() or isSupported(),
 * because it stores the camera handle that the other methods use.
 */
package com.huawei.camera.model.parameter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.os.AsyncTask;
import android.os.Trace;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.device.request.SimpleCaptureRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.menu.HDRMovieParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.model.storage.MediaSaveManager;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.ExifUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.MediaNameUtil;

import java.io.ByteArrayOutputStream;

/**
 * Capture parameters.
 */
public class CaptureOnRecordingParameter extends AbstractParameter implements
        DeviceOperation {
    private static final String TAG = "CAMERA3_"
            + CaptureOnRecordingParameter.class.getSimpleName();
    /**
     * Stops a second capture from starting while one is pending. It is set in capture() and
     * cleared when the image has been handed to storeImage(), when a lookup fails in the
     * background task, and in onPause() and reset().
     */
    private boolean mSnapshotInProgress = false;
    /**
     * Taken when capture() starts and used for both the file name and the stored date, so the
     * picture carries the moment of the request rather than the moment it is saved.
     */
    private long mDateTaken;
    /**
     * Set only by queryCapability(). Stays null until then; isSupported() checks for null, but
     * usePreviewForCapturing() and SaveImageTask use it without checking.
     */
    private ICamera mCamera;

    /**
     * Receives one raw preview frame and passes it to a new SaveImageTask, so the YUV decode, JPEG
     * encode, rotation and save run off the callback.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Log.d(TAG, "preview frame received");
            SaveImageTask task = new SaveImageTask();
            task.execute(data);
        }
    };

    public CaptureOnRecordingParameter(CameraContext context) {
        super(context);
    }

    public boolean isSnapshotInProgress() {
        return mSnapshotInProgress;
    }

    /**
     * Decodes the JPEG into a Bitmap and builds a matrix that first rotates by rotation degrees,
     * then flips horizontally when the mirror setting is "on". Because the flip is added after the
     * rotation, it mirrors the already rotated image. It then draws a width by height region from
     * the origin through the matrix and re-encodes it at quality 100. For example, 1920x1080 with
     * rotation 90 gives a 1080x1920 result.
     */
    private byte[] rotateAndMirror(byte[] data, int width, int height,
            int rotation) {

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        // rotate
        matrix.postRotate(rotation);
        // mirror
        MirrorParameter mirrorParameter = mCameraContext
                .getParameter(MirrorParameter.class);
        if (mirrorParameter != null
                && "on".equals(mirrorParameter.get())) {
            matrix.postScale(-1, 1);
        }
        
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        ByteArrayOutputStream jpegOs = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegOs);

        return jpegOs.toByteArray();
    }

    /**
     * A call made while a snapshot is pending is only logged and dropped, so repeated taps produce
     * one picture.
     */
    public void capture() {
        if (mSnapshotInProgress) {
            Log.d(TAG, "snapshot in progress, do not capture");
        } else {
            mDateTaken = System.currentTimeMillis();
            mSnapshotInProgress = true;
            if (usePreviewForCapturing()) {
                Log.d(TAG, "use preview frame for capturing");
                CameraManager cameraManager = (CameraManager) mCameraContext;
                // Because the callback is one-shot, it fires for a single frame, so each capture
                // starts at most one SaveImageTask.
                cameraManager._setOneShotPreviewCallback(mPreviewCallback);
            } else {
                Log.d(TAG, "do real capturing");
                // Screen orientation and location are sent to the device ahead of the capture
                // request, so the device has current values for the driver-made JPEG.
                SetParameterRequest setParameterRequest = SetParameterRequest
                        .obtain();
                setParameterRequest
                        .add(mCameraContext
                                .getParameter(ScreenOrientationParameter.class));
                setParameterRequest.add(mCameraContext
                        .getParameter(LocationParameter.class));
                DeviceManager.instance().sendRequest(setParameterRequest);

                SimpleCaptureRequest request = new SimpleCaptureRequest(
                        new JpegPictureCallback(), false);
                DeviceManager.instance().sendRequest(request);
            }
        }
    }

    @Override
    public void onPause() {
        // Clears the flag so that a capture cut short by the pause cannot block captures after
        // resume.
        super.onPause();
        mSnapshotInProgress = false;
    }

    public void reset() {
        mSnapshotInProgress = false;
    }

    /**
     * Left empty because this parameter writes no setting to the device.
     */
    @Override
    public void apply(ICamera camera) {

    }

    @Override
    public void queryCapability(ICamera camera) {
        mCamera = camera;
    }

    /**
     * True when a camera has been queried, the device offers either snapshot mode, and the
     * activity was not launched with a video capture intent.
     */
    public boolean isSupported() {
        return mCamera != null
                && (mCamera.isVideoSnapshotSupported() || mCamera
                        .isVideoSnapshotCallbackSupported())
                && !isVideoCaptureIntent();
    }

    /**
     * Returns false, meaning a real capture, only when the device supports video snapshot, ZSL is
     * on, the video size is not MMS, and HDR movie is not "on". For example: snapshot supported,
     * ZSL on, a non-MMS size and HDR movie off give isHdrMovieClose() true, so the method returns
     * false.
     */
    private boolean usePreviewForCapturing() {
        if (mCamera.isVideoSnapshotSupported()) {
            ZslParameter zslParameter = mCameraContext
                    .getParameter(ZslParameter.class);
            if (zslParameter.isZslOn()) {
                return isMMS() ? true : !isHdrMovieClose();
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    private boolean isVideoCaptureIntent() {
        return CameraUtil.isVideoCaptureIntent(mCameraContext.getActivity());
    }

    private boolean isMMS() {
        VideoSizeParameter videoSizeParameter = mCameraContext
                .getParameter(VideoSizeParameter.class);
        return videoSizeParameter.isMMS();
    }

    /**
     * True for any value other than "on", including null.
     */
    private boolean isHdrMovieClose() {
        HDRMovieParameter hdrMovieParameter = mCameraContext
                .getParameter(HDRMovieParameter.class);
        return !"on".equals(hdrMovieParameter.get());
    }

    /**
     * Handles the JPEG made by the driver. It reads the orientation from the JPEG's own EXIF data
     * and clears the flag only after the store has been queued.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            storeImage(jpegData, mCameraContext.getCurrentParameter(
                    LocationParameter.class).getCurrentLocation(),
                    ExifUtil.getOrientation(jpegData));
            mSnapshotInProgress = false;
        }
    }

    /**
     * Names the file from mDateTaken, checks the data for depth information, and queues an
     * asynchronous save into the current storage directory with the given location and
     * orientation. It then reports a capture made while recording.
     */
    private void storeImage(byte[] data, Location loc, int orientation) {
        String title = MediaNameUtil.createJpegName(mDateTaken);

        boolean hasDepthInfo = CameraUtil.hasDepthInfo(data);

        MediaSaveManager.instance().storeImageAync(data, mDateTaken, title,
                StorageLocationManager.instance().getCurrentDirectory(), 0, 0,
                false, hasDepthInfo, loc, orientation, true, null);

        CameraReporter.reportCaptureWhenRecord();
    }

    /**
     * Runs on an AsyncTask worker. A missing video size parameter or profile clears the flag and
     * ends the trace section before returning, so a failed lookup cannot leave snapshots blocked.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {
        @Override
        protected Void doInBackground(byte[]... previewFrames) {
            Trace.traceBegin(Trace.TRACE_TAG_CAMERA, "doInBackground");

            VideoSizeParameter videoSizeParameter = mCameraContext
                    .getParameter(VideoSizeParameter.class);
            if (videoSizeParameter == null) {
                Log.d(TAG, "videoSizeParameter == null");
                mSnapshotInProgress = false;
                Trace.traceEnd(Trace.TRACE_TAG_CAMERA);
            } else {
                CamcorderProfile profile = videoSizeParameter
                        .getProfile(mCamera.getCameraId());
                if (profile == null) {
                    Log.d(TAG, "profile == null");
                    mSnapshotInProgress = false;
                    Trace.traceEnd(Trace.TRACE_TAG_CAMERA);
                } else {
                    // The frame is read with the recording profile's width and height and the
                    // camera's preview format, so it must be at the video frame size. The whole
                    // frame is compressed to a JPEG at quality 100.
                    YuvImage yuvImage = new YuvImage(previewFrames[0],
                            mCamera.getPreviewFormat(),
                            profile.videoFrameWidth, profile.videoFrameHeight,
                            null);
                    ByteArrayOutputStream jpegOs = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(new Rect(0, 0,
                            profile.videoFrameWidth, profile.videoFrameHeight),
                            100, jpegOs);
                    ScreenOrientationParameter screenOrientationParameter = mCameraContext
                            .getParameter(ScreenOrientationParameter.class);
                    int screenOrientation = screenOrientationParameter
                            .get();
                    // The rotation is applied to the pixels by rotateAndMirror(), which is why
                    // orientation 0 is passed to storeImage() below.
                    int jpegRotation = CameraUtil.getJpegRotation(
                            screenOrientation, mCamera.getCameraId());

                    storeImage(
                            rotateAndMirror(jpegOs.toByteArray(),
                                    profile.videoFrameWidth,
                                    profile.videoFrameHeight, jpegRotation),
                            mCameraContext.getCurrentParameter(
                                    LocationParameter.class)
                                    .getCurrentLocation(), 0);
                    mSnapshotInProgress = false;

                    Trace.traceEnd(Trace.TRACE_TAG_CAMERA);
                }
            }
            return null;
        }
    }
}
