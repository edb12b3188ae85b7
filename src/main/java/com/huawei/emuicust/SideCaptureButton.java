/*
 * Draws and drives a draggable, capsule-shaped capture button that sits on the curved screen edge.
 * init wires the view to the bus, the plugin manager and the platform services, restores the saved
 * capsule position scaled by display density, and builds the capsule drawable; it must run before
 * touches, showButton or hideButton, which use the objects it creates. The mode, full-screen,
 * more-menu and lifecycle callbacks set shared visibility flags, and shouldShow combines them.
 * onTouchEvent grows the capsule on press and drags it vertically between minY and maxY.
 * handleButtonUp snaps it back to the nearer edge through animateToSide and posts shutter events
 * unless the press was cancelled.
 */
package com.huawei.emuicust;

import app.callback.ViewActionRunnable;
import app.callback.ViewCleanupRunnable;
import app.animation.StartupTaskRunnable;
import appflags.DebugLogger;
import app.mode3.ModePluginWrap;
import app.cyrotix.SideRangeTouchController;
import modemapping.VideoHdrExtension;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.AntiColorImageView;
import com.huawei.camera2.ui.element.ReviewPage;
import com.huawei.camera2.ui.element.drawable.configuration.CapsuleDrawableConfiguration;
import com.huawei.camera2.ui.element.drawable.unit.CapsuleDrawable;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Side capture button layout.
 */
@SuppressFBWarnings("ICAST_IDIV_CAST_TO_DOUBLE")
public class SideCaptureButton extends AntiColorImageView {
    /**
     * The value zero.
     */
    public static final int ZERO_VALUE = 0;
    private static final String TAG = "SideCaptureButtonLayout";
    /**
     * Used both as a divisor for halving sizes and as the two arguments passed to
     * applyGestureNavMode on press.
     */
    private static final int HALF = 2;
    /**
     * A press held longer than 250 ms while moving counts as a drag, so isPressCancel is set and
     * release does not capture.
     */
    private static final int CHANGE_DOUBLE = 250;
    /**
     * A down event arriving within 200 ms of the previous release is ignored, which debounces
     * rapid double taps.
     */
    private static final int CURR_DOUBLE = 200;
    /**
     * Halved to 50 ms as the minimum press age before moves drag the capsule; also the delay
     * before the guide is marked as shown.
     */
    private static final int MARGIN_DOUBLE = 100;
    private static final long ANIMATION_TIME = 300;
    private static final long QUICK_ANIM_TIME = 150;
    /**
     * The guide animation is stopped, and the bubble tips are offered, 4600 ms after showButton
     * starts it.
     */
    private static final long ANIMATION_END_DURATION = 4600;
    /**
     * Delay between ACTION_UP and the deferred task posted for it.
     */
    private static final long START_DURATION = 200;

    /**
     * Last bottom and right values passed to updateCapsuleLayout. animateToSide starts its slide
     * from buttonX and uses it to pick the left or right edge.
     */
    private int buttonY;
    private int buttonX;
    private Bus bus;
    private CameraController cameraController;
    private PluginManagerInterface pluginManager;
    private Context context;
    private SideRangeTouchController pressAnimator;
    /**
     * Set on each accepted ACTION_DOWN; move events compare against it to tell a tap from a drag.
     */
    private long pressStartTime = 0;
    /**
     * Time of the last ACTION_UP, checked by the next ACTION_DOWN for the 200 ms debounce.
     */
    private long releaseTime = 0;
    /**
     * Set when a down is debounced, so handleButtonUp skips the matching release without
     * capturing.
     */
    private boolean ignoreTouch = false;
    /**
     * False while the capsule is in its pressed, grown state. animateToSide plays the shrink
     * animation only when this is false, then sets it back to true.
     */
    private boolean isReleased = true;
    private boolean isCaptureMode = true;
    private boolean isUnderWaterMode = false;
    private boolean isUnderWaterBurstMode = false;
    /**
     * Once set during a press, release snaps the capsule back without posting shutter events; each
     * accepted down clears it.
     */
    private boolean isPressCancel = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private CapsuleDrawable capsuleDrawable;
    /**
     * Vertical drag limits for the capsule's top edge, in pixels, computed in init from dimension
     * resources and the main view height.
     */
    private int minY = 0;
    private int maxY = 0;
    private ActivityLifeCycleService lifeCycleService;
    private FullScreenPageService fullScreenPageService;
    private UserActionService userActionService;
    /**
     * Package-visible guard set by animateToSide; while it is set, onTouchEvent consumes every
     * touch without acting on it.
     */
    boolean isPositionAnimating = false;
    private boolean isMoreMenuShown = false;
    private boolean isPaused = false;
    private boolean isFunctionOn = false;
    private boolean isFullScreenShown = false;
    private boolean isReviewPageShown = false;
    private AnimationDrawable guideAnimation;
    private ImageView guideImage;
    private boolean sideBarTipsShown = false;
    private Interpolator interpolator = DevkitUiUtil.getInterpolator(2130772019);

