/*
 * Runs a self-timer countdown before a capture. set() stores the timer value and registers a
 * pre-capture handler. When that handler sees a nonzero value, it holds the capture's promise,
 * sends a preview request with the timer-mode parameter and shows and starts the WaterDropView on
 * the main thread. When the view reports the end, the parameter is switched again, a preview
 * capture is sent and the held promise is completed; a tap inside the preview, Back, focus loss or
 * detach ends it early through cancelCountDown. Event-bus subscribers track orientation, preview
 * size and navigation bar state so mWaterDropRotateRunnable can place and rotate the view.
 */
package com.huawei.camera2.function.timercapture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CaptureRequestEx;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class WaterDropRequest implements FunctionInterface.RequestInterface {
    private static final String TAG = "OSGI_NCAM_" + WaterDropRequest.class.getSimpleName();
    private WaterDropView mWaterDropView;
    /**
     * Countdown length handed to WaterDropView.start; zero makes the pre-capture handler complete
     * the promise at once.
     */
    private int mCurrentTimer = 0;
    private FunctionEnvironmentInterface env;
    /**
     * Degrees as compared in mWaterDropRotateRunnable: 0, 90, 180 or 270; any other value leaves
     * the view at its reset position.
     */
    private int mOrientation = 0;
    /**
     * True from the start of a countdown until it finishes or is cancelled, so a second capture
     * arriving meanwhile does not start another one.
     */
    private boolean mTimerStaring = false;
    private ICountDownBehavior mCountDownBehavior;
    /**
     * Main-looper handler, so view work posted from the pre-capture handler runs on the UI thread
     * and in the order it was posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set equal to mScreenWidth; used for the side offsets at 90 and 270 degrees.
     */
    private int mTranslateWidth;
    /**
     * Vertical offset from the screen centre to the preview centre, used at 90 and 270 degrees.
     */
    private int mTranslateHeight;
    private int mTabBarHeight;
    private float mPreviewRatio;
    private int mNavigationBarHeight;
    /**
     * Screen-y band of the preview; touches on or outside these bounds are ignored by
     * mTouchListener.
     */
    private float mPreviewYTop;
    private float mPreviewYBottom;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Notified of start and stop only when non-null.
     */
    private CountDownService.CountDownCallback countDownCallback;
    /**
     * 标记Function状态，true为detach，false为attach
     */
    protected boolean isDetach = false;

    private boolean hasInit = false;

    /**
     * Called from the pre-capture handler before prepareCountDown, because mCountDownBehavior and
     * the view stay null until this runs; later calls do nothing.
     */
    private void initForTheFirstTime() {
        if (!hasInit) {
            initWaterDropView();
            Log.d(TAG, "init count down behavior");
            this.mCountDownBehavior = new CountDownBehavior();
            hasInit = true;
        }
    }

    /**
     * prepareCountDown shows the full-screen view; onCountDownFinished hides it again and removes
     * the touch listener that startCountDown added.
     */
    private class CountDownBehavior implements ICountDownBehavior {
        @Override
        public void prepareCountDown() {
            if (mWaterDropView != null) {
                if (countDownCallback != null) {
                    countDownCallback.onCountDownStart(1);
                }
                // Posted to mHandler before handle posts startCountDown, so the view is shown
                // before the countdown begins.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "showFullscreen");
                        if (ActivityUtil.getCameraEnvironment(env.getContext()).get(UiController.class) != null) {
                            ActivityUtil.getCameraEnvironment(env.getContext()).get(UiController.class)
                                    .showFullScreenView(mFullScreenView);
                        }
                    }
                });
            }
        }

        @Override
        public void onCountDownFinished(Promise promise) {
            Log.d(TAG, "onCountDownFinished()");
            if (countDownCallback != null) {
                countDownCallback.onCountDownStop(1, true);
            }
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "hideFullScreen");
                    if (ActivityUtil.getCameraEnvironment(env.getContext()).get(UiController.class) != null) {
                        ActivityUtil.getCameraEnvironment(env.getContext()).get(UiController.class).hideFullScreenView();
                    }
                }
            });
            // Removing the listener stops taps after the countdown from reaching cancelCountDown.
            if (env.getPlatformService().getService(TouchEventService.class) != null) {
                env.getPlatformService().getService(TouchEventService.class).removeListener(mTouchListener);
            }
        }
    }

    /**
     * Inflates with no parent; the full-screen view later hosts it through
     * mFullScreenView.getView().
     */
    private void initWaterDropView() {
        Log.d(TAG, "init water drop count down view");
        mWaterDropView = (WaterDropView) LayoutInflater.from(env.getContext())
                .inflate(env.getContext().getResources().getLayout(2130968880), null);
        if (mWaterDropView != null) {
            resetWaterDropViewLocation();
            mWaterDropView.setWindowFocusStatusListener(mOnWindowFocusStatusListener);
            mWaterDropView.setCountDownStatusListener(mOnCountDownStatusListener);
        }
    }

    private WaterDropView.OnCountDownStatusListener mOnCountDownStatusListener = new WaterDropView.OnCountDownStatusListener() {
        @Override
        public void onRemainingSecondsChanged(int remainingSeconds) {
            // Plays a tick for each remaining second above zero; the final zero is silent.
            if (remainingSeconds > 0) {
                Log.d(TAG, "play normal sound: remainingSeconds = " + remainingSeconds);
                if (ProductTypeUtil.isDocomoProduct()) {
                    if (!"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName())) {
                        SoundUtil.playSound(env.getContext(), 3);
                    }
                } else {
                    SoundUtil.playNormalSound(env.getContext(), 0);
                }
            }
        }

        @Override
        public void onCountDownFinished() {
            Log.d(TAG, "onCountDownFinished()");
            // Cleared before anything else so the next timed capture can start a new countdown.
            mTimerStaring = false;
            mCountDownBehavior.onCountDownFinished(null);
            if (mTimerHandlerPromise != null) {
                Log.d(TAG, "onCountDownFinished()  mTimerHandlerPromise != null");
                // Switches the timer-mode parameter from 1 to 2 and sends one preview request
                // before releasing the held capture, matching the cancel path.
                env.getMode().getPreviewFlow()
                        .setParameter(CaptureRequestEx.HUAWEI_CAPTURE_TIMER_MODE, (byte) 2);
                env.getMode().getPreviewFlow().capture(null);
                // done lets the held capture proceed; nulling the field keeps a later cancel or
                // detach from completing it a second time.
                mTimerHandlerPromise.done();
                mTimerHandlerPromise = null;
            }
        }
    };

    /**
     * Promise of the capture currently held by the timer.
     */
    public Promise mTimerHandlerPromise;

    private final Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 3;
        }

        @Override
        public void handle(CaptureParameter captureParameter, Promise promise) {

            // Stored before the checks so every branch below, and later cancel or finish, can
            // reach it.
            mTimerHandlerPromise = promise;
            Log.d(TAG, "handle TimerCapture,mTimerHandlerPromise is " + mTimerHandlerPromise);
            // The stored value goes into the capture parameters as text, e.g. timer 3 gives "3"
            // and timer 0 gives "0".
            captureParameter.addParameter("timer", String.valueOf(getTimerValue()));

            // Timer above zero and a click-down capture cancels; above zero with no countdown
            // running starts one; above zero while one runs keeps the promise pending in the
            // field; timer 0 completes it at once.
            if (mTimerHandlerPromise != null && getTimerValue() > 0) {
                if (captureParameter.isClickDownCapture()) {
                    promise.cancel();
                } else if (!mTimerStaring) {
                    // Timer mode 1 is sent with a preview request before the view appears.
                    env.getMode().getPreviewFlow()
                            .setParameter(CaptureRequestEx.HUAWEI_CAPTURE_TIMER_MODE, (byte) 1);
                    env.getMode().getPreviewFlow().capture(null);
                    mTimerStaring = true;
                    Log.d(TAG, "begin to countdown");
                    initForTheFirstTime();
                    mCountDownBehavior.prepareCountDown();

                    // With no view nothing is posted; mTimerStaring stays true, so later timed
                    // captures do not start another countdown.
                    if (mWaterDropView != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "startCountDown");
                                startCountDown();
                            }

                        });
                    }
                    Log.d(TAG, "prepareCountDown end");
                }
            } else if (mTimerHandlerPromise != null) {
                mTimerHandlerPromise.done();
            }

        }
    };

    /**
     * Called with a numeric string; Integer.valueOf throws NumberFormatException on anything else.
     * Screen size is recomputed on each call.
     */
    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface env, @NonNull String value, boolean persist, boolean fromUser,
            boolean fromAttach) {
        this.env = env;
        initScreenWidthAndHeight(env.getContext());
        int mValue = Util.convertIntegerToInt(Integer.valueOf(value));
        // On the front camera the notch tip is unset when the value is 0 and set only on a change
        // from 0 to nonzero, e.g. 0 to 3 sets it, 3 to 5 does nothing, 5 to 0 unsets it.
        if (env.isFrontCamera()) {
            if (mValue == 0) {
                ((UserActionService.ActionCallback) env.getPlatformService().getService(UserActionService.class))
                        .onAction(UserActionService.UserAction.ACTION_UNSET_NOTCH_TIP, 1);
            } else if (mCurrentTimer == 0) {
                ((UserActionService.ActionCallback) env.getPlatformService().getService(UserActionService.class))
                        .onAction(UserActionService.UserAction.ACTION_SET_NOTCH_TIP, 1);
            }
        }
        setTimerValue(mValue);
        env.getMode().getCaptureFlow().addPreCaptureHandler(mPreCaptureHandler);
        return true;
    }

    public void handleAttach() {
        isDetach = false;
    }

    /**
     * isDetach is set first so a focus loss during detach does not cancel a second time. The
     * cancel passes false, so the held promise is cancelled, not completed.
     */
    public void handleDettach() {
        isDetach = true;
        if (mWaterDropView != null && (mWaterDropView.isCountingDown() || mTimerStaring)) {
            Log.d(TAG, "detach() mWaterDropView.isCountingDown = " + mWaterDropView.isCountingDown()
                    + ";  mTimerStaring = " + mTimerStaring);
            cancelCountDown(false);
        }
        if (mTimerHandlerPromise != null) {
            mTimerHandlerPromise = null;
        }

        mTimerStaring = false;

    }

    /**
     * Height is the display height, plus the navigation bar unless the navigation status is 1,
     * plus the status bar under the full-screen configuration or notch use. For example, 2240 +
     * 126 + 80 = 2446.
     */
    private void initScreenWidthAndHeight(Context context) {
        mNavigationBarHeight = AppUtil.getNavigationBarHeight(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        if (AppUtil.getNavigationStatus() == 1) {
            mScreenHeight = wm.getDefaultDisplay().getHeight();
        } else {
            mScreenHeight = wm.getDefaultDisplay().getHeight() + mNavigationBarHeight;
        }

        if (CustomConfigurationUtil.isRealfullEnabled() || AppUtil.isNotchAreaUsed()) {
            mScreenHeight = mScreenHeight + AppUtil.getStatusBarHeight();
            Log.d(TAG, "isEMUINotchSwitchOpen true");
        }
        mTranslateWidth = mScreenWidth;
        Log.d(TAG, "initScreenWidthAndHeight() mScreenWidth = " + mScreenWidth + "  mScreenHeight = " + mScreenHeight
                + " mNavigationBarHeight = " + mNavigationBarHeight);
    }

    private void setTimerValue(int value) {
        mCurrentTimer = value;
    }

    private int getTimerValue() {
        return mCurrentTimer;
    }

    /**
     * The touch listener added here lets a tap on the preview end the countdown and capture at
     * once.
     */
    private void startCountDown() {
        if (env.getPlatformService().getService(TouchEventService.class) != null) {
            env.getPlatformService().getService(TouchEventService.class).addListener(mTouchListener);
        }
        if (mWaterDropView != null) {
            // LEFT placement only for the front camera in portrait with both the full-screen
            // configuration and the notch switch on; everything else is centred.
            if (CustomConfigurationUtil.isRealfullEnabled()
                    && AppUtil.isEMUINotchSwitchOpen() && env.isFrontCamera() &&
                    mOrientation == 0) {
                mWaterDropView.setPosition(WaterDropView.Position.LEFT);
            } else {
                mWaterDropView.setPosition(WaterDropView.Position.CENTER);
            }
            Log.d(TAG, "startCountDown: " + getTimerValue());
            mWaterDropView.start(getTimerValue());
            ActivityUtil.runOnUiThread((Activity) env.getContext(), mWaterDropRotateRunnable);
        }
    }

    /**
     * isCapture true completes the held promise so the capture happens now; false cancels it.
     * Returns early when there is no view or nothing is running, so repeated calls do nothing.
     */
    private void cancelCountDown(boolean isCapture) {
        if (mWaterDropView == null) {
            Log.d(TAG, "cancelCountDown() mWaterDropView == null");
            return;
        }
        if (!mWaterDropView.isCountingDown() && !mTimerStaring) {
            Log.d(TAG, "cancelCountDown() water drop view is not counting down");
            return;
        }
        Log.d(TAG, "cancelCountDown() cancel count down");
        // Sends timer mode 2 with a preview request, as the normal finish does, so the preview
        // leaves timer mode either way.
        Mode tempMode = env.getMode();
        if (tempMode != null) {
            tempMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_TIMER_MODE,
                    (byte) 2);
            tempMode.getPreviewFlow().capture(null);
        }
        ActivityUtil.runOnUiThread((Activity) env.getContext(), new Runnable() {
            @Override
            public void run() {
                mWaterDropView.cancel();
            }
        });
        mTimerStaring = false;
        // Re-placing and hiding follow the view cancel so the view is left in its default spot for
        // the next countdown.
        ActivityUtil.runOnUiThread((Activity) env.getContext(), mWaterDropRotateRunnable);
        this.mCountDownBehavior.onCountDownFinished(null);
        if (mTimerHandlerPromise != null) {
            if (isCapture) {
                mTimerHandlerPromise.done();
            } else {
                mTimerHandlerPromise.cancel();
            }
        }
    }

    /**
     * Losing window focus cancels a running countdown unless the function is detached, since
     * detach cancels it itself.
     */
    private WaterDropView.OnWindowFocusStatusListener mOnWindowFocusStatusListener = new WaterDropView.OnWindowFocusStatusListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (!hasFocus) {
                Log.d(TAG, "onWindowFocusChanged()");
                if (!isDetach) {
                    cancelCountDown(false);
                }
            }
        }
    };

    /**
     * Clears rotation and moves the view to the parent's origin before each placement, so offsets
     * from a previous orientation do not carry over.
     */
    private void resetWaterDropViewLocation() {
        mWaterDropView.setRotation(0f);
        mWaterDropView.setX(0f);
        mWaterDropView.setY(0f);
    }

    /**
     * A tap counts only when the up event has the same coordinates as the down event, as judged by
     * floatEqual; any movement in between leaves the countdown running.
     */
    private TouchEventService.TouchListener mTouchListener = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            if (ev.getY() <= mPreviewYTop || ev.getY() >= mPreviewYBottom) {
                Log.d(TAG, "touch location is out of preview");
            } else {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mTouchDownX = ev.getX();
                    mTouchDownY = ev.getY();
                    Log.d(TAG, "mTouchDownX = " + mTouchDownX + "  mTouchDownY = " + mTouchDownY);
                }

                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "mTouchUpX = " + ev.getX() + "  mTouchUpY = " + ev.getY());
                    if (MathUtil.floatEqual(ev.getX(), mTouchDownX) && MathUtil.floatEqual(ev.getY(), mTouchDownY)) {
                        if (mWaterDropView != null && mWaterDropView.isCountingDown()) {
                            // Passes true, so the held capture is completed instead of cancelled.
                            cancelCountDown(true);
                            Log.d(TAG, "dispatchTouchEvent() capture");
                        }
                    } else {
                        Log.d(TAG, "the distance of the touch down and up is "
                                + " large and can not capture");
                    }
                }
            }
        }
    };

    /**
     * The screen ratio is height over width and the preview ratio is width over height. For
     * example, 2340/1080 ≈ 2.167 and a 1440x1080 preview gives 1.333. Both feed the tab bar height
     * used for the preview band.
     */
    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        if (event == null) {
            Log.d(TAG, "onPreviewSizeChanged() event == null");
            return;
        }
        // Before set() has run, both screen fields are zero and this ratio is NaN.
        float screenRatio = (float) mScreenHeight / mScreenWidth;
        Log.d(TAG, "onPreviewSizeChanged() it is a normal screen screenRatio = " + screenRatio);
        Size previewSize = event.getSize();
        mPreviewRatio = (float) previewSize.getWidth() / previewSize.getHeight();
        mTabBarHeight = calculateTabBarHeight(screenRatio, mPreviewRatio);
    }

    /**
     * Back is consumed only while the view counts down, and then cancels the held capture;
     * otherwise it is passed on.
     */
    private FullScreenView mFullScreenView = new FullScreenView() {
        @Override
        public boolean onBackPressed() {
            boolean consumed = false;
            if (mWaterDropView != null && mWaterDropView.isCountingDown()) {
                cancelCountDown(false);
                consumed = true;
            }
            return consumed;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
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
        public void onVisibilityChanged(int visibility) {
        }

        @Override
        public View getView() {
            return mWaterDropView;
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas() {
            List<FullScreenView.MainUiAears> hideAearsList = new ArrayList<FullScreenView.MainUiAears>();
            hideAearsList.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            return hideAearsList;
        }
    };

    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event != null) {
            // Offset from the screen centre to the preview centre. For example, tab 200, preview
            // 1440 and screen 2340 give 200 + 720 - 1170 = -250. It relies on mTabBarHeight from
            // the last preview size event.
            mTranslateHeight = mTabBarHeight + event.getSize().getHeight() / 2 - mScreenHeight / 2;
            Log.d(TAG, "onPreviewLayoutSizeChanged() it is a normal screen mTranslateHeight = " + mTranslateHeight);
            mPreviewYTop = mTabBarHeight;
            mPreviewYBottom = mTabBarHeight + event.getSize().getHeight();
            Log.d(TAG, "onPreviewLayoutSizeChanged() event.getSize().getHeight() = " + event.getSize().getHeight()
                    + " mPreviewYTop = " + mPreviewYTop + "  mPreviewYBottom = " + mPreviewYBottom);
        }
    }

    /**
     * Portrait places the drop at the top edge, shifted for the status bar or notch; 90 and 270
     * degrees rotate it to a side edge at the preview centre's height; 180 degrees puts it at the
     * bottom, raised by the navigation bar unless the navigation status is 1.
     */
    private Runnable mWaterDropRotateRunnable = new Runnable() {

        @Override
        public void run() {
            if (mWaterDropView != null) {
                resetWaterDropViewLocation();
                if (mOrientation == 0) {
                    mWaterDropView.setRotation(0f);
                    mWaterDropView.setTranslationY(-mScreenHeight / 2.0f);
                    if (CustomConfigurationUtil.isRealfullEnabled()) {
                        if (AppUtil.isEMUINotchSwitchOpen() && env.isFrontCamera()) {
                            mWaterDropView.setTranslationX(-mScreenWidth / 2.0f + AppUtil.dpToPixel(30f));
                            mWaterDropView.setTranslationY(-mScreenHeight / 2.0f + AppUtil.dpToPixel(33.66f));
                        }
                        // In portrait, later assignments override earlier ones, so when both the
                        // full-screen configuration and notch use apply, the notch-use offset
                        // wins.
                        if (!AppUtil.isEMUINotchSwitchOpen()) {
                            mWaterDropView.setTranslationY(-mScreenHeight / 2.0f + AppUtil.getStatusBarHeight());
                        }
                    }
                    if (AppUtil.isNotchAreaUsed()) {
                        if (AppUtil.isEMUINotchSwitchOpen()) {
                            mWaterDropView.setTranslationY((AppUtil.frontNotchIsHorizontalCenter((Activity) env.getContext())
                                    ? -mScreenHeight / 2.0f + AppUtil.getNotchSize()[1]
                                    : -mScreenHeight / 2.0f));
                        } else {
                            mWaterDropView.setTranslationY(-mScreenHeight / 2.0f + AppUtil.getStatusBarHeight());
                        }
                    }
                } else if (mOrientation == 90) {
                    mWaterDropView.setRotation(270f);
                    mWaterDropView.setTranslationX(-mTranslateWidth / 2.0f);
                    mWaterDropView.setTranslationY(mTranslateHeight);
                    Log.d(TAG, "mOrientation == 90  -mTranslateWidth / 2.0f = " + (-mTranslateWidth / 2.0f));
                } else if (mOrientation == 180) {
                    if (AppUtil.getNavigationStatus() == 1) {
                        mWaterDropView.setRotation(180f);
                        mWaterDropView.setTranslationY(mScreenHeight / 2.0f);
                    } else {
                        mWaterDropView.setRotation(180f);
                        mWaterDropView.setTranslationY((mScreenHeight / 2.0f) - mNavigationBarHeight);
                    }

                } else if (mOrientation == 270) {
                    mWaterDropView.setRotation(90f);
                    mWaterDropView.setTranslationX(mTranslateWidth / 2.0f);
                    mWaterDropView.setTranslationY(mTranslateHeight);
                    Log.d(TAG, "mOrientation == 270  -mTranslateWidth / 2.0f = " + (-mTranslateWidth / 2.0f));
                }
            }
        }
    };

    /**
     * The full-screen configuration gives zero when the preview ratio is within 0.1 of 2.1333334,
     * and notch use gives zero when it is within 0.02 of the screen ratio. Otherwise the height
     * without the notch is used, plus the status bar in those two modes.
     */
    private int calculateTabBarHeight(float screenRatio, float previewRatio) {
        int tabBarHeight = 0;
        if (CustomConfigurationUtil.isRealfullEnabled()) {
            if (Math.abs(previewRatio - 2.1333334f) < 0.1f) {
                tabBarHeight = 0;
            } else {
                tabBarHeight = calculateTabBarHeightWithoutNotch(screenRatio, previewRatio)
                        + AppUtil.getStatusBarHeight();
            }
        } else if (AppUtil.isNotchAreaUsed()) {
            if (Math.abs(previewRatio - screenRatio) < 0.02f) {
                tabBarHeight = 0;
            } else {
                tabBarHeight = calculateTabBarHeightWithoutNotch(screenRatio, previewRatio)
                        + AppUtil.getStatusBarHeight();
            }
        } else {
            tabBarHeight = calculateTabBarHeightWithoutNotch(screenRatio, previewRatio);
        }
        return tabBarHeight;
    }

    /**
     * A square preview uses one dimension resource. Zero is returned for a 4:3 preview on a 1.6
     * screen, a 16:9 preview on a screen not near 2, or a preview near 2 on a screen near 2. Every
     * other case uses a second dimension resource.
     */
    private int calculateTabBarHeightWithoutNotch(float screenRatio, float previewRatio) {
        int tabBarHeight = 0;
        if (MathUtil.floatEqual(previewRatio, 1.0f)) {
            tabBarHeight = AppUtil.toBaseDimension(
                    env.getContext().getResources().getDimensionPixelSize(2131362781));
        } else if ((MathUtil.floatEqual(previewRatio, 1.3333334f)
                && MathUtil.floatEqual(screenRatio, 1.6f))
                || (MathUtil.floatEqual(previewRatio, 1.7777778f) && !(Math.abs(screenRatio - 2.0f) < 0.1))
                || (Math.abs(previewRatio - 2.0f) < ConstantValue.RATIO_THRESHOLDS
                && Math.abs(screenRatio - 2.0f) < 0.1)) {
            tabBarHeight = 0;
        } else {
            tabBarHeight = AppUtil.toBaseDimension(
                    env.getContext().getResources().getDimensionPixelSize(2131361929));
        }
        return tabBarHeight;
    }

    @Subscribe
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        Log.d(TAG, "onNavigationBarVisibilityChanged: " + event.getVisibility() + "  statusChanged:" + event.isStatusChanged());
        // Only a status change at 180 degrees moves the drop, matching the 180 branch of
        // mWaterDropRotateRunnable. It is ignored until the view is inflated.
        if (event.isStatusChanged()) {
            if (mOrientation == 180 && mWaterDropView != null) {
                Log.d(TAG, "onNavigationBarVisibilityChanged() mOrientation == 180");
                if (event.getVisibility() == View.VISIBLE) {
                    resetWaterDropViewLocation();
                    mWaterDropView.setRotation(180f);
                    mWaterDropView.setTranslationY((mScreenHeight / 2.0f) - mNavigationBarHeight);
                    Log.d(TAG, "onNavigationBarVisibilityChanged() navigation bar is visible");
                } else {
                    resetWaterDropViewLocation();
                    mWaterDropView.setRotation(180f);
                    mWaterDropView.setTranslationY(mScreenHeight / 2.0f);
                    Log.d(TAG, "onNavigationBarVisibilityChanged() navigation bar is invisible");
                }
            }
        }
    }

    /**
     * Only stores the orientation; the view moves the next time mWaterDropRotateRunnable runs, on
     * start or cancel of a countdown.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        mOrientation = event.getOrientationChanged();
        if (AppUtil.isPortraitTabProduct()) {
            int tempScreenHeight = mScreenHeight;
            initScreenWidthAndHeight(env.getContext());
            // Shifts the offset by half the height change. For example, 2560 to 1600 adds 1280 -
            // 800 = 480.
            if (tempScreenHeight != mScreenHeight) {
                mTranslateHeight = mTranslateHeight + tempScreenHeight / 2 - mScreenHeight / 2;
            }
        }
        Log.d(TAG, "onOrientationChanged() mOrientation = " + mOrientation);
    }

}
