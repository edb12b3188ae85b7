/*
 * Reads the face statistics of each preview capture result, filters the faces and picks one target
 * face, then uses it to drive the continuous-AF region, the on-screen face indicator, smile
 * counting and spoken face reading. init looks up the platform services, and preAttach turns on
 * full face detection in the preview request and registers for bus events. attach registers the
 * preview capture callback and the listeners, and detach removes them and resets the state. Each
 * preview result goes from captureCallback into subHandleOriginalFaces, where flags set by the
 * listeners decide whether that frame updates focus and the indicator. View changes are posted to
 * a main-looper handler.
 */
package app.animation;

import com.huawei.camera.R;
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
import android.util.Size;

import androidx.annotation.NonNull;

import mivovia.material.HwCameraAdapterWrap;
import app.syvetor.EyeDetectionState;
import app.shortcut.ViewAnimUtil;
import unnamed.DispatchRunnable;
import app.ui.CaptureResultKeys;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseIxdeZoFlowImpl;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.SmileFaceService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

/**
 * Detects faces in preview results and updates the focus region, the face indicator view and the face read
 * controller.
 */
public class FaceDetectFunction extends FunctionBase {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Fixed at construction. When false, subHandleOriginalFaces never reaches its focus and
     * indicator block, because either the scene check or the later countdown check sets
     * skipFaceUpdate for every frame.
     */
    private final boolean videoFunction;
    /**
     * Physical camera id of the last preview result that carried one; attach sets it to -1 so the
     * first result with an id re-checks eye detection support.
     */
    private int physicalId;
    /**
     * Computed once per preAttach and passed unchanged to every setCafRegion call, including the
     * null reset in resetCafRegion.
     */
    private boolean useOriginFaceParameter;
    private Coordinate coordinate;
    private FocusService focusService;
    private SmileFaceService.SmileFaceCallback smileFaceCallback = null;
    /**
     * True once setCafRegion has been called for a face; resetCafRegion does nothing while it is
     * false.
     */
    private boolean cafRegionSet;
    /**
     * Set when the focus service reports that the face should be focused here; while set, a new
     * region is only sent when the face has moved or resized enough and its recent centers are
     * stable.
     */
    private boolean cafRegionLocked;
    /**
     * Derived from the tele track status, true for status 1 or 4; while true the show-indicator
     * task is not posted.
     */
    private boolean trackingActive = false;
    private CountDownService countDownService;
    private boolean smartFocusOn = false;
    /**
     * Set only when a countdown starts with delayTime 1, and cleared when any countdown stops.
     */
    private boolean countingDown = false;
    private boolean faceIndicatorEnabled = true;
    private boolean moreMenuShown = false;
    /**
     * Recomputed for every frame that has a target face, from the motion face info of that result.
     */
    private boolean centerFaceDetected = false;
    private boolean motionDetectionOn = false;
    private boolean frontCamera = false;
    private FaceDetectionService.FaceDetectionChangedCallback faceDetectionCallback;
    /**
     * Recomputed at the start of each frame: true only while the preview flow is a
     * VideoPreviewFlowImpl.
     */
    private boolean videoPreviewActive = false;
    private ResolutionService resolutionService;

    /**
     * Passed through to faceReadController.onFaceDetected; cleared whenever fair light mode hides
     * the indicator.
     */
    boolean faceReadRequested;
    private boolean fairLightMode = false;
    AudioManager audioManager;
    /**
     * Raw number of faces in the latest result, before any filtering, or 0 when the result has
     * none.
     */
    int faceCount;
    /**
     * Faces are ignored for 500 ms after this time in subHandleOriginalFaces.
     */
    private long lastZoomChangeTime;

    /**
     * Rebuilt for every frame from the faces kept by the filter, for example
     * "FACE_DETECT=1:(10,20),(110,140)".
     */
    String faceDetectInfo = "FACE_DETECT=0";
    protected String modeName;
    /**
     * Consecutive frames without a target face. It rises to 6 and then stays there: the frame that
     * finds it at 5 resets the AF region and hides the indicator, and later frames do nothing
     * until a face returns it to 0.
     */
    private int noFaceCount;
    /**
     * Consecutive frames in which the target face's smile score is above 50; the callback fires on
     * the third such frame and the count restarts at 0.
     */
    private int smileCount;
    /**
     * Read from the camera characteristics in attach; when false the AF rects key is never read
     * and the nearest-to-tap choice is skipped.
     */
    private boolean afRectsSupported = false;

    /**
     * Latest size from the sticky preview size event; used only for the collaborate recommendation
     * area check, where null counts as an area of 0.
     */
    private Size previewSize = null;

    private FullScreenPageService fullScreenPageService;
    private UserActionService userActionService;
    FaceOverlayView faceIndicatorView;

    FaceAccessibilityAnnouncer faceReadController;
    private TeleTrackService teleTrackService;

    public FaceDetectFunction(FunctionConfiguration configuration, boolean isVideo) {
        super(null, configuration);
        videoFunction = isVideo;
    }

    /**
     * Casts the value to int[], so the key must carry an int array. The two caught exceptions give
     * null after logging; any other exception, such as a ClassCastException, propagates.
     */
    private static int[] getIntArrayResult(CaptureResult result, CaptureResult.Key key) {
        try {
            return (int[]) result.get(key);
        } catch (IllegalThreadStateException e) {
            Log.error("c", "get " + key + " failed.te " + e.getMessage());
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.error("c", "Could not find tag for key " + key);
        }
        return null;
    }