    /**
     * Recomputes the underwater flags whenever the current mode changes, then either posts the
     * show action or refreshes the button.
     */
    private PluginManagerInterface.CurrentModeChangedListener currentModeListener = new PluginManagerInterface.
            CurrentModeChangedListener() {
        @Override
        public final void onCurrentModeChanged(@NonNull ModePluginWrap mode) {
            // Ignores mode objects whose plugin or mode configuration is missing, so the flags
            // below are only updated for fully configured modes.
            boolean checkGreetCountFlag = mode != null
                    && mode.getModePlugin() != null
                    && mode.getModePlugin().getConfiguration() != null
                    && mode.getModePlugin().getConfiguration().getModeConfiguration() != null;
            if (!checkGreetCountFlag) {
                return;
            }
            if (!(cameraController instanceof CameraService)) {
                return;
            }
            // Must run before isUnderWaterMode is overwritten: burst counts as underwater burst
            // only when the previous mode was underwater and the new one is burst.
            isUnderWaterBurstMode = isUnderWaterMode
                    && DebugLogger.isMode(mode, "com.huawei.camera2.mode.burst.BurstMode");
            isUnderWaterMode = DebugLogger.isMode(mode, "com.huawei.camera2.mode.underwater.UnderWaterMode");
            RulerTitleConvertor.
                    logDebugWithBuilder(new StringBuilder("currentMode ").append(mode).append("is capture mode? "),
                            isCaptureMode, SideCaptureButton.TAG);
            // The show action is posted only when every shouldShow condition passes; otherwise
            // refreshOnMainThread runs.
            if (shouldShow()) {
                HandlerThreadUtil.runOnMainThread(new ViewActionRunnable(SideCaptureButton.this, 26));
            } else {
                refreshOnMainThread();
            }
        }
    };
    
    /**
     * Tracks full-screen pages laid over the preview; while one is shown, shouldShow returns false
     * and the button is refreshed.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenCallBack = new FullScreenPageService
            .FullScreenPageCallBack() {
        @Override
        public final void onShow(FullScreenView view) {
            Log.debug(SideCaptureButton.TAG, "screen view = " + view);
            if (view == null) {
                return;
            }

            List<FullScreenView.MainUiAears> hideAreas = view.needHideAreas();
            // A page that hides every main UI area except the shutter button leaves the side
            // button untouched, so no flag is set for it.
            boolean disableforHdr = hideAreas != null
                    && hideAreas.contains(FullScreenView.MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON);
            if (disableforHdr) {
                Log.debug(SideCaptureButton.TAG, "no need to hide side capture button");
                return;
            }
            isFullScreenShown = true;
            // Review pages set their own flag as well, and both flags are cleared together in
            // onHide.
            if (view.getView() instanceof ReviewPage) {
                isReviewPageShown = true;
            }
            refreshOnMainThread();
        }

        @Override
        public final void onHide() {
            isFullScreenShown = false;
            isReviewPageShown = false;
            if (shouldShow()) {
                HandlerThreadUtil.runOnMainThread(new ViewActionRunnable(SideCaptureButton.this, 26));
            }
        }
    };
    
    /**
     * Reacts only to more-menu show events carrying a Boolean extra; the extra becomes
     * isMoreMenuShown, which then drives the show or refresh choice.
     */
    private UserActionService.ActionCallback actionCallback = (action, extra) -> {
        if (!UserActionService.UserAction.ACTION_MORE_MENU_SHOW.equals(action)) {
            return;
        }
        Log.debug(SideCaptureButton.TAG, "onMoreShown " + extra);
        if (!(extra instanceof Boolean)) {
            return;
        }
        boolean isMoreMenuShown = (Boolean) extra;
        this.isMoreMenuShown = isMoreMenuShown;
        if (shouldShow()) {
            HandlerThreadUtil.runOnMainThread(new ViewActionRunnable(SideCaptureButton.this, 26));
        } else {
            refreshOnMainThread();
        }
    };

