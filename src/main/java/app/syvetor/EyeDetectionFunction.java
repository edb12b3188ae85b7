/*
 * For the front camera, watches each preview capture result for a single face and a vendor eye
 * rectangle, and draws a frame over the eye in the preview area. attach registers with the event
 * bus, the focus, full-screen page and countdown services, the mode's preview and capture flows,
 * and an announcer for accessibility; detach removes these callbacks again. Those callbacks flip
 * shared flags (capturing, countingDown, fullScreenShown, fairTheatre, accessibilityHandoff), and
 * processCaptureResult reads these flags to decide whether to show, hide or skip the indicator.
 * View changes are posted to a main-looper handler, so view work runs on the main thread whatever
 * thread delivers capture results.
 */
package app.syvetor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.VendorKeys;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.Log;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Eye detection function
 *
 */
public final class EyeDetectionFunction extends FunctionBase {
    /**
     * Log tag also read by ShowEyeIndicatorTask.
     */
    static final String TAG = "b";

    /**
     * focusState is used as a count of consecutive results with no eye rectangle; once it reaches
     * this value, the next miss removes the view.
     */
    private static final int RESET_EYE_RECT_FOCUS_COUNT = 5;
    /**
     * Fair-light values that set fairTheatre; while it is set, results do not move the indicator.
     */
    private static final String FAIR_LIGHT_CLASSIC = "fair_classic";
    private static final String FAIR_LIGHT_THEATRE = "fair_theatre";
    private static final String FAIR_LIGHT_THEATRE_LIGHT = "fair_theatre_light";
    /**
     * In these two modes the fair-light value is followed through valueChangedListener; elsewhere
     * it is read once in attach.
     */
    private static final String BEAUTY_MODE = "com.huawei.camera2.mode.beauty.BeautyMode";
    private static final String SMART_BEAUTY_MODE = "com.huawei.camera2.mode.beauty.SmartBeautyMode";

    /**
     * Package-private, like context, eyeIndicator, indicatorShown and detached, because
     * ShowEyeIndicatorTask reads and writes them directly.
     */
    UiServiceInterface uiService = null;

    private Coordinate coordinate;