    /**
     * Squared distance between the face's top-left corner and the point at info[2], info[3],
     * without the square root since it is only compared. Example: left 100 and top 50 against 110
     * and 20 gives 100 + 900 = 1000.
     */
    private static int getFaceScoreDistance(Face face, int[] info) {
        double distX = face.getBounds().left - info[2];
        double distY = face.getBounds().top - info[3];
        return (int) (Math.pow(distX, 2) + Math.pow(distY, 2));
    }

    /**
     * Hides the indicator view immediately; the view must already exist, as there is no null
     * check.
     */
    public static void hideIndicatorOnExit(FaceDetectFunction faceDetect) {
        faceDetect.faceIndicatorView.hide(true);
    }

    /**
     * Sticky, so the latest orientation is delivered as soon as preAttach registers this object on
     * the bus.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChangedEvent) {
        int eventOrientationChanged = orientationChangedEvent.getOrientationChanged();
        faceReadController.setOrientation(eventOrientationChanged);
    }

    /**
     * Clears both region flags even without a focus service, but the region is cleared and the
     * read controller reset only when the service exists.
     */
    private void resetCafRegion() {
        if (cafRegionSet) {
            cafRegionSet = false;
            cafRegionLocked = false;
            if (focusService != null) {
                Log.debug("c", "face lost, reset caf region");
                focusService.setCafRegion(null, useOriginFaceParameter);
                faceReadController.reset();
            }
        }
    }

    /**
     * Same call as hideIndicatorOnExit.
     */
    public static void hideIndicatorOnCapture(FaceDetectFunction faceDetect) {
        faceDetect.faceIndicatorView.hide(true);
    }

    /**
     * Same call as hideIndicatorOnExit.
     */
    public static void hideIndicatorImmediately(FaceDetectFunction faceDetect) {
        faceDetect.faceIndicatorView.hide(true);
    }

    /**
     * Hides any current bubble first, so the collaborate text replaces rather than stacks on an
     * earlier bubble.
     */
    public static void showCollaborateBubble(FaceDetectFunction faceDetect) {
        faceDetect.uiService.hideBubbleText();
        faceDetect.uiService
                .showBubbleText("anchor_collaborate_face", faceDetect.context.getString(R.string.anchor_collaborate),
                        new StartupTaskRunnable(0), null);
    }

    /**
     * Returns width times height of the preview flow's size, for example 1920 x 1080 gives
     * 2073600. It returns 0 when the flow is not a PreviewFlowImpl or has no size yet.
     */
    private int getPreviewArea() {
        Mode.CaptureFlow captureFlow = mode.getPreviewFlow();
        if (captureFlow instanceof PreviewFlowImpl) {
            PreviewFlowImpl previewFlowImpl = (PreviewFlowImpl) captureFlow;
            Size previewSize = previewFlowImpl.getPreviewSize();
            Log.debug("c", "getPreviewArea(): previewSize: " + previewSize);
            if (previewSize != null) {
                return previewSize.getWidth() * previewSize.getHeight();
            }
        }
        return 0;
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged previewSizeChangedEvent) {
        previewSize = previewSizeChangedEvent.getSize();
    }

    /**
     * Passed to the HwCaptureCallback constructor while this object's fields are initialized, so
     * an override runs before any subclass field initializers.
     */
    protected int getFaceDetectType() {
        return 0;
    }

    /**
     * Maps driver coordinates to UI coordinates. In back-for-front capture state it also mirrors
     * the rect horizontally: with a screen width of 1080, left 100 and right 300 become 780 and
     * 980. A null face gives null.
     */
    private Rect toUiRect(Face face) {
        if (face == null) {
            return null;
        }
        Rect rectF = coordinate.driverToUi(face.getBounds());
        int screenWidth = AppUtil.getScreenWidth();
        if (AppUtil.isBackForFrontCaptureState()) {
            rectF = new Rect(screenWidth - rectF.right, rectF.top, screenWidth - rectF.left, rectF.bottom);
        }
        return rectF;
    }

    /**
     * Each packed value holds the score in its low 8 bits and the face id in bits 16 to 31, so
     * 0x00030040 is face 3 with score 64. Only entries for the target face change the count. A
     * score of 50 or less restarts it, and the read controller is told the new count after each
     * matching entry.
     */
    private void updateSmileCount(Face smallestFace, int[] results) {
        for (int result : results) {
            int score = result & 0xFF;
            int faceId = (result & 0xFFFF0000) >> 16;
            if (faceId != smallestFace.getId()) {
                continue;
            }
            if (score > 50) {
                if (smileCount < 2) {
                    smileCount++;
                } else {
                    if (smileFaceCallback != null) {
                        smileFaceCallback.onSmileFaceDetected();
                    }
                    smileCount = 0;
                }
            } else {
                smileCount = 0;
            }
            faceReadController.setExpectedCount(smileCount);
        }
    }