    /**
     * Ties the button to the activity lifecycle: it snaps the capsule to the edge on every
     * transition and adds or removes the full-screen callback with resume and pause.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.
            LifeCycleCallback() {
        @Override
        public final void onResume() {
            Log log = Log.begin(TAG, "SlideCaptureButton.onResume");
            isPaused = false;
            isFullScreenShown = false;
            // A second snap to the edge runs 500 ms after resume, after the immediate one below;
            // onPause removes it if it has not fired yet.
            handler.postDelayed(delayedRefreshRunnable, 500L);
            animateToSide(true);
            if (fullScreenPageService != null) {
                fullScreenPageService.addFullScreenPageCallBack(fullScreenCallBack);
            }
            log.end();
        }

        @Override
        public final void onPause() {
            Log log = Log.begin(TAG, "SideCaptureButton.onPause");
            isPaused = true;
            isFullScreenShown = false;
            // The more menu is treated as closed on pause, so a stale flag cannot keep the button
            // hidden after resume.
            isMoreMenuShown = false;
            if (fullScreenPageService != null) {
                fullScreenPageService.removeFullScreenPageCallBack(fullScreenCallBack);
            }
            animateToSide(true);
            // Marks any press in progress as cancelled, so a release arriving after pause does not
            // capture.
            cancelPress(SideCaptureButton.this);
            // Removes pending guide and refresh tasks so they cannot run against a paused view.
            handler.removeCallbacks(markGuideShownRunnable);
            handler.removeCallbacks(animationEndRunnable);
            handler.removeCallbacks(delayedRefreshRunnable);
            if (pressAnimator != null) {
                pressAnimator.unregisterAsync();
                pressAnimator.runOnUiReset();
            }
            log.end();
        }

        @Override
        public final void onDestroy() {
            isFullScreenShown = false;
            if (fullScreenPageService != null) {
                fullScreenPageService.removeFullScreenPageCallBack(fullScreenCallBack);
            }
            animateToSide(true);
            cancelPress(SideCaptureButton.this);
            handler.removeCallbacks(markGuideShownRunnable);
            handler.removeCallbacks(animationEndRunnable);
            if (pressAnimator != null) {
                pressAnimator.unregisterAsync();
                pressAnimator.runOnUiReset();
            }
        }
    };

    /**
     * Records the guide as shown only if it is still running when this fires, 100 ms after start;
     * a guide hidden sooner will be shown again next time.
     */
    private Runnable markGuideShownRunnable = new Runnable() {
        @Override
        public final void run() {
            if (guideAnimation != null && guideAnimation.isRunning()) {
                PreferencesUtil.writeString("persist_never_restore", "side_capture_guide_animator", "has_shown");
            }
        }
    };

    /**
     * Ends the guide after ANIMATION_END_DURATION, hides its image and then offers the bubble
     * tips, which need the animation to be stopped.
     */
    private Runnable animationEndRunnable = new Runnable() {
        @Override
        public final void run() {
            Log.debug(TAG, "animationEndRunnable");
            if (guideImage != null && guideAnimation != null) {
                guideAnimation.stop();
            }
            if (guideImage != null) {
                guideImage.setVisibility(View.INVISIBLE);
            }
            showBubbleTips();
        }
    };

    private Runnable delayedRefreshRunnable = new Runnable() {
        @Override
        public final void run() {
            animateToSide(true);
        }
    };

    public SideCaptureButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * The button may show only when the function is on and no full-screen page, more menu, review
     * page, underwater mode or underwater burst mode is active.
     */
    private boolean shouldShow() {
        RulerTitleConvertor.
                logDebugWithBuilder(new StringBuilder("isMoreMenuShown = ").append(isMoreMenuShown)
                                .append(" isUnderWaterMode = ").append(isUnderWaterMode).
                                        append(" isUnderWaterBurstMode = ").append(isUnderWaterBurstMode)
                                .append(" isFunctionOn = "),
                        isFunctionOn, TAG);
        if (!isFunctionOn) {
            return false;
        }
        return !isFullScreenShown && !isMoreMenuShown && !isUnderWaterMode && !isUnderWaterBurstMode
                && !isReviewPageShown;
    }

