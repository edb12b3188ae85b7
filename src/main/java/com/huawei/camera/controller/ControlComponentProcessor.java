/*
 * Wires the camera control bar's click handlers and thumbnail updates to the camera model and the
 * hosting activity. The constructor does all the wiring once: a thumbnail listener feeds each new
 * bitmap to the gallery view, and click listeners handle gallery, effects, snapshots while
 * recording, video pause/resume, pro photo/video switching and colour text. The gallery handler
 * either hands off to the lock-screen activity or launches a gallery intent, directly or, for the
 * secure camera, behind a transition window. A flag blocks repeated gallery launches until
 * onResume clears it, and a stored timestamp debounces pause/resume.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.OnThumbnailListener;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.capture.pro.ProVideoMode;
import com.huawei.camera.model.feature.coloreffect.ColorEffects;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.CaptureOnRecordingParameter;
import com.huawei.camera.model.parameter.RecorderParameter;
import com.huawei.camera.model.parameter.SaveThumbnailParameter;
import com.huawei.camera.model.parameter.SoundParameter;
import com.huawei.camera.model.parameter.VideoPauseResumeParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.component.control.ControlComponent;
import com.huawei.camera.ui.component.control.ThumbnailView;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.SecureCameraTransition;
import com.huawei.camera.util.StartActivityUtil;
import com.huawei.camera.util.Util;

/**
 * Every action goes through the CameraContext taken from the hosting CameraActivity, so the
 * context passed in must be that activity.
 */
public class ControlComponentProcessor {
    private static final String TAG = "CAMERA3_" + ControlComponentProcessor.class.getSimpleName();
    private Context mContext;
    private CameraContext mCameraContext;
    /**
     * True from the first gallery launch until onResume; while set, further gallery clicks return
     * without starting anything.
     */
    private boolean mHasStartGalley = false;
    /**
     * Created on the first secure-camera gallery launch and reused afterwards.
     */
    private SecureCameraTransition mSecureCameraTransition;
    /**
     * elapsedRealtime of the last pause/resume toggle, 0 until the first one; clicks within 700 ms
     * of it are ignored.
     */
    private long mPauseResumeEnableTime;

