/*
 * Runs face handling for a camera mode on every preview result: it reads the frame's faces,
 * filters and ranks them, and uses the biggest one to steer the continuous-AF region, draw a face
 * indicator, count smiles, feed eye detection and post accessibility announcements. During video
 * capture it also pushes a face list to the audio system. preAttach turns face statistics on, and
 * attach registers the capture callback and the focus, menu, countdown, full-screen and tele-track
 * listeners; detach removes them and resets the shared flags. The flags those listeners and the
 * event-bus events set are checked on each frame in setStatus, which can stop processing early.
 * Indicator view work is posted to a main-looper handler, so isIndicatorShown and the view's
 * visibility change there rather than on the result thread.
 */
package com.huawei.camera2.function.facedetection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.SmileFaceService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.eyedetection.EyeDetectionSupportUtil;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureResultEx;
import com.huawei.util.BalProductUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class FaceDetectionExtension extends FunctionBase {
    private static final int AUDIO_PARAM_TIME = 500;
    private static final int BIG_FF = 255;
    private static final int BIG_NUMBER = -65536;
    /**
     * Length of the window after a zoom change in which processCaptureResult drops the frame's
     * faces and treats the frame as having none.
     */
    private static final long CROP_REGION_RESPONSE_COST_MS = 500;
    private static final int DEFAULT_LAST_PHYSICAL_ID = -1;
    private static final long DEFAULT_TO_RECONNECT = 3600000L;
    private static final float FACE_AREA_OCCUPY_PERCENT = 0.05f;
    private static final String FACE_DETECT = "FACE_DETECT";
    private static final byte FAIR_LIGHT_MODE_VALUE_IS_CLASSIC = 5;
    private static final byte FAIR_LIGHT_MODE_VALUE_IS_NEW_THERTRE = 16;
    private static final byte FAIR_LIGHT_MODE_VALUE_IS_THERTRE = 4;
    private static final int FIVE_THOUSAND = 5000;
    private static final int FOUR = 4;
    private static final int MD_MATRIX_LENGTH = 9;
    private static final int MOVIE_LEFT = -1;
    private static final int ONE = 1;
    private static final int SIXTEEN = 16;
    private static final int SMILE_TIMES_THRESHOLD = 2;
    private static final int START_AUDIO_PARAM = 0;
    private static final int STOP_AUDIO_PARAM = 1;
    private static final String TAG = FaceDetectionExtension.class.getSimpleName();
    private static final int THREE = 3;
    private static final int TWO = 2;
    private AudioManager audioManager;
    private Coordinate coordinateCalculator;
    private CountDownService countDownService;
    /**
     * Raw face count of the latest result, before score and margin filtering. It is added to
     * single captures as faceCount and passed to eye detection and announcements.
     */
    private int currentFaceCount;
    private FaceDetectionService.FaceDetectionChangedCallback faceDetectionChangedCallback;
    private FaceDetectionReadHelper faceHelper;
    /**
     * Counts consecutive frames with no accepted face. A value of 1 fades the indicator. The frame
     * that finds it at 5 resets the CAF region and hides the indicator. Values above 5 do nothing
     * until a face returns and it is set back to 0.
     */
    private int faceLostFrameCount;
    private FocusService focusService;
    private FullScreenPageService fullScreenPageService;
    private FaceIndicatorView indicator;
    private long indicatorStartShowTime;
    /**
     * Set once a face region has been given to setCafRegion. exitFaceDetecting only resets the
     * region while this is true.
     */
    private boolean isCafRegionSetted;
    /**
     * True after setCafRegion accepted the face. While it is false, every face frame retries
     * focusing even if the face has not moved.
     */
    private boolean isFocusOnFace;
    private boolean isIndicatorShown;
    /**
     * Computed in preAttach and passed as the second argument of every setCafRegion call.
     */
    private boolean isNeedToFocus;
    private long lastCropRegionChangedTime;
    /**
     * Physical camera id whose characteristics eye detection last received. attach resets it to -1
     * so the first reported id is applied.
     */
    private int lastPhysicalId;
    private Handler mAiAudioHandler;
    private UserActionService mUserActionService;
    protected String modeName;
    private int orientation;
    /**
     * Consecutive frames in which the biggest face scored above 50 on smile. It is mirrored into
     * faceHelper on every change.
     */
    private int smileRepeatCount;
    private TeleTrackService trackService;
    /**
     * Centres of recent face rectangles that moved or resized enough, newest first and capped at
     * four. They are cleared once Util.isPointsStable accepts them.
     */
    private LinkedList<Point> points = new LinkedList<>();
    private final int minFaceLostFrameCount = 5;
    /**
     * True between onCaptureProcessStarted and any end-of-capture callback of a video or
     * time-lapse flow. It gates the indicator and the audio loop.
     */
    private boolean isFlowCapturing = false;
    private SmileFaceService.SmileFaceCallback smileFaceCallback = null;
    private boolean isTargetTrackingOn = false;
    private boolean isTeleTrackingOn = false;
    private boolean isSmartFocusOn = false;
    private boolean isFrontTimerCounting = false;
    private boolean isNeedShowFace = true;
    private final boolean isNeedFaceDetection;
    private boolean isMotionDetecting = false;
    private boolean isMotionDetectSetting = false;
    private boolean isSmartZoomSetting = false;
    private boolean isFrontCamera = false;
    private boolean isVideoPreviewFlow = false;
    private boolean isFairLightPortraitFocusViewShown = false;
    /**
     * Latest face list string, rebuilt on every frame by buildAudioParam and read by the audio
     * handler loop. With zero faces it equals this initial value.
     */
    private String audioParam = "FACE_DETECT=0";
    /**
     * Horizontal UI-coordinate limits for accepted faces. -1 and Integer.MAX_VALUE let every face
     * through; portrait-movie events narrow them.
     */
    private int movieLeft = -1;
    private int movieRight = Integer.MAX_VALUE;
    private boolean a11yHandoff = false;
    private Size previewSize = null;
    /**
     * Posted on the first frame without a face, so the indicator fades out but stays attached.
     * alphaOneRunnable restores full opacity when a face comes back.
     */
    private Runnable alphaZeroRunnable = new Runnable() {
        @Override
        public void run() {
            if (FaceDetectionExtension.this.indicator != null) {
                FaceDetectionExtension.this.indicator.setAlpha(0.0f);
            }
        }
    };
    private Runnable alphaOneRunnable = new Runnable() {
        @Override
        public void run() {
            if (FaceDetectionExtension.this.indicator != null) {
                FaceDetectionExtension.this.indicator.setAlpha(1.0f);
            }
        }
    };
    /**
     * Only a focus-mode change matters here. It hides the indicator and clears both region flags,
     * so the next face frame sets the CAF region again.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onUnLocked() {
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {
            FaceDetectionExtension.this.hideIndicator();
            FaceDetectionExtension.this.isCafRegionSetted = false;
            FaceDetectionExtension.this.isFocusOnFace = false;
        }

        @Override
        public void onEnterMeteringSeparate(boolean isLocked) {
        }

        @Override
        public void onStart(Point point, boolean isMeteringOrAutoFocus) {
        }

        @Override
        public boolean onFocused(boolean isMeteringOrAutoFocus, boolean isMeteringLockRestore) {
            return false;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onManualFocusDistanceChanged(float focusDistance) {
        }
    };
    private boolean isFullScreenPageOn = false;
    /**
     * While a full-screen page is shown, isNeedHideFace reports true and per-frame processing
     * stops before focusing.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView view) {
            FaceDetectionExtension.this.isFullScreenPageOn = true;
            FaceDetectionExtension.this.hideIndicator();
            FaceDetectionExtension.this.isFocusOnFace = false;
        }

        @Override
        public void onHide() {
            FaceDetectionExtension.this.isFullScreenPageOn = false;
        }
    };
    /**
     * The flag is raised only when a countdown starts with the value 1, and any stop clears it.
     * While it is set, setStatus still publishes the biggest face rect but stops before focusing
     * and indicator updates.
     */
    private final CountDownService.CountDownCallback countDownCallback = new CountDownService.CountDownCallback() {
        @Override
        public void onCountDownStart(int seconds) {
            if (seconds == 1) {
                FaceDetectionExtension.this.isFrontTimerCounting = true;
            }
        }

        @Override
        public void onCountDownStop(int cancel, boolean isDiscarded) {
            FaceDetectionExtension.this.isFrontTimerCounting = false;
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isFirstShowBubble = true;
    /**
     * Tracks the five listened keys. Turning target tracking, smart focus or smart zoom on, or
     * motion detection off, hides the indicator at once. Later frames are then gated by the stored
     * flags.
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onStoredConfigurationChanged(int currentMode, @NonNull String key, @NonNull String value) {
        }

        @Override
        public void onConfigurationChanged(int currentMode, @NonNull String key, @NonNull String value) {
            if ("target_tracking_extension_photo".equals(key) || "target_tracking_extension_video".equals(key)) {
                FaceDetectionExtension.this.isTargetTrackingOn = "on".equals(value);
                if (FaceDetectionExtension.this.isTargetTrackingOn) {
                    FaceDetectionExtension.this.hideIndicator();
                }
            }
            if ("smart_focus_extension".equals(key)) {
                FaceDetectionExtension.this.isSmartFocusOn = "on".equals(value);
                if (FaceDetectionExtension.this.isSmartFocusOn) {
                    FaceDetectionExtension.this.hideIndicator();
                }
            }
            if ("motion_detection_extension".equals(key)) {
                FaceDetectionExtension.this.isMotionDetectSetting = "on".equals(value);
                if (!FaceDetectionExtension.this.isMotionDetectSetting) {
                    FaceDetectionExtension.this.hideIndicator();
                }
            }
            if ("smart_zoom_enable".equals(key)) {
                FaceDetectionExtension.this.isSmartZoomSetting = "on".equals(value);
                if (FaceDetectionExtension.this.isSmartZoomSetting) {
                    FaceDetectionExtension.this.hideIndicator();
                }
            }
        }
    };
    private UserActionService.ActionCallback onFairLightingCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object actionData) {
            // Ignores every other action and any payload that is not a Byte.
            if (action != UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE || actionData == null || !(actionData instanceof Byte)) {
                return;
            }
            byte actionValue = ((Byte) actionData).byteValue();
            // Set when the byte equals one of the three FAIR_LIGHT_MODE_VALUE constants; any other
            // value clears it. While it is set, frames only hide the indicator and count smiles.
            FaceDetectionExtension.this.isFairLightPortraitFocusViewShown = actionValue == 4 || actionValue == 5 || actionValue == 16;
        }
    };
    /**
     * Per-frame entry point. Raw faces go to the face detection service, and the count and result
     * go to eye detection before processCaptureResult runs. This order lets handleFocusFace query
     * eye detection for the current frame.
     */
    private HwCaptureCallback hwCaptureCallback = new HwCaptureCallback(getSourceType()) {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (!(FaceDetectionExtension.this.faceDetectionChangedCallback == null || faces == null)) {
                FaceDetectionExtension.this.faceDetectionChangedCallback.onFaceStatisticsChanged(faces);
            }
            int faceCount = 0;
            if (faces != null) {
                faceCount = faces.length;
            }
            FaceDetectionExtension.this.currentFaceCount = faceCount;
            if (FaceDetectionExtension.this.eyeDetectionSupportUtil != null) {
                FaceDetectionExtension.this.eyeDetectionSupportUtil.setCaptureResult(result);
                FaceDetectionExtension.this.eyeDetectionSupportUtil.setFaceNum(FaceDetectionExtension.this.currentFaceCount);
            }
            FaceDetectionExtension.this.processCaptureResult(result);
        }
    };
    private TeleTrackService.TrackStatusChangedCallback trackStatusChangedCallback = new TeleTrackService.TrackStatusChangedCallback() {
        @Override
        public void onTrackingStatusChanged(int currentStatus) {
            // Only the statuses 1 and 4 count as tracking. While tracking, the indicator is not
            // shown even when a face is focused.
            FaceDetectionExtension.this.isTeleTrackingOn = currentStatus == 1 || currentStatus == 4;
            if (FaceDetectionExtension.this.isTeleTrackingOn) {
                FaceDetectionExtension.this.hideIndicator();
            }
        }
    };
    /**
     * Bounds, in sensor coordinates, of the face last sent to setCafRegion. isNeedAutoFocus
     * compares new faces against it.
     */
    private RectF faceRectF = new RectF();
    private EyeDetectionSupportUtil eyeDetectionSupportUtil = new EyeDetectionSupportUtil();

    public FaceDetectionExtension(Context context, FunctionConfiguration configuration, boolean isNeedFaceDetection) {
        super(context, configuration);
        this.isNeedFaceDetection = isNeedFaceDetection;
    }

    public FaceDetectionExtension(Context context, FunctionConfiguration configuration, boolean isNeedFaceDetection, boolean isNeedShowFace) {
        super(context, configuration);
        this.isNeedFaceDetection = isNeedFaceDetection;
        this.isNeedShowFace = isNeedShowFace;
    }

    /**
     * Called from the hwCaptureCallback field initializer while the object is being constructed. A
     * subclass override therefore runs before the subclass's own fields are assigned and must not
     * read them.
     */
    protected int getSourceType() {
        return 0;
    }

    /**
     * The value 2 is the full face-detect mode of the platform key. capture(null) sends the
     * updated request so statistics start arriving. It needs this.mode to be set.
     */
    private void startFaceDetect() {
        this.mode.getPreviewFlow().setParameter(CaptureRequest.STATISTICS_FACE_DETECT_MODE, 2);
        this.mode.getPreviewFlow().capture(null);
    }

    /**
     * Services are looked up only when platformService exists. Smile and face-change callbacks are
     * kept only if the service object also implements the callback interface; otherwise they stay
     * null and are skipped on every frame.
     */
    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        this.coordinateCalculator = cameraEnvironment.get(Coordinate.class);
        PlatformService service = this.platformService;
        if (service != null) {
            SmileFaceService smileFaceService = service.getService(SmileFaceService.class);
            if (smileFaceService instanceof SmileFaceService.SmileFaceCallback) {
                this.smileFaceCallback = (SmileFaceService.SmileFaceCallback) smileFaceService;
            }
            this.focusService = this.platformService.getService(FocusService.class);
            this.fullScreenPageService = this.platformService.getService(FullScreenPageService.class);
            FaceDetectionService faceDetectionService = this.platformService.getService(FaceDetectionService.class);
            if (faceDetectionService instanceof FaceDetectionService.FaceDetectionChangedCallback) {
                this.faceDetectionChangedCallback = (FaceDetectionService.FaceDetectionChangedCallback) faceDetectionService;
            }
            this.countDownService = this.platformService.getService(CountDownService.class);
            this.mUserActionService = this.platformService.getService(UserActionService.class);
            this.faceHelper = new FaceDetectionReadHelper(this.context, this.platformService);
            this.trackService = this.platformService.getService(TeleTrackService.class);
        }
        UserActionService userService = this.mUserActionService;
        if (userService != null) {
            userService.addActionCallback(this.onFairLightingCallback);
        }
        // "audio" is the system audio service name. audioManager stays null if the lookup fails,
        // and the audio loop then sends nothing.
        Object audioService = this.context.getSystemService("audio");
        if (audioService instanceof AudioManager) {
            this.audioManager = (AudioManager) audioService;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        UserActionService userService = this.mUserActionService;
        if (userService != null) {
            Log.debug(TAG, " removeActionCallback !");
            userService.removeActionCallback(this.onFairLightingCallback);
        }
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        this.isFrontCamera = CameraUtil.isFrontCamera(characteristics);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        this.modeName = mode.getModeName();
        // Turned off when either platform check succeeds: running on the Qualcomm platform, or the
        // camera offering face regions for 3A.
        this.isNeedToFocus = !CustomConfigurationUtil.isQualcommPlatform() && !CameraMtkUtil.isMtkRegionFace3aAvailable(this.cameraService.getCameraCharacteristics());
        Log.debug(TAG, "use origin face parameter=" + this.isNeedToFocus);
        // Sticky subscribers receive the last posted event of each type on registration. A stored
        // zoom event therefore stamps lastCropRegionChangedTime now, and faces from the first 500
        // ms can be dropped.
        this.bus.register(this);
        hideIndicator();
        startFaceDetect();
    }

    @Override
    public void attach(@NonNull Mode mode) {
        Log.debug(TAG, "face detection attach");
        this.lastPhysicalId = -1;
        setEyeDetectionSupport(this.cameraService.getCameraCharacteristics());
        Boolean isTimeLapseMode = false;
        if ("com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(mode.getCaptureFlow().getTag())) {
            isTimeLapseMode = true;
        }
        // Cleared before super.attach and before the menu listener registration below, which is
        // skipped while isDetach is true.
        this.isDetach = false;
        super.attach(mode);
        this.isMotionDetectSetting = false;
        this.focusService.addStateCallback(this.focusStateCallback);
        // Only video and time-lapse flows get the capture process callback that drives
        // isFlowCapturing and the audio loop.
        if ((mode.getCaptureFlow() instanceof VideoFlow) || isTimeLapseMode.booleanValue()) {
            setVideoFlowCallback();
        }
        if (this.eyeDetectionSupportUtil != null) {
            this.eyeDetectionSupportUtil.setSupportMode(this.modeName);
            this.eyeDetectionSupportUtil.setCameraState(this.isFrontCamera);
        }
        mode.getPreviewFlow().addCaptureCallback(this.hwCaptureCallback);
        // At rank 100, single captures carry the raw face count of the most recent preview result
        // as the faceCount parameter.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(@NonNull CaptureParameter captureParam, @NonNull Promise promise) {
                promise.done();
                if (captureParam.getModeType() == ModeType.SINGLE_CAPTURE) {
                    captureParam.addParameter("faceCount", String.valueOf(FaceDetectionExtension.this.currentFaceCount));
                }
            }

            @Override
            public int getRank() {
                return 100;
            }
        });
        this.faceLostFrameCount = 0;
        this.isTargetTrackingOn = false;
        this.isTeleTrackingOn = false;
        // Registers conflictListener for the same five keys that detach removes. The keys and the
        // listener must match for removal to work.
        if (!(this.menuConfigurationService == null || this.isDetach)) {
            this.menuConfigurationService.addMenuConfigurationListener(this.conflictListener, new String[]{"target_tracking_extension_photo", "target_tracking_extension_video", "smart_focus_extension", "motion_detection_extension", "smart_zoom_enable"});
        }
        FullScreenPageService pageService = this.fullScreenPageService;
        if (pageService != null) {
            pageService.addFullScreenPageCallBack(this.fullScreenPageCallBack);
        }
        CountDownService countDown = this.countDownService;
        if (countDown != null) {
            countDown.addCallback(this.countDownCallback);
        }
        TeleTrackService teleTrackService = this.trackService;
        if (teleTrackService != null) {
            teleTrackService.addTeleTrackStatusChangedCallback(this.trackStatusChangedCallback);
        }
    }

    /**
     * Returns true when a hide condition holds and no front countdown is running, and hides a
     * visible indicator. While the countdown runs it returns false, so processing continues to the
     * countdown check in setStatus.
     */
    private boolean isHideFaceAndNotFroTimerCounting(boolean is4kVideo, boolean is60Fps) {
        if (!isNeedHideFace(Boolean.valueOf(is4kVideo), Boolean.valueOf(is60Fps)) || this.isFrontTimerCounting) {
            return false;
        }
        if (this.indicator == null || !this.indicator.needShow()) {
            return true;
        }
        this.handler.post(() -> this.indicator.hide(true));
        return true;
    }

    @Override
    public void detach() {
        // Set first so that a showIndicator runnable still queued on the handler does nothing
        // after detach.
        this.isDetach = true;
        this.bus.unregister(this);
        this.movieLeft = -1;
        this.movieRight = Integer.MAX_VALUE;
        FaceIndicatorView faceIndicatorView = this.indicator;
        if (faceIndicatorView != null) {
            // An empty map clears any faces still drawn before the view is hidden.
            faceIndicatorView.updateFaces(Collections.emptyMap(), true);
        }
        CountDownService countDown = this.countDownService;
        if (countDown != null) {
            countDown.removeCallback(this.countDownCallback);
        }
        if (this.menuConfigurationService != null) {
            this.menuConfigurationService.removeMenuConfigurationListener(this.conflictListener, new String[]{"target_tracking_extension_photo", "target_tracking_extension_video", "smart_focus_extension", "motion_detection_extension", "smart_zoom_enable"});
        }
        FullScreenPageService pageService = this.fullScreenPageService;
        if (pageService != null) {
            pageService.removeFullScreenPageCallBack(this.fullScreenPageCallBack);
        }
        TeleTrackService teleTrackService = this.trackService;
        if (teleTrackService != null) {
            teleTrackService.removeTeleTrackStatusChangedCallback(this.trackStatusChangedCallback);
        }
        this.focusService.removeStateCallback(this.focusStateCallback);
        hideIndicator();
        this.isCafRegionSetted = false;
        this.isFocusOnFace = false;
        this.isFlowCapturing = false;
        this.isFullScreenPageOn = false;
        this.isFrontTimerCounting = false;
        this.eyeDetectionSupportUtil.resetSupporMode();
        this.faceHelper.clearFaceData();
        super.detach();
    }

    /**
     * Sticky, so the time is also stamped when the bus registration delivers a stored zoom event.
     */
    @Subscribe(sticky = true)
    public void onCropRegionChanged(GlobalChangeEvent.ZoomRatioChanged zoom) {
        this.lastCropRegionChangedTime = System.currentTimeMillis();
    }

    /**
     * Empty hooks for subclasses. processCaptureResult calls resetFaceInfo before focus handling
     * and setRegionFaceParameter last, but only when setStatus lets the frame through.
     * initFaceInfo runs only when a face was found.
     */
    protected void resetFaceInfo() {
    }

    protected void initFaceInfo(Face tempBiggestFace, CaptureResult result) {
    }

    protected void setRegionFaceParameter() {
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        this.orientation = orientationChanged.getOrientationChanged();
        this.faceHelper.setOrientation(this.orientation);
    }

    @Subscribe(sticky = true)
    public void onAccessibilityHandoffChanged(@NonNull GlobalChangeEvent.AccessibilityHandoffChanged a11yHandoffChangedEvent) {
        Log.info(TAG, "onAccessibilityHandoffChanged: event" + a11yHandoffChangedEvent.getAccessibilityHandoffChanged());
        this.a11yHandoff = a11yHandoffChangedEvent.getAccessibilityHandoffChanged();
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged previewSizeChanged) {
        this.previewSize = previewSizeChanged.getSize();
    }

    @Subscribe(sticky = true)
    public void onPortraiMovieModeSwitch(@NonNull GlobalChangeEvent.PortraitMovieEvent portraitMovieEvent) {
        // Example: layout width 1080 and margin 120 give limits 120 and 960, so findBiggestFace
        // keeps only faces whose UI rectangle lies between x=120 and x=960.
        if (portraitMovieEvent.isEnable()) {
            Log.info(TAG, "onPortraiMovieModeSwitch enable setMovieMargin " + portraitMovieEvent.getMarginWidth());
            this.movieLeft = portraitMovieEvent.getMarginWidth();
            this.movieRight = portraitMovieEvent.getPreviewLayoutSize().getWidth() - portraitMovieEvent.getMarginWidth();
            return;
        }
        Log.info(TAG, "onPortraiMovieModeSwitch disable setMovieMargin 0 ");
        this.movieLeft = -1;
        this.movieRight = Integer.MAX_VALUE;
    }

    /**
     * Stops the frame while a flow capture runs and hides a visible indicator. The exception is
     * motion detection on the back camera, where frames continue so handleFocusFaceInMethod can
     * track the focus face.
     */
    private boolean isFlowCapturing() {
        if (!this.isFlowCapturing || (this.isMotionDetectSetting && !this.isFrontCamera)) {
            return false;
        }
        if (this.indicator != null && this.indicator.needShow()) {
            this.handler.post(() -> this.indicator.hide(true));
        }
        return true;
    }

    /**
     * Returns true whenever the fair-light view flag is set, so the frame stops there. Smile
     * counting still runs if a biggest face and face infos exist and no front countdown is active.
     */
    private boolean isFairLightPortraitFocusViewShown(int[] uFaceId, Face tempBiggestFace) {
        if (!this.isFairLightPortraitFocusViewShown) {
            return false;
        }
        if (tempBiggestFace == null || this.isFrontTimerCounting || CollectionUtil.isEmptyCollection(uFaceId)) {
            return true;
        }
        handleSmileScores(uFaceId, tempBiggestFace);
        return true;
    }

    /**
     * Clears faceRectF and isIndicatorShown directly. The next face is then compared against an
     * empty rect, so isNeedAutoFocus asks for focus again.
     */
    private void isFairLightPortraitFocusViewShown() {
        if (this.isFairLightPortraitFocusViewShown && this.indicator != null && this.indicator.needShow()) {
            this.handler.post(() -> this.indicator.hide(true));
            this.faceRectF.setEmpty();
            this.isIndicatorShown = false;
        }
    }

    /**
     * Smart zoom stops every frame and hides a visible indicator.
     */
    private boolean isSmartZoomSetting() {
        if (!this.isSmartZoomSetting) {
            return false;
        }
        if (this.indicator != null && this.indicator.needShow()) {
            this.handler.post(() -> this.indicator.hide(true));
        }
        return true;
    }

    /**
     * Any of smart focus, target tracking, a full-screen page, disabled face detection, 4K video
     * or 60 fps video hides faces.
     */
    private boolean isNeedHideFace(Boolean is4K, Boolean is60Fps) {
        if (this.isSmartFocusOn) {
            return true;
        }
        if (this.isTargetTrackingOn) {
            return true;
        }
        if (this.isFullScreenPageOn) {
            return true;
        }
        if (!this.isNeedFaceDetection) {
            return true;
        }
        if (is4K.booleanValue() || is60Fps.booleanValue()) {
            return true;
        }
        return false;
    }

    /**
     * Uses sensor-coordinate bounds, so areas compare across faces of one frame but are not in
     * screen pixels.
     */
    private int getFaceArea(Face face) {
        return face.getBounds().width() * face.getBounds().height();
    }

    /**
     * Maps sensor bounds to UI space and, in back-for-front capture state, mirrors them
     * horizontally. Example: screen width 1080 and left/right 100/300 become 780/980. Returns null
     * for a null face.
     */
    private Rect getFaceUiCoordinate(Face tempBiggestFace) {
        if (tempBiggestFace == null) {
            return null;
        }
        Rect returnFaceRect = this.coordinateCalculator.driverToUi(tempBiggestFace.getBounds());
        int screenWidth = AppUtil.getScreenWidth();
        if (AppUtil.isBackForFrontCaptureState()) {
            returnFaceRect = new Rect(screenWidth - returnFaceRect.right, returnFaceRect.top, screenWidth - returnFaceRect.left, returnFaceRect.bottom);
        }
        return returnFaceRect;
    }

    /**
     * A score above 50 increments the count up to 2. A third such frame fires onSmileFaceDetected
     * and then falls through to the reset. Example: scores 60, 70, 80 give counts 1, 2, then a
     * callback and 0. A score of 50 or less resets to 0.
     */
    private void checkSmileScore(int faceScore) {
        if (faceScore > 50) {
            if (this.smileRepeatCount < 2) {
                this.smileRepeatCount++;
                this.faceHelper.setSmileRepeatCount(this.smileRepeatCount);
                return;
            }
            if (this.smileFaceCallback != null) {
                this.smileFaceCallback.onSmileFaceDetected();
            }
        }
        this.smileRepeatCount = 0;
        this.faceHelper.setSmileRepeatCount(this.smileRepeatCount);
    }

    // Each entry carries the face id in its upper 16 bits and the smile score in its lowest 8 bits.
    private void handleSmileScores(int[] uFaceId, Face tempBiggestFace) {
        int faceScore;
        int reverseFaceId;
        for (int faceId : uFaceId) {
            faceScore = faceId & 255;
            // The mask is 0xFFFF0000 followed by a signed shift. Example: 0x00030050 gives id 3
            // and score 80, and only the entry whose id matches the biggest face is scored.
            reverseFaceId = (BIG_NUMBER & faceId) >> 16;
            if (reverseFaceId == tempBiggestFace.getId()) {
                checkSmileScore(faceScore);
            }
        }
    }

    /**
     * Story-mode groups return false without touching focus. Otherwise the face bounds become the
     * CAF region, and setCafRegion's answer decides both isFocusOnFace and whether the indicator
     * may show. Without a focus service, the caller's value is returned unchanged.
     */
    private boolean isNeedShowFace(Rect faceRect, RectF newFaceRectF, boolean isNeedShowFaceHere) {
        DynamicModeGroup modeGroup = this.mode.getDynamicModeGroup();
        if (modeGroup != null && "DynamicStoryModeGroup".equals(modeGroup.getName())) {
            return false;
        }
        this.faceRectF.set(newFaceRectF);
        Log.debug(TAG, "set caf region to " + faceRect);
        if (this.focusService != null) {
            isNeedShowFaceHere = this.focusService.setCafRegion(new RectRegion(faceRect.left, faceRect.top, faceRect.width(), faceRect.height(), 0), this.isNeedToFocus);
            this.isCafRegionSetted = true;
            if (isNeedShowFaceHere) {
                this.isFocusOnFace = true;
            }
        }
        return isNeedShowFaceHere;
    }

    /**
     * A null, empty, zero-width or zero-height rectangle counts as unusable.
     */
    private boolean isNeedAutoFocusCase1(RectF rectF) {
        return rectF == null || rectF.isEmpty() || ((double) rectF.height()) == 0.0d || ((double) rectF.width()) == 0.0d;
    }

    private boolean isNeedAutoFocusCase2(RectF rectF) {
        return rectF == null || rectF.isEmpty() || ((double) rectF.width()) == 0.0d || ((double) rectF.height()) == 0.0d;
    }

    /**
     * Refocus is needed when the old rect is unusable, or when the face moved or resized and its
     * recent centres are stable. Example: an old 100x100 and a new 120x120 face give an area ratio
     * 10000/14400≈0.69, inverted to 1.44 > 4/3, so it counts as resized. The move threshold would
     * be 100/15≈6.7.
     */
    private boolean isNeedAutoFocus(RectF oldFaceRectF, RectF newFaceRectF) {
        if (isNeedAutoFocusCase1(newFaceRectF)) {
            return false;
        }
        if (isNeedAutoFocusCase2(oldFaceRectF)) {
            return true;
        }
        boolean isFaceRectMove = MathUtil.distance(oldFaceRectF, newFaceRectF) > Math.min(oldFaceRectF.width(), oldFaceRectF.height()) * 0.06666667f;
        float areaRatio = Util.getArea(oldFaceRectF) / Util.getArea(newFaceRectF);
        boolean isFaceRectAreaOverDouble = (areaRatio < 1.0f ? 1.0f / areaRatio : areaRatio) > 1.3333334f;
        if (!isFaceRectMove && !isFaceRectAreaOverDouble) {
            return false;
        }
        // Each qualifying change adds a centre, even when the function then returns false. Refocus
        // waits until isPointsStable accepts the last four or fewer centres.
        this.points.addFirst(new Point((int) newFaceRectF.centerX(), (int) newFaceRectF.centerY()));
        if (this.points.size() > 4) {
            this.points.removeLast();
        }
        if (!Util.isPointsStable(this.points)) {
            return false;
        }
        this.points.clear();
        return true;
    }

    private void processCaptureResult(CaptureResult result) {
        boolean is4KVideo;
        boolean is60Fps;
        this.isVideoPreviewFlow = false;
        // Only VideoPreviewFlowImpl reports 4K or 60 fps. All other flows count as neither, and
        // isVideoPreviewFlow stays false.
        if (this.mode == null || !(this.mode.getPreviewFlow() instanceof VideoPreviewFlowImpl)) {
            is4KVideo = false;
            is60Fps = false;
        } else {
            VideoPreviewFlowImpl previewFlow = (VideoPreviewFlowImpl) this.mode.getPreviewFlow();
            is4KVideo = previewFlow.is4kVideo();
            is60Fps = previewFlow.is60FpsVideo();
            this.isVideoPreviewFlow = true;
        }
        processPhysicalId(result);
        Face[] face = result.get(CaptureResult.STATISTICS_FACES);
        int[] rectArray = null;
        try {
            rectArray = result.get(CaptureResultEx.HUAWEI_FACE_RECTS);
        } catch (IllegalThreadStateException e) {
            Log.error(TAG, "get " + CaptureResultEx.HUAWEI_FACE_RECTS + " failed.te " + e.getMessage());
        } catch (Exception e) {
            Log.error(TAG, "get " + CaptureResultEx.HUAWEI_FACE_RECTS + " failed. " + CameraUtil.getExceptionMessage(e));
        }
        // Faces and vendor rects are dropped for 500 ms after a zoom change, and the lost-frame
        // count is set to 5. The null-face path then resets focus and hides the indicator on this
        // same frame, unless setStatus stops it first.
        if (System.currentTimeMillis() - this.lastCropRegionChangedTime < CROP_REGION_RESPONSE_COST_MS) {
            Log.debug(TAG, Log.Domain.MISC, "Ignore faces due to crop region has changed just now");
            this.faceLostFrameCount = 5;
            face = null;
            rectArray = null;
        }
        Map<Integer, Rect> faceIndicatorRects = new HashMap<>(30);
        List<Face> newFaceList = new ArrayList<>(10);
        // Vendor rects are applied before ranking, so the biggest-face search and the audio string
        // use the same bounds that setFaceRect wrote.
        setFaceRect(face, rectArray);
        Face tempBiggestFace = findBiggestFace(face, null, faceIndicatorRects, newFaceList);
        this.audioParam = buildAudioParam(newFaceList);
        int[] uFaceId = null;
        try {
            uFaceId = result.get(CaptureResultEx.HUAWEI_FACE_INFOS);
        } catch (IllegalThreadStateException e) {
            Log.error(TAG, "get " + CaptureResultEx.HUAWEI_FACE_INFOS + " failed.te " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Could not find tag for key " + CaptureResultEx.HUAWEI_FACE_INFOS);
        }
        // A true result means a hide or gating condition handled this frame. The hooks, focusing
        // and indicator updates are then skipped.
        if (setStatus(is4KVideo, is60Fps, uFaceId, tempBiggestFace)) {
            return;
        }
        resetFaceInfo();
        handleFocusFace(result, tempBiggestFace, faceIndicatorRects, uFaceId);
        setRegionFaceParameter();
    }

    /**
     * With no face, only the lost-frame logic runs. Otherwise isMotionDetecting is recomputed on
     * every frame before the face is handled.
     */
    private void handleFocusFace(CaptureResult result, Face tempBiggestFace, Map<Integer, Rect> faceIndicatorRects, int[] uFaceId) {
        int[] mdRectArray;
        if (tempBiggestFace == null) {
            handleFocusFaceIsNull();
            return;
        }
        this.isMotionDetecting = false;
        // Motion detecting is true only when the setting is on and the read array has nine entries
        // with its third entry equal to 1.
        if (this.isMotionDetectSetting && (mdRectArray = result.get(CaptureResultEx.HUAWEI_MD_ROI_READ)) != null && mdRectArray.length == 9 && mdRectArray[2] == 1) {
            this.isMotionDetecting = true;
        }
        handleFocusFace(uFaceId, tempBiggestFace, faceIndicatorRects);
        initFaceInfo(tempBiggestFace, result);
    }

    /**
     * The order matters: capture and fair-light hiding first, then smart zoom and the hide
     * conditions, then fair-light smile handling. Only after those is the biggest UI rect
     * published (null when no face), and a front countdown then stops the frame.
     */
    private boolean setStatus(boolean is4KVideo, boolean is60Fps, int[] uFaceId, Face tempBiggestFace) {
        if (isFlowCapturing()) {
            return true;
        }
        isFairLightPortraitFocusViewShown();
        if (isSmartZoomSetting() || isHideFaceAndNotFroTimerCounting(is4KVideo, is60Fps)) {
            return true;
        }
        if (isFairLightPortraitFocusViewShown(uFaceId, tempBiggestFace)) {
            return true;
        }
        if (this.faceDetectionChangedCallback != null) {
            this.faceDetectionChangedCallback.onBiggestFaceRectChanged(getFaceUiCoordinate(tempBiggestFace));
        }
        if (this.isFrontTimerCounting) {
            return true;
        }
        return false;
    }

    /**
     * Example: frames with no face move the count 0→1 (fade), then 2…5. The next one goes to 6 and
     * resets focus and the indicator. Later frames only log until a face resets the count.
     */
    private void handleFocusFaceIsNull() {
        if (this.faceLostFrameCount == 5) {
            this.faceLostFrameCount++;
            exitFaceDetecting();
            hideIndicator();
        } else if (this.faceLostFrameCount < 5) {
            this.faceLostFrameCount++;
            Log.debug(TAG, "can not find face: " + this.faceLostFrameCount);
            if (this.faceLostFrameCount == 1 && (this.context instanceof Activity)) {
                ActivityUtil.runOnUiThread((Activity) this.context, this.alphaZeroRunnable);
            }
        } else {
            Log.pass();
        }
    }

    /**
     * Restores opacity if any frame was lost, refocuses when needed, scores smiles and lets eye
     * detection veto drawing. The indicator is shown only on a frame where setCafRegion accepted
     * the face.
     */
    private void handleFocusFace(int[] uFaceId, Face tempBiggestFace, Map<Integer, Rect> faceIndicatorRects) {
        if (this.faceLostFrameCount >= 1) {
            this.faceLostFrameCount = 0;
            ActivityUtil.runOnUiThread((Activity) this.context, this.alphaOneRunnable);
        }
        Rect faceRect = tempBiggestFace.getBounds();
        RectF newFaceRectF = new RectF(faceRect);
        boolean isNeedShowFaceHere = false;
        if (isNeedAutoFocus(this.faceRectF, newFaceRectF) || !this.isFocusOnFace) {
            isNeedShowFaceHere = isNeedShowFace(faceRect, newFaceRectF, isNeedShowFaceHere);
            String tag = TAG;
            Log.debug(tag, "focus face to preview face : " + getFaceUiCoordinate(tempBiggestFace) + ", isNeedShowFaceHere = " + isNeedShowFaceHere);
        }
        if (!CollectionUtil.isEmptyCollection(uFaceId)) {
            handleSmileScores(uFaceId, tempBiggestFace);
        }
        // When eye detection reports its own display, faces are not drawn and the collaborate-mode
        // tip is skipped.
        if (this.eyeDetectionSupportUtil.getShowStatusByEyeDetection()) {
            return;
        }
        // Showing also requires at least one accepted face, the constructor's show flag and no
        // tele tracking. On a secondary display, the frame stops before updating faces.
        if (faceIndicatorRects.size() > 0 && this.isNeedShowFace && isNeedShowFaceHere && !this.isTeleTrackingOn) {
            if (BalProductUtil.isBalSecondDisplay()) {
                return;
            }
            showIndicator();
            Log.debug(TAG, "Show face indicator.");
        }
        handleFocusFaceInMethod(tempBiggestFace, faceIndicatorRects);
        handleMirrorAiTips(tempBiggestFace);
    }

    /**
     * The tip is considered only for the back camera in collaborate mode, and only while the
     * collaborate preference is not "on".
     */
    private void handleMirrorAiTips(Face tempBiggestFace) {
        if (this.isFrontCamera) {
            return;
        }
        if (!ModeUtil.isCollaborateMode(this.modeName)) {
            return;
        }
        if ("on".equals(AppUtil.getPreferenceCollaborateStatus())) {
            Log.debug(TAG, "return:if current is CollaborateStatus ");
            return;
        }
        int faceArea = getFaceArea(tempBiggestFace);
        Size size = this.previewSize;
        int previewArea = 0;
        if (size != null) {
            previewArea = size.getHeight() * this.previewSize.getWidth();
        }
        // Example: a 1920x1080 preview has area 2,073,600, and 5% of it is 103,680, so a 330x330
        // face (108,900) qualifies. Without a preview size the limit is 0, and any face with a
        // positive area passes.
        if (((float) faceArea) > ((float) previewArea) * FACE_AREA_OCCUPY_PERCENT) {
            boolean isOutFoldMainScreen = ProductTypeUtil.isOutFoldProduct() && AppUtil.isDisplayMain();
            String recommendValue = PreferencesUtil.readString("persist_never_restore", "collaborate_face_recommend_key", null);
            // Shown at most once per instance, and only on the main display of an outward-fold
            // device while the stored key is "on".
            if (isOutFoldMainScreen && "on".equals(recommendValue) && this.isFirstShowBubble) {
                Log.info(TAG, "do recommend");
                this.isFirstShowBubble = false;
                showBubbleText();
            }
        }
    }

    private void showBubbleText() {
        if (this.handler != null && this.uiService != null && this.context != null) {
            this.handler.post(() -> {
                this.uiService.hideBubbleText();
                // The callback writes "done" to the key, so the "on" check fails from then on,
                // even for new instances.
                this.uiService.showBubbleText("anchor_collaborate_face", this.context.getString(R.string.collaborate_face_recommend_tip), () -> {
                    PreferencesUtil.writeString("persist_never_restore", "collaborate_face_recommend_key", "done");
                    ReporterWrap.atCollaborateFaceRecommend();
                    Log.info(TAG, "recommend tip for user ");
                }, null);
            });
        }
    }

    /**
     * During flow capture only the motion-detection focus face is updated. Otherwise beauty modes
     * draw all faces with false, motion detection in action or video preview draws the single
     * focus face, and the rest draw all faces with true.
     */
    private void handleFocusFaceInMethod(Face tempBiggestFace, Map<Integer, Rect> faceRects) {
        if (this.indicator != null) {
            if (this.isFlowCapturing) {
                if (this.isMotionDetectSetting) {
                    this.indicator.updateFocusFace(tempBiggestFace.getId(), faceRects.get(Integer.valueOf(tempBiggestFace.getId())));
                }
            } else {
                if (this.modeName != null && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(this.modeName) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(this.modeName))) {
                    this.indicator.updateFaces(faceRects, false);
                } else if (this.isMotionDetectSetting && (this.isMotionDetecting || this.isVideoPreviewFlow)) {
                    this.indicator.updateFocusFace(tempBiggestFace.getId(), faceRects.get(Integer.valueOf(tempBiggestFace.getId())));
                } else {
                    this.indicator.updateFaces(faceRects, true);
                }
                // Announcements are skipped while accessibility handoff is active.
                if (!this.a11yHandoff) {
                    announceForTalkBack(tempBiggestFace, faceRects);
                }
            }
        }
    }

    /**
     * Announces only when the indicator holds at least one face frame. It passes the UI rects, the
     * biggest face in UI space, the raw count and whether the indicator is shown.
     */
    private void announceForTalkBack(Face tempBiggestFace, Map<Integer, Rect> faceRects) {
        if (this.indicator.getFaceFrameSize() > 0) {
            Log.debug(TAG, "face frame size = " + this.indicator.getFaceFrameSize());
            this.faceHelper.announceForTalkBack(faceRects, getFaceUiCoordinate(tempBiggestFace), this.currentFaceCount, this.isIndicatorShown);
            return;
        }
        Log.debug(TAG, "face frame size 0!");
    }

    /**
     * Runs only after a region was set. It clears both flags, resets the region with null and
     * drops faceHelper's face data, so the next face focuses again.
     */
    private void exitFaceDetecting() {
        if (this.isCafRegionSetted) {
            this.isCafRegionSetted = false;
            this.isFocusOnFace = false;
            if (this.focusService != null) {
                Log.debug(TAG, "face lost, reset caf region");
                this.focusService.setCafRegion(null, this.isNeedToFocus);
                this.faceHelper.clearFaceData();
            }
        }
    }

    /**
     * Faces are kept when they lie within the movie margins in UI space and score above 50; the
     * map stores their UI rects keyed by id. The largest kept face by sensor area wins, and the
     * first one wins ties. A face of zero area cannot win, and null input returns the passed
     * default.
     */
    private Face findBiggestFace(Face[] face, Face tempBiggestFace, Map<Integer, Rect> faceIndicatorRects, List<Face> newFaceList) {
        if (face == null) {
            return tempBiggestFace;
        }
        Face biggestFace = tempBiggestFace;
        int faceAreaTemp = 0;
        for (Face faceItem : face) {
            Rect faceRect = getFaceUiCoordinate(faceItem);
            if (faceRect.left >= this.movieLeft && faceRect.right <= this.movieRight && faceItem.getScore() > 50) {
                faceIndicatorRects.put(Integer.valueOf(faceItem.getId()), getFaceUiCoordinate(faceItem));
                newFaceList.add(faceItem);
            }
        }
        int size = newFaceList.size();
        int i = 0;
        while (i < size) {
            Face candidate = newFaceList.get(i);
            int faceArea = getFaceArea(candidate);
            if (faceArea > faceAreaTemp) {
                biggestFace = candidate;
                faceAreaTemp = faceArea;
            }
            i++;
        }
        return biggestFace;
    }

    // The rect array holds four coordinates per face, in the same order as the faces.
    private void setFaceRect(Face[] face, int[] rectArray) {
        // Applied only when the counts match. For example, two faces need exactly eight values,
        // and face 1 takes entries 4 to 7 as left, top, right and bottom.
        if (face != null && !CollectionUtil.isEmptyCollection(rectArray) && face.length == rectArray.length / 4) {
            int i = 0;
            while (i < face.length) {
                Face faceItem = face[i];
                faceItem.getBounds().set(rectArray[i * 4], rectArray[(i * 4) + 1], rectArray[(i * 4) + 2], rectArray[(i * 4) + 3]);
                i++;
            }
        }
    }

    /**
     * Fetches characteristics for eye detection only when the preview's physical camera id
     * changes, so repeated ids cost nothing.
     */
    private void processPhysicalId(CaptureResult result) {
        Byte currentPhysicalId = CameraUtil.getPreviewCameraPhysicalId(result);
        if (currentPhysicalId != null && currentPhysicalId.byteValue() != this.lastPhysicalId) {
            SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(String.valueOf(currentPhysicalId.byteValue()));
            this.eyeDetectionSupportUtil.setCharacteristics(characteristics);
            Log.debug(TAG, "physicalId = " + ((int) currentPhysicalId.byteValue()));
            this.lastPhysicalId = currentPhysicalId.byteValue();
        }
    }

    private void setEyeDetectionSupport(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        EyeDetectionSupportUtil supportUtil = this.eyeDetectionSupportUtil;
        if (supportUtil != null) {
            supportUtil.setCharacteristics(cameraCharacteristics);
        }
    }

    /**
     * Example: two faces give "FACE_DETECT=2:(l,t),(r,b):(l,t),(r,b)" with sensor-coordinate
     * bounds. An empty list gives "FACE_DETECT=0".
     */
    private String buildAudioParam(List<Face> newFaceList) {
        int faceCount = newFaceList.size();
        StringBuffer buf = new StringBuffer(16);
        buf.append(FACE_DETECT + "=" + faceCount);
        for (int i = 0; i < faceCount; i++) {
            Rect faceRect = newFaceList.get(i).getBounds();
            buf.append(":(" + faceRect.left + "," + faceRect.top + "),(" + faceRect.right + "," + faceRect.bottom + ")");
        }
        return buf.toString();
    }

    /**
     * The handler is created once, on the mode-switch looper, falling back to the main looper.
     * Messages are sent only for video capture flows: 0 starts the loop and 1 stops it.
     */
    private void sendAudioParamMsg(Mode mode, int openOrClose) {
        if (this.mAiAudioHandler == null) {
            Looper modeSwitcherLooper = HandlerThreadUtil.getModeSwitchLooper();
            if (modeSwitcherLooper == null) {
                Log.info(TAG, "mode switcher looper is null");
                modeSwitcherLooper = Looper.getMainLooper();
            }
            this.mAiAudioHandler = new Handler(modeSwitcherLooper) {
                @Override
                public void handleMessage(Message msg) {
                    int what = msg.what;
                    // Message 0 removes queued copies, sends audioParam if capturing and an audio
                    // manager exists, and then reschedules itself after 500 ms in both branches.
                    // Only message 1 removes the pending 0 and ends the loop.
                    if (what != 0) {
                        if (what == 1) {
                            FaceDetectionExtension.this.mAiAudioHandler.removeMessages(0);
                        }
                    } else {
                        FaceDetectionExtension.this.mAiAudioHandler.removeMessages(0);
                        if (!FaceDetectionExtension.this.isFlowCapturing || FaceDetectionExtension.this.audioManager == null) {
                            FaceDetectionExtension.this.mAiAudioHandler.sendEmptyMessageDelayed(0, 500);
                        } else {
                            FaceDetectionExtension.this.audioManager.setParameters(FaceDetectionExtension.this.audioParam);
                            FaceDetectionExtension.this.mAiAudioHandler.sendEmptyMessageDelayed(0, 500);
                        }
                    }
                }
            };
        }
        if (mode.getCaptureFlow() instanceof VideoFlow) {
            this.mAiAudioHandler.sendEmptyMessage(openOrClose);
        }
    }

    /**
     * Every end, cancel or failure callback clears isFlowCapturing and sends the stop message.
     * Only onCaptureProcessStarted sets the flag and starts the audio loop.
     */
    private void setVideoFlowCallback() {
        this.mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessPrepare() {
                FaceDetectionExtension.this.isFlowCapturing = false;
                FaceDetectionExtension.this.sendAudioParamMsg(FaceDetectionExtension.this.mode, 1);
            }

            @Override
            public void onCapturePostProcessCompleted() {
                FaceDetectionExtension.this.isFlowCapturing = false;
                FaceDetectionExtension.this.sendAudioParamMsg(FaceDetectionExtension.this.mode, 1);
            }

            @Override
            public void onCapturePostProcessCanceled() {
                FaceDetectionExtension.this.isFlowCapturing = false;
                FaceDetectionExtension.this.sendAudioParamMsg(FaceDetectionExtension.this.mode, 1);
            }

            @Override
            public void onCaptureProcessCanceled() {
                FaceDetectionExtension.this.isFlowCapturing = false;
                FaceDetectionExtension.this.sendAudioParamMsg(FaceDetectionExtension.this.mode, 1);
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
                FaceDetectionExtension.this.isFlowCapturing = false;
                FaceDetectionExtension.this.sendAudioParamMsg(FaceDetectionExtension.this.mode, 1);
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                FaceDetectionExtension.this.isFlowCapturing = false;
                FaceDetectionExtension.this.sendAudioParamMsg(FaceDetectionExtension.this.mode, 1);
            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType eventType) {
                FaceDetectionExtension.this.isFlowCapturing = true;
                FaceDetectionExtension.this.sendAudioParamMsg(FaceDetectionExtension.this.mode, 0);
                // Unless the motion-detection setting is on, capture start drops the CAF face
                // region and hides the indicator, so focus is not held on a face while recording.
                if (!FaceDetectionExtension.this.isMotionDetectSetting) {
                    FaceDetectionExtension.this.exitFaceDetecting();
                    FaceDetectionExtension.this.hideIndicator();
                }
            }
        });
    }

    /**
     * Runs on the main looper and does nothing after detach. The view is created once and handed
     * to faceHelper, and it is added to the preview area only when not already shown. The show
     * time is recorded for hideIndicator.
     */
    private void showIndicator() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!FaceDetectionExtension.this.isDetach) {
                    if (FaceDetectionExtension.this.indicator == null) {
                        FaceDetectionExtension.this.indicator = new FaceIndicatorView(FaceDetectionExtension.this.context);
                        FaceDetectionExtension.this.faceHelper.setFaceIndicatorView(FaceDetectionExtension.this.indicator);
                    }
                    if (!FaceDetectionExtension.this.isIndicatorShown) {
                        FaceDetectionExtension.this.isIndicatorShown = true;
                        FaceDetectionExtension.this.uiService.addViewIn(FaceDetectionExtension.this.indicator, Location.PREVIEW_AREA);
                        FaceDetectionExtension.this.indicator.show(true);
                        FaceDetectionExtension.this.indicatorStartShowTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    /**
     * Removes the view only when it is shown. If it stayed up for at least 5000 ms and the user
     * action service implements the callback, ACTION_FACE_APPEAR is reported. The start time is
     * reset to 0 so a later hide does not report again.
     */
    private void hideIndicator() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (FaceDetectionExtension.this.indicator != null) {
                    if (FaceDetectionExtension.this.isIndicatorShown) {
                        FaceDetectionExtension.this.isIndicatorShown = false;
                        FaceDetectionExtension.this.indicator.hide(true);
                        FaceDetectionExtension.this.uiService.removeViewIn(FaceDetectionExtension.this.indicator, Location.PREVIEW_AREA);
                        UserActionService service = FaceDetectionExtension.this.platformService.getService(UserActionService.class);
                        if (FaceDetectionExtension.this.indicatorStartShowTime > 0 && System.currentTimeMillis() - FaceDetectionExtension.this.indicatorStartShowTime >= 5000 && (service instanceof UserActionService.ActionCallback)) {
                            ((UserActionService.ActionCallback) service).onAction(UserActionService.UserAction.ACTION_FACE_APPEAR, null);
                        }
                        FaceDetectionExtension.this.indicatorStartShowTime = 0;
                    }
                }
            }
        });
    }
}
