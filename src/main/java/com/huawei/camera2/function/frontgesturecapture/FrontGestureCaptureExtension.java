/*
 * Turns a hand gesture seen by the front camera into a photo after a short on-screen countdown.
 * While the settings toggle is on and the camera reports support, attach turns on gesture
 * detection in the preview and capture requests and checks every completed preview frame. A frame
 * flagged with a gesture shows the gesture icon and the full-screen countdown page, then starts
 * the view's countdown half a second later. This happens only when the window has focus and no
 * full-screen page, front timer or more-menu is active. When the view reports the countdown
 * finished, the page is hidden and a single capture tagged with the gesture trigger is posted to
 * the main thread. Back presses, lost focus, detach and the target-tracking setting cancel or turn
 * off the flow, and onCameraOpened must run before a gesture is handled because it creates the
 * countdown behavior.
 */
package com.huawei.camera2.function.frontgesturecapture;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * This class provide front gesture capture
 */
public class FrontGestureCaptureExtension extends FunctionBase{
    private static final String TAG = "OSGI_NCAM_" + FrontGestureCaptureExtension.class.getSimpleName();
    private ActivityLifeCycleService activityLifeCycleService = null;

    private GestureCountDownView mGestureCountDownView;
    /**
     * Countdown value handed to the view; attach resets it to 2 each time.
     */
    private int mCurrentTimer = 2;
    /**
     * True from the moment a countdown is prepared until it finishes or is cancelled, so a second
     * detection in that window does not prepare another countdown.
     */
    private boolean mTimerStaring = false;
    /**
     * Set while a front-camera countdown (camera type 1) is running, as reported through
     * countDownCallback; new gesture detection is blocked while it is set.
     */
    private boolean isFrontTimerCounting = false;
    private ICountDownBehavior mCountDownBehavior;
    private boolean mCaptureMessageExist = false;

    private FullScreenPageService fullScreenPageService;
    private CountDownService countDownService;
    private UserActionService userActionService;
    private CameraCharacteristics.Key<Byte> frontGestureSupport;
    /**
     * Set only to true, by getIsGestureDetect when the camera reports support; captured frames are
     * ignored while it is false.
     */
    private boolean isFrontGestureAvailable = false;

    /**
     * Cached toggle value, refreshed from the option on attach, on each value change and on each
     * checked frame.
     */
    private boolean isFrontGestureCapture;
    private boolean isMoreMenuShowing = false;
    private boolean mAuxiliaryTypeValue = true;

    /**
     * Main-thread handler. Besides running posted runnables it carries empty messages 1 and 2,
     * which nothing handles: they only mark a quiet period, since processCaptureResult skips
     * frames while either is queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mOrientation;

    /**
     * Posted when the countdown ends; it builds a single-capture request for the current camera
     * type from the mode's pre-capture handlers minus those of rank 3.
     */
    private Runnable mDoSnapRunnable= new Runnable() {
        @Override
        public void run() {
            if (mode != null) {
                List<Mode.CaptureFlow.PreCaptureHandler> originList = mode.getCaptureFlow().getPreCaptureHandlers();
                List<Mode.CaptureFlow.PreCaptureHandler> reservedList = new ArrayList<>();
                // If the mode returns no handler list, no capture is made at all.
                if (originList != null) {
                    Log.d(TAG, "front gesture capture preCaptureHandlers size=" + originList.size());
                    for (Mode.CaptureFlow.PreCaptureHandler handler : originList) {
                        // skip the pre-capture handlers of rank 3
                        if (3 != handler.getRank()) {
                            reservedList.add(handler);
                        }
                    }

                    int cameraType = CameraUtil.getCurrentCameraType(cameraService.getCameraCharacteristics());
                    CaptureParameter captureParameter = new CaptureParameter(cameraType, ModeType.SINGLE_CAPTURE);
                    captureParameter.addParameter("trigger", "gesture");
                    mode.capture(reservedList, captureParameter);
                }
            }
        }
    };

    private final CountDownService.CountDownCallback countDownCallback = new CountDownService.CountDownCallback() {
        @Override
        public void onCountDownStart(int cameraType) {
            // Only the front camera (type 1) sets the flag, but any stop clears it, whatever the
            // type.
            if (cameraType == 1) {
                isFrontTimerCounting = true;
            }
        }

        @Override
        public void onCountDownStop(int cameraType, boolean isFinish) {
            isFrontTimerCounting = false;
        }
    };

