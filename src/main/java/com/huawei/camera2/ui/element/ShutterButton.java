/*
 * A shutter button view that turns finger touches and shutter key events from the bus into one
 * press, move, release and cancel flow, and reports the result to an OnStateChangedListener. Key
 * events become synthetic MotionEvents at the view centre. They are posted to the UI thread and
 * fed through onTouchEvent, so both sources share the doAction helpers, the long click flags and
 * the current animatable drawable. Each press is checked against capture availability, recording
 * state, bursting and a click interval before the drawable and listener hear of it. A listener and
 * a drawable must both be set before any touch has an effect, and the bus is registered only while
 * the view is attached to a window.
 */
package com.huawei.camera2.ui.element;

import app.belmetra.CameraLogHelper;

import AppFlags.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import boottime.HardBootTracker;

import app.mode2.ModeEnvironment;

import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.CameraActivityController;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.VideoRecordService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.layer.LoadingDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.layer.base.CaptureDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.SlowShutterModeDrawable;
import com.huawei.camera2.ui.element.drawable.mode.TimeLapseVideoDrawable;
import com.huawei.camera2.ui.utils.LongClickProcessor;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class ShutterButton extends AntiColorImageView implements OnMireNoStateChangedListener {

    // Time period between 2 captures
    private static final long TWO_SHUTTER_ABS = 1000;
    // Minimum interval between two clicks in super slow motion mode
    private static final long MIN_CLICK_DELAY_TIME = 400;
    /**
     * Log text shared by every place that resets the current drawable.
     */
    private static final String RESET_MSG = "currentDrawableNew.reset";

    /**
     * True only while handleClick runs, so isPointerPressed reports false during the click
     * callback even though the view is still pressed.
     */
    private boolean isInOnClick = false;
    /**
     * This flag and the next are kept apart; setEnabled(EnableUser, boolean) enables the view only
     * when both are true.
     */
    private boolean isEnabledFromMdm = true;
    private boolean isEnabledFromMoreMenu = true;
    /**
     * Remembers an active MireNo start so setDrawable can replay it onto a new drawable, and so
     * pause and resume are forwarded only while it is active.
     */
    private boolean isMireNoDrawableShowing = false;

    /**
     * Time of the last key-driven press; it is the down time of both synthetic events and the
     * reference for the duplicate key filter in onShutterEvent.
     */
    private long downTime;
    /**
     * Trigger of the key that pressed; a release is accepted only from the same trigger, and the
     * field is cleared once a release is accepted.
     */
    private String downTrigger = null;

    /**
     * Result of the last doActionDown; it decides whether the superclass sees touch events, and so
     * whether click and long click fire, and whether doActionUp shows the drawable.
     */
    private boolean isDownEventSuccess = false;

    private OnStateChangedListener listener = null;
    /**
     * The animatable that draws the button; setDrawable also installs it as the image, so it must
     * be a Drawable, and the MireNo callbacks cast it to OnMireNoStateChangedListener.
     */
    private ModeConfiguration.ShutterButtonAnimatable currentDrawableNew;
    private Mode currentMode;
    /**
     * Set on each down from specificCaptureTrigger or "shutterButton"; passed to the listener and
     * checked by shouldDoAutoAnimation.
     */
    private String captureTrigger;
    /**
     * Non-null only during the synchronous onTouchEvent call made by handlePressedTouch.
     */
    private String specificCaptureTrigger;
    private Bus bus;
    private static final String TAG = "ShutterButton";
    /**
     * Set from the listener's long click answer; cleared on release, cancel, moving outside and
     * window focus loss; while set, clicks and key presses are refused.
     */
    private boolean isHasBeenLongClicked;
    /**
     * Set once a gesture has been cancelled, by moving outside or by a cancel; cleared only by an
     * accepted down, and it keeps onCancel from running twice.
     */
    private boolean isHasCancelled;
    private UserActionService userActionService;
    private long lastClickTime = 0;
    /**
     * Created only when a custom long click time is configured; while it exists, the platform long
     * click listener is not installed.
     */
    private LongClickProcessor longClickProcessor;

    /**
     * Used to handle long click capturing.
     */
    public interface OnStateChangedListener {

        /**
         * Called when the shutter button is clicked (a simple button click or
         * key pressed would also trigger this)
         *
         * @param trigger trigger
         */
        void onClick(String trigger);

        /**
         * Called when the shutter button is touched to start
         *
         * @param trigger trigger
         */
        void onTouchDown(String trigger);

        /**
         * Called when the shutter button touch moves outside the button
         */
        void onCancelled();

        /**
         * Called when the shutter button is long clicked.
         * @param trigger trigger
         * @param v shutter button
         * @return true if start taking picture, false otherwise
         */
        boolean onLongClick(String trigger, View v);

        /**
         * Called when the shutter button long clicked and need to stop.
         */
        void onInterrupted();
    }

    /**
     * Told when the pressed state of a shutter button changes.
     */
    public interface OnPressChangedListener {
        /**
         * Called when the pressed state changes.
         *
         * @param pressed true when pressed
         */
        void onPressed(boolean pressed);
    }

    /**
     * Represents a user, who is going to enable the shutter button.
     */
    public enum EnableUser {
        MDM, MORE_MENU
    };

    /**
     * Indicate whether user is in a procedure after clicking on shutter
     * e.g. the procedure to close timer menu after the user has chosen a timer time
     */
    public boolean isPointerPressed() {
        return super.isPressed() && !isInOnClick;
    }

    /**
     * constructor
     *
     * @param context context
     */
    public ShutterButton(Context context) {
        super(context);
        // Every constructor runs the same two init steps after the superclass has set the context.
        initBus();
        initLongClickProcessor();
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs attributeSet
     */
    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBus();
        initLongClickProcessor();
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs attributeSet
     * @param defStyle style
     */
    public ShutterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBus();
        initLongClickProcessor();
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs attributeSet
     * @param defStyle style
     * @param defStyleRes resource default style
     */
    public ShutterButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initBus();
        initLongClickProcessor();
    }

    private void initBus() {
        Context context = getContext();
        // The bus is found only when the context is a BusController; otherwise it stays null.
        if (bus == null && context instanceof BusController) {
            bus = ((BusController) context).getBus();
        }
    }

    private void initLongClickProcessor() {
        // With the custom time turned off, long presses come through View's own long click
        // listener, installed in setOnStateChangedListener.
        if (CustomConfigurationUtilHelper.diyLongClickTime() && longClickProcessor == null) {
            longClickProcessor = new LongClickProcessor(this, this::processLongClick, CustomConfigurationUtilHelper.getLongClickTime(), true);
        }
    }

    private boolean isTouchOutside(float x, float y) {
        // check if the touched point is outside of the view
        return ((x < 0) || (x > this.getWidth()) || (y < 0) || (y > this.getHeight()));
    }

    private boolean isLimitClickInterval() {
        // limit the click interval in super slow motion mode
        if (currentMode != null
                && "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentMode.getModeName())) {
            long currentClickTime = System.currentTimeMillis();
            if (currentClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                Log.debug(TAG, "capture: return! ");
                return true;
            }
            // Only accepted presses move the reference time forward, so a burst of fast taps is
            // measured from the last accepted one.
            lastClickTime = currentClickTime;
        }
        return false;
    }

    private boolean isCaptureAbnormal() {
        // A capture flow that reports abnormal, or a drawable that isCompleteLoading rejects,
        // blocks interaction without checking the environment.
        if ((currentMode != null && currentMode.getCaptureFlow().isCaptureAbnormal()) || !isCompleteLoading()) {
            return true;
        }
        if (ActivityUtil.getCameraEnvironment(getContext()) != null) {
            // suppress the interaction with shutter button when capture is not available
            ModeEnvironment modeEnvironment = ActivityUtil
                    .getCameraEnvironment(getContext()).get(ModeEnvironment.class);
            // A missing environment or ModeEnvironment is not treated as abnormal; only an
            // explicit isCaptureAvailable of false is.
            if (modeEnvironment != null && !modeEnvironment.isCaptureAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks environment, PlatformService and then VideoRecordService; any missing link is logged
     * and reported as not recording.
     */
    private boolean isInRecording() {
        boolean isInRecording = false;
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(getContext());
        if (cameraEnvironment == null) {
            Log.error(TAG, "isCompleteRecord cameraEnvironment == null");
            return false;
        }
        PlatformService platformService = cameraEnvironment.get(PlatformService.class);
        if (platformService == null) {
            Log.error(TAG, "isCompleteRecord platformService == null");
            return false;
        }
        VideoRecordService videoRecordService =
                platformService.getService(VideoRecordService.class);
        if (videoRecordService == null) {
            Log.error(TAG, "isCompleteRecord videoRecordService == null");
            return false;
        }
        isInRecording = videoRecordService.isInRecording();
        return isInRecording;
    }

    private boolean isCompleteLoading() {
        // Only these two drawable types are checked, through their getType values; any other
        // drawable, including none, counts as loaded.
        if (currentDrawableNew instanceof SlowShutterModeDrawable) {
            return ((SlowShutterModeDrawable) currentDrawableNew).getType() == 0;
        } else if (currentDrawableNew instanceof TimeLapseVideoDrawable) {
            return ((TimeLapseVideoDrawable) currentDrawableNew).getType() != 3;
        }
        return true;
    }

    /**
     * Handles a pressed touch on the shutter button.
     */
    public void handlePressedTouch(CameraKeyEvent.ShutterEvent event, MotionEvent me) {
        // The trigger is held only for this synchronous dispatch so doActionDown records it;
        // clearing it afterwards makes real finger touches report "shutterButton".
        this.specificCaptureTrigger = event.getTrigger();
        this.onTouchEvent(me);
        this.specificCaptureTrigger = null; // recovery for actual physical
        // touch event.
        me.recycle();
    }

    private void handleReleaseTouch(MotionEvent me) {
        // Same path for the synthetic up event, which is recycled once dispatched.
        this.onTouchEvent(me);
        me.recycle();
    }

    private void handleClick(UserActionService userActionService, View view) {
        Log.info(TAG, "Shutter button onClick event received");
        // In screen reader mode, a barrier of type ALL swallows the click before any state
        // changes.
        if (AppUtil.isInScreenReadMode() && userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.ALL)) {
            Log.debug(TAG, "shutter button onclick has barrier.");
            return;
        }
        boolean isDrawableRunning = false;
        isInOnClick = true;
        // Only when the last down was rejected, the drawable is a running LoadingDrawableUnStop
        // and screen reader mode is on is the click treated as hitting a busy drawable.
        if (currentDrawableNew != null && !isDownEventSuccess) {
            if (currentDrawableNew instanceof LoadingDrawableUnStop && currentDrawableNew.isRunning() && AppUtil.isInScreenReadMode()) {
                isDrawableRunning = true;
            }
        }
        // A long click has already started capture, so the click produced by the following release
        // must not capture again.
        if (isHasBeenLongClicked || isDrawableRunning) {
            Log.warn(TAG, "shutter button is has been long clicked:" + isHasBeenLongClicked
                    + " is drawable running:" + isDrawableRunning);
            isInOnClick = false;
            return;
        }
        // isInOnClick brackets the listener call, so isPointerPressed reads false while the
        // listener runs.
        Log.info(TAG, Log.Domain.OPS, "shutter button on clicked " + captureTrigger);
        listener.onClick(captureTrigger);
        isInOnClick = false;
    }

    /**
     * set on state changed listener
     *
     * @param listener listener
     * @param userActionService userActionService
     */
    public void setOnStateChangedListener(OnStateChangedListener listener, UserActionService userActionService) {
        Log.debug(TAG, "setOnStateChangedListener " + listener);
        this.listener = listener;
        this.userActionService = userActionService;
        // The lambda keeps the service passed here, so later clicks use the same barrier check.
        this.setOnClickListener(v -> handleClick(userActionService, v));
        // Only one long click source is active: the processor if configured, otherwise this
        // platform listener.
        if (longClickProcessor == null) {
            this.setOnLongClickListener(this::processLongClick);
        }
    }

    /**
     * Enable the shutter button for the specified user
     *
     * @param user the user who is trying to enable the button
     * @param enabled whether the button should be enabled or not
     */
    public void setEnabled(EnableUser user, boolean enabled) {
        // Any user other than MDM is treated as MORE_MENU.
        if (user == EnableUser.MDM) {
            this.isEnabledFromMdm = enabled;
        } else {
            this.isEnabledFromMoreMenu = enabled;
        }
        // Disabling by either user takes effect at once and pauses MireNo; enabling needs both
        // flags, so after MDM false then MORE_MENU true, the error branch runs and the view stays
        // disabled.
        if (!enabled) {
            this.setEnabled(false);
            this.onMireNoPause();
        } else if (this.isEnabledFromMdm && this.isEnabledFromMoreMenu) {
            this.setEnabled(true);
            this.onMireNoResume();
        } else {
            Log.error(TAG, "setEnabled failure, please check the status");
        }
    }

    /**
     * Set current mode.
     *
     * @param currentMode mode
     */
    public void onCurrentModeChanged(@NonNull Mode currentMode) {
        this.currentMode = currentMode;
        // After a mode change the processor is asked to take window focus into account before
        // reporting a long press.
        if (longClickProcessor != null) {
            longClickProcessor.setIsNeedCheckWindowsFocus(true);
        }
    }

    /**
     * Start animation to draw capturing animation.
     */
    public void animateCaptureStart() {
        Log.debug(TAG, "currentDrawableNew.start");
        // Needs a drawable to have been set through setDrawable or animateSwitchMode.
        currentDrawableNew.start();
    }

    /**
     * Start adjust animation.
     */
    public void animateCaptureAdjust() {
        // These extended animations are optional; a drawable that is not ShutterButtonAnimatableEx
        // ignores the call.
        if (currentDrawableNew instanceof ModeConfiguration.ShutterButtonAnimatableEx) {
            ((ModeConfiguration.ShutterButtonAnimatableEx) currentDrawableNew).animateCaptureAdjust();
        }
    }

    /**
     * Pause animation to stop capturing animation.
     */
    public void animateCapturePause() {
        if (currentDrawableNew instanceof ModeConfiguration.ShutterButtonAnimatableEx) {
            ((ModeConfiguration.ShutterButtonAnimatableEx) currentDrawableNew).animateCapturePause();
        }
    }

    /**
     * Resume animation to continue capturing animation.
     */
    public void animateCaptureResume() {
        if (currentDrawableNew instanceof ModeConfiguration.ShutterButtonAnimatableEx) {
            ((ModeConfiguration.ShutterButtonAnimatableEx) currentDrawableNew).animateCaptureResume();
        }
    }

    /**
     * resume animation record info includes video counting and record hint.
     *
     * @param drawable drawable to set as the current drawable
     */
    public void animateCaptureResumeRecord(ModeConfiguration.ShutterButtonAnimatable drawable) {
        // Only when the current drawable is extended is the new drawable installed; setDrawable
        // resets it, and then it is asked to resume its record info if it is extended too.
        if (currentDrawableNew instanceof ModeConfiguration.ShutterButtonAnimatableEx) {
            ModeConfiguration.ShutterButtonAnimatableEx currentDrawableEx =
                    (ModeConfiguration.ShutterButtonAnimatableEx) currentDrawableNew;
            this.setDrawable(drawable);
            if (currentDrawableNew instanceof ModeConfiguration.ShutterButtonAnimatableEx) {
                currentDrawableEx = (ModeConfiguration.ShutterButtonAnimatableEx) currentDrawableNew;
                currentDrawableEx.animateResumeRecordInfo();
            }
        }
    }

    /**
     * Stop animation to stop capturing animation.
     */
    public void animateCaptureEnd() {
        Log.debug(TAG, "currentDrawableNew.stop");
        // Needs a drawable to be set, as animateCaptureStart does.
        currentDrawableNew.stop();
    }

    /**
     * Reset the current drawable.
     */
    public void animateCaptureReset() {
        Log.debug(TAG, RESET_MSG);
        // Needs a drawable to be set; animateStopVideoCounting is the null-tolerant variant.
        currentDrawableNew.reset();
    }

    /**
     * Reset the current drawable unless it is a capture drawable.
     */
    public void animateStopVideoCounting() {
        if (currentDrawableNew == null) {
            return;
        }
        // A CaptureDrawable keeps its state; every other drawable is reset.
        if (!(currentDrawableNew instanceof CaptureDrawable)) {
            Log.debug(TAG, RESET_MSG);
            currentDrawableNew.reset();
        }
    }

    /**
     * Save record info animation.
     */
    public void animateSaveRecordInfo() {
        if (currentDrawableNew instanceof ModeConfiguration.ShutterButtonAnimatableEx) {
            ((ModeConfiguration.ShutterButtonAnimatableEx) currentDrawableNew).animateSaveRecordInfo();
        }
    }

    /**
     * Switch the shutter button to a new drawable.
     *
     * @param drawable shutter button drawable
     */
    public void animateSwitchMode(ModeConfiguration.ShutterButtonAnimatable drawable) {
        // if current drawable is pressed, release the motion event
        if (isPressed()) {
            // clean up if the drawable has pressed
            doShutterButtonCancel();
        }

        // Before this, a pressed button has been cancelled so the old drawable is not left
        // pressed. The first drawable is installed directly; later changes go through the old
        // drawable's switchTo, which gets this view and both drawables.
        if (currentDrawableNew == null) {
            setDrawable(drawable);
        } else {
            Log.debug(TAG, "currentDrawableNew.switchTo");
            currentDrawableNew.switchTo(this, currentDrawableNew, drawable);
        }
    }

    /**
     * Switch the button status of the current drawable.
     * @param isAdd new status
     */
    public void switchButtonStatus(boolean isAdd) {
        CameraLogHelper.logDebugWithFlag("currentDrawableNew.switchButtonStatus ", isAdd, TAG);
        // Needs a drawable to be set; the flag is passed on unchanged.
        currentDrawableNew.switchButtonStatus(isAdd);
    }

    /**
     * Set new drawable if it is necessary.
     *
     * @param drawable shutter button drawable
     */
    public void setDrawable(ModeConfiguration.ShutterButtonAnimatable drawable) {
        // A null drawable is ignored with a warning, and the old one stays.
        if (drawable != null) {
            // The old drawable's MireNo indicator is stopped before it is replaced, so it does not
            // stay active while unused.
            if (currentDrawableNew instanceof OnMireNoStateChangedListener) {
                ((OnMireNoStateChangedListener) currentDrawableNew).onMireNoStop();
            }
            currentDrawableNew = drawable;
            Log.debug(TAG, RESET_MSG);
            // Every newly installed drawable starts from its reset state.
            currentDrawableNew.reset();

            // Extended drawables get the current view size, which is 0 by 0 if this runs before
            // layout.
            if (currentDrawableNew instanceof ModeConfiguration.ShutterButtonAnimatableEx) {
                ((ModeConfiguration.ShutterButtonAnimatableEx) currentDrawableNew)
                        .animateSetLayoutSize(getWidth(), getHeight());
            }
            // The cast needs every animatable passed here to also be a Drawable.
            setImageDrawable((Drawable) currentDrawableNew);
            Log.debug(TAG, "setImageDrawable drawable = " + drawable);
            boolean isVideoMode = currentDrawableNew instanceof VideoDrawable;
            // MireNo state is replayed: when showing, a non-video drawable is started; otherwise
            // onMireNoStop clears the flag and stops the new drawable.
            if (isMireNoDrawableShowing) {
                // VideoDrawable is not notified of the voice capture start again here
                if (!isVideoMode) {
                    onMireNoStart();
                }
            } else {
                onMireNoStop();
            }
        } else {
            Log.warn(TAG, "setDrawable ignored");
        }
    }

    /**
     * Set the drawable delegate.
     *
     * @param delegateDrawable delegate drawable
     */
    public void setShutterDrawableDelegate(ModeConfiguration.ShutterButtonAnimatable delegateDrawable) {
        // Only a VideoDrawable takes a delegate; the call does nothing for other drawables, as do
        // the hide, restore and enable calls below.
        if (currentDrawableNew instanceof VideoDrawable) {
            ((VideoDrawable)currentDrawableNew).setDelegateDrawable(delegateDrawable);
        }
    }

    /**
     * Hide the drawable.
     */
    public void hideDrawable() {
        Log.debug(TAG, "hideDrawable " + currentDrawableNew);
        if (currentDrawableNew instanceof VideoDrawable) {
            ((VideoDrawable)currentDrawableNew).hideDrawable();
        }
    }

    /**
     * Restore the drawable.
     */
    public void restoreDrawable() {
        Log.debug(TAG, "restoreDrawable " + currentDrawableNew);
        if (currentDrawableNew instanceof VideoDrawable) {
            ((VideoDrawable)currentDrawableNew).restoreDrawable();
        }
    }

    /**
     * Enable the drawable.
     */
    public void enableDraw() {
        Log.debug(TAG, "enableDraw " + currentDrawableNew);
        if (currentDrawableNew instanceof VideoDrawable) {
            ((VideoDrawable)currentDrawableNew).enableDraw();
        }
    }

    /**
     * Whether the current capture flow is bursting after a long click.
     *
     * @return true if bursting
     */
    public boolean isBursting() {
        // Without a mode, nothing is bursting.
        if (currentMode == null) {
            return false;
        }
        Mode.CaptureFlow captureFlow = currentMode.getCaptureFlow();
        // All three must hold: a long click was accepted, the flow is a BurstFlowImpl, and that
        // flow reports bursting.
        return isHasBeenLongClicked && captureFlow instanceof BurstFlowImpl
                && ((BurstFlowImpl) captureFlow).isBursting();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until both a listener and a drawable exist, events are consumed and ignored.
        if (listener == null || currentDrawableNew == null) {
            Log.warn(TAG, "listener or currentDrawableNew is null");
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The huge area is hidden on every down, accepted or not.
                hideHugeArea();
                isDownEventSuccess = doActionDown(event);
                if (longClickProcessor != null) {
                    // The long press timer starts even for a rejected down; processLongClick then
                    // still asks the listener.
                    longClickProcessor.postCheckForLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                doActionUp();
                if (longClickProcessor != null) {
                    longClickProcessor.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                doActionMove(event);
                // Leaving the view also cancels a pending long press, besides what doActionMove
                // does.
                if (longClickProcessor != null && isTouchOutside(event.getX(), event.getY())) {
                    longClickProcessor.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                doActionCancel();
                if (longClickProcessor != null) {
                    longClickProcessor.cancelLongPress();
                }
                break;
            default:
        }
        // The superclass sees events only after an accepted down, so View click and long click
        // listeners fire only for accepted presses; other events are consumed here.
        return isDownEventSuccess ? super.onTouchEvent(event) : true;
    }

    /**
     * Asks the listener only once per press; later calls return the stored answer without asking
     * again.
     */
    public boolean processLongClick(View view) {
        if (!isHasBeenLongClicked) {
            if (this.listener != null) {
                // A false answer leaves the flag clear, so a later call may ask the listener
                // again.
                isHasBeenLongClicked = listener.onLongClick(captureTrigger, view);
            }
        }
        Log.info(TAG, Log.Domain.OPS, "on long clicked, isHasBeenLongClicked=" + isHasBeenLongClicked);
        return isHasBeenLongClicked;
    }

    /**
     * A missing environment or UI service skips hiding without error.
     */
    private void hideHugeArea() {
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(getContext());
        if (environment == null) {
            return;
        }
        UiServiceInterface uiServiceInterface = environment.get(UiServiceInterface.class);
        if (uiServiceInterface == null) {
            return;
        }
        uiServiceInterface.hideHugeArea();
    }

    /**
     * Performance markers come first; then, unless cancelled, the drawable is shown or cancelled;
     * then auto animation, the end of a long click and the post flag reset follow.
     */
    private void doActionUp() {
        Log.info(TAG, Log.Domain.OPS, "Shutter button released, isHasCancelled: " + isHasCancelled);
        HardBootTracker.setPrepareTime(System.currentTimeMillis());
        CameraPerformanceRecorder.onTouchUp();
        if (!isHasCancelled) {
            // Example: a press accepted before recording started ends with onCancel instead of
            // show, because isInRecording is true by release.
            if (isDownEventSuccess && !isCaptureAbnormal() && !isInRecording()) {
                Log.debug(TAG, "currentDrawableNew.show");
                currentDrawableNew.show();
            } else {
                Log.debug(TAG, "currentDrawableNew.onCancel");
                currentDrawableNew.onCancel();
            }
        }
        CameraPerformanceRadar.reportShot2SeeBegin();
        Log.info(TAG, Log.Domain.OPS, "Shutter button released");
        // Auto animation runs even after a cancel, as long as the trigger is listed and capture is
        // normal.
        if (shouldDoAutoAnimation() && !isCaptureAbnormal()) {
            currentDrawableNew.startAutoAnimation();
        }
        // Releasing ends a long click capture through onInterrupted and clears the flag.
        if (isHasBeenLongClicked) {
            listener.onInterrupted();
            isHasBeenLongClicked = false;
        }
        // Undoes the false post flag doActionDown may have set for auto animation triggers.
        if (currentDrawableNew instanceof CaptureDrawable) {
            ((CaptureDrawable) currentDrawableNew).setAlwaysPost(true);
        }
        GalleryInteractUtil.releaseGalleryBitmap();
    }

    /**
     * A null trigger gives false; "shutterButton", the default for finger touches, is not listed
     * either, so only the key or remote triggers below animate automatically.
     */
    private boolean shouldDoAutoAnimation() {
        if (captureTrigger == null) {
            return false;
        }
        if (captureTrigger.equals("bluetooth")) {
            return true;
        }
        if (captureTrigger.equals("voiceLevel")) {
            return true;
        }
        if (captureTrigger.equals("voiceRecognition")) {
            return true;
        }
        if (captureTrigger.equals("touch")) {
            return true;
        }
        if (captureTrigger.equals("fingerprint")) {
            return true;
        }
        if (captureTrigger.equals("slideCapture")) {
            return true;
        }
        return false;
    }

    /**
     * The helper posts its task only when it exists, the gallery is not yet bound and the context
     * is an Activity.
     */
    private void startGalleryAppSerivce() {
        if (CameraApi2Module.getModuleHelper() == null) {
            return;
        }
        CameraActivityController helper = CameraApi2Module.getModuleHelper();
        if (helper.isGalleryBound()) {
            return;
        }
        if (! (getContext() instanceof Activity)) {
            return;
        }
        helper.postActivityTask((Activity) getContext());
    }

    private boolean doActionDown(MotionEvent event) {
        Log.info(TAG, Log.Domain.OPS, "shutter button pressed");
        HardBootTracker.setModeSwitchTime(System.currentTimeMillis());
        // use the trigger of Shutter event when onShutterEvent is invoked.
        captureTrigger = specificCaptureTrigger != null ? specificCaptureTrigger : "shutterButton";
        // Gallery setup runs for capture drawables, for video drawables while recording and for
        // SlowShutterModeDrawable, before the press checks, so it runs even for rejected presses.
        if (currentDrawableNew instanceof CaptureDrawable) {
            startGalleryAppSerivce();
            // Posting is turned off only for auto animation triggers with normal capture;
            // doActionUp and doActionCancel turn it back on.
            if (shouldDoAutoAnimation() && !isCaptureAbnormal()) {
                ((CaptureDrawable) currentDrawableNew).setAlwaysPost(false);
            } else {
                ((CaptureDrawable) currentDrawableNew).setAlwaysPost(true);
            }
        } else if ((currentDrawableNew instanceof VideoDrawable && isInRecording())
                || (currentDrawableNew instanceof SlowShutterModeDrawable)) {
            startGalleryAppSerivce();
        }
        // Checks run in this order, so isLimitClickInterval, the only one that changes state,
        // advances lastClickTime only for presses that passed the rest.
        if (isCaptureAbnormal()) {
            Log.debug(TAG, "doActionDown: isCaptureAbnormal！");
            return false;
        } else if (isBursting()) {
            Log.debug(TAG, "doActionDown: isBursting！");
            return false;
        } else if (isTouchOutside(event.getX(), event.getY()) || !isEnabled()) {
            return false;
        } else if (isLimitClickInterval()) {
            Log.debug(TAG, "doActionDown: isLimitClickInterval！");
            return false;
        }

        Log.debug(TAG, "currentDrawableNew.onPressed");
        // The drawable can still veto the press, for example while it is loading.
        if (!currentDrawableNew.onPressed()) {
            Log.warn(TAG, "doActionDown failed, in loading state.");
            return false;
        }
        CameraPerformanceRecorder.onTouchDown();
        listener.onTouchDown(captureTrigger);
        // Flags are reset only on an accepted down; a rejected down leaves them as they were, so
        // isHasCancelled may stay true.
        isHasBeenLongClicked = false;
        isHasCancelled = false;
        return true;
    }

    private void doActionMove(MotionEvent event) {
        // Only moves outside the bounds matter; moving back inside does not restore the press.
        if (isTouchOutside(event.getX(), event.getY())) {
            Log.info(TAG, Log.Domain.OPS, "shutter button touchOutside");
            // A long click capture is interrupted first; otherwise the first exit cancels once,
            // and later exits after that cancel reach the error branch.
            if (isHasBeenLongClicked) {
                this.setPressed(false);
                listener.onInterrupted();
                isHasBeenLongClicked = false;
            } else if (!isHasCancelled) {
                Log.debug(TAG, "currentDrawableNew.onCancel");
                currentDrawableNew.onCancel();
                isHasCancelled = true;
                this.setPressed(false);
                listener.onCancelled();
            } else {
                Log.error(TAG, "doActionMove: not long click or cancel");
            }
        }
    }

    /**
     * Ends any long click, then always cancels the drawable and marks the gesture cancelled, so a
     * following up does not show it.
     */
    private void doActionCancel() {
        Log.info(TAG, Log.Domain.OPS, "Shutter button doActionCancel");
        if (isHasBeenLongClicked) {
            listener.onInterrupted();
            isHasBeenLongClicked = false;
        }
        currentDrawableNew.onCancel();
        isHasCancelled = true;
        if (currentDrawableNew instanceof CaptureDrawable) {
            ((CaptureDrawable) currentDrawableNew).setAlwaysPost(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Resetting the reference time means the first press after a focus change is not
        // throttled.
        lastClickTime = 0;
        // Losing focus during a long click capture ends it through onInterrupted.
        if (!hasWindowFocus && isHasBeenLongClicked) {
            Log.info(TAG, Log.Domain.OPS, "Shutter button onWindowFocusChanged and isHasBeenLongClicked.");
            listener.onInterrupted();
            isHasBeenLongClicked = false;
        }
    }

    /**
     * Sticky subscription: on registration, the bus may deliver the last posted shutter event.
     */
    @Subscribe(sticky = true)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        // Example: a volumeKey press at 0 sets downTime 0 and captureTrigger "volumeKey"; a
        // playAnswerKey event at 500 gives 500 < 1000 with a matching pair, so it is dropped.
        if (Math.abs(downTime - System.currentTimeMillis()) < TWO_SHUTTER_ABS
                && (("playAnswerKey".equals(captureTrigger)
                && "volumeKey".equals(event.getTrigger()))
                || ("playAnswerKey".equals(event.getTrigger())
                && "volumeKey".equals(captureTrigger)))) {
            Log.debug(TAG, "shutter event too fast , ignore next event.");
            return;
        }
        // The listener is checked after the duplicate filter, so filtered events are dropped even
        // before setup.
        if (listener == null) {
            Log.error(TAG, "onShutterEvent ignored, listener is null");
            return;
        }
        Log.info(TAG, "onShutterEvent with state " + event.getState());
        switch (event.getState()) {
            case 0: // pressed
                doShutterButtonPressed(event);
                break;

            case 1: // release
                doShutterButtonRelease(event);
                break;

            case 2: // cancel
                doShutterButtonCancel(event);
                break;

            default:
                break;
        }
    }

    private boolean doShutterButtonPressed(CameraKeyEvent.ShutterEvent event) {
        // Key presses are refused while a long click capture is running.
        if (isHasBeenLongClicked) {
            Log.debug(TAG, "Can not press in long click capturing.");
            return false;
        }
        downTime = System.currentTimeMillis();
        downTrigger = event.getTrigger();

        // The synthetic down lands at the view centre so isTouchOutside passes, and it uses
        // downTime as its down time.
        MotionEvent me = MotionEvent.obtain(downTime, System.currentTimeMillis(),
                MotionEvent.ACTION_DOWN, getWidth() * 0.5f, getHeight() * 0.5f, 0);
        Context context = getContext();
        if (context instanceof Activity) {
            // Dispatch is posted to the UI thread only when the context is an Activity; the method
            // returns true either way.
            ActivityUtil.runOnUiThread((Activity) context, () -> handlePressedTouch(event, me));
        }
        return true;
    }

    /**
     * @param event shutter event
     * @return true if progress perform handled this event. false otherwise
     */
    public boolean doShutterButtonRelease(@NonNull CameraKeyEvent.ShutterEvent event) {
        // A release needs a press from the same trigger: after a volumeKey press, a bluetooth
        // release is rejected and downTrigger stays.
        if (downTrigger == null || !downTrigger.equals(event.getTrigger())) {
            DebugLogger.appendAndLog(new StringBuilder("Can not release from different button, downTrigger = "), downTrigger, TAG);
            return false;
        }

        // Cleared before dispatch, so a second release from the same key is rejected.
        downTrigger = null;
        Context context = getContext();
        if (context instanceof Activity) {
            // The up event shares the press's downTime, so the two form one gesture.
            MotionEvent me = MotionEvent.obtain(downTime, System.currentTimeMillis(),
                    MotionEvent.ACTION_UP, getWidth() * 0.5f, getHeight() * 0.5f, 0);
            ActivityUtil.runOnUiThread((Activity) context, () -> handleReleaseTouch(me));
        }
        return true;
    }

    private boolean doShutterButtonCancel(CameraKeyEvent.ShutterEvent event) {
        doShutterButtonCancel();
        return true;
    }

    /**
     * Shared by the key cancel state and animateSwitchMode: doActionCancel, then the down is
     * marked failed so the superclass stops seeing this gesture, the long press is cancelled and
     * pressed is cleared.
     */
    private void doShutterButtonCancel() {
        doActionCancel();
        isDownEventSuccess = false;
        if (longClickProcessor != null) {
            longClickProcessor.cancelLongPress();
        }
        this.setPressed(false);
    }

    @Override
    public void onMireNoStart() {
        Log.debug(TAG, Log.Domain.GUI, "Show voice capture drawable");
        // Start and stop set the flag and forward to the drawable; pause and resume below forward
        // only while the flag is set.
        isMireNoDrawableShowing = true;
        if (currentDrawableNew != null) {
            ((OnMireNoStateChangedListener) currentDrawableNew).onMireNoStart();
        }
    }

    @Override
    public void onMireNoStop() {
        Log.debug(TAG, Log.Domain.GUI, "Stop voice capture drawable");
        isMireNoDrawableShowing = false;
        if (currentDrawableNew != null) {
            ((OnMireNoStateChangedListener) currentDrawableNew).onMireNoStop();
        }
    }

    @Override
    public void onMireNoPause() {
        if (isMireNoDrawableShowing && currentDrawableNew != null) {
            ((OnMireNoStateChangedListener) currentDrawableNew).onMireNoPause();
        }
    }

    @Override
    public void onMireNoResume() {
        if (isMireNoDrawableShowing && currentDrawableNew != null) {
            ((OnMireNoStateChangedListener) currentDrawableNew).onMireNoResume();
        }
    }

    @Override
    public void onMireNoStartFailure() {
        // A failed start clears the flag, so later pause or resume calls are not forwarded.
        isMireNoDrawableShowing = false;
        if (currentDrawableNew != null) {
            ((OnMireNoStateChangedListener) currentDrawableNew).onMireNoStartFailure();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so shutter events reach the button only while it is in
        // a window.
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        // A barrier of type ALL stops both the extra handling and the superclass population.
        if (userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.ALL)) {
            Log.debug(TAG, "onPopulateAccessibilityEvent has barrier.");
            return;
        }
        // An accessibility click shows the drawable and records touch up, as a normal release does
        // in doActionUp.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            CameraPerformanceRecorder.onTouchUp();
            if (currentDrawableNew != null) {
                currentDrawableNew.show();
            }
        }
        super.onPopulateAccessibilityEvent(event);
    }

    /**
     * Passes a release touch to the button; the static form used by dispatch runnables.
     */
    public static void dispatchReleaseTouch(ShutterButton button, MotionEvent me) {
        // Same behaviour as the instance path: the event is dispatched and then recycled.
        button.handleReleaseTouch(me);
    }

    /**
     * Click on the shutter button: handles it through the user action service, as the button's
     * own click listener does.
     *
     * @param button the clicked shutter button
     * @param userActionService the service that takes the user action
     * @param view the clicked view
     */
    public static void dispatchClick(ShutterButton button, UserActionService userActionService, View view) {
        // Same barrier and long click checks as the button's own click listener.
        button.handleClick(userActionService, view);
    }
}
