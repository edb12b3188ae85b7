package com.huawei.camera.model.capture.timelapse;

import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaScannerConnection;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.MediaNameUtil;
import com.huawei.camera2.utils.Log;

/**
 * Time-lapse encoder of the camera1 mode: takes its output file, video size, location and
 * orientation from the camera context, has {@link com.huawei.camera2.mode.timelapse.mode.AvcEncoder}
 * store the sampled frames and encode them, has the media scanner add the finished video and tells
 * the mode.
 */
public class AvcEncoder implements com.huawei.camera2.mode.timelapse.mode.ItransferJpegToVideo {
    private static final String TAG = "AvcEncoder";
    private static final String VIDEO_EXTENSION = ".mp4";

    private final CameraContext mCameraContext;
    private final com.huawei.camera2.mode.timelapse.mode.AvcEncoder mEncoder;
    private ItransferJpegToVideo mTransfer;
    private String mTitle;
    private String mOutFile;

    /**
     * Creates the encoder of this camera context.
     *
     * @param cameraContext gives the save folder, video size, location and orientation
     */
    public AvcEncoder(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        // The inner encoder is built with null and reports to this object as its transfer, so its
        // results pass through here before the mode is told.
        mEncoder = new com.huawei.camera2.mode.timelapse.mode.AvcEncoder(null);
        mEncoder.setTransfer(this);
    }

    /**
     * Sets the mode told when the video is done or has failed.
     *
     * @param transfer the mode
     */
    public void setTransfer(ItransferJpegToVideo transfer) {
        mTransfer = transfer;
    }

    /**
     * Starts a run into a new video file of the current folder.
     */
    public void start() {
        // Each run gets a new time-based title and file; mOutFile is kept so the finished file can
        // be scanned.
        mTitle = MediaNameUtil.createVideoName(System.currentTimeMillis());
        mOutFile = StorageLocationManager.instance().getCurrentDirectory() + "/" + mTitle + VIDEO_EXTENSION;
        // Each parameter may be missing from the context. The defaults are then camera 0, a null
        // profile, no location and orientation 0.
        int cameraId = 0;
        CameraIdParameter cameraIdParameter = mCameraContext.getParameter(CameraIdParameter.class);
        if (cameraIdParameter != null) {
            cameraId = cameraIdParameter.getCameraId();
        }
        CamcorderProfile profile = null;
        VideoSizeParameter videoSizeParameter = mCameraContext.getParameter(VideoSizeParameter.class);
        if (videoSizeParameter != null) {
            profile = videoSizeParameter.getProfile(cameraId);
        }
        Location location = null;
        LocationParameter locationParameter = mCameraContext.getParameter(LocationParameter.class);
        if (locationParameter != null) {
            location = locationParameter.getCurrentLocation();
        }
        int orientation = 0;
        ScreenOrientationParameter orientationParameter =
                mCameraContext.getParameter(ScreenOrientationParameter.class);
        // The rotation is only worked out when both the parameter and its value are non-null.
        if (orientationParameter != null && orientationParameter.get() != null) {
            orientation = CameraUtil.getJpegRotation(orientationParameter.get(), cameraId);
        }
        Log.info(TAG, "start time lapse into " + mOutFile);
        mEncoder.start(mOutFile, profile, location, 0L, orientation);
    }

    /**
     * Stores one NV12 preview frame of the run.
     *
     * @param frame the frame data
     */
    public void queuePreviewFrame(byte[] frame) {
        mEncoder.queuePreviewFrame(frame);
    }

    /**
     * Halves the stored frames as the capture interval doubles.
     */
    public void startFolding() {
        mEncoder.startFolding();
    }

    /**
     * Ends the run and encodes the video; the mode is told when it is done.
     */
    public void stop() {
        mEncoder.stop();
    }

    @Override
    public void onTransferFinished(boolean isSuccess, long durationUs) {
        Log.info(TAG, "time lapse done: " + isSuccess + ", " + durationUs + " us");
        // The file is scanned only on success and after start() has set a path, but the mode is
        // told either way.
        if (isSuccess && mOutFile != null) {
            MediaScannerConnection.scanFile(mCameraContext.getActivity(), new String[] {mOutFile}, null,
                    (path, uri) -> Log.debug(TAG, "time lapse video added: " + uri));
        }
        if (mTransfer != null) {
            mTransfer.onTransferFinished();
        }
    }

    @Override
    public void onError(int error) {
        Log.warn(TAG, "time lapse error " + error);
        if (mTransfer != null) {
            // The inner encoder's no-space code becomes the mode's no-space message; any other
            // code passes through unchanged.
            mTransfer.onError(error == com.huawei.camera2.mode.timelapse.mode.AvcEncoder.ERROR_NO_SPACE
                    ? TimeLapseMode.ERROR_MSG_NO_SPACE_LEFT : error);
        }
    }
}