    private boolean fullScreenPageOn = false;
    /**
     * Tracks whether the service reports a full-screen page as shown; detection pauses while one
     * is.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView fullScreenView) {
            fullScreenPageOn = true;
        }

        @Override
        public void onHide() {
            fullScreenPageOn = false;
        }
    };

    /**
     * The countdown page passed to showFullScreenView: it keeps the preview visible, hides the
     * main UI area, accepts no events, and routes back presses to the same handler as the
     * function's own onBackPressed.
     */
    private FullScreenView fullScreenViewProvider = new FullScreenView() {
        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }
        @Override
        public boolean hasPreview() {
            return true;
        }

        // The countdown page hides the main UI, shutter included: no user capture while it shows.
        @Override
        public boolean isEnableCapture() {
            return false;
        }

        @Override
        public View getView() {
            return mGestureCountDownView;
        }

        @Override
        public boolean onBackPressed() {
            return onSameBackPressed();
        }

        @Override
        public void onVisibilityChanged(int visibility) {

        }

        @Override
        public boolean isHideOnPause() {
            // Hide the page when paused.
            return true;
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas() {
            List<FullScreenView.MainUiAears> hideAearsList = new ArrayList<>();
            hideAearsList.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            return hideAearsList;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }
    };

    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {

        @Override
        public void onStoredConfigurationChanged(int view, String key, String newValue) {

        }

        @Override
        public void onConfigurationChanged(int view, String key, String newValue) {
            // Turning target tracking on while this toggle is on switches this toggle off, ending
            // gesture capture.
            if ("target_tracking_extension_photo".equals(key) && "on".equals(newValue)
                    && "on".equals(optionConfiguration.getValue())) {
                // if target capture is on, disable front gesture capture
                optionConfiguration.setValue("off", true);
                optionConfiguration.update();
                isFrontGestureCapture = false;
            }
        }
    };

    private boolean hasWindowFocus = true;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDestroy() {
        }