    /**
     * Marks the press as cancelled and released, so a later release does not capture and
     * animateToSide skips its shrink animation; the drawable is reset at once instead.
     */
    static void cancelPress(SideCaptureButton sideCaptureButton) {
        Log.debug(TAG, "cancel Press");
        sideCaptureButton.isPressCancel = true;
        sideCaptureButton.isReleased = true;
        sideCaptureButton.capsuleDrawable.reset();
    }

    /**
     * Snaps the capsule back to the nearer screen edge. When instant is true the slide lasts 16
     * ms, otherwise ANIMATION_TIME; if the capsule is still pressed, it also plays the shrink
     * animation.
     */
    private void animateToSide(boolean instant) {
        // Passes 0, 0 to the gesture navigation hook, whereas a press passes HALF, HALF.
        applyGestureNavMode(0, 0);
        SideRangeTouchController animator = pressAnimator;
        if (animator != null) {
            AppUtil.runOnUiThread(() -> SideRangeTouchController.updateTouchLocation(animator, false, this, true));
        }
        if (!isReleased && capsuleDrawable != null) {
            isReleased = true;
            CapsuleDrawableConfiguration configuration = capsuleDrawable.getConfiguration();
            long fadeDuration = QUICK_ANIM_TIME;
            if (configuration.getMaxRatio() > configuration.getMinRatio()) {
                // Scales the shrink to how far the capsule has grown. With max 1, min 0 and
                // current ratio 0.4: (1 - 0.4) / 1 = 0.6, times 150 ms = 90 ms. When max is not
                // above min, the full 150 ms is used.
                fadeDuration = (long) (MathUtil.clamp((configuration.getMaxRatio() - capsuleDrawable.getRatio())
                        / (configuration.getMaxRatio() - configuration.getMinRatio()), 0.0F, 1.0F) * QUICK_ANIM_TIME);
            }
            capsuleDrawable.getConfiguration().setMaxRatio(1)
                    .setZoomType(2)
                    .setZoomDuration(fadeDuration)
                    .setFadeType(1)
                    .setFadeDuration(fadeDuration)
                    .setInterpolator(interpolator);
            capsuleDrawable.start();
        }
        // Target x is half the curved-side padding, moved past the right screen edge when the
        // button sits in the right half. Padding 40, width 1080, buttonX 900 gives 20 + 1080 =
        // 1100.
        int desX = CustomConfigurationUtil.getCurvedSidePadding(context) / HALF;
        IntLog.debugInt("side padding ", desX, TAG);
        if (buttonX >= AppUtil.getScreenWidth() / HALF) {
            desX += AppUtil.getScreenWidth();
        }
        // A new slide starts only if none is marked as running, so overlapping calls do not start
        // competing animators.
        if (!isPositionAnimating) {
            isPositionAnimating = true;
            int startX = buttonX;
            int buttonWidth = AppUtil.toBaseDimension(
                    AppUtil.getDimensionPixelSize(2131167246)) / HALF;
            ValueAnimator mAnimator = ValueAnimator.ofInt(startX, desX);
            long delay = 16;
            // The local delay ends up as the animator duration: 16 ms for instant snaps,
            // ANIMATION_TIME (300 ms) otherwise.
            long duration = instant ? delay : ANIMATION_TIME;
            if (!instant) {
                delay = duration;
            }
            mAnimator.setDuration(delay);
            // Each frame moves only x, keeping the y recorded by the last layout update, and lays
            // out the capsule again with half the button size as its first two arguments.
            mAnimator.addUpdateListener(value -> {
                int curX = (int) value.getAnimatedValue();
                FeatureConflictUtil.appendAndDebugLog(androidx.constraintlayout.solver.MessageJoin.builderOf("curVal x:", curX, " y:"),
                        buttonY, SideCaptureButton.TAG);
                updateCapsuleLayout(buttonWidth, buttonWidth,
                        curX, buttonY, true);
            });
            mAnimator.addListener(new PositionAnimatorListener(this));
            mAnimator.start();
        }
    }