    public ControlComponentProcessor(Context context, final ControlComponent controlComponent) {
        // With a null component nothing is registered and both context fields stay null.
        if (controlComponent == null) {
            return;
        }
        mContext = context;
        mCameraContext = ((CameraActivity) mContext).getCameraContext();

        ((CameraManager) mCameraContext).addOnThumbnailListener(new OnThumbnailListener() {
            @Override
            public void onThumbnail(Bitmap bitmap, boolean force) {
                // The gallery view is looked up on every callback rather than cached; if the
                // component no longer holds it, the update is dropped.
                Log.i(TAG, "update thumbnail");
                ThumbnailView thumbnail = (ThumbnailView) controlComponent
                        .findViewById(R.id.gallery);
                if (thumbnail != null) {
                    thumbnail.update(bitmap, force);
                }
            }
        });
        controlComponent.setOnGalleryClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A lock-screen post entry skips the guard flag and extras below and delegates to
                // startPickGallery, casting the context to LockScreenPostActivity.
                if (mCameraContext.getParameter(CameraEntryParameter.class) != null
                        && mCameraContext
                                .getParameter(CameraEntryParameter.class)
                                .isLockScreenPostIntent()) {
                    ((LockScreenPostActivity) mContext).startPickGallery();
                } else {
                    Log.d(TAG, "OnGalleryClickedListener onClick mHasStartGalley=" + mHasStartGalley);
                    //Avoid trigger multi click
                    if (mHasStartGalley) {
                        Log.e(TAG, "thumb has been triggered, not response");
                        return;
                    }
                    // Set before the launch is attempted, so even a failed launch blocks further
                    // clicks until onResume.
                    mHasStartGalley = true;
                    final Intent intent = StartActivityUtil.getGalleryViewIntent(mContext);
                    // Ensuring that the album Intent Extra value can be
                    // retrieved
                    if (((CameraActivity) mContext).isSecureCamera()
                            || ((CameraActivity) mContext).isRemoteControl()) {
                        intent.putExtra("start-taken-time", Util.getStartTime());
                        intent.putExtra("is-secure-camera-album", true);
                    }
                    //Send intent message for Gallery auto-test.
                    if (CustomConfigurationUtil.isAutoTest()) {
                        intent.putExtra("camera_to_gallery_time", System.currentTimeMillis());
                        Log.d(TAG, "[HDTEST]CAMERA_TO_GALLERY_TIME key=camera_to_gallery_time"
                                + ";time=" + System.currentTimeMillis());
                    }
                    // Saved before either launch path; the secure path's loading view then reads
                    // the bitmap back from this same parameter.
                    mCameraContext.getParameter(SaveThumbnailParameter.class).saveLatestThumbnail();
                    // The transition path needs both a secure camera and
                    // StartActivityUtil.isReady(); otherwise even a secure camera falls through to
                    // a plain startActivity.
                    if (((CameraActivity) mContext).isSecureCamera()
                            && StartActivityUtil.isReady()) {
                        ActivityUtil.showSystemUI((Activity) mContext, false);
                        if (mSecureCameraTransition == null) {
                            mSecureCameraTransition = new SecureCameraTransition(
                                    (CameraActivity) mContext);
                        }
                        // Once the transition window is up, the callback pauses the camera, starts
                        // the gallery and waits, then uses ActivityUtil.runOnUiThread so that
                        // closing the transition and finishing this activity happen on the UI
                        // thread.
                        mSecureCameraTransition.startTransitionWindow(getSecureLoadingView(),
                                new SecureCameraTransition.TransitionStartCallback() {
                                    @Override
                                    public void onCallback() {
                                        ((CameraManager) ((CameraActivity) mContext)
                                                .getCameraContext()).onPause();
                                        // The MIME type is resolved here because
                                        // startActivityAndWait takes it as a separate argument
                                        // next to the intent.
                                        String type = intent.resolveTypeIfNeeded(mContext.getContentResolver());
                                        StartActivityUtil.startActivityAndWait(intent, "com.huawei.camera", type);
                                        ActivityUtil.runOnUiThread((Activity) mContext,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSecureCameraTransition.finishTransition();
                                                        ((Activity) mContext).finish();
                                                    }
                                                });
                                    }
                                });
                    } else {
                        Log.d(TAG, "OnGalleryClickedListener onClick before startActivity");
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "try to launch action.view");
                            Intent intentView = new Intent();
                            intentView.setAction("android.intent.action.VIEW");
                            intentView.setType("image/*");
                            try {
                                mContext.startActivity(intentView);
                            } catch (ActivityNotFoundException e2) {
                                Log.w(TAG, "ActivityNotFoundException: " + e2);
                            }
                        }
                    }
                }
            }
        });

        controlComponent.setOnEffectClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.begin(TAG, "EffectButton.OnClickListener");
                // Clicks while effects are disabled do nothing; otherwise open group buttons are
                // folded first, then the live filter menu opens only when both the configuration
                // and ColorEffects support it, else the plain colour effect handler runs.
                if (controlComponent.isEffectEnabled()) {
                    ((CameraActivity) mContext).getUiManager().foldAllGroupButton();
                    if (CustomConfigurationUtil.isPreviewEffectsSupported()
                            && ColorEffects.isLiveFiltersSupported()) {
                        ((CameraActivity) mContext).getUiManager().showEffectMenu();
                    } else {
                        ((CameraActivity) mContext).getUiManager().onColorEffectClick();
                    }
                }
                Log.end(TAG, "EffectButton.OnClickListener");
            }
        });

        controlComponent.setOnCaptureInVideoClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureOnRecordingParameter captureOnRecordingParameter = mCameraContext
                        .getParameter(CaptureOnRecordingParameter.class);
                // Skipped while a snapshot is already running or when the feature is unsupported,
                // so rapid taps cannot queue overlapping snapshots.
                if (captureOnRecordingParameter.isSnapshotInProgress()
                        || !captureOnRecordingParameter.isSupported()) {
                    Log.w(TAG, "do not capture: isSnapshotInProgress +"
                            + captureOnRecordingParameter.isSnapshotInProgress());
                } else {
                    mCameraContext.getParameter(CameraScreenNailParameter.class)
                            .doCaptureAnimation();
                    captureOnRecordingParameter.capture();
                }
            }
        });

        controlComponent.setOnPauseInVideoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPauseResumeParameter videoPauseResumeParameter = mCameraContext
                        .getParameter(VideoPauseResumeParameter.class);
                RecorderParameter recorderParameter = mCameraContext
                        .getParameter(RecorderParameter.class);
                // A click is ignored when recording has not started (start time 0), when under 700
                // ms has passed since recording began or since the last toggle, when the recording
                // header is hidden, or when pause/resume is unsupported. Example: recording began
                // at 10,000 ms and the last toggle was at 12,000 ms; a click at 12,500 ms is
                // ignored (500 < 700), one at 12,800 ms goes through.
                long currentTime = SystemClock.elapsedRealtime();
                View recordingHeader = ((CameraActivity) mContext)
                        .findViewById(R.id.recording_header);

                // Ignore clicks too soon after recording start or the last pause/resume
                if ((recorderParameter.getStartRecordingTime() == 0)
                        || ((currentTime - recorderParameter.getStartRecordingTime()) < 700L)
                        || ((currentTime - mPauseResumeEnableTime) < 700L)
                        || (recordingHeader.getVisibility() != View.VISIBLE)
                        || !videoPauseResumeParameter.isSupported()) {
                    return;
                }

                // In the PAUSE state the click resumes: the resume icon is shown at once, but the
                // resume itself is scheduled 600 ms later.
                if (videoPauseResumeParameter.get().equals(VideoPauseResumeParameter.State.PAUSE)) {
                    mCameraContext.getParameter(SoundParameter.class).playSound(5);
                    controlComponent.setPauseInVideoResumeIcon();
                    videoPauseResumeParameter.delayResume(600L);
                    v.setContentDescription(mContext.getString(R.string.video_recording_restart));
                } else {
                    // Any other state counts as running, so the click pauses and pushes the
                    // changed parameter back through setParameter before the sound plays.
                    videoPauseResumeParameter.pause();
                    mCameraContext.setParameter(videoPauseResumeParameter, true);
                    mCameraContext.getParameter(SoundParameter.class).playSound(4);
                    v.setContentDescription(mContext.getString(R.string.video_recording_pause));
                }
                // Stamped after the toggle, so the next click must wait 700 ms from this moment.
                mPauseResumeEnableTime = SystemClock.elapsedRealtime();
            }
        });

        controlComponent.setOnPhotoVideoClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.begin(TAG, "PhotoVideoButton.OnClickListener");
                CaptureModeParameter captureMode = mCameraContext
                        .getParameter(CaptureModeParameter.class);
                // Only pro mode reacts: it flips between ProPhotoMode and ProVideoMode by class
                // name and applies the change; in any other mode the button does nothing.
                if (captureMode.isProMode()) {
                    if (captureMode.isVideoMode()) {
                        captureMode.set(ProPhotoMode.class.getName());
                    } else {
                        captureMode.set(ProVideoMode.class.getName());
                    }
                    mCameraContext.setParameter(captureMode);
                }
                Log.end(TAG, "PhotoVideoButton.OnClickListener");
            }
        });

        controlComponent.setOnColorTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraActivity) mContext).getUiManager().onColorTextClick();
            }
        });
    }

    private void updateThumbnail() {

    }

    /**
     * Clears the gallery guard so the button works again after returning from the gallery or any
     * other pause.
     */
    public void onResume() {
        updateThumbnail();
        mHasStartGalley = false;
    }

    /**
     * Reports whether a gallery launch has been attempted since the last onResume.
     */
    public boolean getStartGallery() {
        return mHasStartGalley;
    }

    /**
     * Builds the view shown during the secure transition: the modules panel layout, inflated
     * without a parent, with the saved thumbnail as the image background.
     */
    private View getSecureLoadingView() {
        View view = mCameraContext.getActivity().getLayoutInflater()
                .inflate(R.layout.modules_panel, null);
        ImageView img = (ImageView) view.findViewById(R.id.modulePanel);
        Bitmap bm = mCameraContext.getParameter(SaveThumbnailParameter.class).get();
        // A missing or recycled bitmap cannot be drawn, so the image keeps no background and only
        // an error is logged.
        if (bm == null || bm.isRecycled()) {
            Log.e(TAG, "bm state is not correct, bm = " + bm);
        } else {
            img.setBackground(new BitmapDrawable(mCameraContext.getActivity().getResources(), bm));
        }
        return view;
    }
}
