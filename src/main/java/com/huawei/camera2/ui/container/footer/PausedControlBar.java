/*
 * Drives the row of buttons shown under the viewfinder while video is recorded: pause/resume,
 * delete-last and switch-camera. Recorder callbacks and capture-process callbacks set recordState
 * and change the icons, visibility and enablement on the UI thread. String flags in
 * PreferencesUtil carry the save-resume state and the gray-button state across a camera switch.
 * init must run before onCurrentModeChanged, which wires the video mode's flows, the resolution
 * callback and the buttons. When a capture is requested during 60 fps recording, a post-capture
 * handler on the preview flow turns one preview frame into a rotated JPEG and saves it.
 */
package com.huawei.camera2.ui.container.footer;

import app.camera.halffold.LogUtil;

import app.ui.CameraCapabilityKeys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.media.Image;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.storageservice.HwRecorder;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.ui.ContentStringUtil;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

import app.shortcut.CameraModeSwitcher;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import app.mode3.ModePluginWrap;

/**
 * Implements RecordStateCallback, so the recorder it registers with reports pause, resume and stop
 * here. Implements CurrentModeChangedListener, so onCurrentModeChanged can rewire the view for
 * each mode.
 */
public class PausedControlBar extends LinearLayout implements RecordStateCallback,
        PluginManagerInterface.CurrentModeChangedListener {
    /**
     * Rotations, in degrees, for which the saved snapshot swaps its width and height.
     */
    private static final int ORIENT_270 = 270;
    private static final int ORIENT_90 = 90;
    private static final String TAG = PausedControlBar.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two accepted switch-camera clicks, so a second click
     * within ten seconds is ignored.
     */
    private static final int TIME_GAP = 10000;
    private static final String TRUE = "true";
    /**
     * JPEG quality used when rotateJpeg re-encodes the rotated snapshot.
     */
    private static final int QUALITY = 100;
    /**
     * Milliseconds the pause button stays disabled after a recording starts.
     */
    private static final int DELAY_MILLIS = 1000;
    private static final int LITE_SWITCH_BUTTON_SIZE = 42;
    private static final float SHOW_GRAY = 0.3f;
    private static final float SHOW_VISIBLE = 1.0f;

    /**
     * Values of recordState. btnPauseInVideoOnClick chooses its action from them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PAUSED = 2;

    private int recordState = STATE_IDLE;
    /**
     * elapsedRealtime of the last pause/resume click that got past the debounce. Clicks within
     * PAUSE_RESUME_ENABLE_TIMEOUT of it are dropped.
     */
    private long mPauseResumeEnableTime = 0;
    private static final long PAUSE_RESUME_ENABLE_TIMEOUT = 700;

    /**
     * Set by onCaptureWhenRecording and cleared by previewFrameCallback, so each request saves at
     * most one frame.
     */
    private boolean isSaveNextPreviewFrame = false;
    /**
     * True while a snapshot is being encoded and saved, so no other frame is saved until it
     * finishes.
     */
    private boolean isInSnapshot;

    private FooterBar mFooterBar;

    private PluginManagerInterface mPluginManager;
    private CameraService cameraService;
    private Size previewSize;
    private StorageService storageService;
    private ResolutionService resolutionService;
    private RotateImageView btnDeleteLastVideo;
    private RotateImageView btnSwitchCamera;
    private RotateImageView btnPauseInVideo;
    private Drawable mSwitchButtonBg;
    private Drawable mSwitchButtonBgfor16to9;
    /**
     * Capture and preview flows of the current video mode. videoPreviewFlow is set to null when a
     * non-video mode becomes current.
     */
    private Mode.CaptureFlow videoFlow;
    private Mode.CaptureFlow videoPreviewFlow;
    /**
     * The capture flow cast to Recorder. It is set only when the mode's capture flow is one.
     */
    private Recorder recorder;
    /**
     * Latest sticky-event values, read when a snapshot save request is built.
     */
    private Location currentLocation;
    private int orientation;

    private static final boolean IS_PLAY_CAPTURE_SOUND_IN_RECORDING = CustUtil.isPlayCaptureSoundInRecording();

    public PausedControlBar(Context context) {
        super(context);
    }

    public PausedControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PausedControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PausedControlBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Re-enables the pause button. It is posted DELAY_MILLIS after recording starts and removed on
     * completion, on failure, or when the action callback grays the button.
     */
    private Runnable enablePauseButtonRunnable = new Runnable() {
        @Override
        public void run() {
            btnPauseInVideo.setEnabled(true);
        }
    };

    /**
     * Follows the recorder's capture process. Prepare hides the side buttons and shows a disabled
     * pause icon. Start marks the state as recording and enables pause one second later.
     * Completion or failure returns the state to idle.
     */
    private final CameraCaptureProcessCallback captureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            Log.debug(TAG, "stopped");
            recordState = STATE_IDLE;
            // Without this removal, a pending re-enable could turn the pause button on after the
            // recording has ended.
            removeCallbacks(enablePauseButtonRunnable);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            recordState = STATE_IDLE;
            removeCallbacks(enablePauseButtonRunnable);
        }

        @Override
        public void onCaptureProcessPrepare() {
            Context context = getContext();
            // UI work runs only when the view's context is an Activity. Otherwise the callbacks
            // update recordState alone.
            if (context instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        btnDeleteLastVideo.setVisibility(View.INVISIBLE);
                        btnSwitchCamera.setVisibility(View.INVISIBLE);
                        btnPauseInVideo.setEnabled(false);
                        btnPauseInVideo.setImageResource(R.drawable.selector_pause_in_video);
                        btnPauseInVideo.setContentDescription(getContext().getString(R.string.accessibility_to_pause));
                    }
                });
            }
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType captureType) {
            Log.debug(TAG, "start");
            // A new recording starts with no snapshot in progress.
            isInSnapshot = false;
            recordState = STATE_RECORDING;
            Context context = getContext();
            if (context instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        btnPauseInVideo.setEnabled(false);
                        // The button stays disabled for DELAY_MILLIS, 1000 ms, and then
                        // enablePauseButtonRunnable enables it.
                        postDelayed(enablePauseButtonRunnable, DELAY_MILLIS);
                    }
                });
            }
        }
    };

    /**
     * Enables or grays the pause button on request from UserActionService. For either action the
     * value must be Boolean.TRUE. The gray state is written to preferences so that initPauseButton
     * can restore it.
     */
    private UserActionService.ActionCallback mMivoViaShowCallBack = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object value) {
            if (action == UserActionService.UserAction.ACTION_SET_PAUSE_BUTTON_ENABLE) {
                if (value != null && value instanceof Boolean && (Boolean) value) {
                    if (btnPauseInVideo != null) {
                        String inSaveResume = PreferencesUtil.readInSaveResumeState();
                        String isGray = PreferencesUtil.readPauseBtnGrayState();
                        Log.debug(TAG, "in Save-Resume state is" + inSaveResume + " gray " + isGray);
                        // Enabling is refused when both flags read "true", that is, paused in the
                        // save-resume state with the button already grayed. The button then stays
                        // disabled.
                        if (inSaveResume.equals(TRUE) && isGray.equals(TRUE)) {
                            return;
                        }
                        Log.debug(TAG, "set pause button visible");
                        Context context = getContext();
                        if (context instanceof Activity) {
                            ActivityUtil.runOnUiThread((Activity) context, () -> btnPauseInVideo.setEnabled(true));
                        }
                        // Cleared after the enable is posted, so a later initPauseButton does not
                        // gray the button again.
                        PreferencesUtil.writePauseBtnGrayState("false");
                    }
                }
            }

            if (action == UserActionService.UserAction.ACTION_SET_PAUSE_BUTTON_DIASBLE) {
                if (value != null && value instanceof Boolean && (Boolean) value) {
                    if (btnPauseInVideo != null) {
                        Log.debug(TAG, "set pause button grey");
                        Context context = getContext();
                        if (context instanceof Activity) {
                            ActivityUtil.runOnUiThread((Activity) context, () -> btnPauseInVideo.setEnabled(false));
                        }
                        PreferencesUtil.writePauseBtnGrayState(TRUE);
                        // Cancels any pending timed re-enable so the gray state holds.
                        removeCallbacks(enablePauseButtonRunnable);
                    }
                }
            }
        }
    };

    private UserActionService.ActionCallback userActionCallback;

    /**
     * Must run before the first mode change, because the button setup and onCurrentModeChanged use
     * resolutionService, cameraService and mPluginManager. cameraService is left unset unless the
     * controller is a CameraService. userActionCallback is left unset unless the user action
     * service also implements ActionCallback.
     */
    public void init(@NonNull PluginManagerInterface pluginManager,
                     @NonNull PlatformService platformService,
                     CameraController cameraService,
                     Bus bus, FooterBar footerBar) {
        mPluginManager = pluginManager;
        this.storageService = platformService.getService(StorageService.class);
        resolutionService = platformService.getService(ResolutionService.class);
        if (cameraService instanceof CameraService) {
            this.cameraService = (CameraService) cameraService;
        }
        UserActionService actionService = platformService.getService(UserActionService.class);
        if (actionService instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) actionService;
        }
        // The same service receives mMivoViaShowCallBack. Unlike the instanceof check above, this
        // call has no null check.
        platformService.getService(UserActionService.class).addActionCallback(mMivoViaShowCallBack);
        mFooterBar = footerBar;
        // On registration the bus delivers the sticky preview size, location and orientation
        // events right away if they were already posted.
        bus.register(this);
    }

    /**
     * Finds the three buttons in the inflated layout, and every other method uses them without a
     * null check. The pause icon is set later by initPauseButton or the capture callbacks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btnDeleteLastVideo = (RotateImageView) findViewById(R.id.btn_delete_last_in_video);
        btnPauseInVideo = (RotateImageView) findViewById(R.id.btn_pause_in_video);
        btnSwitchCamera = (RotateImageView) findViewById(R.id.btn_switch_camera_in_video);

        btnDeleteLastVideo.setImageResource(R.drawable.selector_delete_last_in_video);
        btnSwitchCamera.setImageResource(R.drawable.selector_ls_more_brand_btn);
    }

    /**
     * Resets recordState to idle. Then, on the UI thread, it either wires the new video mode or
     * removes the resolution callback and drops the preview flow.
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap currentModeWrap) {
        recordState = STATE_IDLE;
        Context context = getContext();
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    Log log = Log.begin(TAG, "onCurrentModeChanged");
                    if (currentModeWrap.isVideoMode()) {
                        Log.debug(TAG, "assemble video related mode");
                        assembleVideoRelatedMode(currentModeWrap);
                        // The frame handler is added here only for a 60 fps preview flow that
                        // supports frame callbacks. Otherwise onPreChangeResolution adds it when
                        // the new resolution name ends in "_60".
                        if (is60FpsVideo() && is60FpsCallbackSupported()) {
                            Log.debug(TAG, "addPostCaptureHandler to receive preview frame.");
                            videoPreviewFlow.addPostCaptureHandler(previewFrameCallback);
                        }
                    } else {
                        resolutionService.removeResolutionCallback(resolutionCallback);
                        videoPreviewFlow = null;
                    }
                    log.end();
                }
            });
        }
    }

    /**
     * Only a mode whose capture flow is a Recorder gets fully wired. This view becomes its
     * record-state and capture-process callback, the buttons are set up and the resolution
     * callback is added. For any other capture flow, only videoFlow and videoPreviewFlow change.
     */
    private void assembleVideoRelatedMode(ModePluginWrap modeWrap) {
        Mode mode = modeWrap.getModePlugin().getMode();
        videoFlow = mode.getCaptureFlow();
        videoPreviewFlow = mode.getPreviewFlow();
        if (videoFlow instanceof Recorder) {
            recorder = (Recorder) videoFlow;
            recorder.addRecordStateCallback(this);
            videoFlow.addCaptureProcessCallback(captureStateCallback);
            initDeleteLastButton();
            initPauseButton();
            initSwitchButton();
            // Written after the three init calls, so they still see a "true" left by
            // switchCameraClicked and show the resume icon plus the delete and switch buttons.
            // Calls made later read "false".
            PreferencesUtil.writeInSaveResumeState("false");
            resolutionService.addResolutionCallback(resolutionCallback);
        }
    }

    /**
     * Before a change to a resolution whose name ends in "_60", adds the frame handler if frame
     * callbacks are supported. After any resolution change, it re-runs the setup of all three
     * buttons on the UI thread.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String resolution, boolean isPictureChange) {
            if (is60FpsCallbackSupported() && resolution != null && resolution.endsWith("_60")) {
                Log.debug(TAG, "resolution end with _60, addPostCaptureHandler to receive preview frame");
                videoPreviewFlow.addPostCaptureHandler(previewFrameCallback);
            }
        }

        @Override
        public void onPostChangeResolution(String resolution, boolean isPictureChange) {
            Context context = getContext();
            if (context instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) context, () -> {
                    initDeleteLastButton();
                    initPauseButton();
                    initSwitchButton();
                });
            }
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isPictureRestart) {
        }
    };

    /**
     * Both checks return false unless the preview flow is a VideoPreviewFlowImpl, so a null flow
     * counts as unsupported.
     */
    private boolean is60FpsCallbackSupported() {
        return this.videoPreviewFlow instanceof VideoPreviewFlowImpl
                && ((VideoPreviewFlowImpl) this.videoPreviewFlow).is60FpsCallbackSupported();
    }

    private boolean is60FpsVideo() {
        return videoPreviewFlow instanceof VideoPreviewFlowImpl && ((VideoPreviewFlowImpl) videoPreviewFlow).is60FpsVideo();
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        previewSize = event.getSize();
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged gpsLocationChanged) {
        currentLocation = gpsLocationChanged.getLocation();
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        orientation = orientationChanged.getOrientationChanged();
    }

    /**
     * Returns false before inflation. Otherwise it returns true only while the switch button is
     * VISIBLE, which is set in the paused state and the save-resume state.
     */
    public boolean isSwitchCameraButtonAvailable() {
        if (btnSwitchCamera == null) {
            return false;
        }
        return btnSwitchCamera.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onHandleInfo(int what, int extra) {
    }

    /**
     * On a capture request during recording, low storage stops the recording on the capture
     * callback handler. Otherwise, for a 60 fps video with frame-callback support, the next
     * preview frame is marked for saving. If storageService is null, the storage check is skipped.
     */
    @Override
    public void onCaptureWhenRecording() {
        Log.debug(TAG, "onCaptureWhenRecording");
        if (storageService != null && !storageService.hasEnoughStorageSpace() && videoFlow != null) {
            BaseFlow.getCaptureCallbackHandler().post(() -> stopVideoForLowStorage());
        } else if (is60FpsVideo() && is60FpsCallbackSupported()) {
            isSaveNextPreviewFrame = true;
        }
    }

    /**
     * videoFlow is cast to VideoFlow, so the current capture flow must implement it.
     */
    private void stopVideoForLowStorage() {
        Log.info(TAG, "not enough storage space, stop recording...");
        ((VideoFlow) videoFlow).stop();
    }

    private boolean needTotalPath() {
        return cameraService.getCaptureImageReader() == null;
    }

    /**
     * Asks the user action service to restore the record info and the footer bar to restore its
     * record state. switchCameraClicked calls it right after the facing switch.
     */
    private void resumeRecordingInfo() {
        if (userActionCallback != null) {
            Log.debug(TAG, "send message to resume record info");
            userActionCallback.onAction(UserActionService.UserAction.ACTION_RESUME_RECORD_INFO, Boolean.TRUE);
        }
        this.mFooterBar.resumeRecordState();
    }

    /**
     * Decodes the JPEG, rotates it by the given degrees through a Matrix and re-encodes it at
     * QUALITY. createBitmap takes a region of width by height, so these must fit the decoded
     * bitmap. For example, rotating a 1920x1080 frame by 90 returns a 1080x1920 JPEG.
     */
    private byte[] rotateJpeg(byte[] data, int width, int height, int rotatation) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        return out.toByteArray();
    }

    /**
     * When the activity's entry type masked with 7 is nonzero, the button is hidden and no click
     * handler or description is set. Otherwise it is visible only in the save-resume state, and a
     * click asks the user action service to show the delete dialog.
     */
    private void initDeleteLastButton() {
        Context context = getContext();
        if (context instanceof Activity && (ActivityUtil.getCameraEntryType((Activity) context) & 7) != 0) {
            btnDeleteLastVideo.setVisibility(View.INVISIBLE);
            return;
        }
        String inSaveResume = PreferencesUtil.readInSaveResumeState();
        Log.debug(TAG, "in Save-Resume state is:" + inSaveResume);
        if (inSaveResume.equals(TRUE)) {
            btnDeleteLastVideo.setVisibility(View.VISIBLE);
        } else {
            btnDeleteLastVideo.setVisibility(View.INVISIBLE);
        }

        // Setting up the button also clears any leftover snapshot flag.
        isInSnapshot = false;
        btnDeleteLastVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug(TAG, "video delete last clicked.");
                if (userActionCallback != null) {
                    Log.debug(TAG, "send message to show delete last frag diaglog");
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_SHOW_DELETE_DIAGLOG, Boolean.TRUE);
                }
            }
        });
        btnDeleteLastVideo.setContentDescription(context.getString(R.string.accessibility_delete_last_video));
    }

    /**
     * Hidden when the recorder lacks pause/resume. In the save-resume state it shows the resume
     * icon, and stays disabled if the gray flag is set. Otherwise it shows the pause icon and
     * clears the gray flag. If HwRecorder reports no pause/resume support, the button stays
     * visible but disabled.
     */
    private void initPauseButton() {
        if (!recorder.isPauseResumeSupported()) {
            btnPauseInVideo.setVisibility(View.INVISIBLE);
            return;
        }
        btnPauseInVideo.setVisibility(View.VISIBLE);

        String inSaveResume = PreferencesUtil.readInSaveResumeState();
        Log.debug(TAG, "in Save-Resume state is " + inSaveResume);
        if (inSaveResume.equals(TRUE)) {
            btnPauseInVideo.setImageResource(R.drawable.selector_resume_in_video);
            btnPauseInVideo.setContentDescription(getContext().getString(R.string.accessibility_to_resume));
            String isGray = PreferencesUtil.readPauseBtnGrayState();
            if (isGray.equals(TRUE)) {
                btnPauseInVideo.setEnabled(false);
            }
        } else {
            btnPauseInVideo.setImageResource(R.drawable.selector_pause_in_video);
            PreferencesUtil.writePauseBtnGrayState("false");
        }

        btnPauseInVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPauseInVideoOnClick();
            }
        });

        if (!HwRecorder.isVideoPauseResumeSupported()) {
            btnPauseInVideo.setEnabled(false);
        }
    }

    private void btnPauseInVideoOnClick() {
        String showString = null;
        // Every mode change resets recordState to idle. A click in that state resumes the recorder
        // and calls onResumed directly, so the state becomes RECORDING, and the 700 ms check is
        // skipped.
        if (recordState == STATE_IDLE) {
            recorder.resume();
            onResumed();
            showString = AppUtil.getString(R.string.combination_name_video_resume);
            if (showString != null) {
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                        .showFadeoutCenterTip(showString.toUpperCase(Locale.ROOT), TipType.RECORDING_PAUSE_RESUME);
            }
            return;
        }

        // Debounce: a click 500 ms after the last one that passed is dropped, while one 700 ms or
        // more later goes through.
        if (SystemClock.elapsedRealtime() - mPauseResumeEnableTime < PAUSE_RESUME_ENABLE_TIMEOUT) {
            return;
        }

        switch (recordState) {
            // Resumes the recorder. recordState becomes RECORDING only when the recorder calls
            // onResumed.
            case STATE_PAUSED:
                SoundClips.playSoundDefault(1, getContext());
                Log.info(TAG, Log.Domain.OPS, "btnPauseInVideo : resume recording");
                recorder.resume();

                if (userActionCallback != null) {
                    Log.debug(TAG, "send message to start record");
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_START_RECORD, Boolean.TRUE);
                }

                showString = AppUtil.getString(R.string.combination_name_video_resume);
                if (showString != null) {
                    ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                            .showFadeoutCenterTip(showString.toUpperCase(Locale.ROOT), TipType.RECORDING_PAUSE_RESUME);
                }
                break;
            // Pauses the recorder. recordState becomes PAUSED only when the recorder calls
            // onPaused.
            case STATE_RECORDING:
                SoundClips.playSoundDefault(7, getContext());
                Log.info(TAG, Log.Domain.OPS, "btnPauseInVideo : pause recording");
                recorder.pause();
                if (userActionCallback != null) {
                    Log.debug(TAG, "send message to stop record");
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_STOP_RECORD, Boolean.TRUE);
                }

                showString = AppUtil.getString(R.string.combination_name_video_pause);
                if (showString != null) {
                    ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                            .showFadeoutCenterTip(showString.toUpperCase(Locale.ROOT), TipType.RECORDING_PAUSE_RESUME);
                }
                break;
            default:
                Log.pass();
                break;
        }
        // Recorded for every click that passes the debounce, including one in a state that reaches
        // the default branch.
        mPauseResumeEnableTime = SystemClock.elapsedRealtime();
    }

    /**
     * Visible only in the save-resume state. The content description depends on the current facing
     * and the mode name, with "" used when there is no plugin manager.
     */
    private void initSwitchButton() {
        String inSaveResume = PreferencesUtil.readInSaveResumeState();
        Log.debug(TAG, "in Save-Resume state is " + inSaveResume);
        if (inSaveResume.equals(TRUE)) {
            btnSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCameraClicked();
            }
        });
        boolean isFront = CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics());
        int resId = mPluginManager != null
                ? ContentStringUtil.getSwitchCameraContent(isFront, mPluginManager.getCurrentModeName())
                : ContentStringUtil.getSwitchCameraContent(isFront, "");
        btnSwitchCamera.setContentDescription(getContext().getString(resId));
    }

    /**
     * Accepted at most once per TIME_GAP, with the last time kept in preferences as
     * elapsedRealtime text. A stored 0, or a stored time later than now, lets the click through.
     * For example, with last 5000 and now 12000 the gap is 7000, which is under 10000, so the
     * click is ignored.
     */
    public void switchCameraClicked() {
        long lastSwitchTime = SecurityUtil.parseLong(PreferencesUtil.readLastSwitchTime());
        long nowTime = SystemClock.elapsedRealtime();
        LogUtil.appendLong(new StringBuilder("time nowTime are ").append(lastSwitchTime).append(" "), nowTime, TAG);
        // Prevent multiple clicks
        if (lastSwitchTime == 0 || nowTime < lastSwitchTime || nowTime - lastSwitchTime >= TIME_GAP) {
            PreferencesUtil.writeLastSwitchTime(String.valueOf(nowTime));
        } else {
            return;
        }

        // The flags are saved before the facing switch so the new mode's button setup sees the
        // save-resume state. Record info is resumed afterwards.
        saveRecordingInfo();
        Context context = getContext();
        if (context instanceof Activity) {
            if (cameraService instanceof CameraController) {
                CameraModeSwitcher.specialModeSwitchFacing(new CameraModeSwitcher.SwitchParams(
                        (Activity) context, mPluginManager, (CameraController) cameraService));
            }
        }
        resumeRecordingInfo();
    }

    private void saveRecordingInfo() {
        PreferencesUtil.writeInSaveResumeState("true");
        PreferencesUtil.writeInSwitchCameraState("true");
        if (userActionCallback != null) {
            Log.debug(TAG, "send message to save record info");
            userActionCallback.onAction(UserActionService.UserAction.ACTION_SAVE_RECORD_INFO, Boolean.TRUE);
        }
    }

    private boolean isPostProcessSupported(SilentCameraCharacteristics silentCameraCharacteristics) {
        Byte postProcessRaw = silentCameraCharacteristics.get(CameraCapabilityKeys.postProcessSupported);
        boolean supportedFlag = false;
        if (postProcessRaw != null) {
            supportedFlag = (postProcessRaw == 1);
        }
        return supportedFlag;
    }

    /**
     * Reads the frame's bytes and size from the Image before posting, so the posted work never
     * touches the Image. On the capture callback handler it encodes the frame as NV21 to JPEG,
     * rotates it and saves it. promise.done runs for every frame, whether or not it is saved.
     */
    private Mode.CaptureFlow.PostCaptureHandler previewFrameCallback = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 40;
        }

        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            // Runs only when a save was requested and none is in progress. Clearing the request
            // flag limits each request to one saved frame.
            if (isSaveNextPreviewFrame && (!isInSnapshot)) {
                isInSnapshot = true;
                isSaveNextPreviewFrame = false;

                final Image image = captureData.getImage();
                final byte[] imageBytes = CameraUtil.getDataFromImage(image);
                final int width = image.getWidth();
                final int height = image.getHeight();

                BaseFlow.getCaptureCallbackHandler().post(new Runnable() {
                    public void run() {
                        int quality = 100;
                        YuvImage yuvImage = new YuvImage(imageBytes, ImageFormat.NV21, width, height, null);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        yuvImage.compressToJpeg(new Rect(0, 0, width, height), quality, out);
                        // The JPEG rotation comes from the latest orientation event and the
                        // current camera's characteristics.
                        int jpegRotation = CameraUtil.getJpegRotation(orientation, cameraService.getCameraCharacteristics());
                        String savePath = storageService == null
                                ? null
                                : storageService.getCameraPreferStoragePath();
                        int newWidth;
                        int newHeight;
                        // A 90 or 270 degree rotation swaps the recorded size, so a 1920x1080
                        // frame is saved as 1080x1920.
                        if (jpegRotation == ORIENT_270 || jpegRotation == ORIENT_90) {
                            newWidth = height;
                            newHeight = width;
                        } else {
                            newWidth = width;
                            newHeight = height;
                        }
                        // The request carries the rotated JPEG, the swapped size, the location and
                        // the preferred storage path. It is not added to the media store and has
                        // no saved callback.
                        SaveRequest.ImageSaveRequest snapshotRequest = new SaveRequest.ImageSaveRequest(-1)
                                .setCr(null)
                                .setThumbnailMatchJpeg(false)
                                .setTitle("")
                                .setSavePath(savePath)
                                .setDate(-1L)
                                .setLocation(currentLocation)
                                .setOrientation(-1)
                                .setWidth(newWidth)
                                .setHeight(newHeight)
                                .setAddToMediaStore(false)
                                .setPictureSavedCallback(null)
                                .setSpecialFileType(1)
                                .setJpegLength(0)
                                .setCaptureModeType(null)
                                .setIsInDocRecog(null)
                                .setJpeg(rotateJpeg(out.toByteArray(), width, height, jpegRotation));
                        StorageUtil.saveImage(getContext(), snapshotRequest, captureData);
                        // Cleared only after the save, which lets the next requested frame
                        // through.
                        isInSnapshot = false;
                    }
                });
            }
            promise.done();
        }
    };

    /**
     * Called by the recorder once it has paused. The state becomes PAUSED, the resume icon is
     * shown, and the delete-last and switch-camera buttons become visible.
     */
    @Override
    public void onPaused() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("onPaused, state is "), recordState, TAG);
        recordState = STATE_PAUSED;

        Context mContext = getContext();
        if (mContext instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    mFooterBar.onVideoPaused();
                    btnPauseInVideo.setImageResource(R.drawable.selector_resume_in_video);
                    btnPauseInVideo.setContentDescription(getContext().getString(R.string.accessibility_to_resume));
                    btnDeleteLastVideo.setVisibility(View.VISIBLE);
                    btnSwitchCamera.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Called by the recorder once it has resumed. The state becomes RECORDING, the pause icon
     * returns, and the delete-last and switch-camera buttons are hidden.
     */
    @Override
    public void onResumed() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("onResumed, state is "), recordState, TAG);
        recordState = STATE_RECORDING;

        Context mContext = getContext();
        if (mContext instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    mFooterBar.onVideoResumed();
                    btnPauseInVideo.setContentDescription(getContext().getString(R.string.accessibility_to_pause));
                    btnPauseInVideo.setImageResource(R.drawable.selector_pause_in_video);
                    btnDeleteLastVideo.setVisibility(View.INVISIBLE);
                    btnSwitchCamera.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Only forwards the stop to the footer bar. recordState returns to idle through
     * captureStateCallback instead.
     */
    @Override
    public void onStopped() {
        Log.debug(TAG, "onStopped");
        Context context = getContext();
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    mFooterBar.onVideoStopped();
                }
            });
        }
    }

    /**
     * Static form of stopVideoForLowStorage, called by the dispatch runnables.
     */
    public static void stopRecordingForLowStorage(PausedControlBar bar) {
        // Stops the recording on the calling thread, whereas onCaptureWhenRecording posts the stop
        // to the capture callback handler.
        bar.stopVideoForLowStorage();
    }
}