    /**
     * Refreshes the side capture button on the main thread.
     */
    public final void refreshOnMainThread() {
        HandlerThreadUtil.runOnMainThread(new androidx.activity.TaskById(this, 19));
    }

    /**
     * Calls a platform window-manager extension method by reflection with the context, the two
     * arguments and 0. Any lookup or invocation failure is logged and swallowed, so the call is a
     * no-op where the method is absent.
     */
    private void applyGestureNavMode(int mode, int type) {
        if (context == null) {
            return;
        }
        try {
            Class<?> clazzs = Class.forName("com.huawei.android.app.WindowManagerEx");
            Method setGestureMethod = clazzs.getMethod("setGestureNavMode", Context.class,
                    int.class, int.class, int.class);
            setGestureMethod.invoke(null, context, mode, type, 0);
            Log.debug(TAG, "setGestureNavMode " + mode + ", " + type + ", " + 0);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "setGestureNavMode NoSuchMethodExceptionet" + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.error(TAG, "setGestureNavMode IllegalAccessException" + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "setGestureNavMode InvocationTargetException" + e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "setGestureNavMode ClassNotFoundException" + e.getLocalizedMessage());
        }
    }

    /**
     * The bubble tip appears only while the button may show, the guide exists but is not running,
     * and the tips preference still reads should_show, which is also the value used when the
     * preference is absent.
     */
    private void showBubbleTips() {
        if (context == null) {
            return;
        }
        boolean enableFlag = shouldShow()
                && guideImage != null
                && guideAnimation != null
                && !guideAnimation.isRunning()
                && "should_show"
                .equals(PreferencesUtil.readString("persist_never_restore"
                        , "side_button_tips", "should_show"));
        if (enableFlag) {
            ActivityUtil.getUiService(context).showBubbleText("anchor_side_capture_button_tip",
                    context.getString(2131887769),
                    new StartupTaskRunnable(3), null);
        }
    }

