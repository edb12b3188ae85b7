/*
 * A recording footer bar with three buttons: snapshot while recording, pause/resume, and switch
 * camera. init() connects the platform services and the event bus, and it must run after
 * onFinishInflate() has found the button views. On every mode change, the mode's capture flow is
 * used as the Recorder and its preview flow as the snapshot source, and the buttons are rebuilt on
 * the UI thread. A snapshot takes one of two paths. In the first, a post-capture handler grabs the
 * next preview frame, encodes it to JPEG and saves it. In the second, recorder.takePicture()
 * delivers the image through a VideoSnapshotListener. recordState, isInSnapshot and
 * isSaveNextPreviewFrame are written from camera callback threads and the UI thread; they keep the
 * pause button and snapshots consistent with the recording lifecycle.
 */
package com.huawei.camera2.ui.container.footer;

import mivovia.material.HwCameraAdapterWrap;

import surfaceinfo.FeatureSwitch;

import app.frame.FrameData;

import app.anim.AnimationInterpolator;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import app.mode3.ModePluginWrap;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera.controller.ActivityHolder;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.captureflow.VideoSnapshotListener;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.HwRecorder;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.ui.ContentStringUtil;
import com.huawei.camera2.ui.element.CameraSwitchOutCircleView;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CaptureEffectController;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PathMatchUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Size;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class RecordingControlBar extends LinearLayout implements RecordStateCallback, PluginManagerInterface.CurrentModeChangedListener {

    /**
     * Read once when the class loads; playCaptureEffectImmediately plays the shutter sound only
     * when this is true.
     */
    private static final boolean IS_PLAY_CAPTURE_SOUND_IN_RECORDING = CustUtil.isPlayCaptureSoundInRecording();

    private static final String TAG = "RecordingComponentArea";

    /**
     * default state idle
     */
    private static final int STATE_IDLE = 0;
    /**
     * state recording
     */
    private static final int STATE_RECORDING = 1;
    /**
     * state paused
     */
    private static final int STATE_PAUSED = 2;
    /**
     * the delay time of runnable
     */
    private static final int DELAY_MILLIS = 1000;
    /**
     * Durations in milliseconds. A press shrinks a button over 100 ms, and each of the two rebound
     * steps that follow takes 150 ms.
     */
    private static final long ANIMATION_DOWN_DURATION = 100;
    private static final long ANIMATION_UP_DURATION = 150;
    /**
     * Scale targets: a press shrinks to 0.9. The switch out-circle then rebounds to 1.35 and back
     * to 1.0; the pause button rebounds to 1.1 and back to 1.0.
     */
    private static final float SCALE_UP_MAX = 1.35f;
    private static final float SCALE_UP_MID = 1.1f;
    private static final float SCALE_DOWN_LIMIT = 0.9f;
    /**
     * The switch out-circle turns from 0 to 180 degrees around Y over 400 ms, at the same time as
     * its 300 ms scale sequence.
     */
    private static final long ANIMATION_ROTATE_DURATION = 400;
    private static final int ROTATE_MAX = 180;
    /**
     * Compared with the JPEG rotation: at 90 or 270 the saved width and height are swapped.
     */
    private static final int ORIENT_90 = 90;
    private static final int ORIENT_180 = 180;
    private static final int ORIENT_270 = 270;
    /**
     * Minimum gap in milliseconds between two accepted pause/resume toggles in clickPauseButton.
     */
    private static final long PAUSE_RESUME_ENABLE_TIMEOUT = 700;
    /**
     * JPEG quality on the 0 to 100 scale, used for every encode in this class.
     */
    private static final int QUALITY = 100;

    /**
     * Built by initSwitchButton and started on switch-button touch down, so touch handling needs
     * initSwitchButton to have run first.
     */
    private ValueAnimator valueAnimatorDown;
    /**
     * Built by initSwitchButton; started when the switch button is used through the distributed
     * path or the switch-face path.
     */
    private AnimatorSet cameraSwitchAnimatorSet;
    /**
     * Press and rebound animations for the pause button, built once by initAnimator during init.
     */
    private ValueAnimator downAnimators;
    private AnimatorSet upAnimators;
    /**
     * Last scale reached by a press animation. The pause button and the switch out-circle both
     * write it, and each rebound starts from it. If a press is cut off at 0.95, the rebound runs
     * from 0.95 rather than from 0.9.
     */
    private float currentValue;
    private ImageView btnCaptureInVideo;
    /**
     * All three views are looked up in onFinishInflate; currentOutCircleView is looked up by id in
     * initSwitchButton.
     */
    private FrameLayout btnSwitchCamera;
    private CameraSwitchOutCircleView btnPauseInVideo;
    private CameraSwitchOutCircleView currentOutCircleView;

    private FooterBar footerBar;
    private ResolutionService resolutionService;
    private StorageService storageService;
    private CameraService cameraService;
    private ThumbnailService thumbnailService;
    private UserActionService userActionService;
    private Mode.CaptureFlow videoFlow;
    private Mode.CaptureFlow videoPreviewFlow;
    private Recorder recorder;
    private Mode mode;
    /**
     * STATE_IDLE, STATE_RECORDING or STATE_PAUSED. captureStateCallback sets it on start,
     * completion and failure, and onPaused/onResumed switch it between paused and recording.
     */
    private int recordState = STATE_IDLE;
    /**
     * Latest device orientation from the sticky bus event; used for the rotation of preview-frame
     * snapshots and for thumbnail orientation.
     */
    private int orientation;
    private ModeConfiguration.ShutterButtonAnimatable drawableCaptureInVideo;
    /**
     * Latest GPS location from the sticky bus event. It is copied into save requests and written
     * to EXIF after a preview-frame snapshot is saved.
     */
    private Location currentLocation;
    /**
     * Elapsed realtime of the last accepted pause/resume tap. Starting at 0 lets the first tap
     * through once the device has been up longer than the timeout.
     */
    private long mPauseResumeEnableTime = 0;
    /**
     * Together with isInSnapshot, this allows only one snapshot in flight: takePictureInRecording
     * refuses while either flag is set.
     */
    private boolean isSaveNextPreviewFrame = false;
    private boolean isInSnapshot;
    /**
     * Bound to the shared handler-thread looper; pauseRecording posts through it and then hops
     * back to the UI thread to play its sound.
     */
    private Handler mSoundHandler = new Handler(HandlerThreadUtil.getLooper());
    private RecordSwitchFaceController rsfController;
    /**
     * Computed in onCurrentModeChanged before the UI-thread work. It decides whether the
     * post-capture handler waits for the VIDEO_FPS value and which resolution changes re-add it.
     */
    private boolean isSupportDynamicFps = false;
    /**
     * Cleared at each recording start and set DELAY_MILLIS later. Pause touches and clicks are
     * ignored while it is false.
     */
    private boolean isPauseResumeEnabled = false;
    /**
     * Set by previewCallback when the preview's physical camera is the wide-angle one. That alone
     * sends snapshots down the preview-frame path.
     */
    private boolean isNeedSnapshotByWideLens = false;
    private String modeName;
    /**
     * Last physical camera id seen in preview results. It is reset to null when previewCallback is
     * registered, so the first result with an id is always treated as a change.
     */
    private Byte lastPhysicalId = null;
    /**
     * Elapsed realtime of the last switch-button touch down; moveModeTypeSwitch measures the hold
     * time from it.
     */
    private long pressDownTime = 0;

    /**
     * Follows the capture flow's recording lifecycle: start moves to STATE_RECORDING, and
     * completion or failure moves back to STATE_IDLE. It is registered in
     * assembleVideoRelatedMode.
     */
    private final CameraCaptureProcessCallback captureStateCallback = new CameraCaptureProcessCallback() {
        // Posted with a delay on start. Both end callbacks remove it, so a pending enable never
        // fires after the recording has ended.
        Runnable enablePauseButtonRunnable = new Runnable() {
            @Override
            public void run() {
                RecordingControlBar.this.isPauseResumeEnabled = true;
            }
        };

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult commonCaptureResult) {
            Log.debug(TAG, "stopped");

            // The icon update is posted to the main thread, while the state change below takes
            // effect on the callback's own thread.
            HandlerThreadUtil.runOnMainThread(() -> {
                btnPauseInVideo.setMode(2);
                btnPauseInVideo.setContentDescription(getContext().getString(2131886279));
            });
            recordState = STATE_IDLE;
            // If recording stops within DELAY_MILLIS of starting, this cancels the enable, so the
            // pause button never became usable for that session.
            removeCallbacks(enablePauseButtonRunnable);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            recordState = STATE_IDLE;
            removeCallbacks(enablePauseButtonRunnable);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            Log.debug(TAG, "start");
            // The state and both flags change before the UI post, so a tap that races the post
            // already sees the button disabled.
            recordState = STATE_RECORDING;
            isInSnapshot = false;
            isPauseResumeEnabled = false;
            Context context = getContext();
            // With a non-Activity context nothing is posted, and isPauseResumeEnabled stays false
            // for the whole recording.
            if (context instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        // Runs on this view's handler: the pause button becomes usable 1000 ms
                        // after the start callback reaches the UI thread.
                        postDelayed(enablePauseButtonRunnable, DELAY_MILLIS);
                        btnPauseInVideo.setMode(2);
                        btnPauseInVideo.setContentDescription(getContext().getString(2131886279));
                    }
                });
            }
        }
    };

    /**
     * Registered in assembleVideoRelatedMode and removed when a non-video mode becomes current.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String size, boolean isVideo) {
            // True only when the characteristics allow 4K30 preview snapshots, the new size is
            // exactly "3840x2160" and the preview flow reports 30 fps. A size of "1920x1080"
            // therefore gives false.
            boolean is4k30fps = CameraUtil.is4k30FpsPreviewSnapShotSupported(cameraService.getCameraCharacteristics())
                && "3840x2160".equals(size) && videoPreviewFlow instanceof VideoPreviewFlowImpl
                && ((VideoPreviewFlowImpl) videoPreviewFlow).is30Fps();
            // Without dynamic FPS, the handler is re-added on every resolution change. With
            // dynamic FPS, only the 4K30 case is handled here, and the VIDEO_FPS callback in
            // runCurrentModeChanged covers the rest.
            if (is4k30fps || !isSupportDynamicFps) {
                // add PostCaptureHandler to receive callback buffers
                addPostCaptureHandler(is4k30fps);
            }
        }

        @Override
        public void onPostChangeResolution(String size, boolean isVideo) {
            // The buttons are rebuilt on the main thread because their visibility depends on the
            // new resolution, for example through isRecordShowSwitchButton.
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    initTakePictureButton();
                    initPauseButton();
                    initSwitchButton();
                }
            });
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isVideo) {

        }
    };

    /**
     * Attaches previewFrameCallback only when isPreviewFrameSnapshot picks the preview-frame path.
     * It is called after mode, FPS, resolution and physical-camera changes. An inactive BaseFlow
     * is left alone.
     */
    private void addPostCaptureHandler(boolean is4k30fps) {
        if (isPreviewFrameSnapshot(is4k30fps)) {
            if (videoPreviewFlow instanceof BaseFlow && !((BaseFlow) videoPreviewFlow).isFlowActive()) {
                Log.warn(TAG, "flow is inactive, do not add post capture handler");
                return;
            }
            Log.debug(TAG, "addPostCaptureHandler to receive preview frame");
            videoPreviewFlow.addPostCaptureHandler(previewFrameCallback);
        }
    }
    /**
     * Chooses the snapshot path: true means grab a preview frame, false means
     * recorder.takePicture(). The branches are tested in order, and the first match decides.
     */
    private boolean isPreviewFrameSnapshot(boolean is4k30fps) {
        boolean ret = false;
        // Callback-stream snapshot support plus the video or pro video mode name always selects
        // the preview-frame path.
        if (CameraUtil.isVideoCallbackStreamSnapshotSupported(cameraService.getCameraCharacteristics())
            && ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)
            || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName))) {
            ret = true;
        } else if (is60FpsVideo() && CameraUtil.isSupportCaptureFlowIn60Fps(cameraService.getCameraCharacteristics())) {
            Log.debug(TAG, "isPreviewFrameSnapshot: " + ret + "!");
            return ret;
        } else if (videoPreviewFlow instanceof VideoPreviewFlowImpl) {
            Log.debug(TAG, "is60FpsVideo = " + is60FpsVideo() + ", isNeedSnapshotByWideLens = "
                + isNeedSnapshotByWideLens + ", is4k30FpsPreviewSnapshot = " + is4k30fps);
            if ((is60FpsVideo() && is60FpsCallbackSupported()) || isNeedSnapshotByWideLens || is4k30fps) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Post-capture handler on the preview flow that turns one preview frame into a saved snapshot.
     */
    private Mode.CaptureFlow.PostCaptureHandler previewFrameCallback = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 40;
        }

        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise pm) {
            // Takes a frame when a snapshot was requested and none is being processed, or whenever
            // callback-stream snapshot is supported.
            if ((isSaveNextPreviewFrame && !isInSnapshot)
                    || CameraUtil.isVideoCallbackStreamSnapshotSupported(cameraService.getCameraCharacteristics())) {
                Log.debug(TAG, "video preview callback capture buffer return");
                // The flags flip before the work is posted, so later frames are skipped until
                // baseFlowCaptureCallback clears isInSnapshot.
                isInSnapshot = true;
                isSaveNextPreviewFrame = false;
                Image image = captureData.getImage();
                // Bytes and dimensions are read here; encoding and saving run later on the
                // BaseFlow capture callback handler.
                byte[] yuv = CameraUtil.getDataFromImage(image);
                int width = image.getWidth();
                int height = image.getHeight();
                final long dateTaken = System.currentTimeMillis();
                BaseFlow.getCaptureCallbackHandler().post(() -> baseFlowCaptureCallback(yuv, width, height, image, dateTaken));
            }
            // done() is called on every path, so the frame always continues through the flow
            // whether or not it was taken.
            pm.done();
        }
    };

    /**
     * Encodes the preview bytes as an NV21 YuvImage to JPEG over the full frame, then rotates it
     * or adds a watermark. It refreshes the thumbnail on matching fold products, saves the image,
     * and finally allows the next snapshot.
     */
    private void baseFlowCaptureCallback(byte[] yuv, int width, int height, Image image, long dateTaken) {
        YuvImage mYuvImage = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream jpgByteArrayOutputStream = new ByteArrayOutputStream();
        mYuvImage.compressToJpeg(new Rect(0, 0, width, height), QUALITY, jpgByteArrayOutputStream);

        // Rotation comes from the last device orientation together with the camera
        // characteristics.
        int jpegOrientation = CameraUtil.getJpegRotation(orientation, cameraService.getCameraCharacteristics());
        int newWidth;
        int newHeight;
        // Width and height are swapped for 90 and 270: a 1920x1080 frame at 90 is saved as
        // 1080x1920.
        if (jpegOrientation == ORIENT_90 || jpegOrientation == ORIENT_270) {
            newWidth = height;
            newHeight = width;
        } else {
            newWidth = width;
            newHeight = height;
        }

        UiServiceInterface useService = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
        // The watermark is used only when the UI service exists, AUTO_WATERMARK is "on" and
        // callback-stream snapshot is unsupported. Both branches receive the unrotated size and
        // the rotation.
        byte[] jpegData = useService != null && "on".equals(useService.getFeatureValue(FeatureId.AUTO_WATERMARK, null))
            && !CameraUtil.isVideoCallbackStreamSnapshotSupported(cameraService.getCameraCharacteristics())
            ? BitmapUtil.createBrandWaterMarkBitmap(jpgByteArrayOutputStream.toByteArray(), width, height, jpegOrientation) : rotateJpeg(jpgByteArrayOutputStream.toByteArray(), width, height, jpegOrientation);
        // The JPEG is already rotated, so the thumbnail data uses orientation 0 and the swapped
        // size.
        if (isFoldDispProductNotBal()) {
            CaptureData data = new CaptureData(image, 0L).setData(jpegData, newWidth, newHeight)
                .setJpegOrientation(0).setInDocmentRecog("false")
                .setFrameNum(FrameNumberUtil.decodeFrameNumber(jpegData));
            updateThumbnailInSnapShot(data);
        }
        // isInSnapshot is cleared only after the save request has been issued.
        saveImage(newWidth, newHeight, jpegData, dateTaken);

        isInSnapshot = false;
    }

    /**
     * Watches the physical camera id of each preview result. When it changes, it recomputes the
     * wide-lens flag and re-adds the post-capture handler. It is registered only for the video and
     * pro video modes when video snapshot is supported.
     */
    private HwCaptureCallback previewCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
            @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(result);
            // Results without a physical id leave the current state unchanged.
            if (physicalId != null) {
                if (lastPhysicalId != physicalId) {
                    // The lens counts as wide when the adapter's wide-angle id equals the id's
                    // decimal text, for example id 2 against "2". An empty wide-angle id never
                    // matches.
                    String wideLensPhysicalId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
                    if (!StringUtil.isEmptyString(wideLensPhysicalId) && wideLensPhysicalId.equals(physicalId.toString())) {
                        Log.info(TAG, "isNeedSnapshotByWideLens");
                        isNeedSnapshotByWideLens = true;
                    } else {
                        isNeedSnapshotByWideLens = false;
                    }
                    lastPhysicalId = physicalId;
                    // lastPhysicalId is updated first, so repeated results from the same camera do
                    // not re-add the handler.
                    addPostCaptureHandler(is4k30FpsPreviewSnapshot());
                }
            }
        }
    };

    /**
     * View constructors only; the buttons are found in onFinishInflate and the services arrive
     * through init.
     */
    public RecordingControlBar(Context context) {
        super(context);
    }

    public RecordingControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordingControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecordingControlBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.btnCaptureInVideo = (ImageView) findViewById(R.id.btn_capture_in_video);
        if (btnCaptureInVideo != null) {
            btnCaptureInVideo.setClickable(true);
        }
        this.btnPauseInVideo = (CameraSwitchOutCircleView) findViewById(R.id.btn_pause_in_video);
        if (btnPauseInVideo != null) {
            btnPauseInVideo.setClickable(true);
            // The delegate logs and swallows IllegalArgumentException from the default node setup,
            // then always marks the node visible to the user.
            btnPauseInVideo.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    try {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                    } catch (IllegalArgumentException exception) {
                        Log.error(TAG, "IllegalArgumentException");
                    }
                    info.setVisibleToUser(true);
                }
            });
        }
        // Installed only when the created object is a Drawable; the touch and click paths still
        // call onPressed/onCancel on it.
        this.drawableCaptureInVideo = DrawableManager.createAnimateDrawable(getContext(), DrawableModeType.MODE_CAPTURE_IN_VIDEO);
        if (drawableCaptureInVideo instanceof Drawable) {
            this.btnCaptureInVideo.setImageDrawable((Drawable) drawableCaptureInVideo);
        }
        this.btnSwitchCamera = (FrameLayout) findViewById(R.id.btn_switch_camera);
    }

    /**
     * Pulls the services and registers on the bus. cameraService is set only when the controller
     * is a CameraService, and most later methods read its characteristics without a null check.
     */
    public void init(@NonNull PlatformService platformService, CameraController cameraController,
            @NonNull Bus bus, FooterBar footerBar, RecordSwitchFaceController rsfController) {
        this.storageService = platformService.getService(StorageService.class);
        resolutionService = platformService.getService(ResolutionService.class);
        if (cameraController instanceof CameraService) {
            this.cameraService = (CameraService) cameraController;
        }
        this.thumbnailService = platformService.getService(ThumbnailService.class);
        this.userActionService = platformService.getService(UserActionService.class);
        if (null != userActionService) {
            // Lets distributed-camera actions enable or disable the switch button.
            userActionService.addActionCallback(distributedCameraCallback);
        }
        this.footerBar = footerBar;
        this.rsfController = rsfController;
        if (rsfController != null) {
            // Hands the pause view to the switch-face controller, so it needs onFinishInflate to
            // have found the view.
            rsfController.setSwitchOutView(this.btnPauseInVideo);
        }
        // Sticky subscribers receive the latest posted event of each type at registration, so
        // orientation, location and accessibility mode are filled in at once.
        bus.register(this);
        // initAnimator binds its listeners to btnPauseInVideo.
        initAnimator();
    }

    @Override
    public void onCaptureWhenRecording() {
        Log.debug(TAG, "onCaptureWhenRecording");
        if (storageService != null && !storageService.hasEnoughStorageSpace() && videoFlow != null) {
            BaseFlow.getCaptureCallbackHandler().post(this::stopRecordingOnLowStorage);
        }
    }

    /**
     * True before recording starts and after it stops or fails.
     */
    public boolean isPreRecord() {
        return recordState == STATE_IDLE;
    }

    @Override
    public void onHandleInfo(int what, int extra) {
    }

    public boolean isSwitchCameraButtonAvailable() {
        return this.btnSwitchCamera != null && btnSwitchCamera.getVisibility() == VISIBLE;
    }

    /**
     * assemble components
     * @param currentPlugin information of current mode
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap currentPlugin) {
        isSupportDynamicFps = isModeSupportDynamicFps(currentPlugin);
        Context context = getContext();
        if (context instanceof android.app.Activity) {
            ActivityUtil.runOnUiThread((android.app.Activity) context, new Runnable() {
                @Override
                public void run() {
                    runCurrentModeChanged(currentPlugin);
                }
            });
        }
    }

    /**
     * True only for a non-front camera opened from the main entry, with dynamic-FPS support, in
     * the video, pro video or round video mode.
     */
    private boolean isModeSupportDynamicFps(ModePluginWrap currentPlugin) {
        boolean isSupportFps = false;
        if (getContext() instanceof Activity && currentPlugin != null
            && !CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())
            && ActivityUtil.isEntryMain((Activity) getContext())) {
            boolean isDynamicFpsSupported = CameraUtil.isVideoDynamicFpsSupported(cameraService.getCameraCharacteristics());
            String currentModeType = currentPlugin.getModeConfiguration2().getName();
            boolean isVideoMode = "com.huawei.camera2.mode.video.VideoMode".equals(currentModeType)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentModeType)
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(currentModeType);
            if (isDynamicFpsSupported && isVideoMode) {
                isSupportFps = true;
            }
        }
        return isSupportFps;
    }

    /**
     * Called when the video fps value is reported after a mode change: the fps decides the
     * snapshot path, so the post capture handler is added again.
     *
     * @param featureValue the reported fps value
     * @param isChanged whether the value changed
     */
    public void notifyCurrentModeChanged(String featureValue, boolean isChanged) {
        // Both arguments are ignored; the path is recomputed from the current preview flow.
        addPostCaptureHandler(is4k30FpsPreviewSnapshot());
    }

    /**
     * For video modes, this takes the new flows and buttons and then attaches the preview handler,
     * either at once or after the FPS value is known. For other modes, it drops the resolution
     * listener and the preview flow.
     */
    private void runCurrentModeChanged(@NonNull ModePluginWrap currentPlugin) {
        Log log = Log.begin(TAG, "onCurrentModeChanged");
        if (currentPlugin.isVideoMode()) {
            Log.debug(TAG, "assemble video related mode");
            assembleVideoRelatedMode(currentPlugin);
            if (isSupportDynamicFps) {
                // With dynamic FPS, the path depends on the frame rate, so the handler is added
                // from the VIDEO_FPS feature callback.
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                    .getFeatureValue(FeatureId.VIDEO_FPS, (featureValue, isChanged) -> {
                        // add PostCaptureHandler to receive callback buffers
                        addPostCaptureHandler(is4k30FpsPreviewSnapshot());
                    });
            } else {
                addPostCaptureHandler(is4k30FpsPreviewSnapshot());
            }
            // Clears a preview-frame request still pending from before the mode change.
            if (CameraUtil.isVideoCallbackStreamSnapshotSupported(cameraService.getCameraCharacteristics())) {
                Log.debug(TAG, "reset isSaveNextPreviewFrame");
                isSaveNextPreviewFrame = false;
            }
        } else {
            // With videoPreviewFlow null, the 60 fps and 4K30 checks all return false.
            resolutionService.removeResolutionCallback(resolutionCallback);
            this.videoPreviewFlow = null;
        }
        log.end();
    }

    /**
     * capture and pause button, capture button
     */
    private void assembleVideoRelatedMode(ModePluginWrap currentPlugin) {
        // The flows always come from the new mode. Callbacks and buttons are set up only when the
        // capture flow is a Recorder.
        this.mode = currentPlugin.getModePlugin().getMode();
        this.videoFlow = this.mode.getCaptureFlow();
        this.videoPreviewFlow = this.mode.getPreviewFlow();

        if (videoFlow instanceof Recorder) {
            this.recorder = (Recorder) videoFlow;
            this.recorder.addRecordStateCallback(this);
            this.videoFlow.addCaptureProcessCallback(captureStateCallback);
            modeName = currentPlugin.getModeConfiguration2().getName();
            // The wide-lens flag and lastPhysicalId are reset so that previewCallback re-evaluates
            // the lens on the next result.
            isNeedSnapshotByWideLens = false;
            if (CameraUtil.isVideoSnapShotSupported(cameraService.getCameraCharacteristics())
                    && ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)
                    || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName))) {
                videoPreviewFlow.addCaptureCallback(previewCallback);
                lastPhysicalId = null;
            }

            initTakePictureButton();
            initPauseButton();
            initSwitchButton();

            resolutionService.addResolutionCallback(resolutionCallback);
        }
    }

    /**
     * The snapshot button is hidden when the recorder disallows pictures or when the entry type
     * shares any bit with 7. Entry type 4 hides it (4 & 7 = 4); entry type 8 shows it (8 & 7 = 0).
     */
    private void initTakePictureButton() {
        Context context = getContext();
        if (context instanceof Activity) {
            int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
            boolean isAllowTakePicture = recorder.isAllowTakePicture();
            boolean isThirdCamera = (cameraEntryType & 7) != 0;
            Log.debug(TAG, "initTakePictureButton(), isAllowTakePicture: "
                + isAllowTakePicture + ", isThirdCamera: " + isThirdCamera);
            if (!isAllowTakePicture || isThirdCamera) {
                this.btnCaptureInVideo.setVisibility(GONE);
                return;
            }
        }
        // A non-Activity context skips those checks and shows the button. Screen-read mode uses a
        // click listener instead of touch handling.
        this.btnCaptureInVideo.setVisibility(VISIBLE);
        isInSnapshot = false;
        if (AppUtil.isInScreenReadMode()) {
            captureInVideoOnClickEvent();
        } else {
            captureInVideoOnTouchEvent();
        }
    }

    /**
     * In switch-face state the pause button is left as it is.
     */
    private void initPauseButton() {
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        if (this.recorder.isPauseResumeSupported()) {
            // With a combined shutter-pause button, the pause button turns INVISIBLE but keeps its
            // layout space.
            this.btnPauseInVideo.setVisibility(ModeUtil.isModeUseShutterPauseCombinedBtn(this.mode) ? INVISIBLE : VISIBLE);
            // Mode 2 is not reapplied while paused, so a rebuild keeps the paused icon set by
            // onPaused.
            if (recordState != STATE_PAUSED) {
                btnPauseInVideo.setMode(2);
            }
            if (AppUtil.isInScreenReadMode()) {
                pauseInVideoOnClickEvent();
            } else {
                pauseInVideoOnTouchEvent();
            }
            // The global pause/resume check can leave the button visible but disabled.
            if (!HwRecorder.isVideoPauseResumeSupported()) {
                btnPauseInVideo.setEnabled(false);
            }
        } else {
            this.btnPauseInVideo.setVisibility(GONE);
        }
    }

    /**
     * Hides the switch button unless the mode allows switching while recording or switch-face
     * state is active. Otherwise it rebuilds both animations, the touch handling and the
     * description.
     */
    private void initSwitchButton() {
        Log.debug(TAG, "initSwitchButton: " + this.modeName);
        if (!isRecordShowSwitchButton() && !AppUtil.isRecordSwitchFaceState()) {
            this.btnSwitchCamera.setVisibility(GONE);
            return;
        }
        initDownAnimation();
        initCameraSwitchAnimation();
        this.btnSwitchCamera.setVisibility(VISIBLE);
        setBtnSwitchCameraOnTouchListener();
        int content = ContentStringUtil.getSwitchCameraContent(CameraUtil.isFrontCamera(this.cameraService.getCameraCharacteristics()), this.modeName);
        btnSwitchCamera.setContentDescription(getContext().getString(content));
        // Enabled only when a remote camera is in use or the mode supports switching face while
        // recording.
        setViewGroupEnable(btnSwitchCamera, DistributedUtil.isUsingRemoteCamera()
                || ModeUtil.isModeSupportRecordSwitchFace(this.mode));
        // Needed by every switch animation listener, which writes its scale and rotation.
        currentOutCircleView = (CameraSwitchOutCircleView) findViewById(2131362672);
    }

    /**
     * True on fold-display products, except where either of the two product checks matches.
     */
    private boolean isFoldDispProductNotBal() {
        return !ProductTypeUtil.isBaliProduct() && !ProductTypeUtil.isOutFoldWithFrontCamera() &&
            ProductTypeUtil.isFoldDispProduct();
    }

    /**
     * With no capture image reader, the JPEG filename handed to the flow must include the storage
     * path.
     */
    private boolean needTotalPath() {
        return cameraService.getCaptureImageReader() == null;
    }

    /**
     * Forwards clicks to onSwitchCameraClicked; installed only in screen-read mode.
     */
    private class FooterClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            onSwitchCameraClicked(view);
        }
    }

    /**
     * Forwards touches to onSwitchCameraTouched.
     */
    private class FooterTouchListener implements android.view.View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return onSwitchCameraTouched(view, event);
        }
    }

    /**
     * A blocking barrier ignores the click; otherwise it switches as a non-voice action.
     */
    void onSwitchCameraClicked(View view) {
        if (disableSwitchCamera()) {
            Log.debug(TAG, "barrier disable switch camera when onclick");
            return;
        }
        switchCameraClicked(false);
    }

    /**
     * Returns false under a barrier, so the event is not consumed. Otherwise it consumes every
     * action, and only ACTION_UP performs the switch.
     */
    boolean onSwitchCameraTouched(View view, MotionEvent event) {
        if (disableSwitchCamera()) {
            Log.debug(TAG, "barrier disable switch camera when onTouch");
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressDownTime = SystemClock.elapsedRealtime();
                this.valueAnimatorDown.start();
                // vibrate when touch down
                VibrateUtil.doClick();
                // Grabs the current preview frame so a blur is ready for the switch.
                CapturePreviewUtil.obtainCurrentFrameForBlur(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                moveModeTypeSwitch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel and up both hide the large-font hint and stop the press shrink.
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideHugeArea();
                if (this.valueAnimatorDown.isRunning()) {
                    this.valueAnimatorDown.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class).hideHugeArea();
                if (this.valueAnimatorDown.isRunning()) {
                    this.valueAnimatorDown.cancel();
                }
                switchCameraClicked(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Applies only with the extra-large font size. For example, a move 600 ms after touch down is
     * over 500, so the hint is shown, and it is shown again on every later move.
     */
    private void moveModeTypeSwitch() {
        if (!SuitableAgingUtil.isExtraLargeFrontSize()) {
            return;
        }
        long nowTime = SystemClock.elapsedRealtime();
        if (nowTime - pressDownTime > 500) {
            UiServiceInterface useService = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
            Drawable imagedrawable = getContext().getResources().getDrawable(2131231625);
            useService.showHugeArea(imagedrawable, null, null);
        }
    }

    /**
     * Handles a click on the capture button while recording video.
     */
    public void onCaptureInVideoClicked(View view) {
        captureImmediately();
    }

    /**
     * Briefly presses and releases the drawable as feedback. It gives up, reporting the reason
     * "memory", when the reported snapshot count is zero or less.
     */
    private void captureImmediately() {
        drawableCaptureInVideo.onPressed();
        drawableCaptureInVideo.onCancel();
        if (HwCameraAdapterWrap.getCameraAbility().getAvailableSnapshotNum() <= 0) {
            Log.info(TAG, "HAL report support snapshot num is <= 0");
            ReporterWrap.reportRecordIgnored("memory");
            return;
        }
        takePictureInRecording();
    }

    private void captureInVideoOnClickEvent() {
        // In screen-read mode a plain click takes the snapshot.
        btnCaptureInVideo.setOnClickListener(view -> onCaptureInVideoClicked(view));
    }

    private void captureInVideoOnTouchEvent() {

        // Down presses the drawable, and moving outside releases it. Up or cancel inside the
        // bounds takes the snapshot, while outside the event is consumed silently.
        btnCaptureInVideo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        drawableCaptureInVideo.onPressed();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isTouchOutside(view, event.getX(), event.getY())) {
                            drawableCaptureInVideo.onCancel();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (isTouchOutside(view, event.getX(), event.getY())) {
                            return true;
                        }
                        Log.debug(TAG, "video snapshot clicked.");
                        drawableCaptureInVideo.onCancel();
                        if (HwCameraAdapterWrap.getCameraAbility().getAvailableSnapshotNum() <= 0) {
                            Log.info(TAG, "HAL report support snapshot num is <= 0");
                            ReporterWrap.reportRecordIgnored("memory");
                            return true;
                        }
                        takePictureInRecording();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Handles the JPEG from recorder.takePicture(). A null image or an IllegalStateException
     * during acquire ends it with nothing saved.
     */
    private void imageAvailable(@NonNull ImageReader imageReader, long dateTaken) {
        Image image;
        try {
            image = imageReader.acquireLatestImage();
            if (image == null) {
                Log.warn(TAG, "recorder.takePicture onImageAvailable image is null");
                return;
            }
        } catch (IllegalStateException exception) {
            Log.warn(TAG, "acquire image exception: " + CameraUtil.getExceptionMessage(exception));
            return;
        }
        byte[] jpegData = CameraUtil.getDataFromImage(image);
        String cameraPreferStoragePath = storageService == null ? null : storageService.getCameraPreferStoragePath();
        // Device orientation 0 is passed, so the rotation comes only from the characteristics.
        int jpegRotation = CameraUtil.getJpegRotation(0, cameraService.getCameraCharacteristics());
        Size imageSize = new Size(image.getWidth(), image.getHeight());
        // Post-processing is used only when the characteristic reports 1 and the device is not a
        // car device; otherwise the image is saved through preCameraProcess.
        if (!isPostProcessSupported(cameraService.getCameraCharacteristics())) {
            preCameraProcess(jpegData, imageSize, jpegRotation, cameraPreferStoragePath);
        } else {
            if (!FeatureSwitch.isCarDevice()) {
                postCameraProcess(jpegData, imageSize, jpegRotation, cameraPreferStoragePath, dateTaken);
            } else {
                preCameraProcess(jpegData, imageSize, jpegRotation, cameraPreferStoragePath);
            }
        }
        // On matching fold products, a 540x540 thumbnail is built from the raw bytes with the
        // current orientation.
        if (isFoldDispProductNotBal()) {
            CaptureData data = new CaptureData(image, 0L).setData(jpegData, image.getWidth(), image.getHeight())
                .setJpegOrientation(orientation).setInDocmentRecog("false")
                .setFrameNum(FrameNumberUtil.decodeFrameNumber(jpegData));
            QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
            thumbnailBitmapInfo.setWidth(540);
            thumbnailBitmapInfo.setHeight(540);
            Bitmap bitmap = QuickThumbnailUtil.getThumbnailBitmap(data, data.getJpegOrientation(),
                data.isShouldMirror(), thumbnailBitmapInfo, false);
            if (thumbnailService != null) {
                thumbnailService.updateThumbnail(bitmap);
            }
        }
        // The image is closed only after its bytes, the save and the thumbnail have been handled.
        image.close();
    }

    /**
     * Prepares a pending URI and quick thumbnail for a JPEG that will be written later. When
     * processThumbnailFrameNum returns true, it only logs that the JPEG already exists.
     */
    private void postCameraProcess(byte[] jpegData, Size imageSize, int jpegRotation,
                                   String cameraPreferStoragePath, long dateTaken) {
        long time = System.currentTimeMillis();
        String title = StorageUtil.getPhotoTitle(time);
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(jpegData);
        String quickThumbnailFileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
        if (!FrameNumberUtil.processThumbnailFrameNum(jpegData, quickThumbnailFileTitle)) {
            Log.info(TAG, "take pickture in recording, quickThumbnailFileName is " + quickThumbnailFileName);
            // A non-empty quick thumbnail title replaces the time-based title, and the snapshot's
            // own dateTaken replaces the current time.
            if (!TextUtils.isEmpty(quickThumbnailFileTitle)) {
                title = quickThumbnailFileTitle;
                time = dateTaken;
            }
            StorageQuickThumbnailManager.getInstance().checkInternalPathAndUpdate(this.storageService);
            PendingProcessThumbnail pendingProcessThumbnail = new PendingProcessThumbnail();
            pendingProcessThumbnail.setTitle(title).setSavePath(cameraPreferStoragePath).setDataTaken(time).setWidth(imageSize.getWidth())
                .setHeight(imageSize.getHeight()).setIsBurst(false).setBurstPhotoTag(null).setLocation(currentLocation).setIsInDocRecog(null)
                .setModeName(modeName);
            UriPrepareThreadFactory.instance(quickThumbnailFileName).prepareUri(getContext().getApplicationContext().getContentResolver(), 0,
                pendingProcessThumbnail);

            // Generate bar thumbnail information.
            QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
            thumbnailBitmapInfo.setWidth(540);
            thumbnailBitmapInfo.setHeight(540);
            StorageQuickThumbnailManager.getInstance().set(QuickThumbnailUtil.createThumbnailBitmap(jpegData, jpegRotation, false, thumbnailBitmapInfo, false),
                title, getContext().getApplicationContext().getContentResolver(), QuickThumbnailUtil.getThumbnailColorSpace(jpegData));
            Log.info(TAG, "recorder capture post process");
        } else {
            Log.debug(TAG, "jpeg already exists, not save thumbnail");
        }
    }

    /**
     * Swaps the dimensions when the rotation is not a multiple of 180: a 4000x3000 image at 90 is
     * saved as 3000x4000. The remaining request fields are left at -1, empty or null.
     */
    private void preCameraProcess(byte[] jpegData, Size imageSize, int jpegRotation, String cameraPreferStoragePath) {
        int imageWidth = imageSize.getWidth();
        int imageHeight = imageSize.getHeight();
        if (jpegRotation % ORIENT_180 != 0) {
            imageWidth = imageSize.getHeight();
            imageHeight = imageSize.getWidth();
        }
        SaveRequest.ImageSaveRequest imageSaveRequest = new SaveRequest.ImageSaveRequest(-1);
        imageSaveRequest.setCr(null).setThumbnailMatchJpeg(false).setTitle("").setSavePath(cameraPreferStoragePath).setDate(-1L)
            .setLocation(currentLocation).setOrientation(-1).setJpeg(jpegData).setWidth(imageWidth).setHeight(imageHeight)
            .setAddToMediaStore(false).setPictureSavedCallback(null).setSpecialFileType(-1).setJpegLength(0).setCaptureModeType(null)
            .setIsInDocRecog(null);
        // Saved without a title or date and without adding to the media store.
        StorageUtil.saveImage(getContext(), imageSaveRequest, null);
    }

    /**
     * Decodes the JPEG, rotates the width x height region by the given degrees and encodes it
     * again. Bitmap.createBitmap throws if the size exceeds the decoded bitmap.
     */
    private byte[] rotateJpeg(byte[] jpeg, int width, int height, int orientation) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, bOut);
        return bOut.toByteArray();
    }

    /**
     * Only the value 1 counts as supported; a missing key or any other value gives false.
     */
    private boolean isPostProcessSupported(SilentCameraCharacteristics silentCameraCharacteristics) {
        Byte postProcessSupported = silentCameraCharacteristics.get(CameraCapabilityKeys.postProcessSupported);
        return postProcessSupported != null && postProcessSupported == 1;
    }

    /**
     * A null or recycled bitmap is skipped. The bitmap is recycled right after encoding, so
     * callers must not use it again.
     */
    private void textureSaved(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.warn(TAG, "bitmap is error");
            return;
        }
        byte[] jpegData;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, jpeg);
        bitmap.recycle();
        jpegData = jpeg.toByteArray();
        String cameraPreferStoragePath = storageService == null ? null : storageService.getCameraPreferStoragePath();
        int jpegRotation = CameraUtil.getJpegRotation(0, cameraService.getCameraCharacteristics());
        preCameraProcess(jpegData, new Size(width, height), jpegRotation, cameraPreferStoragePath);
    }

    /**
     * The date taken defaults to now. When the file name maps to a quick thumbnail title with a
     * recorded entry, that entry's date is used and the entry is removed, so it is consumed once.
     */
    private void thumbnailArrived(FrameData frameData) {
        long dateTaken = System.currentTimeMillis();
        String fileName = frameData.getName();
        int width = frameData.getWidth();
        int height = frameData.getHeight();
        String cameraPreferStoragePath = storageService == null ? null : storageService.getCameraPreferStoragePath();
        String title = null;
        String quickThumbnailFileTitle = PathMatchUtil.getQuickThumbnailFileTitle(fileName);
        Log.debug(TAG, "image post process, quickThumbnailFileTitle is " + quickThumbnailFileTitle);
        if (!TextUtils.isEmpty(quickThumbnailFileTitle)) {
            title = quickThumbnailFileTitle;
            JpegFileData jpegFileData = JpegFileDataManager.instance().findJpegFileData(title);
            if (jpegFileData != null) {
                dateTaken = jpegFileData.getDateTaken();
                Log.info(TAG, "image post process,dateTaken is " + dateTaken);
                JpegFileDataManager.instance().removeJpegFileData(title);
            }
        }
        StorageQuickThumbnailManager.getInstance().checkInternalPathAndUpdate(this.storageService);
        // Only when the thumbnail comes before its JPEG are a pending URI and a 540x540 quick
        // thumbnail prepared. The title stays null when the name gives no quick title.
        if (!PathMatchUtil.processThumbnailPath(fileName)) {
            Log.debug(TAG, "quick thumbnail arrived earlier than jpeg, title: " + title + " storagePath: " + cameraPreferStoragePath);
            PendingProcessThumbnail pendingProcessThumbnail = new PendingProcessThumbnail();
            pendingProcessThumbnail.setTitle(title).setSavePath(cameraPreferStoragePath).setDataTaken(dateTaken).setWidth(width).setHeight(height)
                .setIsBurst(false).setBurstPhotoTag(null).setLocation(currentLocation).setIsInDocRecog(null).setModeName(modeName);
            UriPrepareThreadFactory.instance(quickThumbnailFileTitle).prepareUri(getContext().getApplicationContext().getContentResolver(),
                0, pendingProcessThumbnail);

            // Generate bar thumbnail information.
            CaptureData captureDat = new CaptureData().setData(frameData.getData(), frameData.getWidth(), frameData.getHeight()).setPath(frameData.getName());
            QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
            thumbnailBitmapInfo.setWidth(540);
            thumbnailBitmapInfo.setHeight(540);
            Bitmap bitmap = QuickThumbnailUtil.getThumbnailBitmap(captureDat, orientation, false, thumbnailBitmapInfo, false);
            StorageQuickThumbnailManager.getInstance().set(bitmap, title, getContext().getApplicationContext().getContentResolver(), QuickThumbnailUtil.getThumbnailColorSpace(captureDat));
        }
    }

    /**
     * Builds a 540x540 thumbnail with the data's own orientation and mirroring, and shows it when
     * the thumbnail service exists.
     */
    private void updateThumbnailInSnapShot(CaptureData data) {
        QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
        thumbnailBitmapInfo.setWidth(540);
        thumbnailBitmapInfo.setHeight(540);
        Bitmap bitmap = QuickThumbnailUtil.getThumbnailBitmap(data, data.getJpegOrientation(), data.isShouldMirror(), thumbnailBitmapInfo, false);
        if (thumbnailService != null) {
            thumbnailService.updateThumbnail(bitmap);
        }
    }

    /**
     * Saves a preview-frame snapshot with a title made from dateTaken and marks it as a video
     * buffer snapshot. pictureSavedCallback then adds the location.
     */
    private void saveImage(int width, int height, byte[] jpegData, long dateTaken) {
        String cameraPreferStoragePath = storageService == null ? null : storageService.getCameraPreferStoragePath();
        String title = MediaNameUtil.createJpegName(dateTaken);
        SaveRequest.ImageSaveRequest request = new SaveRequest.ImageSaveRequest(-1);
        request.setCr(null).setThumbnailMatchJpeg(false).setTitle(title).setSavePath(cameraPreferStoragePath).setDate(dateTaken)
            .setLocation(currentLocation).setOrientation(-1).setJpeg(jpegData).setWidth(width).setHeight(height).setAddToMediaStore(false)
            .setPictureSavedCallback(pictureSavedCallback).setSpecialFileType(-1).setJpegLength(0).
                setCaptureModeType(CaptureModeType.TYPE_VIDEO_BUFFER_SNAPSHOT).setIsInDocRecog(null);
        StorageUtil.saveImage(getContext(), request, null);
    }

    /**
     * Writes the current location into the saved picture's EXIF.
     */
    private RealStorageService.PictureSavedCallback pictureSavedCallback = new RealStorageService.PictureSavedCallback() {
        @Override
        public void onPictureSaved(Uri pictureUri) {
            Location location = currentLocation;
            // Skipped when the URI text is empty or the location is invalid; the location is read
            // once so the check and the write use the same value.
            if (StringUtil.isEmptyString(String.valueOf(pictureUri)) || AppUtil.isLocationInvalid(location)) {
                return;
            }

            // The MediaStore query and EXIF write run on the AsyncTask pool. A failed query is
            // logged and leaves the cursor null, so nothing is written.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                Log log = Log.begin(TAG, "onPreviewFrameSaved uri=" + pictureUri);
                final String[] mimePhotoProjection = {
                        "_data",
                        "special_file_type",
                        "datetaken"
                    };

                Cursor cursor = null;
                try {
                    cursor = getContext().getApplicationContext().getContentResolver()
                        .query(pictureUri, mimePhotoProjection, null, null, null);
                } catch (Exception e) {
                    Log.error(TAG, "query uri failed. " + pictureUri);
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                    Storage.writeExifInfo(getContext().getApplicationContext().getContentResolver(), pictureUri, cursor, location);
                    FileUtil.closeSilently(cursor);
                }
                log.end();
            });
        }
    };

    /**
     * Allows one snapshot at a time. Once the guard passes, the capture effect plays on either
     * path.
     */
    private void takePictureInRecording() {
        if (isInSnapshot || isSaveNextPreviewFrame) {
            Log.warn(TAG, "isInSnapshot: " + isInSnapshot + " isSaveNextPreviewFrame: " + isSaveNextPreviewFrame);
            return;
        }
        if (isPreviewFrameSnapshot(is4k30FpsPreviewSnapshot())) {  //flow抓图
            // Flags the next preview frame for previewFrameCallback and asks the capture flow to
            // configure its preview callback surface.
            isSaveNextPreviewFrame = true;
            ((VideoFlow) videoFlow).configurePreviewCallbackSurface();
        } else {  //标准接口
            takeImageInRecording();
        }
        CaptureEffectController.handlePlayRequest(SystemClock.elapsedRealtime(), this::playCaptureEffectImmediately);
    }

    private void playCaptureEffectImmediately() {
        Log log = Log.begin(TAG, "play capture effect immediately");
        UiController uiController = getUiController();
        if (uiController != null && uiController != EmptyUIController.getInstance()) {
            uiController.showPreviewAnimation();
        }
        if (IS_PLAY_CAPTURE_SOUND_IN_RECORDING) {
            SoundClips.playSoundDefault(0, getContext());
        }
        log.end();
    }

    // do jpeg file naming and set jpeg save path
    private void takeImageInRecording() {
        // One timestamp gives both the photo title and the date later passed to imageAvailable.
        long dateTaken = System.currentTimeMillis();
        String photoTitle = StorageUtil.getPhotoTitle(dateTaken);
        Log.debug(TAG, "takeImageInRecording, photoTitle is " + photoTitle);
        setJpegPhotoPath(photoTitle);
        // The in-flight flag is whatever takePicture returns; each listener callback clears it
        // when its image work ends.
        isInSnapshot = recorder.takePicture(new VideoSnapshotListener() {
            @Override
            public void onImageAvailable(@NonNull ImageReader imageReader) {
                Log log = Log.begin(TAG, "recorder.takePicture onImageAvailable");
                imageAvailable(imageReader, dateTaken);
                isInSnapshot = false;
                log.end();
            }

            @Override
            public void onTextureSaved(Bitmap bitmap, int width, int height) {
                Log log = Log.begin(TAG, "recorder.takePicture onTextureSaved");
                textureSaved(bitmap, width, height);
                isInSnapshot = false;
                log.end();
            }

            @Override
            public void onThumbnailArrived(FrameData frameData) {
                Log log = Log.begin(TAG, "recorder.takePicture onThumbnailArrived");
                thumbnailArrived(frameData);
                isInSnapshot = false;
                log.end();
            }
        });
    }

    /**
     * Edges count as inside: with width 100, x = 100 is inside and x = 100.5 is outside.
     */
    private boolean isTouchOutside(View view, float x, float y) {
        if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public void onPaused() {
        Log.info(TAG, "onPaused, state is " + recordState);
        recordState = STATE_PAUSED;
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        btnPauseInVideo.setMode(1);
        btnPauseInVideo.setContentDescription(getContext().getString(2131886313));
    }

    @Override
    public void onResumed() {
        Log.info(TAG, "onResumed, state is " + recordState);
        recordState = STATE_RECORDING;
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        btnPauseInVideo.setMode(2);
        btnPauseInVideo.setContentDescription(getContext().getString(2131886279));
    }

    @Override
    public void onStopped() {
    }

    /**
     * Shrinks the switch out-circle from 1.0 to 0.9 over 100 ms; each update writes currentValue.
     */
    private void initDownAnimation() {
        this.valueAnimatorDown = ValueAnimator.ofFloat(1.0f, SCALE_DOWN_LIMIT);
        valueAnimatorDown.setDuration(ANIMATION_DOWN_DURATION);
        valueAnimatorDown.setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
        valueAnimatorDown.addUpdateListener(this::onDownAnimationUpdate);
    }

    /**
     * Scales the out-circle up to 1.35 and then back to 1.0, 150 ms each, while it turns to 180
     * degrees over 400 ms. The first step starts from currentValue rather than 0.9.
     */
    private void initCameraSwitchAnimation() {
        cameraSwitchAnimatorSet = new AnimatorSet();
        ValueAnimator switchSmallScaleUpAnimator = ValueAnimator.ofFloat(SCALE_DOWN_LIMIT, SCALE_UP_MAX);
        switchSmallScaleUpAnimator.setDuration(ANIMATION_UP_DURATION);
        switchSmallScaleUpAnimator.setInterpolator(new AnimationInterpolator());
        switchSmallScaleUpAnimator.addUpdateListener(this::onCameraSwitchOutCircleUpdate);

        ValueAnimator switchSmallScaleNormalAnimator = ValueAnimator.ofFloat(SCALE_UP_MAX, 1.0f);
        switchSmallScaleNormalAnimator.setDuration(ANIMATION_UP_DURATION);
        switchSmallScaleNormalAnimator.setInterpolator(new AnimationInterpolator());
        switchSmallScaleNormalAnimator.addUpdateListener(this::onCameraSwitchScaleUpdate);

        AnimatorSet switchAnimator = new AnimatorSet();
        switchAnimator.play(switchSmallScaleNormalAnimator).after(switchSmallScaleUpAnimator);

        ValueAnimator valueRotate = ValueAnimator.ofInt(0, ROTATE_MAX);
        valueRotate.setDuration(ANIMATION_ROTATE_DURATION);
        valueRotate.addUpdateListener(this::onCameraSwitchRotationUpdate);
        cameraSwitchAnimatorSet.playTogether(switchAnimator, valueRotate);
    }

    /**
     * A distributed mode using a remote camera switches the remote camera. Modes that support
     * switching face go through the recording switch; any other mode does nothing.
     */
    public void switchCameraClicked(boolean isVoiceClick) {
        if (DistributedUtil.isDistributedMode(modeName) && DistributedUtil.isUsingRemoteCamera()) {
            DistributedUtil.switchDistributedCamera();
            cameraSwitchAnimatorSet.start();
        } else if (ModeUtil.isModeSupportRecordSwitchFace(this.mode)) {
            dealWithSwitchFacingWhenRecording(isVoiceClick);
        } else {
            Log.pass();
        }
    }

    /**
     * Needs the footer's switch controller and the switch-face controller, and refuses while idle.
     * It pauses a running recording before switching, and a voice action skips the switch and the
     * animation.
     */
    private void dealWithSwitchFacingWhenRecording(boolean isVoiceClick) {
        Log.info(TAG, "switch face during record");
        CameraSwitchControllerInterface controller = footerBar.getCameraSwitchController();
        if (controller == null || rsfController == null) {
            Log.error(TAG, "error parameter");
            return;
        }
        if (recordState == 0) {
            Log.error(TAG, "error record state idle");
            return;
        }

        rsfController.notifySwitchFacingBegin();
        // A recording that is already paused is not paused again.
        if (recordState != RecordingControlBar.STATE_PAUSED) {
            recorder.pause();
        }
        if (!isVoiceClick) {
            controller.switchCamera(0);
            cameraSwitchAnimatorSet.start();
        }
        ReporterWrap.reportSwitchFacingWhenRecording(ConfigurationMap.getReportModeName(modeName),
                CameraType.toLogicalId(CameraUtil.getCurrentCameraType(cameraService.getCameraCharacteristics())));
    }

    /**
     * All three checks return false when the preview flow is null or not a VideoPreviewFlowImpl.
     */
    private boolean is60FpsVideo() {
        return videoPreviewFlow instanceof VideoPreviewFlowImpl
            && ((VideoPreviewFlowImpl) videoPreviewFlow).is60FpsVideo();
    }

    private boolean is60FpsCallbackSupported() {
        return videoPreviewFlow instanceof VideoPreviewFlowImpl
            && ((VideoPreviewFlowImpl) videoPreviewFlow).is60FpsCallbackSupported();
    }

    private boolean is4k30FpsPreviewSnapshot() {
        return videoPreviewFlow instanceof VideoPreviewFlowImpl
            && ((VideoPreviewFlowImpl) videoPreviewFlow).is4k30FpsPreviewSnapshot();
    }

    /**
     * Stops at any view that already has the requested state, and that view's children are not
     * visited. Enabling a group that is already enabled leaves disabled children disabled.
     */
    private void setViewGroupEnable(View parent, boolean enable) {
        if (parent.isEnabled() == enable) {
            return;
        }
        parent.setEnabled(enable);
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) parent;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            View sub = viewGroup.getChildAt(i);
            setViewGroupEnable(sub, enable);
        }
    }

    /**
     * In screen-read mode both the click and touch listeners are installed.
     */
    private void setBtnSwitchCameraOnTouchListener() {
        if (AppUtil.isInScreenReadMode()) {
            this.btnSwitchCamera.setOnClickListener(new FooterClickListener());
        }
        this.btnSwitchCamera.setOnTouchListener(new FooterTouchListener());
    }

    /**
     * Without an image reader, the flow gets the storage path plus title plus ".jpg"; with one, it
     * gets the title alone. The name is sent as UTF-8 bytes and the title is recorded with
     * JpegFileNameUtil.
     */
    private void setJpegPhotoPath(String photoTitle) {
        String prefer = storageService != null ? storageService.getCameraPreferStoragePath() : null;
        String photoPath = (needTotalPath() ? prefer + photoTitle + ".jpg" : photoTitle);
        if (!TextUtils.isEmpty(photoPath)) {
            videoFlow.setParameter(CaptureMetadataKeys.hwJpegFilename, photoPath.getBytes(Charset.forName("UTF-8")));
            JpegFileNameUtil.addJpegFileName(photoTitle);
        }
    }

    private void pauseInVideoOnClickEvent() {
        // In screen-read mode a plain click toggles pause.
        this.btnPauseInVideo.setOnClickListener(view -> onPauseInVideoClicked(view));
    }

    private void pauseInVideoOnTouchEvent() {
        // Returns false when pause is not yet enabled or a barrier applies. Up cancels the shrink,
        // runs the rebound and toggles; cancel only stops the shrink at its current scale.
        btnPauseInVideo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
                if (!isPauseResumeEnabled || disablePauseVideo()) {
                    Log.debug(TAG, "disable pause button onTouch");
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downAnimators.start();
                        break;

                    case MotionEvent.ACTION_UP:
                        if (downAnimators.isRunning()) {
                            downAnimators.cancel();
                        }
                        upAnimators.start();
                        clickPauseButton();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (downAnimators.isRunning()) {
                            downAnimators.cancel();
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Handles a click on the pause button while recording video.
     */
    public void onPauseInVideoClicked(View view) {
        // The press animation is started and cancelled at once so the rebound runs right away.
        if (isPauseResumeEnabled && !disablePauseVideo()) {
            downAnimators.start();
            if (downAnimators.isRunning()) {
                downAnimators.cancel();
            }
            upAnimators.start();
            clickPauseButton();
        } else {
            Log.debug(TAG, "disable pause button onClick");
        }
    }

    /**
     * Pausing is blocked by the barrier that allows only the shutter.
     */
    private boolean disablePauseVideo() {
        if (userActionService == null) {
            return false;
        }
        return userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER);
    }

    /**
     * Switching is blocked by the shutter-only barrier or by a switch-camera barrier.
     */
    private boolean disableSwitchCamera() {
        if (userActionService == null) {
            return false;
        }
        return userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER)
            || userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA);
    }

    /**
     * Builds the pause button's press shrink and its two-step rebound. The listeners use
     * btnPauseInVideo, so the view must already exist.
     */
    private void initAnimator() {
        this.downAnimators = ValueAnimator.ofFloat(1.0f, 0.9f);
        downAnimators.setDuration(ANIMATION_DOWN_DURATION);
        downAnimators.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        downAnimators.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                currentValue = (Float) animation.getAnimatedValue();
                btnPauseInVideo.setScaleX(currentValue);
                btnPauseInVideo.setScaleY(currentValue);
            }
        });

        this.upAnimators = new AnimatorSet();
        ValueAnimator upSmallerAnimator = ValueAnimator.ofFloat(SCALE_DOWN_LIMIT, SCALE_UP_MID);
        upSmallerAnimator.setDuration(ANIMATION_UP_DURATION);
        upSmallerAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        upSmallerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Uses the fraction, not the animated value: it moves from currentValue to 1.1.
                // With currentValue 0.95 at fraction 0.5, the scale is 0.95 + 0.15 * 0.5 = 1.025.
                btnPauseInVideo.setScaleX(currentValue + (SCALE_UP_MID - currentValue) * animation.getAnimatedFraction());
                btnPauseInVideo.setScaleY(currentValue + (SCALE_UP_MID - currentValue) * animation.getAnimatedFraction());
            }
        });

        ValueAnimator upNormalAnimator = ValueAnimator.ofFloat(SCALE_UP_MID, 1.0f);
        upNormalAnimator.setDuration(ANIMATION_UP_DURATION);
        upNormalAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        upNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                btnPauseInVideo.setScaleX(value);
                btnPauseInVideo.setScaleY(value);
            }
        });
        upAnimators.play(upNormalAnimator).after(upSmallerAnimator);
    }

    /**
     * Drops taps within 700 ms of the last accepted one, without moving the timestamp. After a
     * toggle at 10000 ms, a tap at 10500 is dropped and one at 10800 is accepted; an idle tap
     * still restarts the window.
     */
    private void clickPauseButton() {
        if ((SystemClock.elapsedRealtime() - mPauseResumeEnableTime) < PAUSE_RESUME_ENABLE_TIMEOUT) {
            return;
        }
        if (recordState == STATE_PAUSED) {
            resumeRecording();
        } else if (recordState == STATE_RECORDING) {
            pauseRecording();
        } else {
            Log.pass();
        }
        mPauseResumeEnableTime = SystemClock.elapsedRealtime();
    }

    /**
     * Re-enables the combined button and pauses the recorder. The sound goes through the handler
     * thread and then the UI thread, and the tip is shown in upper case using Locale.ROOT.
     */
    private void pauseRecording() {
        Log.info(TAG, Log.Domain.OPS, "btnPauseInVideo : pause recording");
        if (rsfController != null) {
            rsfController.enableCombinedButton();
        }
        recorder.pause();
        final Context context = getContext();
        if (context instanceof Activity) {
            mSoundHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SoundClips.playSoundDefault(7, getContext());
                        }
                    });
                }
            });

        }
        String tipText = AppUtil.getString(2131888141);
        if (null != tipText) {
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                    .showFadeoutCenterTip(tipText.toUpperCase(Locale.ROOT), TipType.RECORDING_PAUSE_RESUME);
        }
    }

    /**
     * For modes that support switching face, it inserts a switch-camera barrier before resuming,
     * which makes disableSwitchCamera return true until that barrier is removed.
     */
    private void resumeRecording() {
        if (rsfController != null) {
            rsfController.disableCombinedButton();
        }
        if (userActionService != null && mode != null
            && ModeUtil.isVideoSupportRecordSwitchFace(mode.getModeName(), mode.getDynamicModeGroup())) {
            userActionService.insertBarrier(new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA));
        }
        VibrateUtil.doClickWithCheck();
        SoundClips.playSoundWithOptions(getContext(), 1, true);
        Log.info(TAG, Log.Domain.OPS, "btnPauseInVideo : resume recording");
        recorder.resume();
        String tipText = AppUtil.getString(2131888142);
        if (null != tipText) {

            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class)
                    .showFadeoutCenterTip(tipText.toUpperCase(Locale.ROOT), TipType.RECORDING_PAUSE_RESUME);

        }
    }

    /**
     * False without a mode or while a watch connection is active. Distributed video, matched
     * without regard to case, and the two switch-face mode checks return true. The video
     * switch-face case also needs the resolution service to accept the current resolution.
     */
    private boolean isRecordShowSwitchButton() {
        if (mode == null) {
            return false;
        }
        if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
            return false;
        }
        String modeName = mode.getModeName();
        DynamicModeGroup dynamicGroup = mode.getDynamicModeGroup();
        if ("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equalsIgnoreCase(modeName)) {
            return true;
        }
        if (ModeUtil.isIxdeZoSupportRecordSwitchFace(modeName, dynamicGroup)) {
            return true;
        }
        if (ModeUtil.isVlogSingleVideoSupportRecordSwitchFace(modeName, dynamicGroup)) {
            return true;
        }
        if (ModeUtil.isVideoSupportRecordSwitchFace(modeName, dynamicGroup)) {
            return resolutionService != null && resolutionService.oppoCameraContainsCurRes();
        }
        return false;
    }

    /**
     * Enables or disables the switch button tree on the main thread for the distributed-switch
     * action with a Boolean parameter; any other action is ignored.
     */
    private UserActionService.ActionCallback distributedCameraCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (action == UserActionService.UserAction.ACTION_DISTRIBUTED_SUPPORT_SWITCH
                    && param instanceof Boolean) {
                final Boolean enable = (Boolean) param;
                HandlerThreadUtil.runOnMainThread(() -> {
                    if (btnSwitchCamera != null) {
                        setViewGroupEnable(btnSwitchCamera, enable);
                    }
                });
            }
        }
    };

    /**
     * Returns a controller only when the context is a CameraActivity whose controller is a
     * CameraApi2Module; otherwise the caller skips the preview animation.
     */
    private UiController getUiController() {
        if (!(getContext() instanceof CameraActivity)) {
            return null;
        }
        ActivityHolder modeController = ((CameraActivity) getContext()).getCameraController();
        if (modeController != null && (modeController instanceof CameraApi2Module)) {
            return (CameraApi2Module) modeController;
        }
        return null;
    }

    /**
     * Sticky, so the current accessibility mode is applied at registration. Accessibility mode
     * installs click listeners; otherwise touch listeners are installed.
     */
    @Subscribe(sticky = true)
    public void onAccessibilityStateListener(@NonNull GlobalChangeEvent.AccessibilityStateChanged changeEvent) {
        if (changeEvent == null) {
            Log.debug(TAG, "onAccessibilityStateListener event null return");
            return;
        }
        Log.debug(TAG, "onAccessibilityStateListener isAccessibilityState:" + changeEvent.isAccessibilityState());
        if (changeEvent.isAccessibilityState()) {
            pauseInVideoOnClickEvent();
            captureInVideoOnClickEvent();
        } else {
            pauseInVideoOnTouchEvent();
            captureInVideoOnTouchEvent();
        }
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged locationChanged) {
        currentLocation = locationChanged.getLocation();
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        orientation = orientationChanged.getOrientationChanged();
    }

    /**
     * A key-triggered snapshot runs captureImmediately on the main thread, unless the snapshot
     * button view was never found.
     */
    @Subscribe(sticky = true)
    public void onSnapshotEvent(@NonNull CameraKeyEvent.SnapshotEvent event) {
        Log.info(TAG, "onSnapshotEvent with source " + event.getSource());
        if (this.btnCaptureInVideo == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(this::captureImmediately);
    }

    /**
     * Assumes the capture flow is a VideoFlow.
     */
    private void stopRecordingOnLowStorage() {
        Log.info(TAG, "not enough storage space, stop recording...");
        ((VideoFlow) videoFlow).stop();
    }

    /**
     * Second step of the switch rebound: the animated value moves from 1.35 to 1.0 directly.
     */
    public void onCameraSwitchScaleUpdate(ValueAnimator animator) {
        float smallScaleValue = (Float) animator.getAnimatedValue();
        currentOutCircleView.setScaleX(smallScaleValue);
        currentOutCircleView.setScaleY(smallScaleValue);
    }

    /**
     * Turns the out-circle around Y by the integer degrees of the animation.
     */
    void onCameraSwitchRotationUpdate(ValueAnimator animator) {
        int rotationValue = (Integer) animator.getAnimatedValue();
        currentOutCircleView.setRotationY(rotationValue);
    }

    /**
     * First step of the switch rebound: moves from currentValue to 1.35 by fraction. With
     * currentValue 0.9 at fraction 0.5, the scale is 1.125.
     */
    public void onCameraSwitchOutCircleUpdate(ValueAnimator animation) {
        currentOutCircleView.setScaleX(currentValue + (SCALE_UP_MAX - currentValue) * animation.getAnimatedFraction());
        currentOutCircleView.setScaleY(currentValue + (SCALE_UP_MAX - currentValue) * animation.getAnimatedFraction());
    }

    /**
     * Static form of {@link #onDownAnimationUpdate(ValueAnimator)} for the outlined listeners.
     */
    public static void onDownAnimationUpdate(RecordingControlBar bar, ValueAnimator animator) {
        bar.onDownAnimationUpdate(animator);
    }

    /**
     * Writes currentValue, the value the switch rebound later starts from.
     */
    private void onDownAnimationUpdate(ValueAnimator animator) {
        currentValue = (float) animator.getAnimatedValue();
        currentOutCircleView.setScaleX(currentValue);
        currentOutCircleView.setScaleY(currentValue);
    }

    /**
     * Static form of stopRecordingOnLowStorage, called by the dispatch runnables.
     */
    public static void stopRecordingOnLowStorage(RecordingControlBar target) {
        target.stopRecordingOnLowStorage();
    }
}