        // Only window focus is used here; processCaptureResult acts on a gesture only while the
        // window has focus.
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.d(TAG, "window hasFocus changed = " + hasFocus);
            hasWindowFocus = hasFocus;
        }
    };

    private UserActionService.ActionCallback disableWhenMoreMenuShow = new UserActionService.ActionCallback() {

        @Override
        public void onAction(UserActionService.UserAction action, Object data) {
            // Only Boolean payloads of the more-menu action are read; true pauses detection until
            // a later false.
            if (UserActionService.UserAction.ACTION_MORE_MENU_SHOW == action && data != null && data instanceof Boolean) {
                isMoreMenuShowing = (Boolean) data;
            }
        }
    };

    /**
     * Runs startGestureIcon through the main handler after processCaptureResult detects a gesture.
     */
    private Runnable mStartGestureIconRunnable = new Runnable() {
        @Override
        public void run() {
            startGestureIcon();
        }
    };

    private GestureCountDownView.OnCountDownStatusListener mOnCountDownStatusListener = new GestureCountDownView.OnCountDownStatusListener() {
        @Override
        public void onRemainingSecondsChanged(int remainingSeconds) {
            // A tick sound for each remaining second above zero; reaching zero plays none.
            if (remainingSeconds > 0) {
                SoundUtil.playNormalSound(context, 0);
            }
        }

        @Override
        public void onCountDownFinished() {
            Log.d(TAG, "count down finished");
            // The flag is cleared and the page asked to hide, which also clears
            // isFrontTimerCounting, before the capture is posted, so the capture runs after the
            // page has been asked to hide.
            mTimerStaring = false;
            mCountDownBehavior.onCountDownFinished(null);
            mGestureCountDownView.setDuringCountDownValue(false);
            mHandler.post(mDoSnapRunnable);
        }
    };

    private GestureCountDownView.OnWindowFocusStatusListener mOnWindowFocusStatusListener = new GestureCountDownView.OnWindowFocusStatusListener() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Losing focus on the view cancels the countdown; regaining focus restarts nothing.
            if (!hasFocus) {
                cancelCountDown(false);
            }
        }
    };

    public FrontGestureCaptureExtension(Context context, CameraCharacteristics.Key<Byte> effectSupport, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
        frontGestureSupport = effectSupport;
    }

    private Runnable mStartCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "startCountDown");
            startCountDown();
        }
    };

    /**
     * Starts the view's gesture icon on the main thread; posted by startGestureIcon.
     */
    private Runnable mStartGestureIcon = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "startCountDown");
            mGestureCountDownView.startGestureIcon();
        }
    };


    /**
     * Runs 500 ms after startGestureIcon, through mStartCountDownRunnable.
     */
    private void startCountDown() {
        mGestureCountDownView.startCountDown(mCurrentTimer);
    }

    /**
     * Always removes a pending start of the countdown. Otherwise does nothing unless the view exists
     * and shows the gesture icon or is counting down, so it is safe to call after destroy or more
     * than once.
     */
    private void cancelCountDown(boolean animRun) {
        // Removed first because startGestureIcon posts the start 500 ms ahead: a cancel in that
        // window finds the view only showing the icon, and without this the countdown would still
        // begin.
        mHandler.removeCallbacks(mStartCountDownRunnable);
        if (mGestureCountDownView == null) {
            return;
        }
        if(!mGestureCountDownView.isCountingDown() && !mGestureCountDownView.getGestureIconExist()) {
            return;
        }
        mGestureCountDownView.setDuringCountDownValue(false);
        Log.d(TAG, "cancel count down");
        mGestureCountDownView.cancelCountDown();
        // Clearing the flag and finishing the behavior hides the page and clears
        // isFrontTimerCounting, which lets detection resume.
        mTimerStaring = false;
        mCountDownBehavior.onCountDownFinished(null);
    }


    @Override
    public void init(CameraEnvironment environment) {
        Log.d(TAG, "init");
        super.init(environment);
        // The option is built here, before attach reads its value.
        optionConfiguration = initOptionConfiguration();

        if (platformService!=null) {
            // Each service may be absent; the later add and remove calls check for null.
            fullScreenPageService=platformService.getService(FullScreenPageService.class);
        }
        if (platformService!=null) {
            countDownService=platformService.getService(CountDownService.class);
        }
        if (platformService!=null) {
            userActionService=platformService.getService(UserActionService.class);
        }
        if (platformService != null) {
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                // Registered once here and removed in destroy, unlike the attach-time callbacks,
                // which detach removes.
                activityLifeCycleService.addCallback(lifeCycleListener);
            }
        }
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Creates the countdown view that the full-screen page shows and the gesture flow drives.
        initCountDownView();
    }

    HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session,CaptureRequest request, TotalCaptureResult result) {
            // Device support and the toggle must both hold; the toggle is re-read from the option
            // further on.
            if (!isFrontGestureAvailable || !isFrontGestureCapture) {
                return;
            }
            processCaptureResult(result);
        }
    };

    private void processCaptureResult(CaptureResult result) {
        // Worked example: a gesture seen at t = 0 queues message 1 for 3300 ms, posts the icon at
        // once and starts the countdown at 500 ms; until 3300 ms every frame stops at this check,
        // and while the page or timer is active the next check stops it too.
        if (!mHandler.hasMessages(1)
            && !mHandler.hasMessages(2)) {
            if (fullScreenPageOn || isFrontTimerCounting || isMoreMenuShowing) {
                return;
            }
            // Null when the frame carries no gesture info; any nonzero value counts as a detected
            // gesture.
            Byte isDetectFrontGesture = result.get(CaptureResultEx.HUAWEI_FRONTGESTURE_INFO);
            if (isDetectFrontGesture == null) {
                return;
            }
            // Re-read from the option on each checked frame, so the current toggle value decides.
            isFrontGestureCapture = "on".equals(optionConfiguration.getValue());
            if (isDetectFrontGesture != 0 && this.isFrontGestureCapture && hasWindowFocus) {
                mHandler.sendEmptyMessageDelayed(1, 3300);
                mHandler.post(mStartGestureIconRunnable);
            }
        }
    }

    public void initCountDownView() {
        Log.d(TAG, "init count down view");
        // The custom configuration picks whether the right or the left gesture layout is inflated.
        boolean gestureInflateType = CustomConfigurationUtilHelper.isFrontGestureRightPosition();
        mGestureCountDownView = (GestureCountDownView) pluginContext
                .inflateLayout(gestureInflateType ? R.layout.gesture_layout_right : R.layout.gesture_layout_left, null);
        if (mGestureCountDownView != null) {
            mGestureCountDownView.setWindowFocusStatusListener(mOnWindowFocusStatusListener);
            mGestureCountDownView.setCountDownStatusListener(mOnCountDownStatusListener);
            mGestureCountDownView.setPaddingRelative(0, 0, 0, 0);
        }
    }

    private void startFrontGestureDetect() {
        if (mode == null) {
            return;
        }
        // Detection mode 1 is written to both preview and capture requests, then a preview capture
        // is issued so the new value is sent; stopFrontGestureDetect does the same with 0.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONTGESTURE_DETECTION_MODE, (byte) 1);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FRONTGESTURE_DETECTION_MODE, (byte) 1);
        mode.getPreviewFlow().capture(null);
    }

    private void stopFrontGestureDetect() {
        if (mode == null) {
            return;
        }
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FRONTGESTURE_DETECTION_MODE, (byte) 0);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FRONTGESTURE_DETECTION_MODE, (byte) 0);
        mode.getPreviewFlow().capture(null);
    }

    private void startGestureIcon() {
        if (mGestureCountDownView != null) {
            // Icon and during-countdown state are set on the view on every call; only the first
            // call per countdown prepares and schedules it.
            mGestureCountDownView.setDuringCountDownValue(true);
            mGestureCountDownView.setGestureIconExist(true);
            mHandler.post(mStartGestureIcon);
            if (!mTimerStaring) {
                mTimerStaring = true;
                Log.d(TAG, "begin to countdown");
                // Shows the full-screen page and sets isFrontTimerCounting before the delayed
                // start, so frames arriving in the 500 ms gap are already ignored.
                mCountDownBehavior.prepareCountDown();
                mHandler.postDelayed(mStartCountDownRunnable, 500L);
                Log.d(TAG, "prepareCountDown end");
            }
        }
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
    }

    @Override
    public void attach(Mode mode) {
        Log.d(TAG, "attach");
        // isDetach is cleared before registering, so the listener check below passes on attach.
        isDetach = false;
        super.attach(mode);
        bus.register(this);
        isFrontGestureCapture = "on".equals(optionConfiguration.getValue());
        if (isFrontGestureCapture) {
            startFrontGestureDetect();
        }
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(conflictListener, "front_gesture_capture_extension");
        }

        // Each attach resets the countdown value to 2.
        setTimerValue(2);

        // From here on every completed preview frame goes to processCaptureResult.
        mode.getPreviewFlow().addCaptureCallback(mCaptureCallback);

        if(fullScreenPageService!=null){
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }
        if(countDownService!=null){
            countDownService.addCallback(countDownCallback);
        }
        if(userActionService!=null){
            userActionService.addActionCallback(disableWhenMoreMenuShow);
        }
    }

    public void initCountDownBehavior() {
        mCountDownBehavior = new FrontCameraCountDownBehavior();
    }

    @Override
    public void detach() {
        isDetach = true;
        bus.unregister(this);
        stopFrontGestureDetect();
        // Clears pending runnables, including a queued capture or countdown start, and the
        // quiet-period messages 1 and 2.
        mHandler.removeCallbacksAndMessages(null);
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener, "front_gesture_capture_extension");
        }
        if (countDownService != null) {
            countDownService.removeCallback(countDownCallback);
        }
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallBack);
        }
        if (userActionService != null) {
            userActionService.removeActionCallback(disableWhenMoreMenuShow);
        }
        // Reset by hand because the callbacks that would clear these were removed above.
        fullScreenPageOn = false;
        isFrontTimerCounting = false;
        if (mTimerStaring) {
            mTimerStaring = false;
        }
        // Only a running countdown is cancelled here; a countdown start still pending behind the
        // icon was already dropped by removeCallbacksAndMessages.
        if (mGestureCountDownView != null && mGestureCountDownView.isCountingDown()) {
            cancelCountDown(false);
        }
        super.detach();
    }

    @Override
    public void destroy() {
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleListener);
        }
        // With the view gone, cancelCountDown and the helpers that check the view return early.
        mGestureCountDownView = null;
        super.destroy();
    }

    public void setTimerValue(int value) {
        mCurrentTimer = value;
    }

    /**
     * Runs on each camera open, so a new FrontCameraCountDownBehavior replaces any earlier one;
     * the characteristics are not read.
     */
    private void init(SilentCameraCharacteristics silentCameraCharacteristics) {
        Log.d(TAG, "init count down behavior");
        initCountDownBehavior();
    }

    @Override
    public boolean onBackPressed() {
        return onSameBackPressed();
    }

    private boolean onSameBackPressed() {
        // Message 2 pauses detection for 500 ms after any back press; when the view exists,
        // removing message 1 also ends the 3300 ms pause, so detection resumes about half a second
        // later.
        mHandler.sendEmptyMessageDelayed(2, 500);
        if (mGestureCountDownView != null) {
            mGestureCountDownView.setDuringCountDownValue(false);
            mHandler.removeMessages(1);
            // With the icon shown, the pending countdown start is dropped, the page hidden and the
            // back press consumed.
            if (mGestureCountDownView.getGestureIconExist()) {
                mHandler.removeCallbacks(mStartCountDownRunnable);
                mTimerStaring = false;
                mCountDownBehavior.onCountDownFinished(null);
                return true;
            }
            // A running countdown is cancelled fully; with neither state the back press is not
            // consumed.
            if (mGestureCountDownView.isCountingDown()) {
                cancelCountDown(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Null characteristics mean unavailable; otherwise the vendor support key must equal 1.
        if (silentCameraCharacteristics == null) {
            return false;
        }
        return getIsGestureDetect(silentCameraCharacteristics);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        // Result ignored: called for its side effect on isFrontGestureAvailable.
        getIsGestureDetect(silentCameraCharacteristics);
        init(silentCameraCharacteristics);
    }

    private boolean getIsGestureDetect(SilentCameraCharacteristics silentCameraCharacteristics) {
        Byte type = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_FRONT_GESTURE_MODE_SUPPORTED);
        if (type != null && type == 1) {
            isFrontGestureAvailable = true;
            return true;
        }
        return false;
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Stored in a field that mActivityUtilRunnable reads on the UI thread; the cast needs the
        // context to be an Activity.
        mOrientation = event.getOrientationChanged();
        ActivityUtil.runOnUiThread((Activity) context, mActivityUtilRunnable);
    }

    private Runnable mActivityUtilRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGestureCountDownView != null) {
                mGestureCountDownView.setOrientation(mOrientation, false);
            }
        }
    };

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // Settings-menu toggle, default "on", whose changes go to mValueChangedListener.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder().rank(
                        UiRankConstant.SettingsMenu.FRONT_GESTURE_CAPTURE.ordinal()).icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_gesture_photo))
                .title(pluginContext.getString(R.string.pref_camera_shootmode_entry_gesture)).remark(
                        pluginContext.getString(R.string.front_gesture_settings_remark))
                .defaultValue("on").optionChangeListener(mValueChangedListener);

        OptionConfiguration configuration = builder.describedToggle(Location.SETTINGS_MENU);
        return configuration;
    }

    Runnable mRunnablePrepareCountDown = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "showFullscreen");
            if (uiController != null) {
                uiController.showFullScreenView(fullScreenViewProvider);
            }
        }
    };

    /**
     * Ties the countdown to platform state: prepare marks the front timer as running and shows the
     * full-screen page, and finish marks it stopped and hides the page. The Promise argument is
     * not used.
     */
    private class FrontCameraCountDownBehavior implements ICountDownBehavior {
        @Override
        public void prepareCountDown() {
            if (mGestureCountDownView != null) {
                if (countDownCallback != null) {
                    // Calls this class's own callback directly, so isFrontTimerCounting is set
                    // without going through the countdown service.
                    countDownCallback.onCountDownStart(1);
                }
                mHandler.post(mRunnablePrepareCountDown);
            }
        }

        @Override
        public void onCountDownFinished(Promise promise) {
            if (countDownCallback != null) {
                countDownCallback.onCountDownStop(1, true);
            }
            if (uiController != null) {
                uiController.hideFullScreenView();
            }
        }
    };

    MenuConfiguration.ValueChangedListener mValueChangedListener = new MenuConfiguration.ValueChangedListener() {
        @Override
        public void onValueChanged(String newValue, boolean fromUser) {
            // Turning the toggle off sends detection mode 0 at once; turning it on sends 1.
            isFrontGestureCapture = "on".equals(newValue);
            if (!isFrontGestureCapture) {
                stopFrontGestureDetect();
            } else {
                startFrontGestureDetect();
            }
        }
    };

    @Subscribe
    public void onPortraitMovieModeSwitch(final GlobalChangeEvent.PortraitMovieEvent event) {
        if (event == null) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                // The padding shifts the countdown view by the movie margin; this runs on the UI
                // thread and needs the view created by initCountDownView.
                if (event.enable) {
                    Log.i(TAG, "onPortraitMovieModeSwitch enable setMovieMargin " + event.marginWidth);
                    mGestureCountDownView.setPaddingRelative(event.marginWidth,0,0,0);
                } else {
                    Log.i(TAG, "onPortraitMovieModeSwitch disable setMovieMargin 0 ");
                    mGestureCountDownView.setPaddingRelative(0,0,0,0);
                }
            }
        });
    }
}