    /**
     * Init capsuleDrawable.
     *
     * @param bus     Bus
     * @param manager PluginManagerInterface
     * @param service PlatformService
     * @param cameraController CameraController
     * @param image guideImage
     */
    public final void init(@NonNull Bus bus,
                        @NonNull PluginManagerInterface manager, @NonNull PlatformService service
            , CameraController cameraController, ImageView image) {
        // Must run before showButton, hideButton or touch handling, since pressAnimator and
        // capsuleDrawable are created here and those paths use them.
        Log.debug(TAG, "context = " + context);
        this.bus = bus;
        this.cameraController = cameraController;
        pluginManager = manager;
        this.guideImage = image;
        pressAnimator = new SideRangeTouchController(context.getApplicationContext());
        if (pluginManager != null) {
            pluginManager.addCurrentModeChangedListener(currentModeListener);
        }
        lifeCycleService = service.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        userActionService = service.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(actionCallback);
        }
        fullScreenPageService = service.getService(FullScreenPageService.class);
        // The capsule top may not go above minY. maxY is the main view height minus a bottom
        // margin; the move handler compares the capsule top against it and also uses it as the
        // largest bottom value.
        minY = AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(2131167243));
        maxY = ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).
                mainViewHeight - AppUtil.getDimensionPixelSize(2131167242);
        // Restore the saved capsule location, scaled by the change of density ratio since it was stored.
        int[] capsule;
        if (context == null) {
            capsule = new int[]{0, 0, 0, 0};
        } else {
            // The default rectangle puts the capsule at the right curved edge, one button-width
            // wide, with its right side half the side padding past the screen width.
            int defaultLeft = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167246))
                    - CustomConfigurationUtil.getCurvedSidePadding(context) / HALF;
            int defaultTop = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167246)) / HALF;
            int screenWidth = AppUtil.getScreenWidth();
            int defaultRight = CustomConfigurationUtil.getCurvedSidePadding(context) / HALF + screenWidth;
            int defaultBottom = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167246)) / HALF
                    + AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167238));
            // A fixed English locale keeps the digits and separators parseable by Integer.parseInt
            // and Float.parseFloat below, whatever the device locale is.
            Locale locale = Locale.ENGLISH;
            String defaultLocation = String.format(locale, "%d,%d,%d,%d", defaultLeft, defaultTop,
                    defaultRight, defaultBottom);
            Log.debug("e", "defaultString = " + defaultLocation);
            String location = PreferencesUtil.readString("persist_forever", "capsule_location", defaultLocation);
            ValueUtil.logDebugWithValue("locationString = ", location, "e");
            String densityRatio = String.format(locale, "%.2f",
                    SideCaptureButtonUtil.getDensityRatio(context));
            Log.debug("e", "currentDensityRatio = " + densityRatio);
            // The previous ratio must be read before the current one is written. On first run the
            // default equals the current ratio, so the scale factor is 1.
            String lastDensityRatio = PreferencesUtil.readString("persist_forever", "last_density_ratio",
                    densityRatio);
            PreferencesUtil.writeString("persist_forever", "last_density_ratio", densityRatio);
            ValueUtil.logDebugWithValue("lastDensityRatio = ", lastDensityRatio, "e");
            try {
                float lastRatio = Float.parseFloat(lastDensityRatio);
                String[] values = location.split(",");
                // Saved right and bottom are scaled by last/current density: 1000 stored at 3.00,
                // now at 2.50, gives 1200. Left and top are then placed at the default width and
                // height from them.
                int savedRight = (int) (Integer.parseInt(values[2]) * lastRatio
                        / SideCaptureButtonUtil.getDensityRatio(context));
                int savedLeft = (int) (Integer.parseInt(values[2]) * lastRatio
                        / SideCaptureButtonUtil.getDensityRatio(context) - defaultRight + defaultLeft);
                int savedBottom = (int) (Integer.parseInt(values[3]) * lastRatio
                        / SideCaptureButtonUtil.getDensityRatio(context));
                capsule = new int[]{savedLeft, (int) (Integer.parseInt(values[3]) * lastRatio
                        / SideCaptureButtonUtil.getDensityRatio(context) - defaultBottom + defaultTop),
                        savedRight, savedBottom};
            } catch (NumberFormatException e) {
                Log.debug("e", "number not found");
                capsule = new int[]{defaultLeft, defaultTop, defaultRight, defaultBottom};
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.debug("e", "arrar index out of bounds");
                capsule = new int[]{defaultLeft, defaultTop, defaultRight, defaultBottom};
            }
        }
        int left = capsule[0];
        int top = capsule[1];
        int right = capsule[2];
        int bottom = capsule[3];
        capsuleDrawable = new CapsuleDrawable(context, 2131232009);
        setBackground(capsuleDrawable);
        // Layout changes must happen on the main thread. The parent frame and the button are both
        // given the same square size from one dimension resource, but only when their layout
        // params have the expected types.
        HandlerThreadUtil.runOnMainThread(() -> {
            updateCapsuleLayout(left, top, right, bottom, true);
            ViewParent parent = getParent();
            if (parent instanceof FrameLayout) {
                FrameLayout mParent = (FrameLayout) parent;
                ViewGroup.LayoutParams lp = mParent.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
                    rl.height = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(
                            2131167246));
                    rl.width = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(
                            2131167246));
                    mParent.setLayoutParams(rl);
                }
            }
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) lp;
                fl.height = AppUtil.toBaseDimension(
                        AppUtil.getDimensionPixelSize(2131167246));
                fl.width = AppUtil.toBaseDimension(
                        AppUtil.getDimensionPixelSize(2131167246));
                this.setLayoutParams(fl);
            }
        });
        // Runs after the layout task above because both are posted in order to the main thread.
        HandlerThreadUtil.runOnMainThread(new androidx.activity.TaskById(this, 19));
    }

    /**
     * Forwards the four coordinates to the drawable relative to the parent view, then records
     * right and bottom as buttonX and buttonY for later slides. It does nothing before init has
     * created the drawable.
     */
    private void updateCapsuleLayout(int ll, int rl, int right, int bottom, boolean instant) {
        if (capsuleDrawable != null) {
            capsuleDrawable.updateSideWidth(instant);
            capsuleDrawable.updateSideHeight(instant);
            ViewParent parent = getParent();
            if (parent instanceof View) {
                capsuleDrawable.onUpdate(ll, rl, right, bottom, (View) parent);
            }
            buttonY = bottom;
            buttonX = right;
            capsuleDrawable.invalidateSelf();
        }
    }

    /**
     * Set whether the side capture function is on.
     *
     * @param functrionOn boolean
     */
    public final void setFunctionOn(boolean functrionOn) {
        // Only stores the flag; visibility changes when a later callback or refresh calls
        // shouldShow.
        isFunctionOn = functrionOn;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            Log.error(TAG, "onTouchEvent: event is null!");
            return false;
        }
        // Without a user action service, and while an ALL barrier is active, touches are not
        // consumed at all.
        UserActionExecutor executor = userActionService;
        if (executor == null) {
            return false;
        }
        if (executor.hasBarrier(UserActionBarrier.Type.ALL)) {
            Log.debug(TAG, "disable all");
            return false;
        }
        if (isPositionAnimating) {
            return true;
        }
        // Touches outside the capsule's drawn region are passed on, unless a press is still
        // active: then the capsule snaps back and the event is consumed.
        boolean mOutSide = capsuleDrawable == null || !capsuleDrawable.
                isPressInDrawRegion((int) motionEvent.getX(), (int) motionEvent.getY());
        if (mOutSide) {
            Log.debug(TAG, "not in touch region");
            if (ignoreTouch) {
                ignoreTouch = false;
            }
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isReleased = "),
                    isReleased, TAG);
            if (!isReleased) {
                animateToSide(false);
                return true;
            }
            return false;
        }
        // On the first in-region touch of this view, a tip not yet shown is marked as shown; a tip
        // already marked is hidden instead. This runs once per instance.
        if (context != null && !sideBarTipsShown) {
            if ("should_show"
                    .equals(PreferencesUtil.readString("persist_never_restore",
                            "side_button_tips", "should_show"))) {
                PreferencesUtil.writeString("persist_never_restore",
                        "side_button_tips", "has_shown");
            } else {
                ActivityUtil.getUiService(context).hideBubbleText();
            }
            sideBarTipsShown = true;
        }
        Log.debug(TAG, "Slide capture button onTouchEvent " + motionEvent.getActionMasked()
                + " at " + motionEvent.getRawX() + "," + motionEvent.getRawY());
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Within 200 ms of the last release the down is only flagged with ignoreTouch, and
                // handleButtonUp later discards the matching release.
                if (System.currentTimeMillis() - releaseTime < CURR_DOUBLE) {
                    Log.warn(TAG, "side capture button ignore down!");
                    ignoreTouch = true;
                } else {
                    // Grows the capsule only from the released state, so repeated downs do not
                    // restart the grow animation.
                    if (isReleased && capsuleDrawable != null) {
                        isReleased = false;
                        capsuleDrawable.getConfiguration().setMinRatio(0)
                                .setZoomType(1)
                                .setZoomDuration(QUICK_ANIM_TIME)
                                .setFadeType(2)
                                .setFadeDuration(QUICK_ANIM_TIME)
                                .setInterpolator(interpolator)
                                .updateIsZoomMain();
                        capsuleDrawable.start();
                    }
                    ignoreTouch = false;
                    isPressCancel = false;
                    pressStartTime = System.currentTimeMillis();
                    applyGestureNavMode(HALF, HALF);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Recorded before the deferred task is posted, so the next down's debounce counts
                // from this release.
                releaseTime = System.currentTimeMillis();
                postDelayed(new ViewCleanupRunnable(this, 19), START_DURATION);
                return true;
            case MotionEvent.ACTION_CANCEL:
                Log.debug(TAG, "cancel Press");
                isPressCancel = true;
                animateToSide(false);
                return true;
            // Moves and any other actions land here. Nothing happens until the press is older than
            // 50 ms, and after 250 ms the press is cancelled as a drag.
            default:
                float duration = System.currentTimeMillis() - pressStartTime;
                if (duration > MARGIN_DOUBLE / HALF) {
                    SideRangeTouchController animator = pressAnimator;
                    if (animator != null) {
                        AppUtil.runOnUiThread(
                                () -> SideRangeTouchController.updateTouchLocation(animator, true, this, false));
                    }
                    if (duration > CHANGE_DOUBLE) {
                        Log.debug(TAG, "cancel Press");
                        isPressCancel = true;
                    }
                    // Keep the capsule between the minimum drag height and the bottom margin.
                    int bottomY = (int) motionEvent.getRawY();
                    int mTop = bottomY - AppUtil
                            .toBaseDimension(AppUtil.getDimensionPixelSize(2131167236));
                    if (mTop < minY) {
                        bottomY = AppUtil
                                .toBaseDimension(AppUtil.getDimensionPixelSize(2131167236)) + minY;
                    }
                    int targetY = maxY;
                    if (mTop <= maxY) {
                        targetY = bottomY;
                    }
                    // The local y is shifted by the same amount the raw y was clamped, so the
                    // drawable and the recorded buttonY stay consistent.
                    updateCapsuleLayout((int) motionEvent.getX(),
                            (int) motionEvent.getY() + (targetY - (int) motionEvent.getRawY()),
                            (int) motionEvent.getRawX(), targetY, false);
                }
                return true;
        }
    }

    /**
     * Show side bar.
     *
     * @param mButton button
     */
    public static void showButton(SideCaptureButton mButton) {
        // Showing is skipped while the activity is paused; onResume snaps the capsule back to the
        // edge again.
        if (mButton.isPaused) {
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isPaused = "), mButton.isPaused, TAG);
            return;
        }
        if ("should_show"
                .equals(PreferencesUtil.readString("persist_never_restore",
                        "side_capture_guide_animator", "should_show"))) {
            if (mButton.guideImage != null) {
                mButton.guideImage.setImageResource(2131232147);
                Drawable drawable = mButton.guideImage.getDrawable();
                // The guide is only animated when the image resource yields an AnimationDrawable;
                // otherwise an earlier guideAnimation, if any, is kept.
                if (drawable instanceof AnimationDrawable) {
                    mButton.guideAnimation = (AnimationDrawable) drawable;
                }
                if (mButton.guideAnimation != null && !mButton.guideAnimation.isRunning()) {
                    mButton.guideImage.setVisibility(View.VISIBLE);
                    Log.debug(TAG, "animator show");
                    mButton.guideAnimation.start();
                    // The guide is marked as shown after 100 ms and ended after 4600 ms, and both
                    // tasks are removed on pause and destroy.
                    mButton.handler.postDelayed(mButton.markGuideShownRunnable, MARGIN_DOUBLE);
                    mButton.handler.postDelayed(mButton.animationEndRunnable, ANIMATION_END_DURATION);
                }
            }
        }
        mButton.showBubbleTips();
        mButton.setVisibility(View.VISIBLE);
        // Touch tracking is registered on every show and unregistered in hideButton and onPause.
        mButton.pressAnimator.registerAsync();
        SideRangeTouchController animator = mButton.pressAnimator;
        if (animator != null) {
            AppUtil.runOnUiThread(() -> SideRangeTouchController.updateTouchLocation(animator, false, mButton, true));
        }
    }

    /**
     * Hide side bar.
     *
     * @param mButton button
     */
    public static void hideButton(SideCaptureButton mButton) {
        // The guide is stopped only if running, but its image is hidden in either case, so no
        // guide frame stays on screen.
        if (mButton.guideAnimation != null && mButton.guideAnimation.isRunning()) {
            Log.debug(TAG, "animator hide");
            mButton.guideAnimation.stop();
        }
        if (mButton.guideImage != null) {
            mButton.guideImage.setVisibility(View.INVISIBLE);
        }
        mButton.setVisibility(View.INVISIBLE);
        mButton.pressAnimator.unregisterAsync();
        if (mButton.pressAnimator != null) {
            mButton.pressAnimator.runOnUiReset();
        }
    }

    /**
     * Handle the button up event and trigger a capture unless the press was cancelled.
     *
     * @param button button
     */
    public static void handleButtonUp(SideCaptureButton button) {
        // A release whose down was debounced is dropped without moving the capsule, and the flag
        // is cleared for the next press.
        if (button.ignoreTouch) {
            Log.warn(TAG, "side capture button ignore up!");
            button.ignoreTouch = false;
        } else {
            button.animateToSide(false);
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isPressCancel = "),
                    button.isPressCancel, TAG);
            // Captures only when the press was not cancelled by a long drag, a cancel event or the
            // lifecycle, and a bus exists. It posts two shutter events, first with 0 and then with
            // 1.
            if (!button.isPressCancel && button.bus != null) {
                Log.debug(TAG, "do side capture");
                VideoHdrExtension.postShutterEvent(0, "slideCapture", button.bus);
                VideoHdrExtension.postShutterEvent(1, "slideCapture", button.bus);
            }
        }
    }
}
