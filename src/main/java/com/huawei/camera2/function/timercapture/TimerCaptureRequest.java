/*
 * Delays a capture by a countdown. set stores the timer value and registers a pre-capture handler;
 * the handler holds the capture promise while CountDownTimer ticks, then completes it when the
 * count finishes or cancels it when the count is aborted. Starting shows an empty full-screen
 * view, hides two overlay views and listens to touches; cancelCountDown reverses these steps and
 * resolves the held promise, with done when capturing and cancel otherwise. A tap inside the
 * preview captures early, while back press, loss of window focus, detach or the owning function
 * cancel without capturing. isTimerStarted gates everything: starting sets it, and cancelCountDown
 * returns at once while it is clear.
 */
package com.huawei.camera2.function.timercapture;

import common.support.util.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.HwVoiceAssistantManager;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.FocusExecutor;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.util.SmartAssistantInterfaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TimerCaptureRequest implements FunctionInterface.RequestInterface {
    private static final String TAG = LogHelper.createTag(TimerCaptureRequest.class,
            LogHelper.newBuilder("OSGI_NCAM_"));
    /**
     * Largest movement in pixels, derived from 8 dp, between finger down and finger up for a touch
     * to count as a tap.
     */
    private static final int TOUCH_SLOP = AppUtil.dpToPixel(8);
    /**
     * Vertical preview bounds in layout coordinates, taken from the layout event; while both are
     * 0, every touch is treated as outside the preview.
     */
    private int previewTop;
    private int previewBottom;
    /**
     * Set in set only when the CountDownService also implements CountDownCallback; it is told of
     * each start and stop with the argument 1.
     */
    private CountDownService.CountDownCallback countDownCallback;

    private FunctionEnvironmentInterface env;
    /**
     * Promise of the capture held by the pre-capture handler; cancelCountDown resolves it and then
     * clears it.
     */
    private Promise capturePromise;
    /**
     * Its getView returns emptyView, which startCountDown creates lazily on the main thread before
     * showing this view.
     */
    private TimerFullScreenView fullScreenView = new TimerFullScreenView();
    private View emptyView;
    private float touchDownX;
    private float touchDownY;

    /**
     * Seconds chosen by the user through set; getTimerValue lets external values override it.
     */
    private int currentTimer = 0;
    private boolean isTimerStarted = false;
    /**
     * True between handleDetach and handleAttach, so a focus loss during detach does not trigger a
     * second cancel.
     */
    private boolean isDetach = false;
    /**
     * Guards initForTheFirstTime, so the focus listener and the timer status listener are added
     * only once per object.
     */
    private boolean isInit = false;
    private CountDownTimer timer = new CountDownTimer();

    /**
     * Priority: a positive smart assistant timer comes first, then a positive voice assistant
     * countdown, then the user's value. For example, smart 0, voice 3 and user 10 give 3.
     * startCountDown resets both external values to -1, so they apply to one capture only.
     */
    private int getTimerValue() {
        if (SmartAssistantInterfaceUtil.getSmartTimer() > 0) {
            return SmartAssistantInterfaceUtil.getSmartTimer();
        }
        if (HwVoiceAssistantManager.instance().getCountDownTime() > 0) {
            return HwVoiceAssistantManager.instance().getCountDownTime();
        }
        return currentTimer;
    }

    private void initForTheFirstTime() {
        if (isInit) {
            return;
        }
        env.getUiService().addOnWindowFocusChangedListener(onWindowFocusStatusListener);
        timer.setCountDownStatusListener(new CountDownTimer.OnCountDownStatusListener() {

            @Override
            public void onCountDownFinished() {
                // Reaching the end counts as a capture, so the held promise is resolved with done.
                cancelCountDown(true);
            }

            @Override
            public void onRemainingSecondsChanged(int remainingSeconds) {
                // A tip and a tick sound are produced only for positive remaining counts.
                if (remainingSeconds > 0) {
                    env.getUiService().showFadeoutCenterTip(
                            LocalizeUtil.getLocalizeDecimal(remainingSeconds),
                            TipType.TIMER_CAPTURE);
                    Log.debug(TAG, "play normal sound: remainingSeconds = " + remainingSeconds);
                    // One product type plays sound 3 except in LivePhotoMode; every other product
                    // plays the normal sound.
                    if (ProductTypeUtil.isDocomoProduct()) {
                        if (!"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
                            SoundUtil.playSound(env.getContext(), 3);
                        }
                    } else {
                        SoundUtil.playNormalSound(env.getContext(), 0);
                    }
                }
            }
        });
        isInit = true;
    }

    private void setTimerValue(int timer) {
        currentTimer = timer;
    }


    /**
     * Order of steps: notify the callback, post the UI changes to the main thread, add the touch
     * listener, then start the timer. The UI block is posted, so the timer may already be ticking
     * when the view appears.
     */
    private void startCountDown(int timerValue) {
        if (countDownCallback != null) {
            countDownCallback.onCountDownStart(1);
        }

        HandlerThreadUtil.runOnMainThread(() -> {
            Log.debug(TAG, "showFullscreen");
            Context context = env.getContext();
            if (emptyView == null) {
                emptyView = new View(context);
            }
            if (ActivityUtil.getCameraEnvironment(context).get(UiController.class) != null) {
                ActivityUtil.getCameraEnvironment(context).get(UiController.class).showFullScreenView(fullScreenView);
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityUtil.setViewsVisibility(activity, View.INVISIBLE, R.id.feature_horizonlevelview);
                ActivityUtil.setViewsVisibility(activity, View.INVISIBLE, R.id.audio_switcher_layout);
            }

        });

        if (env.getPlatformService().getService(TouchEventService.class) != null) {
            env.getPlatformService().getService(TouchEventService.class).addListener(mTouchListener);
        }
        timer.start(timerValue);
        // Consumes any one-shot external timer values, so the next capture falls back to the
        // user's setting.
        if (SmartAssistantInterfaceUtil.getSmartTimer() > 0) {
            SmartAssistantInterfaceUtil.setSmartTimer(-1);
        }
        if (HwVoiceAssistantManager.instance().getCountDownTime() > 0) {
            HwVoiceAssistantManager.instance().setCountDownTime(-1);
        }
    }

    /**
     * cancel count down.
     *
     * @param isCapture true to go on with the capture, false to cancel it
     */
    public void cancelCountDown(boolean isCapture) {
        // Returns when no countdown is running, so calls from finish, touch, back press, focus
        // loss, display change and detach can overlap without resolving the promise twice.
        if (!isTimerStarted) {
            Log.debug(TAG, "cancelCountDown() water drop view is not counting down");
            return;
        }
        Log.debug(TAG, "cancelCountDown() cancel count down");
        // Changes the preview's timer mode parameter from the 1 set at start to 2, then refreshes
        // the preview to apply it.
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_TIMER_MODE,
                (byte) 2);
        LogHelper.refreshPreview(env, null);

        timer.cancel();
        env.getUiService().hideCenterTip();
        isTimerStarted = false;
        if (countDownCallback != null) {
            countDownCallback.onCountDownStop(1, isCapture);
        }
        HandlerThreadUtil.runOnMainThread(() -> {
            Log.debug(TAG, "hideFullScreen");
            Context context = env.getContext();
            if (ActivityUtil.getCameraEnvironment(context).get(UiController.class) != null) {
                ActivityUtil.getCameraEnvironment(context).get(UiController.class).hideFullScreenView();
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityUtil.setViewsVisibility(activity, View.VISIBLE, R.id.feature_horizonlevelview);
                ActivityUtil.setViewsVisibility(activity, View.VISIBLE, R.id.audio_switcher_layout);
            }
        });

        if (env.getPlatformService().getService(TouchEventService.class) != null) {
            env.getPlatformService().getService(TouchEventService.class).removeListener(mTouchListener);
        }
        // done lets the held capture go ahead and cancel drops it; clearing the field keeps it
        // from being resolved a second time.
        if (capturePromise != null) {
            if (isCapture) {
                capturePromise.done();
            } else {
                capturePromise.cancel();
            }
            capturePromise = null;
        }
    }

    /**
     * handleAttach.
     *
     * @param context for timer
     */
    void handleAttach(Context context) {
        timer.setContext(context);
        isDetach = false;
    }

    /**
     * handleDetach.
     */
    void handleDetach() {
        // The flag is set first, so the focus listener ignores focus that is lost while detaching.
        isDetach = true;
        if (isTimerStarted) {
            cancelCountDown(false);
        }
        // Any promise still held here is dropped without being resolved; after cancelCountDown
        // above it is already null.
        if (capturePromise != null) {
            capturePromise = null;
        }
        isTimerStarted = false;
        timer.setContext(null);
    }

    /**
     * Decides for each capture: cancel it if a countdown is running; let it through at once for
     * smile or gesture triggers or for a time of 0 or less; cancel it for click-down captures;
     * otherwise hold the promise and start counting.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // While a countdown is running, the held promise is kept and the new request is
            // cancelled.
            if (isTimerStarted) {
                promise.cancel();
                return;
            }
            capturePromise = promise;
            Log.debug(TAG, "handle TimerCapture,capturePromise is " + capturePromise);
            int countDownTime = getTimerValue();
            // The chosen time is added as the timer parameter in decimal, e.g. "5", before any of
            // the later early returns.
            parameter.addParameter("timer", countDownTime + "");

            String trigger = parameter.getParameter("trigger");
            // Captures started by smile or gesture skip the countdown but still carry the timer
            // parameter.
            if ("smile".equals(trigger) || "gesture".equals(trigger)) {
                promise.done();
                return;
            }

            // A time of 0 or less, e.g. with the timer off, lets the capture go ahead at once.
            if (capturePromise == null || countDownTime <= 0) {
                if (capturePromise != null) {
                    capturePromise.done();
                }
                return;
            }
            // Click-down captures are cancelled instead of being delayed.
            if (parameter.isClickDownCapture()) {
                promise.cancel();
                return;
            }

            // A running countdown was handled above, so a new countdown starts here.
            if (!isTimerStarted) {
                env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_TIMER_MODE,
                        (byte) 1);
                LogHelper.refreshPreview(env, null);
                isTimerStarted = true;
                Log.debug(TAG, "begin to countdown");
                // Focus is unlocked for the countdown unless a long press locked it, in which case
                // the lock is kept.
                FocusExecutor focusService = env.getPlatformService().getService(FocusService.class);
                if (focusService != null && !focusService.isFocusLockedOnLongPress()) {
                    focusService.unlockFocus(0L);
                }
                // Listeners are installed here, lazily, because env is known only after set has
                // run.
                initForTheFirstTime();
                startCountDown(countDownTime);
                Log.debug(TAG, "prepareCountDown end");
                return;
            }
        }

        @Override
        public int getRank() {
            return 3;
        }
    };

    private TouchEventService.TouchListener mTouchListener = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(@NonNull MotionEvent event) {
            // Maps the raw event to layout coordinates so it can be compared with previewTop and
            // previewBottom; the slop test below uses the raw coordinates.
            Point localPoint = LandscapeUtil.getLayoutPoint((int) event.getX(), (int) event.getY());
            // Events outside the preview are ignored, including their ACTION_DOWN, so touchDownX
            // and touchDownY keep the last press made inside the preview.
            if (localPoint.y <= previewTop || localPoint.y >= previewBottom) {
                Log.debug(TAG, "touch location is out of preview");
                return;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
                LogHelper.logFloatValue(LogHelper.newBuilder("touchDownX = ").append(touchDownX)
                        .append("  touchDownY = "), touchDownY, TAG);
            }

            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                Log.debug(TAG, "mTouchUpX = " + event.getX() + "  mTouchUpY = " + event.getY());
                // Tap test: at a density where 8 dp is 16 px, a press at (100, 200) and a release
                // at (110, 205) move 10 and 5, both within 16, so it counts as a tap. Movement
                // beyond the slop on either axis is treated as a swipe and ignored.
                if (Math.abs(event.getX() - touchDownX) > TOUCH_SLOP ||
                        Math.abs(event.getY() - touchDownY) > TOUCH_SLOP) {
                    Log.debug(TAG, "the distance of the touch down and up is large and can not capture");
                    return;
                }
                // A tap while counting ends the countdown early as a capture.
                if (timer.isCountingDown()) {
                    cancelCountDown(true);
                }
            }
        }
    };

    /**
     * when not has-focus
     * <p>
     * than cancel count down.
     */
    private ActivityCallbackInterface.OnWindowFocusChangedListener onWindowFocusStatusListener
            = new ActivityCallbackInterface.OnWindowFocusChangedListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Losing window focus cancels without capturing, except while detaching, where
            // handleDetach already cancels.
            if (!hasFocus && !isDetach) {
                cancelCountDown(false);
            }
        }
    };

    /**
     * the full screen view shown while counting down.
     */
    public class TimerFullScreenView implements FullScreenView {

        @Override
        public View getView() {
            return emptyView;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
        }

        @Override
        public List<MainUiAears> needHideAreas() {
            ArrayList<MainUiAears> list = new ArrayList<>(1);
            list.add(MainUiAears.MAIN_UI_AEARS);
            return list;
        }

        @Override
        public void onVisibilityChanged(int visibility) {

        }

        @Override
        public boolean hasPreview() {
            return true;
        }

        @Override
        public boolean isEnableCapture() {
            return true;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }

        @Override
        public boolean onBackPressed() {
            // Back during a countdown cancels it without capturing and consumes the key; otherwise
            // false lets back press go through.
            if (timer.isCountingDown()) {
                cancelCountDown(false);
                return true;
            }
            return false;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }
    }

    /**
     * Sticky, so a layout event posted before registration still delivers the bounds as soon as
     * the object is registered.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        previewTop = event.getPreviewMarginTop();
        // The bottom is the margin plus the height; e.g. a margin of 120 and a height of 1600 give
        // a range from 120 to 1720.
        previewBottom = event.getSize().getHeight() + event.getPreviewMarginTop();
    }

    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface env, @NonNull String value, boolean isSave, boolean repeat,
                       boolean isMute) {
        // env is stored here, so set must run before the handler and the listeners can work.
        this.env = env;
        CountDownService serviceInterface = env.getPlatformService().getService(CountDownService.class);
        // The service is used as a callback only when it implements that interface; otherwise any
        // previous callback is kept.
        if (serviceInterface instanceof CountDownService.CountDownCallback) {
            countDownCallback = (CountDownService.CountDownCallback) serviceInterface;
        }
        int timerValue;
        try {
            // A non-numeric value, e.g. "abc", returns false and leaves the previous timer value
            // and the handler registration unchanged.
            timerValue = Util.convertIntegerToInt(Integer.valueOf(value));
        } catch (NumberFormatException e) {
            LogHelper.logError(e, LogHelper.newBuilder(" int parse exception "), TAG);
            return false;
        }

        UserActionService userActionService = env.getPlatformService().getService(UserActionService.class);
        // On the front camera, setting the timer to 0 sends ACTION_UNSET_NOTCH_TIP, and turning it
        // on from 0 sends ACTION_SET_NOTCH_TIP. Changing between non-zero values, e.g. from 2 to
        // 5, sends nothing, because currentTimer is compared before it is updated below.
        if (env.isFrontCamera()) {
            if (timerValue == 0) {
                if (userActionService instanceof UserActionService.ActionCallback) {
                    ((UserActionService.ActionCallback) userActionService).onAction(
                            UserActionService.UserAction.ACTION_UNSET_NOTCH_TIP, 1);
                }
            } else {
                if (currentTimer == 0) {
                    if (userActionService instanceof UserActionService.ActionCallback) {
                        ((UserActionService.ActionCallback) userActionService).onAction(
                                UserActionService.UserAction.ACTION_SET_NOTCH_TIP, 1);
                    }
                }
            }
        }
        setTimerValue(timerValue);
        // Registers the handler with the current mode's capture flow each time set runs.
        env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        return true;
    }
}
