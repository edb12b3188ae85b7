/*
 * Takes one photo and then records a short voice clip that is attached to the saved picture.
 * onCapture sends a single-capture request whose callbacks drive the rest. When capture finishes
 * without ZSL, the switch to VoiceRecordingState is posted to the main thread. With ZSL, preview
 * is stopped and recording starts once the picture file is saved. The picture path and the voice
 * path can arrive in either order, and whichever arrives second calls copyVoice. The thumbnail is
 * held back until recording ends or fails.
 */
package com.huawei.camera.model.capture.voicephoto;

import android.graphics.Bitmap;
import android.os.Handler;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.callback.AbstractCaptureCallback;
import com.huawei.camera.device.request.Request;
import com.huawei.camera.device.request.SingleCaptureRequest;
import com.huawei.camera.device.request.StopPreviewRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.CapturingState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.ZslParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.util.StringUtil;
import com.huawei.camera.util.VoicePhotoUtil;

public class VoicePhotoMode extends CaptureMode {
    /**
     * Bound to the activity's main looper so the delayed switch into the recording state runs on
     * the UI thread.
     */
    private Handler mHandler;

    /**
     * Set by the picture-saved callback and read by the voice listener. Each side checks whether
     * the other path is already known before merging.
     */
    private String mPicturePath;

    private String mVoiceFilePath;

    /**
     * Thumbnail held back until the voice step ends. It is then pushed to CameraManager from
     * whichever callback completes the pair, or from the failure callback.
     */
    private Bitmap mThumb;

    /**
     * Read from ZslParameter in onCaptureFinished. It decides whether recording starts from the
     * delayed post there or from onPictureSaved.
     */
    private boolean mIsZsl;

    /**
     * Once recording has failed, a thumbnail that arrives later is passed on at once instead of
     * being stored.
     */
    private boolean mIsRecordFailed;

    private CaptureModeParameter mCaptureModeParameter;

    /**
     * Create a VoicePhotoMode object.
     *
     * @param cameraContext The CameraContext object.
     */
    public VoicePhotoMode(CameraContext cameraContext) {
        super(cameraContext);
        mCaptureModeParameter = getParameter(CaptureModeParameter.class);
        // MireNoParameter is listed as ignored, so this mode does not apply it.
        mParameters.addIgnored(MireNoParameter.class);
        mHandler = new Handler(cameraContext.getActivity().getMainLooper());
    }

    @Override
    public boolean onCapture() {
        boolean ret = false;
        // A capture while recording is refused and returns false. Otherwise the state from the
        // previous shot is cleared, so its picture, voice or thumbnail can't be merged into the
        // new one.
        if (!(mCurrentState instanceof VoiceRecordingState)) {
            mPicturePath = null;
            mVoiceFilePath = null;
            mThumb = null;
            mIsCaptureFinished = false;
            Request singleCaptureRequest = new SingleCaptureRequest(new VoicePhotoFinishedCallback(
                    mCameraContext), mPictureSavedCallback);
            DeviceManager.instance().sendRequest(singleCaptureRequest);
            onCaptureStateChanged(new CapturingState(this));
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean stopCapture() {
        // Ends an active recording through the state's onStop. The method returns false in every
        // case.
        if (mCurrentState instanceof VoiceRecordingState) {
            mCurrentState.onStop();
        }
        return false;
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always starts from preview with no pending picture, voice, thumbnail or
        // failure.
        mCurrentState = new PreviewState(this);
        mCurrentState.onStart();
        mPicturePath = null;
        mVoiceFilePath = null;
        mIsRecordFailed = false;
        mThumb = null;
        mCaptureModeParameter.showCaptureModeOnScreenHint(2131493389);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCurrentState != null) {
            mCurrentState.onStop();
        }

        mCaptureModeParameter.hideCaptureModeOnScreenHint(true,
                2131493389);
    }

    private StorageService.PictureSavedCallback mPictureSavedCallback = new StorageService.PictureSavedCallback() {
        @Override
        public void onPictureSaved(String filepath) {
            mPicturePath = filepath;
            // An empty voice path means recording hasn't finished yet. With ZSL, preview is
            // stopped and recording begins here. Without ZSL, onCaptureFinished already scheduled
            // it, so nothing more happens. If the voice came first, the two files are merged now.
            if (StringUtil.isEmptyString(mVoiceFilePath)) {
                if (mIsZsl) {
                    StopPreviewRequest stopPreviewRequest = new StopPreviewRequest();
                    DeviceManager.instance().sendRequest(stopPreviewRequest);
                    onCaptureStateChanged(new VoiceRecordingState(VoicePhotoMode.this,
                            mCameraDevice, mOnVoiceRecordLisenter));
                }
            } else {
                VoicePhotoUtil.copyVoice(mCameraContext, mPicturePath, mVoiceFilePath);
                if (mThumb != null) {
                    ((CameraManager) mCameraContext).onThumbnail(mThumb, true);
                }
            }
        }
    };

    private VoiceRecordingState.Lisenter mOnVoiceRecordLisenter = new VoiceRecordingState.Lisenter() {
        @Override
        public void onVoiceRecordFinished(String filepath) {
            mVoiceFilePath = filepath;
            // Merges only when the picture is already saved; otherwise onPictureSaved merges
            // later.
            if (!StringUtil.isEmptyString(mPicturePath)) {
                VoicePhotoUtil.copyVoice(mCameraContext, mPicturePath, mVoiceFilePath);
                if (mThumb != null) {
                    ((CameraManager) mCameraContext).onThumbnail(mThumb, true);
                }
            }
        }

        @Override
        public void onVoiceRecordFailed() {
            // No voice will be attached, so any held thumbnail is released now.
            mIsRecordFailed = true;
            if (mThumb != null) {
                ((CameraManager) mCameraContext).onThumbnail(mThumb, true);
            }
        }
    };

    private class VoicePhotoFinishedCallback extends AbstractCaptureCallback {
        private AbstractCameraDevice cameraDevice;

        public VoicePhotoFinishedCallback(CameraContext cameraContext) {
            super(cameraContext);
            cameraDevice = cameraContext.getCameraDevice();
        }

        @Override
        public void onCaptureFinished() {
            mIsCaptureFinished = true;
            mCaptureModeParameter.hideCaptureModeOnScreenHint(false,
                    2131493389);
            // If the device has no ZslParameter, mIsZsl keeps its earlier value and no recording
            // is scheduled from here.
            ZslParameter zslParameter = cameraDevice.getParameter(ZslParameter.class);
            if (zslParameter != null) {
                mIsZsl = zslParameter.isZslOn();
                if (!mIsZsl) {
                    // Entering the recording state is delayed by 200 ms after the capture
                    // finishes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCaptureStateChanged(new VoiceRecordingState(VoicePhotoMode.this,
                                    cameraDevice, mOnVoiceRecordLisenter));
                        }
                    }, 200);
                }
            }
        }

        @Override
        public void onThumbnail(Bitmap thumb) {
            if (mIsRecordFailed) {
                ((CameraManager) mCameraContext).onThumbnail(thumb, true);
            } else {
                mThumb = thumb;
            }
        }

        @Override
        public boolean onProcessCaptureData(StorageService.ImageSaveInformation imageSaveInformation) {
            return super.onProcessCaptureData(imageSaveInformation);
        }
    }
}
