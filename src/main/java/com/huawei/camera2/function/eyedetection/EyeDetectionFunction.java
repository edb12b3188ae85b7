/*
 * Draws an eye indicator over the front-camera preview from the eye rectangle that each completed
 * preview capture result carries. When attached, it registers with the event bus, the focus,
 * full-screen page and countdown services, and the mode's preview and capture flows; detach
 * removes each of these registrations again. Every preview result passes through
 * processCaptureResult, which maps driver coordinates to UI coordinates and then checks shared
 * state flags: capturing, fair-light value, full-screen page, 4K or 60 fps video, and countdown.
 * Those flags decide whether the indicator is updated, hidden or left alone. All view add and
 * remove calls are posted to a main-looper handler, so the shown flag and the view are only
 * changed on that thread.
 */
package com.huawei.camera2.function.eyedetection;

import common.text.log.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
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
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class EyeDetectionFunction extends FunctionBase {
    private static final String TAG = LogHelper.tagFor(EyeDetectionFunction.class, LogHelper.newBuilder("OSGI_NCAM_"));
    private static final String LIGHT_FAIR_THEATRE = "fair_theatre";
    private static final String LIGHT_FAIR_CLASSIC = "fair_classic";
    private static final String LIGHT_FAIR_THEATRE_LIGHT = "fair_theatre_light";
    private static final int RESET_VALUE = 0;
    private static final int DEFAULT_VALUE = 1;
    private static final int LEFT_POINT_VALUE = 0;
    private static final int TOP_POINT_VALUE = 1;
    private static final int RIGHT_POINT_VALUE = 2;
    private static final int BOTTOM_POINT_VALUE = 3;
    private static final int SET_INVISIABLE_VALUE = 0;
    private static final int SET_VISIABLE_VALUE = 1;
    private static final int MOVIE_LEFT = -1;

    /**
     * Read and written only inside runnables posted to eyeDetectionHandler, so the indicator view
     * is added to the preview area at most once until a hide removes it.
     */
    private boolean isIndicatorShown;
    private Context context;
    private EyeIndicatorView eyeIndicator;
    private Coordinate coordinateCalculator;
    private CountDownService countDownService;
    private FullScreenPageService fullScreenPageService;
    private UiServiceInterface uiService = null;
    /**
     * Set on detach so that a showIndicator runnable still queued on the main thread does not add
     * the view back after the function has left.
     */
    private boolean isDetach = false;
    private FocusService focusService;
    /**
     * True from onCaptureProcessStarted until any other capture-process event arrives; it only
     * changes when the capture flow is a VideoFlow, because only then is the callback registered.
     */
    private boolean isFlowCapturing = false;
    /**
     * Set only when the countdown reports one second remaining and cleared when the countdown
     * stops. While true, setStatus skips every indicator update.
     */
    private boolean isFrontTimerCounting = false;
    /**
     * Last sticky accessibility handoff value from the event bus; it is passed to the indicator
     * with every rect update.
     */
    private boolean a11yHandoff = false;
    /**
     * True when the fair-light lightspot value is one of the three LIGHT_FAIR constants. While
     * true, processCaptureResult hides the indicator and skips updates.
     */
    private boolean isFairLightPortraitFocusViewShown = false;
    /**
     * Horizontal UI bounds for an accepted eye rect. With -1 and Integer.MAX_VALUE no rect is
     * rejected; detach restores these values.
     */
    private int movieLeft = -1;
    private int movieRight = Integer.MAX_VALUE;
    private boolean isFullScreenPageOn = false;
    private String modeName;
    // Number of consecutive capture results without an eye rect.
    private int eyeLostFrameCount;
    /**
     * Number of eye-less frames tolerated before the indicator is removed. The indicator fades on
     * the first such frame and is removed on the sixth.
     */
    private static final int MIN_EYE_LOST_FRAME_COUNT = 5;
    /**
     * Bound to the main looper, so show, hide and alpha changes posted from capture callbacks run
     * on the UI thread in the order they were posted.
     */
    private Handler eyeDetectionHandler = new Handler(Looper.getMainLooper());
    /**
     * Fades the indicator out without removing it. Posted on the first frame with no eye rect, so
     * a short loss of detection does not re-add the view.
     */
    private Runnable setAlphaZeroRunnable = new Runnable() {
        @Override
        public void run() {
            if (eyeIndicator != null) {
                eyeIndicator.setAlpha(0);
            }
        }
    };
    /**
     * Restores full opacity; posted when an eye rect comes back after one or more frames without
     * one.
     */
    private Runnable setAlphaOneRunnable = new Runnable() {
        @Override
        public void run() {
            if (eyeIndicator != null) {
                eyeIndicator.setAlpha(1);
            }
        }
    };

    private EyeDetectionSupportUtil eyeDetectionSupportUtil;
    /**
     * Only a change of focus mode matters here; it hides the indicator. The other focus events are
     * ignored.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public boolean onFocused(boolean succeed, boolean hasBeenLocked) {
            return false;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onEnterMeteringSeparate(boolean isMeteringSeparate) {
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode newFocusMode) {
            hideIndicator();
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {
        }

        @Override
        public void onUnLocked() {
        }

        @Override
        public void onStart(Point point, boolean autoFocus) {
        }
    };

    /**
     * Tracks whether a full-screen page covers the preview. isNeedHideEye reads the flag, and
     * showing a page also hides the indicator at once.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack =
            new FullScreenPageService.FullScreenPageCallBack() {
                @Override
                public void onShow(FullScreenView view) {
                    isFullScreenPageOn = true;
                    hideIndicator();
                }

                @Override
                public void onHide() {
                    isFullScreenPageOn = false;
                }
            };

    private final CountDownService.CountDownCallback countDownCallback = new CountDownService.CountDownCallback() {
        @Override
        public void onCountDownStart(int remainedTime) {
            // Only the last second of a countdown sets the flag. Earlier ticks leave indicator
            // updates running.
            if (remainedTime == 1) {
                isFrontTimerCounting = true;
            }
        }

        @Override
        public void onCountDownStop(int stoppedTime, boolean hasBeenCanceled) {
            isFrontTimerCounting = false;
        }
    };

    /**
     * Receives the current lightspot value in beauty modes. The parameter is named oldValue, but
     * it is passed to setFairLightPortraitFocus as the value to act on.
     */
    private UiServiceInterface.OnFeatureValueChangedListener onFairLightingCallback
            = new UiServiceInterface.OnFeatureValueChangedListener() {
        @Override
        public void onValueChanged(String oldValue, boolean valueIsCleared) {
            setFairLightPortraitFocus(oldValue);
        }
    };

    /**
     * Every capture-process event except the start clears isFlowCapturing, so the indicator comes
     * back whether the capture completes, fails, is canceled or moves into post-processing.
     */
    private CameraCaptureProcessCallback eyeDetectionCaptureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCapturePostProcessCanceled() {
            isFlowCapturing = false;
        }

        @Override
        public void onCapturePostProcessCompleted() {
            isFlowCapturing = false;
        }

        @Override
        public void onCaptureProcessCanceled() {
            isFlowCapturing = false;
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            isFlowCapturing = false;
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            isFlowCapturing = false;
        }

        @Override
        public void onCaptureProcessPrepare() {
            isFlowCapturing = false;
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            isFlowCapturing = true;
            hideIndicator();
        }
    };

    /**
     * Runs for every completed preview request of the mode and is the only entry point into
     * processCaptureResult.
     */
    private HwCaptureCallback eyeDetectionHwCaptureCallback = new HwCaptureCallback(getSourceType()) {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            processCaptureResult(result);
        }
    };

    /**
     * Rank 100 with an immediate promise.done(): the handler takes part in the pre-capture chain
     * without delaying or changing the capture.
     */
    private Mode.CaptureFlow.PreCaptureHandler eyeDetectionPreCaptureHandler =
            new Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public int getRank() {
                    return 100;
                }

                @Override
                public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                    promise.done();
                }
            };

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.EYE_DETECTION;
    }

    /**
     * Reports support only for a front camera whose characteristics pass
     * CameraUtil.isSupportEyeDetection; a rear camera is never available, whatever its
     * characteristics.
     */
    @Nullable
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        boolean isSupportEyeDetection;
        if (env.isFrontCamera() && CameraUtil.isSupportEyeDetection(env.getCharacteristics())) {
            isSupportEyeDetection = true;
        } else {
            isSupportEyeDetection = false;
        }

        LogHelper.logWithBoolean("The eye detection is support: ", isSupportEyeDetection, TAG);
        return isSupportEyeDetection;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return null;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return null;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return null;
    }

    /**
     * Order matters: initService sets isDetach, the lost-frame count, the bus registration and the
     * context used by the coordinate mapper before handleCallback hooks the preview flow, which
     * can then deliver results.
     */
    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        initService();
        handleCallback();
        handleEyeDetection();
    }

    private void handleEyeDetection() {
        // Created after the preview callback is registered, so processCaptureResult checks for
        // null to handle results that arrive first.
        eyeDetectionSupportUtil = new EyeDetectionSupportUtil();
    }

    @Override
    public void detach(boolean isReboot) {
        super.detach(isReboot);
        handleDetach();
    }

    private void handleDetach() {
        // The hide is posted to the main thread, so it runs after isDetach is set below;
        // showIndicator runnables queued later see the flag and return.
        hideIndicator();
        isDetach = true;
        isFlowCapturing = false;
        isFullScreenPageOn = false;
        movieLeft = -1;
        movieRight = Integer.MAX_VALUE;
        // Unregistering stops sticky accessibility events. The empty Rect then clears the eye
        // drawn on the indicator.
        env.getBus().unregister(this);
        if (eyeIndicator != null) {
            eyeIndicator.updateEye(new Rect(), a11yHandoff);
        }
        if (countDownService != null) {
            countDownService.removeCallback(countDownCallback);
        }
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallBack);
        }
        if (focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }
        Mode mode = env.getMode();
        if (mode != null) {
            // Mirrors handleCallback: the process callback was only added for a VideoFlow. The
            // preview callback and pre-capture handler are removed in every mode.
            if (mode.getCaptureFlow() instanceof VideoFlow) {
                mode.getCaptureFlow().removeCaptureProcessCallback(eyeDetectionCaptureProcessCallback);
            }
            mode.getPreviewFlow().removeCaptureCallback(eyeDetectionHwCaptureCallback);
            mode.getCaptureFlow().removePreCaptureHandler(eyeDetectionPreCaptureHandler);
        }
    }

    private void initService() {
        Log.info(TAG, "initService");
        isDetach = false;
        // Starts each attach from zero so that a loss count from an earlier session cannot trigger
        // an immediate hide or alpha change.
        eyeLostFrameCount = 0;
        env.getBus().register(this);
        context = env.getContext();
        if (context != null) {
            coordinateCalculator = ActivityUtil.getCameraEnvironment(context).get(Coordinate.class);
        }
        PlatformService platformService = env.getPlatformService();
        // Without a platform service, none of the focus, full-screen or countdown callbacks are
        // registered, so the flags they drive keep their defaults.
        if (platformService == null) {
            return;
        }

        focusService = platformService.getService(FocusService.class);
        if (focusService != null) {
            focusService.addStateCallback(focusStateCallback);
        }
        fullScreenPageService = platformService.getService(FullScreenPageService.class);
        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }
        countDownService = platformService.getService(CountDownService.class);
        if (countDownService != null) {
            countDownService.addCallback(countDownCallback);
        }
    }

    private void handleCallback() {
        Log.info(TAG, "handleCallback");
        // Clears any indicator left from before, since handleCallback runs on every attach.
        hideIndicator();
        Mode mode = env.getMode();
        if (mode == null) {
            Log.error(TAG, "The mode is null.");
            return;
        }
        modeName = mode.getModeName();
        uiService = env.getUiService();
        if (uiService != null) {
            // In the two beauty modes the lightspot value is observed through the listener. In
            // other modes it is read once with no listener, so later changes there are not seen.
            if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)
                    || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(modeName)) {
                uiService.getFeatureValue(FeatureId.FAIR_LIGHT_LIGHTSPOT, onFairLightingCallback);
            } else {
                setFairLightPortraitFocus(uiService.getFeatureValue(FeatureId.FAIR_LIGHT_LIGHTSPOT, null));
            }
        }
        if (mode.getCaptureFlow() instanceof VideoFlow) {
            env.getMode().getCaptureFlow().addCaptureProcessCallback(eyeDetectionCaptureProcessCallback);
        }
        mode.getPreviewFlow().addCaptureCallback(eyeDetectionHwCaptureCallback);
        mode.getCaptureFlow().addPreCaptureHandler(eyeDetectionPreCaptureHandler);
    }

    /**
     * Null or any unlisted value turns the fair-light suppression off. For example, "fair_classic"
     * sets it to true and any other string sets it to false.
     */
    private void setFairLightPortraitFocus(String value) {
        if (value == null) {
            Log.info(TAG, "The value is null");
            isFairLightPortraitFocusViewShown = false;
            return;
        }
        Log.info(TAG, "The value is " + value);
        if (LIGHT_FAIR_THEATRE.equals(value)) {
            isFairLightPortraitFocusViewShown = true;
        } else if (LIGHT_FAIR_CLASSIC.equals(value)) {
            isFairLightPortraitFocusViewShown = true;
        } else if (LIGHT_FAIR_THEATRE_LIGHT.equals(value)) {
            isFairLightPortraitFocusViewShown = true;
        } else {
            isFairLightPortraitFocusViewShown = false;
        }
    }

    /**
     * Sticky subscription, so the current handoff state is delivered right after registering in
     * initService, not only on the next change.
     */
    @Subscribe(sticky = true)
    public void onAccessibilityHandoffChanged(@NonNull GlobalChangeEvent.AccessibilityHandoffChanged event) {
        Log.info(TAG, LogHelper.newBuilder("onAccessibilityHandoffChanged: event")
                .append(event.getAccessibilityHandoffChanged()).toString());
        a11yHandoff = event.getAccessibilityHandoffChanged();
    }

    private void processCaptureResult(CaptureResult result) {
        // More than one face hides the indicator and resets talk-back, but it does not touch the
        // lost-frame count, so the alpha state stays as it was.
        if (eyeDetectionSupportUtil != null && eyeDetectionSupportUtil.isMultipleFaces(result)) {
            hideIndicator();
            resetTalkBackState();
            return;
        }

        int[] eyeRects = null;
        try {
            // Reading the vendor key can throw; every exception ends processing for this frame
            // with no state change.
            eyeRects = result.get(CaptureResultEx.HUAWEI_EYE_RECTS);
        } catch (IllegalThreadStateException e) {
            Log.error(TAG, "Get the eye rect failed with IllegalThreadStateException.");
            return;
        } catch (Exception e) {
            Log.error(TAG, "Get the eye rect failed with Exception.");
            return;
        }

        // An empty or absent array counts as one eye-less frame; see handleEyeIsNull for the fade
        // and removal steps.
        if (CollectionUtil.isEmptyCollection(eyeRects)) {
            handleEyeIsNull();
            resetTalkBackState();
            return;
        }
        // The array is read as left, top, right, bottom in driver coordinates; only the first four
        // entries are used.
        Rect driverRect = new Rect(eyeRects[LEFT_POINT_VALUE], eyeRects[TOP_POINT_VALUE], eyeRects[RIGHT_POINT_VALUE],
                eyeRects[BOTTOM_POINT_VALUE]);
        Rect eyeRect = getEyeUiCoordinate(driverRect);
        if (eyeRect == null) {
            return;
        }

        // A rect whose left edge is past movieLeft or whose right edge is past movieRight is
        // dropped. The indicator keeps its last position.
        if (eyeRect.left < movieLeft || eyeRect.right > movieRight) {
            Log.info(TAG, "It is out of the movie region : " + eyeRect);
            return;
        }

        // A true result means an earlier check already chose to hide the indicator or skip this
        // update.
        if (setStatus()) {
            return;
        }

        handleEyeRect(eyeRect);
    }

    private void resetTalkBackState() {
        if (eyeIndicator != null) {
            eyeIndicator.resetTalkBackState();
        }
    }

    /**
     * Checks run in priority order: capturing, fair light, full-screen page or 4K or 60 fps video,
     * then countdown. A running countdown blocks the hide in the third check, yet the method still
     * returns true, so the indicator freezes instead of hiding.
     */
    private boolean setStatus() {
        if (isFlowCapturing) {
            if (eyeIndicator != null && eyeIndicator.needShow()) {
                eyeDetectionHandler.post(() -> eyeIndicator.hide(true));
            }
            return true;
        }

        // This branch posts a hide directly and also calls hideIndicator, which both resets
        // isIndicatorShown and removes the view.
        if (isFairLightPortraitFocusViewShown) {
            if (eyeIndicator != null && eyeIndicator.needShow()) {
                eyeDetectionHandler.post(() -> eyeIndicator.hide(true));
                hideIndicator();
            }
            return true;
        }

        Mode currMode = env.getMode();
        boolean is4kVideo = false;
        boolean is60FpsVideo = false;
        // The 4K and 60 fps flags can only be true when the preview flow is a
        // VideoPreviewFlowImpl; every other mode leaves both false.
        if (currMode != null && currMode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            VideoPreviewFlowImpl videoFlow = (VideoPreviewFlowImpl) currMode.getPreviewFlow();
            is4kVideo = videoFlow.is4kVideo();
            is60FpsVideo = videoFlow.is60FpsVideo();
        }

        if (isNeedHideEye(is4kVideo, is60FpsVideo) && !isFrontTimerCounting) {
            if (eyeIndicator != null && eyeIndicator.needShow()) {
                eyeDetectionHandler.post(() -> eyeIndicator.hide(true));
            }
            return true;
        }

        if (isFrontTimerCounting) {
            return true;
        }

        return false;
    }

    /**
     * Any one condition is enough to hide the indicator: a full-screen page, 4K video or 60 fps
     * video.
     */
    private boolean isNeedHideEye(boolean is4kVideo, boolean is60FpsVideo) {
        if (isFullScreenPageOn) {
            return true;
        }

        if (is4kVideo) {
            return true;
        }

        if (is60FpsVideo) {
            return true;
        }

        return false;
    }

    /**
     * Trace from 0: the first eye-less frame moves the count to 1 and fades the view. Frames two
     * to five raise it to 5. The sixth moves it to 6 and removes the view. Later frames leave it
     * at 6 until an eye returns.
     */
    private void handleEyeIsNull() {
        if (eyeLostFrameCount == MIN_EYE_LOST_FRAME_COUNT) {
            eyeLostFrameCount++;
            hideIndicator();
        } else if (eyeLostFrameCount < MIN_EYE_LOST_FRAME_COUNT) {
            eyeLostFrameCount++;
            LogHelper.logWithInt(LogHelper.newBuilder("It can not find eye "), eyeLostFrameCount, TAG);
            if (eyeLostFrameCount == DEFAULT_VALUE) {
                setZeroRunnable();
            }
        }
    }

    private void handleEyeRect(Rect eyeRect) {
        // Any count of 1 or more means a fade may have run, so the count is reset and opacity
        // restored before the show is posted.
        if (eyeLostFrameCount >= DEFAULT_VALUE) {
            eyeLostFrameCount = RESET_VALUE;
            setOneRunnable();
        }
        showIndicator();
        // isFlowCapturing is checked again here because a capture may have started after setStatus
        // returned.
        if (eyeIndicator != null && !isFlowCapturing) {
            eyeIndicator.updateEye(eyeRect, a11yHandoff);
        }
    }

    /**
     * Only an Activity context can run the fade on the UI thread. With any other context, alpha
     * changes are skipped.
     */
    private void setZeroRunnable() {
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, setAlphaZeroRunnable);
        }
    }

    private void setOneRunnable() {
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, setAlphaOneRunnable);
        }
    }

    /**
     * Converts through the shared Coordinate mapper and then mirrors horizontally when AppUtil
     * reports the back-for-front capture state. With a 1080-wide screen and a UI rect from 100 to
     * 300, the mirrored rect runs from 780 to 980, and top and bottom stay the same.
     */
    private Rect getEyeUiCoordinate(Rect eyeDriverRect) {
        if (eyeDriverRect == null) {
            return null;
        }

        Rect result = coordinateCalculator.driverToUi(eyeDriverRect);
        int screenWidth = AppUtil.getScreenWidth();

        if (AppUtil.isBackForFrontCaptureState()) {
            int left = screenWidth - result.right;
            int right = screenWidth - result.left;
            result = new Rect(left, result.top, right, result.bottom);
        }
        return result;
    }

    /**
     * Creates the view on first use with the attach context. Adding and showing happen only when
     * it is not already shown, so repeated frames just update the rect.
     */
    private void showIndicator() {
        eyeDetectionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDetach) {
                    return;
                }

                if (eyeIndicator == null) {
                    eyeIndicator = new EyeIndicatorView(context);
                }
                if (!isIndicatorShown) {
                    Log.debug(TAG, "Show eye indicator. Add view and show");
                    isIndicatorShown = true;
                    uiService.addViewIn(eyeIndicator, Location.PREVIEW_AREA);
                    eyeIndicator.show(true);
                }
            }
        });
    }

    /**
     * Does nothing before the view exists. Otherwise it removes the view only while it is marked
     * shown, so repeated hide requests from callbacks are harmless.
     */
    private void hideIndicator() {
        eyeDetectionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eyeIndicator == null) {
                    return;
                }

                if (isIndicatorShown) {
                    isIndicatorShown = false;
                    Log.debug(TAG, "Hide eye indicator. Remove view and hide");
                    eyeIndicator.hide(true);
                    uiService.removeViewIn(eyeIndicator, Location.PREVIEW_AREA);
                }
            }
        });
    }

    private int getSourceType() {
        return 0;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        return null;
    }

    /**
     * Accepts every value and always returns true; nothing is stored, since the feature has no
     * value set and no UI elements.
     */
    @Nullable
    @Override
    public boolean set(@NonNull String value, boolean forceChange, boolean onOff, boolean isRecoverable) {
        return true;
    }
}