    private String modeName;
    Context context;
    private EyeDetectionState detectionState;
    private int focusState;
    /**
     * Created lazily by ShowEyeIndicatorTask and reused after removal; indicatorShown says whether
     * it is currently added to the preview area.
     */
    EyeFrameView eyeIndicator;
    boolean indicatorShown;
    /**
     * Set by detach and cleared by attach; queued show tasks check it before adding the view.
     */
    boolean detached = false;
    private boolean capturing = false;
    private boolean countingDown = false;
    private boolean accessibilityHandoff = false;
    private boolean fairTheatre = false;
    /**
     * Horizontal limits in UI pixels for an accepted eye rectangle; these defaults, restored by
     * detach, reject only a left edge below -1.
     */
    private int minLeft = -1;
    private int maxRight = Integer.MAX_VALUE;
    private boolean fullScreenShown = false;
    private FocusService focusService;
    private FullScreenPageService fullScreenPageService;
    private CountDownService countDownService;
    EyeLocationAnnouncer eyeHelper;
    /**
     * Main-looper handler; view add, remove and show tasks all go through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fades the frame to alpha 0 on the first missed result without removing it from the preview
     * area.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            if (eyeIndicator != null) {
                eyeIndicator.setAlpha(0.0F);
            }
        }
    };
    /**
     * Restores full alpha once an eye is found again after one or more misses.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            if (eyeIndicator != null) {
                eyeIndicator.setAlpha(1.0F);
            }
        }
    };
    /**
     * Only a focus-mode change matters here, and it removes the indicator; onFocused returns
     * false.
     */
    private FocusService.FocusStateCallback focusCallback = new FocusService.FocusStateCallback() {
        @Override
        public final boolean onFocused(boolean faceFocusSupported, boolean afSupported) {
            return false;
        }

        @Override
        public final void onEnterMeteringSeparate(boolean enter) {
        }

        @Override
        public final void onManualFocusDistanceChanged(float manualFocus) {
        }

        @Override
        public final void onStart(Point point, boolean byUser) {
        }

        @Override
        public final void onUnLocked() {
        }

        @Override
        public final void onCancelled() {
        }

        @Override
        public final void onFocusModeChanged(FocusService.FocusMode mode) {
            EyeDetectionFunction.this.removeIndicatorView();
        }
    };
    /**
     * Tracks whether a full-screen page is showing; while it is, later results skip updating the
     * frame unless a countdown runs.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenCallback = new
        FullScreenPageService.FullScreenPageCallBack() {
            @Override
            public final void onShow(FullScreenView fullScreenView) {
                fullScreenShown = true;
                removeIndicatorView(); // Remove Eye when full screen show
            }

            @Override
            public final void onHide() {
                fullScreenShown = false;
            }
        };
    /**
     * countingDown is set only when a countdown reports its one-second step, and it is cleared on
     * any stop; while set, results do not move the frame.
     */
    private final CountDownService.CountDownCallback countDownCallback = new CountDownService.CountDownCallback() {
        @Override
        public void onCountDownStart(int second) {
            if (second == 1) {
                countingDown = true;
            }
        }

        @Override
        public void onCountDownStop(int second, boolean isByPressureShoot) {
            countingDown = false;
        }
    };
    private UiServiceInterface.OnFeatureValueChangedListener valueChangedListener = new
        UiServiceInterface.OnFeatureValueChangedListener() {
            @Override
            public final void onValueChanged(String value, boolean isInitializing) {
                updateFairLightState(value);
            }
        };
    /**
     * Registered only for video capture flows; capturing is true from process start until
     * completion, post-process, cancel, failure or prepare.
     */
    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            capturing = true;
            removeIndicatorView();
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter,
                                                    TotalCaptureResult totalCaptureResult) {
            capturing = false;
        }

        @Override
        public final void onCaptureProcessCanceled() {
            capturing = false;
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            capturing = false;
        }

        @Override
        public final void onCapturePostProcessCompleted() {
            capturing = false;
        }

        @Override
        public final void onCapturePostProcessCanceled() {
            capturing = false;
        }

        @Override
        public final void onCaptureProcessPrepare() {
            capturing = false;
        }
    };
    /**
     * Forwards each preview capture result to processCaptureResult.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback(0) {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            EyeDetectionFunction.processCaptureResult(EyeDetectionFunction.this, result);
        }
    };

    /**
     * Added to the capture flow in attach and removed in detach.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new DefaultPreCaptureHandler();

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return null;
    }

    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.EYE_DETECTION;
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        Log.info(TAG, "initService");
        detached = false;
        this.focusState = 0;
        // Registering on the bus delivers the latest sticky accessibility and orientation events
        // to the subscribers below right away.
        env.getBus().register(this);
        this.context = env.getContext();
        if (this.context != null) {
            // coordinate converts eye rectangles to UI space; it stays unset if there is no
            // context.
            this.coordinate = ActivityUtil.getCameraEnvironment(this.context).get(Coordinate.class);
        }
        PlatformService platformService = env.getPlatformService();
        if (platformService != null) {
            this.focusService = platformService.getService(FocusService.class);
            if (this.focusService != null) {
                this.focusService.addStateCallback(this.focusCallback);
            }

            this.fullScreenPageService = platformService.getService(FullScreenPageService.class);
            if (this.fullScreenPageService != null) {
                this.fullScreenPageService.addFullScreenPageCallBack(this.fullScreenCallback);
            }

            this.countDownService = platformService.getService(CountDownService.class);
            if (this.countDownService != null) {
                this.countDownService.addCallback(this.countDownCallback);
            }

            // The announcer is only created when a platform service exists.
            this.eyeHelper = new EyeLocationAnnouncer(this.context, platformService);
        }
        Log.info(TAG, "handleCallback");
        // Drops any view still in the preview from an earlier attach; the removal is posted to the
        // main handler rather than done inline.
        removeIndicatorView();
        Mode mode = env.getMode();
        if (mode == null) {
            Log.error(TAG, "The mode is null.");
        } else {
            this.modeName = mode.getModeName();
            this.uiService = env.getUiService();
            if (this.uiService != null) {
                // Beauty modes pass the listener so fairTheatre follows later changes; other modes
                // read the current value once.
                if (BEAUTY_MODE.equals(this.modeName) || SMART_BEAUTY_MODE.equals(this.modeName)) {
                    this.uiService.getFeatureValue(FeatureId.FAIR_LIGHT_LIGHTSPOT, this.valueChangedListener);
                } else {
                    updateFairLightState(this.uiService.getFeatureValue(FeatureId.FAIR_LIGHT_LIGHTSPOT, null));
                }
            }
            // Without a video capture flow the capture-process callback is not added, so capturing
            // never becomes true in that mode.
            if (mode.getCaptureFlow() instanceof VideoFlow) {
                env.getMode().getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
            }
            // Every preview result now reaches processCaptureResult through captureCallback.
            mode.getPreviewFlow().addCaptureCallback(this.captureCallback);
            mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        }
        // A new state object is made on each attach; processCaptureResult requires a single face
        // only while this is non-null.
        this.detectionState = new EyeDetectionState();
        this.eyeHelper.registerTouchListener();
    }

    /**
     * Null clears fairTheatre; otherwise it is true only for the three fair-light constants. For
     * example, fair_classic sets it and any other string clears it.
     */
    private void updateFairLightState(String value) {
        if (value == null) {
            Log.info(TAG, "The value is null");
            fairTheatre = false;
            return;
        }

        Log.info(TAG, "The value is " + value);
        fairTheatre = FAIR_LIGHT_THEATRE.equals(value)
                || FAIR_LIGHT_CLASSIC.equals(value)
                || FAIR_LIGHT_THEATRE_LIGHT.equals(value);
    }

    @Override
    public final void detach(boolean isWaitLock) {
        super.detach(isWaitLock);
        // Unregisters from the mode that is current now, so the VideoFlow check mirrors the one
        // made in attach.
        Mode attachedMode = this.env.getMode();
        if (attachedMode != null) {
            if (attachedMode.getCaptureFlow() instanceof VideoFlow) {
                attachedMode.getCaptureFlow().removeCaptureProcessCallback(this.captureProcessCallback);
            }
            attachedMode.getPreviewFlow().removeCaptureCallback(this.captureCallback);
            attachedMode.getCaptureFlow().removePreCaptureHandler(this.preCaptureHandler);
        }
        removeIndicatorView();
        // Marks the function detached so queued show tasks no longer add the view.
        this.detached = true;
        this.capturing = false;
        this.fullScreenShown = false;
        // Restores the horizontal limits to their defaults; focusState is reset by attach instead.
        this.minLeft = -1;
        this.maxRight = Integer.MAX_VALUE;
        this.env.getBus().unregister(this);
        if (this.eyeIndicator != null) {
            // Empties the kept view's rectangle so it does not reappear at the old eye position
            // after the next attach.
            this.eyeIndicator.updateRect(new Rect());
        }

        if (this.countDownService != null) {
            this.countDownService.removeCallback(this.countDownCallback);
        }

        if (this.fullScreenPageService != null) {
            this.fullScreenPageService.removeFullScreenPageCallBack(this.fullScreenCallback);
        }

        if (this.focusService != null) {
            this.focusService.removeStateCallback(this.focusCallback);
        }
        this.eyeHelper.unregisterTouchListener();
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return null;
    }

    @Nullable
    @Override
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String key) {
        return null;
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        return null;
    }

    @Override
    public final boolean set(@NonNull String value, boolean isWaitLock, boolean isTransparentLock, boolean flag) {
        return true;
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Supported only on the front camera, and only when its characteristics report eye
        // detection.
        boolean isSupportEyeDetection = env.isFrontCamera()
            && CameraUtil.isSupportEyeDetection(env.getCharacteristics());
        CaptureFlowUtil.logInfo("The eye detection is support: ", isSupportEyeDetection, TAG);
        return isSupportEyeDetection;
    }

    /**
     * Sticky, so the last handoff state is received on registration; while it is true, eye
     * positions are not passed to the announcer.
     */
    @Subscribe(sticky = true)
    public void onAccessibilityHandoffChanged(@NonNull GlobalChangeEvent.AccessibilityHandoffChanged
                                                  event) {
        Log.info(TAG, "onAccessibilityHandoffChanged: event" + event.getAccessibilityHandoffChanged());
        this.accessibilityHandoff = event.getAccessibilityHandoffChanged();
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Orientation is forwarded to the announcer only once it exists.
        int deviceOrientation = event.getOrientationChanged();
        if (this.eyeHelper != null) {
            this.eyeHelper.setOrientation(deviceOrientation);
        }
    }

    // Hide the eye indicator; posted to the main thread by the dispatch tasks below.
    public static void hideIndicatorWhileCapturing(EyeDetectionFunction eyeDetection) {
        // Only hides the frame: unlike removeIndicatorView, it neither removes the view from the
        // preview area nor clears indicatorShown, and it does not null-check eyeIndicator.
        eyeDetection.eyeIndicator.hide(true);
    }

    public static void hideIndicatorForFairLight(EyeDetectionFunction eyeDetection) {
        eyeDetection.eyeIndicator.hide(true);
    }

    public static void hideIndicatorForFullScreen(EyeDetectionFunction eyeDetection) {
        eyeDetection.eyeIndicator.hide(true);
    }

    /**
     * Updates the eye indicator from the face and eye rectangles reported in a capture result.
     *
     * @param eyeDetection eyeDetection
     * @param captureResult captureResult
     */
    static void processCaptureResult(EyeDetectionFunction eyeDetection,
                                     CaptureResult captureResult) {
        // Stays true unless the result has exactly one face and the vendor face-rect array holds
        // four ints per face. For example, 1 face with 4 ints passes, while 1 face with 8 ints or
        // 2 faces with 8 ints fail.
        boolean isDetectionCheckFaceFail = true;
        if (eyeDetection.detectionState != null) {
            if (captureResult != null) {
                Face[] faces = captureResult.get(CaptureResult.STATISTICS_FACES);
                int[] faceRects = null;
                // A failed vendor-key read is logged and leaves faceRects null, which fails the
                // face check.
                try {
                    faceRects = captureResult.get(VendorKeys.FACE_RECTS);
                } catch (IllegalThreadStateException e) {
                    Log.error("e", "Get the face rect failed with StateExpection.");
                } catch (Exception e) {
                    Log.error("e", "Get the face rect failed with Exception.");
                }

                if (!CollectionUtil.isEmptyCollection(faceRects) && faces != null
                    && !CollectionUtil.isEmptyCollection(faceRects)
                    && faces.length == faceRects.length / 4 && faces.length == 1) {
                    isDetectionCheckFaceFail = false;
                }
            }

            // Any face-check failure removes the view and ends processing; the check is skipped
            // entirely when detectionState is null.
            if (isDetectionCheckFaceFail) {
                eyeDetection.removeIndicatorView();
                return;
            }
        }
        int[] rect = null;
        try {
            // An exception here ends processing with the indicator left unchanged.
            rect = captureResult.get(VendorKeys.EYE_RECT);
        } catch (IllegalThreadStateException e1) {
            Log.error(TAG, "Get the eye rect failed with IllegalThreadStateException.");
            return;
        } catch (Exception e2) {
            Log.error(TAG, "Get the eye rect failed with Exception.");
            return;
        }

        // Handles a missing eye rectangle. Misses one to five only raise the counter, and the
        // first of them fades the frame via hideRunnable. The sixth consecutive miss (counter at
        // 5) removes the view and moves the counter to 6. After that, further misses do nothing
        // until an eye is seen again.
        if (CollectionUtil.isEmptyCollection(rect)) {
            if (eyeDetection.focusState == RESET_EYE_RECT_FOCUS_COUNT) {
                eyeDetection.focusState++;
                eyeDetection.removeIndicatorView();
                return;
            } else {
                if (eyeDetection.focusState < RESET_EYE_RECT_FOCUS_COUNT) {
                    eyeDetection.focusState++;
                    FeatureConflictUtil.appendAndDebugLog(new StringBuilder("It can not find eye "),
                        eyeDetection.focusState, TAG);
                    if (eyeDetection.focusState == 1 && (eyeDetection.context instanceof Activity)) {
                        ActivityUtil.runOnUiThread((Activity) eyeDetection.context, eyeDetection.hideRunnable);
                    }
                    return;
                }
                return;
            }
        }

        // The four ints are taken as left, top, right, bottom and mapped through
        // coordinate.driverToUi.
        Rect rectArea = new Rect(rect[0], rect[1], rect[2], rect[3]);
        Rect rectResize = eyeDetection.coordinate.driverToUi(rectArea);

        int screenWidth = AppUtil.getScreenWidth();
        // Mirrors the rectangle across the screen width in this capture state; with width 1080,
        // left 100 and right 300 become left 780 and right 980.
        if (AppUtil.isBackForFrontCaptureState()) {
            rectResize = new Rect(screenWidth - rectResize.right, rectResize.top,
                screenWidth - rectResize.left, rectResize.bottom);
        }

        if (rectResize != null) {
            // A rectangle crossing minLeft or maxRight is dropped and the view is left as it is.
            if (rectResize.left < eyeDetection.minLeft || rectResize.right > eyeDetection.maxRight) {
                Log.info(TAG, "It is out of the movie region : " + rectResize);
                return;
            }
            // Checks in order: capturing, then fair light, then full screen or 4K or 60 fps video,
            // then countdown. Any match skips moving the frame, and the first three may post a
            // main-thread task when the view reports needShow.
            boolean shouldSkip = false;
            if (eyeDetection.capturing) {
                if (eyeDetection.eyeIndicator != null && eyeDetection.eyeIndicator.needShow()) {
                    eyeDetection.handler.post(new ShowDispatchTask(eyeDetection, 6));
                }
                shouldSkip = true;
            } else if (eyeDetection.fairTheatre) {
                if (eyeDetection.eyeIndicator != null && eyeDetection.eyeIndicator.needShow()) {
                    eyeDetection.handler.post(new SwitchRunnable(eyeDetection, 7));
                    // Cleared here on the calling thread rather than inside the posted task.
                    eyeDetection.indicatorShown = false;
                }
                shouldSkip = true;
            } else {
                boolean is4K = false;
                boolean is60Fps = false;
                Mode mode = eyeDetection.env.getMode();
                // The 4K and 60 fps flags come only from a video preview flow; any other flow
                // leaves both false.
                if (mode != null && mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
                    VideoPreviewFlowImpl impl = (VideoPreviewFlowImpl) mode.getPreviewFlow();
                    is4K = impl.is4kVideo();
                    is60Fps = impl.is60FpsVideo();
                }
                // A countdown overrides the full-screen and video-format case: with countingDown
                // set, the update is skipped and nothing is posted.
                if ((eyeDetection.fullScreenShown || is4K || is60Fps) && !eyeDetection.countingDown) {
                    shouldSkip = true;
                    if (eyeDetection.eyeIndicator != null && eyeDetection.eyeIndicator.needShow()) {
                        eyeDetection.handler.post(
                            new DispatchRunnable(eyeDetection, 6));
                    }
                } else if (eyeDetection.countingDown) {
                    shouldSkip = true;
                }
            }

            if (shouldSkip) {
                return;
            }

            // An eye was found, so the miss count resets; if at least one miss faded the frame,
            // showRunnable brings it back to full alpha.
            int preFocusState = eyeDetection.focusState;
            eyeDetection.focusState = 0;
            if (preFocusState >= 1 && (eyeDetection.context instanceof Activity)) {
                ActivityUtil.runOnUiThread((Activity) eyeDetection.context, eyeDetection.showRunnable);
            }

            // The show task is posted, so on the first detection eyeIndicator may still be null
            // below, and the rectangle is set only by a later result.
            eyeDetection.handler.post(new ShowEyeIndicatorTask(eyeDetection));
            if (eyeDetection.eyeIndicator != null) {
                eyeDetection.eyeHelper.setView(eyeDetection.eyeIndicator);
                if (!eyeDetection.capturing) {
                    eyeDetection.eyeIndicator.updateRect(rectResize);
                    // With accessibility handoff active, the frame moves but the position is not
                    // announced.
                    if (!eyeDetection.accessibilityHandoff) {
                        eyeDetection.eyeHelper.updateEyeLocation(rectResize);
                    }
                }
            }
        }
    }

    /**
     * Posted to the main handler. It only acts when the view is added, clears indicatorShown so a
     * later show task adds the view again, and keeps the view object for reuse.
     */
    private void removeIndicatorView() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (eyeIndicator == null) {
                    return;
                }
                if (indicatorShown) {
                    indicatorShown = false;
                    Log.debug(TAG, "Hide eye indicator. Remove view and hide");
                    eyeIndicator.hide(true);
                    uiService.removeViewIn(eyeIndicator, Location.PREVIEW_AREA);
                }
            }
        });
    }
}
