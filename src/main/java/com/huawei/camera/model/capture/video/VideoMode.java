/*
 * Runs the camera's video mode. It narrows the parameter set to video options, then hands capture,
 * stop and back-key events to its current capture state. That state moves from VideoPreviewState
 * to VideoRecordingState and, for a video-capture intent, on to VideoReviewState. Recorder error
 * and info callbacks are reposted to the main thread and end recording through that state. The
 * mode is also the MediaSavedListener that receives the saved video's Uri, which the review state
 * and the cancel path later read. onResume creates the preview state that the capture calls rely
 * on.
 */
package com.huawei.camera.model.capture.video;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.EmptyCaptureState;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.RecorderParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.AbstractBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.DualCameraParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.FrontPanoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.HDRMovieParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.PhotoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.PhotoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.SmileCaptureParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixLevelParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.model.parameter.menu.VideoStabilizerParameter;
import com.huawei.camera.model.parameter.menu.VideoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.VideoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;

/**
 * Video mode
 */
public class VideoMode extends CaptureMode implements MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, MediaSavedListener, ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + VideoMode.class.getSimpleName();
    private Uri mVideoUri;

    /**
     * Main-looper handler, so the state checks in handleError and handleInfo run on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private WeltaNixParameter mWeltaNixParameter;
    private RecorderParameter mRecorderParameter;
    private DualCameraParameter mDualCameraParameter;

    /**
     * @param cameraContext
     */
    public VideoMode(CameraContext cameraContext) {
        super(cameraContext);
        // Video-specific parameters are added and the HDR-movie and stabilizer ones dropped; the
        // photo-only parameters below are marked as ignored rather than removed.
        mParameters.add(VideoSizeParameter.class);
        mParameters.add(VideoTargetTrackingParameter.class);
        mParameters.add(WeltaNixParameter.class);
        mParameters.add(WeltaNixLevelParameter.class);
        mParameters.add(VideoVolumeKeyParameter.class);
        mParameters.remove(HDRMovieParameter.class);
        mParameters.remove(VideoStabilizerParameter.class);
        mParameters.addIgnored(PictureSizeParameter.class);
        mParameters.addIgnored(MireNoParameter.class);
        mParameters.addIgnored(MirrorParameter.class);
        mParameters.addIgnored(SmileCaptureParameter.class);
        mParameters.addIgnored(PhotoTargetTrackingParameter.class);
        mParameters.addIgnored(PhotoBeautyLevelParameter.class);
        mParameters.addIgnored(FrontPanoBeautyLevelParameter.class);
        mParameters.addIgnored(PhotoBeautyParameter.class);
        mParameters.addIgnored(PhotoVolumeKeyParameter.class);
        // Cached after the parameter list is set up; onResume and onPause use these without null
        // checks.
        mWeltaNixParameter = getParameter(WeltaNixParameter.class);
        mRecorderParameter = getParameter(RecorderParameter.class);
        mDualCameraParameter = getParameter(DualCameraParameter.class);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Set before the preview state starts, so a later recording picks up the mode that
        // getRecorderMode returns, which subclasses may override.
        mRecorderParameter.setRecorderMode(getRecorderMode());

        AppUtil.stopVoiceRecording();

        mWeltaNixParameter.addParameterChangedListener(this);
        // Passing false stores the dual-camera value from the tracking setting without applying it
        // here; later tracking changes apply it at once through onParameterChanged.
        setDualCameraParameter(getParameter(VideoTargetTrackingParameter.class), false);

        // A kept VideoReviewState is started again instead of being replaced, so a review survives
        // pause and resume.
        if (mCurrentState == null || mCurrentState instanceof EmptyCaptureState) {
            mCurrentState = new VideoPreviewState(this);
        }
        mCurrentState.onStart();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Face beauty while recording is switched off, and the dual-camera value goes back to dual
        // when the device supports it.
        getParameter(WeltaNixParameter.class).setVideoRecordingFaceBeauty("off");
        resumeDualCameraParameter();
        mWeltaNixParameter.removeParameterChangedListener(this);
        // The review state is left in place so the clip can still be reviewed; any other state is
        // stopped, which for a recording state sends the stop request, and is replaced by an empty
        // state that onResume swaps for a new preview state.
        if (!(mCurrentState instanceof VideoReviewState)) {
            if (mCurrentState != null) {
                mCurrentState.onStop();
            }
            mCurrentState = new EmptyCaptureState(this);
        }
    }

    private void resumeDualCameraParameter() {
        if (mDualCameraParameter.isSupportDualCamera()) {
            mDualCameraParameter.set("dual");
        }
    }

    @Override
    public boolean onCapture() {
        // False when no state exists yet.
        return mCurrentState == null ? false : mCurrentState.onCapture();
    }

    @Override
    public boolean stopCapture() {
        // When the state does not handle stopCapture, onCapture is used instead; in the recording
        // state that stops recording only once 2500 ms have passed. Reports true in every case.
        if (!mCurrentState.stopCapture()) {
            mCurrentState.onCapture();
        }
        return true;
    }

    @Override
    public void onMediaSaved(Uri uri) {
        // Stored for getVideoUri and onReviewCanceled; a null Uri makes the thumbnail come from
        // the temporary recording file instead.
        mVideoUri = uri;
        if (null == mVideoUri) {
            doThumbnail();
        }
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    /**
     * Scales a frame in the background and hands the thumbnail to the context on the UI thread;
     * the context is cast, so it must be a CameraManager.
     */
    private class OnThumbnailTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ((CameraManager) mCameraContext).onThumbnail(bitmap, true);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // Target size comes from a dimension resource looked up by id.
            return CameraUtil.createThumbnail(bitmaps[0],
                    AppUtil.getDimensionPixelSize(2131427340));
        }
    }

    private void doThumbnail() {
        String path = mRecorderParameter.getTempVideoFilename();
        // The frame is taken from the temp file by path alone, with no file descriptor, and then
        // scaled off the main thread.
        Bitmap bitmap = CameraUtil.getVideoFrame(path, null);
        new OnThumbnailTask().execute(bitmap);
    }

    @Override
    public void onReviewCanceled() {
        CameraEntryParameter cameraEntryParameter =
                mCameraContext.getParameter(CameraEntryParameter.class);
        RecorderParameter recorderParameter =
                mCameraContext.getParameter(RecorderParameter.class);
        // Acts only for a video-capture intent that has an output file name: that file is deleted
        // and, when a Uri was saved, its content-provider row is deleted too.
        if (cameraEntryParameter.isVideoCaptureIntent()) {
            String thirdPartyOutVideoFileName = recorderParameter.getOutVideoFilename();
            if (thirdPartyOutVideoFileName != null) {
                FileUtil.deleteFile(thirdPartyOutVideoFileName);
                if (null != mVideoUri) {
                    mCameraContext.getActivity().getContentResolver()
                            .delete(mVideoUri, null, null);
                }
            }
        }
    }

    @Override
    public boolean setFocus(RectF sensorRect) {
        // The focus mode is switched only while recording; in other states the base class handles
        // the area by itself.
        if (mCurrentState instanceof VideoRecordingState) {
            FocusParameter focusParameterTemp = getParameter(FocusParameter.class);
            // no focus area while recording: auto focus, otherwise continuous video focus
            if (sensorRect == null) {
                focusParameterTemp.set("auto");
            } else {
                focusParameterTemp.set("continuous-video");
            }
        }
        return super.setFocus(sensorRect);
    }

    public boolean needCaptureInVideo() {
        return true;
    }

    public boolean needPauseInVideo() {
        return true;
    }

    protected RecorderParameter.RecorderMode getRecorderMode() {
        return RecorderParameter.RecorderMode.NORMAL;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean scene) {
        // A display event whose value is 4 goes to the current state's back handling, and a
        // tracking-setting change picks the dual-camera value again and applies it at once. The
        // base handler runs afterwards in both cases.
        if (parameter instanceof UiDisplayEventParameter
                && ((UiDisplayEventParameter) parameter).get().intValue() == 4
                && mCurrentState != null) {
            mCurrentState.onBackPressed();
        }
        if(parameter instanceof VideoTargetTrackingParameter ) {
            setDualCameraParameter((VideoTargetTrackingParameter)parameter, true);
        }
        super.onParameterChanged(parameter, scene);
    }

    private void setDualCameraParameter(VideoTargetTrackingParameter parameter, boolean immediately) {
        // Skipped for a null parameter or when dual camera is unsupported. Tracking "on" selects
        // dual; any other value selects primary.
        if(null != parameter && mDualCameraParameter.isSupportDualCamera()) {
            String value;
            if ("on".equals(parameter.get())) {
                Log.d(TAG, "VideoTargetTrackingParameter on: set dual camera");
                value = "dual";
            } else {
                Log.d(TAG, "VideoTargetTrackingParameter off: set primary camera");
                value = "primary";
            }
            mDualCameraParameter.set(value);
            // Applied only when asked for, and only if the parameter kept the value, which is
            // checked by reading it back.
            if(immediately && value.equals(mDualCameraParameter.get())) {
                setParameter(mDualCameraParameter, true);
            }
        }
    }

    @Override
    public void setParameter(Parameter parameter, boolean immediately) {
        super.setParameter(parameter, immediately);
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> parameterClass) {
        // Requests for the abstract beauty-level type resolve to WeltaNixLevelParameter, so shared
        // beauty code gets this mode's level setting.
        return AbstractBeautyLevelParameter.class.equals(parameterClass) ? (T) super
                .getParameter(WeltaNixLevelParameter.class) : super.getParameter(parameterClass);
    }

    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> parameterClass) {
        // During review, each flash lookup gets a new anonymous FlashParameter whose apply forces
        // the flash off, while setTempStatus still updates the mode's real flash parameter. Other
        // cases use the base lookup.
        return (mCurrentState instanceof VideoReviewState) && FlashParameter.class.equals(parameterClass) ? (T) new
                FlashParameter(mCameraContext) {
                    @Override
                    public void apply(ICamera camera) {
                        camera.setFlashMode("off");
                    }

                    @Override
                    public void setTempStatus(String tempStatus) {
                        VideoMode.this.getParameter(FlashParameter.class).setTempStatus(tempStatus);
                    }
                } : super.getCurrentParameter(parameterClass);
    }

    void restoreFlashStatus() {
        // Clears the device's flash status by passing null; the preview state calls this on start.
        mCameraDevice.setFlashStatus(null);
    }

    @Override
    public void notifyParameterChanged(Parameter parameter, boolean scene) {
        // While reviewing, change notifications from the mode's own flash parameter are dropped,
        // in line with the forced-off flash that getCurrentParameter returns.
        if (!(mCurrentState instanceof VideoReviewState) || (getParameter(FlashParameter.class) != parameter)) {
            super.notifyParameterChanged(parameter, scene);
        }
    }

    @Override
    public void onError(MediaRecorder mr, final int what, final int extra) {
        // Handling is posted to the main looper, so state checks and transitions happen there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleError(what, extra);
            }
        });
    }

    private void handleError(int what, int extra) {
        Log.e(TAG, "MediaRecorder error. what=" + what + ". extra=" + extra);
        // Save the file before calling mediaRecorder reset and release since the callback happens
        // while the
        // mediaRecorder is about to be destroyed.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN
                && mCurrentState instanceof VideoRecordingState) {
            // This goes through the recording state's onCapture, so it stops recording only when
            // at least 2500 ms have been recorded.
            mCurrentState.onCapture();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, final int what, final int extra) {
        Log.i(TAG, "MediaRecorder onInfo. what=" + what + ". extra=" + extra);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleInfo(what);
            }
        });
    }

    private void handleInfo(int what) {
        // Reaching the maximum duration or file size stops recording directly, skipping the 2500
        // ms guard in onCapture.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            if (mCurrentState instanceof VideoRecordingState) {
                ((VideoRecordingState) mCurrentState).stopRecording();
            }
        }
    }

    Bitmap getThumbnail(boolean isReview) {
        Bitmap ret;
        CameraScreenNailParameter cameraScreenNailParameter = getParameter(CameraScreenNailParameter.class);
        String tempFileName = mRecorderParameter.getTempVideoFilename();
        // Review reads the final output file and other callers read the temporary one; for
        // example, isReview true picks getOutVideoFilename. The thumbnail is scaled to the preview
        // layout width.
        Bitmap videoFrameBitmap = CameraUtil.getVideoFrame(
                isReview ? mRecorderParameter.getOutVideoFilename() : tempFileName,
                mRecorderParameter.getVideoFileDescriptor());
        ret = CameraUtil.createThumbnail(videoFrameBitmap,
                cameraScreenNailParameter.getPreviewLayoutWidth());
        return ret;
    }

    Uri getVideoUri() {
        return mVideoUri;
    }

    String getMimeType() {
        return mRecorderParameter.getMimeType();
    }

    public void notifyCaptureStop() {
        mCameraDevice.notifyCaptureStop();
    }

    @Override
    public boolean isTouchFocusWhenCapturingSupported() {
        // Touch focus during recording follows the general touch-focus support.
        return isTouchFocusSupported();
    }


    @Override
    public boolean onBackPressed() {
        // Unlike onCapture there is no null check here, so a state must already exist.
        return mCurrentState.onBackPressed();
    }
}