    /**
     * Only changes alpha, so the view keeps its face rects and can be shown again by
     * showFaceIndicatorRunnable.
     */
    private Runnable hideFaceIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (faceIndicatorView != null) {
                faceIndicatorView.setAlpha(0);
            }
        }
    };

    private Runnable showFaceIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (faceIndicatorView != null) {
                faceIndicatorView.setAlpha(1);
            }
        }
    };

    /**
     * Only a focus mode change acts: it posts the indicator task and clears both region flags, so
     * the next face frame sends its region again.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onEnterMeteringSeparate(boolean enter) {
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {
            postFaceUpdate(FaceDetectFunction.this);
            cafRegionSet = false;
            cafRegionLocked = false;
        }

        @Override
        public void onStart(Point point, boolean isPointFocusing) {
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {
        }

        @Override
        public boolean onFocused(boolean success, boolean isPointFocusing) {
            return false;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onUnLocked() {
        }
    };

    /**
     * Must run before attach, which reads modeName. The origin face parameter is used only when
     * the platform is neither Qualcomm nor has MTK region face 3A. Setting full statistics mode
     * and then sending a capture puts face detection into the running preview request.
     */
    @Override
    public void preAttach(@NonNull Mode currentMode) {
        super.preAttach(currentMode);
        modeName = currentMode.getModeName();
        useOriginFaceParameter = !CustomConfigurationUtil.isQualcommPlatform()
                && !CameraMtkUtil.isMtkRegionFace3aAvailable(cameraService.getCameraCharacteristics());
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("use origin face parameter="), useOriginFaceParameter, "c");
        bus.register(this);
        mainHandler.post(new HideFaceIndicatorTask(this));
        mode.getPreviewFlow().setParameter(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_FULL);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * Sticky, so the event cached at registration also stamps the current time, and faces are
     * ignored for the first 500 ms after preAttach.
     */
    @Subscribe(sticky = true)
    public void onCropRegionChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged cropRegionChanged) {
        lastZoomChangeTime = System.currentTimeMillis();
    }

    /**
     * Read on each frame; while a full-screen page is shown, the face display path is skipped
     * unless a countdown is running.
     */
    private boolean fullScreenShown = false;
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallback = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView view) {
            // Hides the indicator and unlocks the region so a face can set it again once the page
            // closes.
            fullScreenShown = true;
            postFaceUpdate(FaceDetectFunction.this);
            cafRegionLocked = false;
        }

        @Override
        public void onHide() {
            fullScreenShown = false;
        }
    };

    private final CountDownService.CountDownCallback countDownCallback = new CountDownService.CountDownCallback() {
        @Override
        public void onCountDownStart(int delayTime) {
            // Only a one-unit countdown marks counting down; other delays leave the flag
            // unchanged.
            if (delayTime == 1) {
                countingDown = true;
            }
        }

        @Override
        public void onCountDownStop(int delayTime, boolean isCountDownCompleted) {
            countingDown = false;
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared after the first collaborate recommendation; nothing here sets it back, so the
     * recommendation is posted at most once for this object.
     */
    private boolean recommendPending = true;

    private MenuConfigurationService.MenuConfigurationListener menuConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int cameraId, @NonNull String key, @NonNull String value) {
            // Turning smart focus on hides the indicator at once, since frames are skipped from
            // then on.
            if ("smart_focus_extension".equals(key)) {
                smartFocusOn = "on".equals(value);
                if (smartFocusOn) {
                    postFaceUpdate(FaceDetectFunction.this);
                }
            }
            // Turning motion detection off hides the indicator so the next frame redraws all faces
            // instead of a single tracked face.
            if ("motion_detection_extension".equals(key)) {
                motionDetectionOn = "on".equals(value);
                if (!motionDetectionOn) {
                    postFaceUpdate(FaceDetectFunction.this);
                }
            }
        }

        @Override
        public void onStoredConfigurationChanged(int cameraId, @NonNull String key, @NonNull String value) {
        }
    };

    private UserActionService.ActionCallback fairLightActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object value) {
            // Only a Byte value changes the flag: three specific values turn fair light mode on
            // and any other byte turns it off. Other value types leave it as it was.
            if (action != UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE || value == null) {
                return;
            }
            if (value instanceof Byte) {
                byte fairLightVal = (byte) value;
                fairLightMode = fairLightVal == 4
                        || fairLightVal == 5
                        || fairLightVal == 16;
            }
        }
    };

    private UserActionService.ActionCallback moreMenuActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object value) {
            // Non-Boolean values are ignored. The flag only blocks posting the collaborate
            // recommendation while the menu is open.
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW) {
                if (value instanceof Boolean) {
                    moreMenuShown = (boolean) value;
                    RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onAction: isMoreMenuShown = "), moreMenuShown, "c");
                }
            }
        }
    };

    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String resolution, boolean isPreviewStarted) {
        }

        // The face frame drawer caches the preview area, so it is refreshed after each resolution
        // change, just as attach does.
        @Override
        public void onPostChangeResolution(String resolution, boolean isPreviewStarted) {
            Log.debug("c", "onPostChangeResolution: " + resolution + ", update preview area size in FaceFrame");
            FaceRectDrawer.setPreviewArea(getPreviewArea());
            FaceRectDrawer.setMaxRectEdge();
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean resultOK) {
        }
    };

    /**
     * Adds a new callback on every call. Start of capture sets isCapturing and sends status 0, and
     * every end, cancel or failure clears it and sends 1. Outside motion detection, and in the
     * listed video modes, a start also drops the AF region and hides the indicator.
     */
    private void registerCaptureProcessCallback() {
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessPrepare() {
                isCapturing = false;
                sendModeSwitchMessage(FaceDetectFunction.this, mode, 1);
            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType userEvent) {
                isCapturing = true;
                sendModeSwitchMessage(FaceDetectFunction.this, mode, 0);
                if (!motionDetectionOn || VIDEO_MODE_NAMES.contains(modeName)) {
                    resetCafRegion();
                    postFaceUpdate(FaceDetectFunction.this);
                }
            }

            @Override
            public void onCaptureProcessCanceled() {
                isCapturing = false;
                sendModeSwitchMessage(FaceDetectFunction.this, mode, 1);
            }

            @Override
            public void onCapturePostProcessCanceled() {
                isCapturing = false;
                sendModeSwitchMessage(FaceDetectFunction.this, mode, 1);
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                isCapturing = false;
                sendModeSwitchMessage(FaceDetectFunction.this, mode, 1);
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                isCapturing = false;
                sendModeSwitchMessage(FaceDetectFunction.this, mode, 1);
            }

            @Override
            public void onCapturePostProcessCompleted() {
                isCapturing = false;
                sendModeSwitchMessage(FaceDetectFunction.this, mode, 1);
            }
        });
    }

    /**
     * Modes in which capturing always hides faces and resets the AF region, whether or not motion
     * detection is on.
     */
    private static final List<String> VIDEO_MODE_NAMES;

    static {
        VIDEO_MODE_NAMES = Arrays.asList("com.huawei.camera2.mode.video.VideoMode",
                "com.huawei.camera2.mode.provideo.ProVideoMode", "com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
    }

    long lastCropChangeTime;

    // 画面左端no face的边界
    private int minFaceLeft = -1;
    // 画面右端no face的边界
    private int maxFaceRight = Integer.MAX_VALUE;

    /**
     * Written by the capture process callbacks and read for each preview frame, where it decides
     * whether faces are hidden or only the target face is drawn.
     */
    boolean isCapturing = false;

    /**
     * Centers of recent large face changes, newest first, kept to at most 4 entries and cleared
     * when they are judged stable.
     */
    private LinkedList<Point> faceCenterHistory = new LinkedList<>();
    /**
     * Face region last sent as the AF region, in driver coordinates; empty until the first region
     * is set, and emptied again by fair light mode.
     */
    private RectF faceRect = new RectF();

    @Override
    public final void attach(@NonNull Mode currentMode) {
        // Forces the first preview result with a physical id to re-check eye detection support for
        // that camera.
        physicalId = -1;
        SilentCameraCharacteristics cameraCharacteristics = cameraService.getCameraCharacteristics();
        // 是否支持AF region
        afRectsSupported = CameraUtilHelper.isAfRectsSupported(cameraCharacteristics);
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("isAfRectSupported="), afRectsSupported, "c");
        if (faceAreaHelper != null) {
            faceAreaHelper.checkEyeDetectionSupport(cameraCharacteristics);
        }
        // The face frame drawer needs the preview area before any face is drawn; getPreviewArea
        // returns 0 when the flow has no size yet.
        FaceRectDrawer.setPreviewArea(getPreviewArea());
        FaceRectDrawer.setMaxRectEdge();
        // Cleared before super.attach so the later menu listener check sees this attach as active.
        isDetach = false;
        super.attach(currentMode);
        // Motion detection starts off on each attach and is turned on again only through the menu
        // configuration listener.
        motionDetectionOn = false;
        focusService.addStateCallback(focusStateCallback);
        boolean isTimeLapse = "com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(currentMode.getCaptureFlow().getTag());
        boolean isTwins = currentMode.getCaptureFlow() instanceof BaseIxdeZoFlowImpl;
        // Capture process callbacks, and with them the isCapturing flag, exist only for video,
        // time-lapse and the BaseIxdeZoFlowImpl flows; in other modes isCapturing stays false.
        if (currentMode.getCaptureFlow() instanceof VideoFlow || isTimeLapse || isTwins) {
            registerCaptureProcessCallback();
        }
        if (faceAreaHelper != null) {
            faceAreaHelper.updateModeSupport(modeName);
            // Eye detection state is enabled only for a front camera, as set in onCameraOpened.
            faceAreaHelper.setEnabled(frontCamera);
        }
        // From here on, every preview result flows through captureCallback into
        // subHandleOriginalFaces.
        currentMode.getPreviewFlow().addCaptureCallback(captureCallback);
        currentMode.getCaptureFlow().addPreCaptureHandler(new FaceCountPreCaptureHandler(this));
        // Counters and tracking restart so a new mode does not inherit a no-face or tracking
        // state.
        noFaceCount = 0;
        trackingActive = false;
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener, new String[]{"smart_focus_extension",
                    "motion_detection_extension"});
        }
        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallback);
        }
        if (countDownService != null) {
            countDownService.addCallback(countDownCallback);
        }

        if (teleTrackService != null) {
            teleTrackService.addTeleTrackStatusChangedCallback(trackStatusCallback);
        }
        faceReadController.register();
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (userActionService != null) {
            Log.debug("c", " removeActionCallback !");
            userActionService.removeActionCallback(fairLightActionCallback);
            userActionService.removeActionCallback(moreMenuActionCallback);
        }
    }

    @Override
    public final void detach() {
        // Marked first so that work which checks isDetach stops while the teardown below runs.
        isDetach = true;
        bus.unregister(this);
        // Restores the open left and right bounds, so the face filter accepts the full width
        // again.
        minFaceLeft = -1;
        maxFaceRight = Integer.MAX_VALUE;
        if (faceIndicatorView != null) {
            // Clears every drawn face so no stale rect stays on screen after the mode leaves.
            faceIndicatorView.updateFaces(Collections.emptyMap(), true);
        }
        if (countDownService != null) {
            countDownService.removeCallback(countDownCallback);
        }
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener,
                    new String[]{
                            "smart_focus_extension",
                            "motion_detection_extension"
                    });
        }
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallback);
        }
        if (teleTrackService != null) {
            teleTrackService.removeTeleTrackStatusChangedCallback(trackStatusCallback);
        }
        focusService.removeStateCallback(focusStateCallback);
        mainHandler.post(new HideFaceIndicatorTask(this));
        // Clears the region, capture, full-screen and countdown flags, so the next attach starts
        // without a locked region or a hidden state.
        cafRegionSet = false;
        cafRegionLocked = false;
        isCapturing = false;
        fullScreenShown = false;
        countingDown = false;
        faceAreaHelper.resetModeSupported();
        faceReadController.reset();
        faceReadController.unregister();
        // super.detach runs last, after this object's own listeners are gone.
        super.detach();
    }

    @Override
    public final void init(@NonNull CameraEnvironment environment) {
        // The coordinate mapper fetched here is needed by toUiRect, so init must run before any
        // preview result arrives.
        super.init(environment);
        coordinate = environment.get(Coordinate.class);
        if (platformService != null) {
            // The smile and face detection services are kept only when they also implement the
            // callback interfaces; otherwise those callbacks stay null and are skipped per frame.
            SmileFaceService smileService = platformService.getService(SmileFaceService.class);
            if (smileService instanceof SmileFaceService.SmileFaceCallback) {
                smileFaceCallback = (SmileFaceService.SmileFaceCallback) smileService;
            }
            focusService = platformService.getService(FocusService.class);
            fullScreenPageService = platformService.getService(FullScreenPageService.class);
            FaceDetectionService faceService = platformService.getService(FaceDetectionService.class);
            if (faceService instanceof FaceDetectionService.FaceDetectionChangedCallback) {
                faceDetectionCallback = (FaceDetectionService.FaceDetectionChangedCallback) faceService;
            }
            countDownService = platformService.getService(CountDownService.class);
            userActionService = platformService.getService(UserActionService.class);
            // The read controller is created only when the platform service exists, and later
            // methods use it without a null check.
            faceReadController = new FaceAccessibilityAnnouncer(context, platformService);
            teleTrackService = platformService.getService(TeleTrackService.class);
            resolutionService = platformService.getService(ResolutionService.class);
            resolutionService.addResolutionCallback(resolutionCallback);
        }
        if (userActionService != null) {
            userActionService.addActionCallback(fairLightActionCallback);
            userActionService.addActionCallback(moreMenuActionCallback);
        }
        // The audio manager is kept only when the system service has the expected type.
        Object initAudio = context.getSystemService(Context.AUDIO_SERVICE);
        if (initAudio instanceof AudioManager) {
            audioManager = (AudioManager) initAudio;
        }
    }

    /**
     * Called with the chosen face after the faces of a preview result have been handled.
     */
    protected void onFaceResult(Face face, CaptureResult result) {
    }

    /**
     * Called before the faces of a preview result are handled.
     */
    protected void onNoFaceResult() {
    }

    /**
     * Called after the faces of a preview result have been handled.
     */
    protected void onFrameFinished() {
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        super.onCameraOpened(cameraCharacteristics);
        // Decides whether eye detection is enabled in attach, and whether faces are hidden while
        // capturing even with motion detection on.
        frontCamera = CameraUtil.isFrontCamera(cameraCharacteristics);
    }

    private TeleTrackService.TrackStatusChangedCallback trackStatusCallback = new TeleTrackService.TrackStatusChangedCallback() {
        @Override
        public void onTrackingStatusChanged(int status) {
            // Only statuses 1 and 4 count as tracking; starting to track also hides the indicator.
            trackingActive = status == 1
                    || status == 4;

            if (trackingActive) {
                postFaceUpdate(FaceDetectFunction.this);
            }
        }
    };

    /**
     * Eye detection helper: subHandleOriginalFaces skips all indicator and recommendation work
     * while it reports eyes active.
     */
    private EyeDetectionState faceAreaHelper = new EyeDetectionState();

    private HwCaptureCallback captureCallback = new HwCaptureCallback(getFaceDetectType()) {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // Raw faces go to the face detection service before any filtering, while the
            // target-face rect is sent later only on frames not skipped.
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (faceDetectionCallback != null && faces != null) {
                faceDetectionCallback.onFaceStatisticsChanged(faces);
            }
            // A result without face statistics counts as zero faces.
            faceCount = faces != null ? faces.length : 0;
            if (faceAreaHelper != null) {
                faceAreaHelper.setCaptureResult(result);
                faceAreaHelper.setState(faceCount);
            }
            subHandleOriginalFaces(result);
        }
    };

    /**
     * Posts the HideFaceIndicatorTask to the main handler, so view work never runs on the capture
     * callback thread.
     */
    static void postFaceUpdate(FaceDetectFunction faceDetectFunction) {
        faceDetectFunction.mainHandler.post(new HideFaceIndicatorTask(faceDetectFunction));
    }

    /**
     * Creates the handler on first use, on the mode switch looper or on the main looper when that
     * is unavailable. The status becomes the message code, and it is sent only for a VideoFlow
     * capture flow.
     */
    static void sendModeSwitchMessage(FaceDetectFunction faceDetectFunction, Mode modeSwitcher, int status) {
        if (faceDetectFunction.modeSwitchHandler == null) {
            Looper looper = HandlerThreadUtil.getModeSwitchLooper();
            if (looper == null) {
                Log.info("c", "mode switcher looper is null");
                looper = Looper.getMainLooper();
            }
            faceDetectFunction.modeSwitchHandler = new FaceDetectHandler(faceDetectFunction, looper);
        }
        if (modeSwitcher.getCaptureFlow() instanceof VideoFlow) {
            faceDetectFunction.modeSwitchHandler.sendEmptyMessage(status);
        }
    }

    /**
     * Runs once per preview result. It builds the filtered face list and the target face, then
     * runs the skip checks, and for frames not skipped updates the AF region, smile count,
     * indicator, screen reading and collaborate recommendation, with the no-face countdown when no
     * target exists.
     */
    void subHandleOriginalFaces(CaptureResult result) {
        videoPreviewActive = false;
        boolean is4kVideo = false;
        boolean is60FpsVideo = false;
        if (mode != null && mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            VideoPreviewFlowImpl videoFlow = (VideoPreviewFlowImpl) mode.getPreviewFlow();
            is4kVideo = videoFlow.is4kVideo();
            is60FpsVideo = videoFlow.is60FpsVideo();
            videoPreviewActive = true;
        }

        Byte selectedPhysicsId = CameraUtil.getPreviewCameraPhysicalId(result);
        // The Byte is unboxed for the comparison, so a change of physical camera re-checks eye
        // detection support against that camera's characteristics.
        if (selectedPhysicsId != null && selectedPhysicsId != physicalId) {
            SilentCameraCharacteristics previewCharacteristics =
                    HwCameraAdapterWrap.getCameraAbility()
                            .getCameraCharacteristics(String.valueOf(selectedPhysicsId));
            faceAreaHelper.checkEyeDetectionSupport(previewCharacteristics);
            Log.debug("c", "physicalId = " + selectedPhysicsId);
            physicalId = selectedPhysicsId;
        }

        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        int[] faceRects = getIntArrayResult(result, CaptureResultKeys.FACE_RECTS);
        // Within 500 ms of a zoom change all faces are dropped. noFaceCount is set to 5 so that
        // this frame's no-face branch resets the AF region and hides the indicator at once.
        if (System.currentTimeMillis() - lastZoomChangeTime < 500) {
            Log.debug("c", Log.Domain.MISC, "Ignore faces");
            faces = null;
            faceRects = null;
            noFaceCount = 5;
        }
        // Face id to UI rect, for faces that pass the edge and score filter; this is what the
        // indicator draws.
        Map<Integer, Rect> faceMap = new HashMap<>(30);
        ArrayList<Face> faceList = new ArrayList<>(10);

        Rect rect;
        // use the face rects from the vendor result when there is one per face
        if (faces != null && !CollectionUtil.isEmptyCollection(faceRects) && faces.length == faceRects.length / 4) {
            // faceRects holds four ints per face in left, top, right, bottom order, so 2 faces
            // need 8 values; the length check above makes sure each face has its own set.
            for (int i = 0; i < faces.length; i++) {
                rect = faces[i].getBounds();
                rect.set(faceRects[i * 4], faceRects[i * 4 + 1], faceRects[i * 4 + 2], faceRects[i * 4 + 3]);
            }
        }

        // Read only when AF rects are supported; otherwise no nearest-to-tap face is chosen.
        int[] afRects = afRectsSupported ? getIntArrayResult(result, CaptureResultKeys.AF_RECTS) : null;
        Face nearestFaceToTap = null;
        if (faces != null) {
            for (Face face : faces) {
                rect = toUiRect(face);
                // 过滤左右特定边界外的的人脸
                // 过滤得分小于等于50的人脸
                if (rect.left >= minFaceLeft && rect.right <= maxFaceRight && face.getScore() > 50) {
                    faceMap.put(face.getId(), toUiRect(face));
                    faceList.add(face);
                }
            }
            // Only when the AF result's first value is nonzero and its second is 1. The filtered
            // face with the smallest squared distance wins, and ties keep the earlier face.
            if (afRects != null && afRects[0] != 0 && afRects[1] == 1) {
                // 点测光则找离点最近的那个人脸
                for (Face face : faceList) {
                    if (null == nearestFaceToTap || getFaceScoreDistance(face, afRects) < getFaceScoreDistance(
                            nearestFaceToTap, afRects)) {
                        nearestFaceToTap = face;
                    }
                }
            }
        }

        // 获取面积最大的人脸
        if (nearestFaceToTap == null) {
            // Fallback choice: the largest bounds area wins, using a strict comparison, so ties
            // keep the earlier face and zero-area faces are never chosen. With areas 100, 400 and
            // 400 the second face is chosen.
            int maxFaceArea = 0;
            for (Face face : faceList) {
                int faceArea = face.getBounds().width() * face.getBounds().height();
                if (faceArea <= maxFaceArea) {
                    continue;
                }
                nearestFaceToTap = face;
                maxFaceArea = faceArea;
            }
        }

        int num = faceList.size();
        StringBuffer sbuf = new StringBuffer(16);
        // Only filtered faces are listed, so the count can be lower than faceCount.
        sbuf.append("FACE_DETECT=" + num);
        for (int i = 0; i < num; i++) {
            rect = faceList.get(i).getBounds();
            sbuf.append(":" + "(" + rect.left + "," + rect.top + ")," + "(" + rect.right + "," + rect.bottom + ")");
        }
        faceDetectInfo = sbuf.toString();

        // Smile scores are read once and used by either the fair light path or the normal path.
        int[] smiles = getIntArrayResult(result, CaptureResultKeys.SMILE_SCORES);

        boolean hiddenWhileCapturing = false;
        // While capturing, faces are hidden in all cases except a rear camera outside the video
        // modes with motion detection on; there the single target face is still drawn further
        // down.
        if (isCapturing && (!motionDetectionOn || frontCamera || VIDEO_MODE_NAMES.contains(modeName))) {
            // 拍照、录像的时候隐藏人脸
            if (faceIndicatorView != null && faceIndicatorView.needShow()) {
                mainHandler.post(new RunnableRouter(this, 4));
            }
            hiddenWhileCapturing = true;
        }

        // Skip checks run in order: capture hiding, then the scene check, then fair light, which
        // still counts smiles, then the countdown. Any one of them keeps this frame away from
        // focus and the indicator.
        boolean skipFaceUpdate = hiddenWhileCapturing;
        if (!hiddenWhileCapturing) {
            if (fairLightMode && faceIndicatorView != null && faceIndicatorView.needShow()) {
                mainHandler.post(new androidx.activity.TaskById(this, 6));
                faceRect.setEmpty();
                faceReadRequested = false;
            }
            // Smart focus, a full-screen page, a non-video function and 4K or 60 fps video all
            // skip the face update, but only while no countdown runs. A countdown then still skips
            // through the countingDown check below.
            if ((smartFocusOn || fullScreenShown || !videoFunction || is4kVideo || is60FpsVideo) && !countingDown) {
                // 其他场景隐藏人脸
                if (faceIndicatorView != null && faceIndicatorView.needShow()) {
                    mainHandler.post(new androidx.appcompat.app.CallById(this, 5));
                }
                skipFaceUpdate = true;
            }
            if (!skipFaceUpdate) {
                if (fairLightMode) {
                    skipFaceUpdate = true;
                    if (nearestFaceToTap != null && !countingDown && !CollectionUtil.isEmptyCollection(smiles)) {
                        updateSmileCount(nearestFaceToTap, smiles);
                    }
                }
                if (!skipFaceUpdate) {
                    if (faceDetectionCallback != null) {
                        // The target face rect is sent even when it is null, and so also reports
                        // that no face was found.
                        Rect uiRect = toUiRect(nearestFaceToTap);
                        faceDetectionCallback.onBiggestFaceRectChanged(uiRect);
                    }
                    skipFaceUpdate = countingDown;
                }
            }
        }
        if (!skipFaceUpdate) {
            onNoFaceResult();
            // No target face: counts up to the reset at 5. The first missing frame only lowers
            // alpha, so a face that flickers away briefly does not clear the AF region.
            if (nearestFaceToTap == null) {
                if (noFaceCount == 5) {
                    noFaceCount++;
                    resetCafRegion();
                    mainHandler.post(new HideFaceIndicatorTask(this));
                } else if (noFaceCount < 5) {
                    noFaceCount++;
                    FeatureConflictUtil.appendAndDebugLog(new StringBuilder("can not find face: "), noFaceCount, "c");
                    if (noFaceCount == 1 && context instanceof Activity) {
                        ActivityUtil.runOnUiThread((Activity) context, hideFaceIndicatorRunnable);
                    }
                } else {
                    Log.pass();
                }
            } else {
                centerFaceDetected = false;
                // With motion detection on, the center flag comes from a 9-element motion face
                // array whose third value is 1; any other length leaves it false.
                if (motionDetectionOn) {
                    int[] facesInfo = result.get(CaptureResultKeys.MOTION_FACE_INFO);
                    if (facesInfo != null && facesInfo.length == 9) {
                        centerFaceDetected = facesInfo[2] == 1;
                    }
                }
                // A face after one or more missing frames restores the alpha hidden on the first
                // missing frame.
                if (noFaceCount >= 1) {
                    noFaceCount = 0;
                    ActivityUtil.runOnUiThread((Activity) context, showFaceIndicatorRunnable);
                }
                boolean needSetCafRegion = false;
                Rect faceRegion = nearestFaceToTap.getBounds();
                RectF faceRegionRectF = new RectF(faceRegion);
                // An empty face never sets the region, and a first face with no previous region
                // always does. Otherwise the change must pass a distance of a fifteenth of the old
                // region's shorter side, or an area ratio above 4/3. Example: an old 300x300
                // region gives a 20 px tolerance; a new 250x250 face has ratio 90000/62500 = 1.44,
                // which passes.
                if (faceRegionRectF.isEmpty() || faceRegionRectF.height() == 0 || faceRegionRectF.width() == 0) {
                    needSetCafRegion = false;
                } else if (faceRect == null || faceRect.isEmpty() || faceRect.width() == 0 || faceRect.height() == 0) {
                    needSetCafRegion = true;
                } else {
                    double distance = MathUtil.distance(faceRect, faceRegionRectF);
                    boolean largerThanTolerance = distance > 0.06666667F * Math.min(faceRect.width(),
                            faceRect.height());

                    float areaRatio = Util.getArea(faceRect) / Util.getArea(faceRegionRectF);
                    areaRatio = (areaRatio < 1 ? (1 / areaRatio) : areaRatio);
                    boolean areaDiff = areaRatio > 4f / 3;
                    if (areaDiff || largerThanTolerance) {
                        // The history is only fed by frames that changed enough, and the region
                        // moves only once Util.isPointsStable accepts those centers; clearing it
                        // then starts a fresh set for the next move.
                        faceCenterHistory.addFirst(new Point((int) faceRegionRectF.centerX(), (int) faceRegionRectF.centerY()));
                        if (faceCenterHistory.size() > 4) {
                            faceCenterHistory.removeLast();
                        }
                        needSetCafRegion = Util.isPointsStable(faceCenterHistory);
                        if (needSetCafRegion) {
                            faceCenterHistory.clear();
                        }
                    }
                }
                boolean isNeedFocusFaceHere = false;
                // Also runs on every frame while the region is unlocked. The region is never sent
                // in the DynamicStoryModeGroup, and the lock is set only when setCafRegion returns
                // true.
                if (needSetCafRegion || !cafRegionLocked) {
                    DynamicModeGroup dynamicModeGroup = mode.getDynamicModeGroup();
                    if (dynamicModeGroup == null || !"DynamicStoryModeGroup".equals(dynamicModeGroup.getName())) {
                        faceRect.set(faceRegionRectF);
                        Log.debug("c", "set caf region to " + faceRegion);
                        if (focusService != null) {
                            isNeedFocusFaceHere = focusService.setCafRegion(new RectRegion(faceRegion.left, faceRegion.top,
                                    faceRegion.width(), faceRegion.height(), 0), useOriginFaceParameter);
                            cafRegionSet = true;
                            if (isNeedFocusFaceHere) {
                                cafRegionLocked = true;
                            }
                        }
                    }
                    Log.debug("c", "focus face to preview face : " + toUiRect(nearestFaceToTap)
                            + ", isNeedShowFaceHere = " + isNeedFocusFaceHere);
                }
                // Smiles count on every frame with a target face, independent of whether the
                // region moved.
                if (!CollectionUtil.isEmptyCollection(smiles)) {
                    updateSmileCount(nearestFaceToTap, smiles);
                }
                // 如果支持眼睛对焦，且人眼对焦有效，则不进行相关操作
                faceViews:
                if (!faceAreaHelper.isEyeActive()) {
                    // The show task is posted only on frames where the focus service accepted the
                    // face region and no tele tracking runs; Bali display mode leaves the whole
                    // block, but onFaceResult below still runs.
                    if (faceMap.size() > 0 && faceIndicatorEnabled && isNeedFocusFaceHere && !trackingActive) {
                        if (ViewAnimUtil.isBaliDisplayMode()) {
                            break faceViews;
                        }
                        mainHandler.post(new ShowFaceIndicatorTask(this));
                        Log.debug("c", "Show face indicator.");
                    }
                    if (faceIndicatorView != null) {
                        // While capturing, the view changes only with motion detection on, and
                        // then shows just the target face.
                        if (isCapturing) {
                            if (motionDetectionOn) {
                                faceIndicatorView.updateSingleFace(nearestFaceToTap.getId(), faceMap.get(nearestFaceToTap.getId()));
                            }
                        } else {
                            // The two beauty modes draw all faces through the false variant of
                            // updateFaces; other modes draw only the target face when motion
                            // detection is on and a center face or video preview exists, and all
                            // faces otherwise.
                            if (!("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName) || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(modeName))) {
                                if (motionDetectionOn && (centerFaceDetected || videoPreviewActive)) {
                                    faceIndicatorView.updateSingleFace(nearestFaceToTap.getId(), faceMap.get(nearestFaceToTap.getId()));
                                } else {
                                    faceIndicatorView.updateFaces(faceMap, true);
                                }
                            } else {
                                faceIndicatorView.updateFaces(faceMap, false);
                            }
                            // Screen reading runs only when the AI screen reader is not supported.
                            // On HiSilicon builds, faces with ids of 100 or more are left out, and
                            // a target face with such an id is read as null.
                            if (AppUtil.isInScreenReadMode() && !GlobalChangeEvent.AccessibilityHandoffChanged.getSupportAiScreenReader()) {
                                Face highestFace = nearestFaceToTap;
                                Map<Integer, Rect> readFaceMap = faceMap;
                                if (AppUtil.isHisiVersion()) {
                                    // for AI screen reading
                                    if (nearestFaceToTap.getId() >= 100) {
                                        highestFace = null;
                                    }
                                    readFaceMap = faceMap.entrySet().stream()
                                            .filter(entry -> entry.getKey() < 100).collect(
                                                    Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                                    if (faceIndicatorView.getFaceCount() > 0) {
                                        rect = toUiRect(highestFace);
                                        faceReadController.onFaceDetected(readFaceMap, rect, faceCount, faceReadRequested);
                                    }
                                }
                                Log.debug("c", "face read num : " + faceMap.size());
                                if (faceIndicatorView.getFaceCount() > 0) {
                                    rect = toUiRect(highestFace);
                                    faceReadController.onFaceDetected(readFaceMap, rect, faceCount, faceReadRequested);
                                }
                            }
                        }
                    }
                    // collaborate recommend
                    if (!frontCamera && ModeUtil.isCollaborateMode(modeName)) {
                        if ("on".equals(AppUtil.getPreferenceCollaborateStatus())) {
                            Log.debug("c", "return,if current is CollaborateStatus ");
                        } else {
                            int faceArea = nearestFaceToTap.getBounds().width() * nearestFaceToTap.getBounds().height();
                            int previewArea = previewSize != null ? previewSize.getWidth() * previewSize.getHeight()
                                    : 0;
                            if (faceArea > previewArea * 0.05f) {
                                String recommendKey = PreferencesUtil.readString("persist_never_restore",
                                        "collaborate_face_recommend_key", null);
                                String processPidStr = PreferencesUtil
                                        .readString("persist_never_restore", "process_pid_key", null);
                                int processPid = android.os.Process.myPid();
                                // A stored key of "1" always allows the recommendation. A key of
                                // "2" allows it only when the stored process id differs from this
                                // process.
                                boolean needRecommend = "1".equals(recommendKey)
                                        || ("2".equals(recommendKey)
                                        && !Objects.equals(String.valueOf(processPid), processPidStr));
                                boolean isFoldParentDisplay =
                                        ProductTypeUtil.isOutFoldProduct() && AppUtil.isDisplayMain();
                                // Shown only on the main display of an out-fold product and only
                                // once, through recommendPending. With the more menu open the
                                // chance is used up without posting.
                                if (isFoldParentDisplay && needRecommend && recommendPending) {
                                    Log.info("c", "do recommend");
                                    recommendPending = false;

                                    if (mainHandler != null && uiService != null && context != null) {
                                        if (moreMenuShown) {
                                            Log.debug("c", "more menu is shown.");
                                        } else {
                                            mainHandler.post(new DispatchRunnable(this, 3));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Subclasses get the chosen face after all the built-in handling of a frame that
                // had one.
                onFaceResult(nearestFaceToTap, result);
            }
            // Called for every frame that reached the face handling, with or without a target
            // face, and after onFaceResult.
            onFrameFinished();
        }
    }

    /**
     * Created lazily by sendModeSwitchMessage and kept for later messages.
     */
    Handler modeSwitchHandler;

}
