/*
 * Shows the tip or animation that asks the user to flip or unfold a foldable device while
 * switching between the back and front cameras. The switch entry points either ask
 * FoldScreenManager to show its own tip (showFlipTip) or play a local animation. They then queue a
 * main-looper message that changes the display mode after a delay (what 1) or undoes the
 * back-as-front state on timeout (what 2). flipTipShowing and forceFoldTipShowing are shared by
 * the mode listener and by the lifecycle, black-screen, capture and fold callbacks, and each of
 * these ends in hideFlipTip. A key-event barrier is held while a switch is pending and is removed
 * on hide or on a display mode change.
 */
package com.huawei.camera.controller;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.footer.BackPhotoToFrontBeautyController;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;

import app.shortcut.FaCardUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Class for showing flip tip.
 *
 */
public final class FlipTipViewController implements FlipTipViewControllerInterface
{
    private static final String TAG = "q0";

    public static final int defaultCode = 0;

    /**
     * Last display mode recorded by onScreenDisplayModeChange or the resume task. While it is 4,
     * onCameraSwitch defers the tip until the mode changes to 2.
     */
    int displayMode;
    private TextView flipTipText;
    /**
     * Runs on the main looper. what 1 applies the display mode carried in arg1, queued by
     * scheduleDisplayModeSwitch. what 2 is the 5000 ms timeout queued by onBackSelfieSwitch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (context instanceof Activity) {
                        Log.debug(TAG, "backPhotoToFrontBeautyController.");
                        backPhotoToFrontBeautyController.onSwitchCamera(ActivityUtil.getCameraEntryType((Activity) context),
                                (AppUtil.getDisplayMode() == 2));
                    }
                    if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                        int curState = AppUtil.getBackAsFrontCaptureState();
                        int newState = 0;
                        // Toggles the back-as-front state. For example, curState 0 or 3 gives 1
                        // and sets in-back-for-front, while 1 or 2 gives 3 and clears it. Any
                        // other value leaves newState at 0.
                        if (curState == 0 || curState == 3) {
                            AppUtil.setInBackForFrontCaptureState(true);
                            newState = 1;
                        }
                        if (curState == 2 || curState == 1) {
                            AppUtil.setInBackForFrontCaptureState(false);
                            newState = 3;
                        }
                        AppUtil.setBackAsFrontCaptureState(newState);
                        // The display mode is set only after the capture state has been updated,
                        // and backSelfieSwitchCamera then runs with that state.
                        FoldScreenManager.setDisplayMode(msg.arg1);
                        Log.debug(TAG, "curState : " + curState + ", newState : " + newState);
                        cameraSwitchController.backSelfieSwitchCamera();
                    } else {
                        FoldScreenManager.setDisplayMode(msg.arg1);
                    }

                    Log.debug(TAG, "handle setDisplayMode msg");
                    break;
                case 2:
                    // The timeout resets the back-as-front state to 0 and releases the lock taken
                    // in onBackSelfieSwitch.
                    hideFlipTip(false);
                    AppUtil.setBackAsFrontCaptureState(0);
                    AppUtil.setInBackForFrontCaptureState(false);
                    Log.debug(TAG, "unlock display mode succeed, display is: "
                            + FoldScreenManager.unlockDisplayMode(AppUtil.getDisplayMode()));
                    Log.debug(TAG, "handle expand animation timeout msg");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by showFlipTip, by the special-mode paths and by the posted animation runnable. It is
     * cleared only in hideFlipTip, so it guards both showing and hiding.
     */
    boolean flipTipShowing = false;
    /**
     * True only for tips shown through the special-mode path. On isTetonProduct it makes
     * hideFlipTip withdraw the FoldScreenManager tip rather than the local animation, and it makes
     * onScreenDisplayModeChange switch the camera.
     */
    boolean forceFoldTipShowing = false;

    /**
     * Posted 3000 ms after showFlipTip requests a tip while intelligentAwakenState is 0.
     */
    private TaskRunnable hideTipTask = new TaskRunnable(this, 1);

    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            // Passes true so that a blank screen hides the tip but keeps the key-event barrier in
            // place.
            hideFlipTip(true);
        }

        @Override
        public void onExit() {
        }
    };

    /**
     * Set when onCameraSwitch runs while displayMode is 4. A later change from 4 to 2 then shows
     * the tip instead of hiding it.
     */
    private boolean pendingOnCollaborate = false;

    /**
     * FlipTipModeListener registers this on each mode's capture flow, so preparing a capture in
     * display mode 1 hides the tip.
     */
    Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            if (AppUtil.getDisplayMode() == 1) {
                hideFlipTip(false);
            }
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onDestroy() {
            if (blackScreenService != null) {
                blackScreenService.removeCallback(blackScreenCallback);
            }
        }

        @Override
        public void onResume() {
            // Runs off the main thread; ResumeTaskRunnable type 0 re-reads the setting,
            // re-registers fsmTipsListener and syncs displayMode.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ResumeTaskRunnable(FlipTipViewController.this, 0));
        }

        @Override
        public void onPause() {
            // Drops the queued display-mode switch and the timeout so neither can fire after pause
            // and undo the state reset below.
            handler.removeMessages(1);
            handler.removeMessages(2);
            AppUtil.setInBackForFrontCaptureState(false);
            AppUtil.setFoldStateChange(false);
            AppUtil.setBackAsFrontCaptureState(0);
            Log log = Log.begin(TAG, "FlipTipViewController.onPause");
            // Releases any lock taken in onBackSelfieSwitch so the fold state can drive the
            // display again.
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                Log.debug(TAG, "unlock display mode succeed, display is: "
                        + FoldScreenManager.unlockDisplayMode(AppUtil.getDisplayMode()));
            }
            hideFlipTip(false);
            // Paired with the register calls in the constructor and in the resume task.
            FoldScreenManager.unregisterFsmTipsRequestListener(fsmTipsListener);
            log.end();
        }
    };

    HwFoldScreenManagerEx.FoldFsmTipsRequestListener fsmTipsListener = new HwFoldScreenManagerEx.FoldFsmTipsRequestListener() {
        @Override
        public void onRequestFsmTips(int phoneOrientation, Bundle extra) {
            if (extra == null) {
                // If bundle is null we are not interested in this event.
                return;
            }
            // A missing key reads as 0, which the check below ignores. Only reason 3 is handled,
            // which the log describes as removal by the user.
            int removedReason = extra.getInt("KEY_TIPS_INT_REMOVED_REASON");
            if (removedReason != 3) {
                return;
            }

            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                Log.debug(TAG, "onRequestFsmTips called, tips removed from user.");
                // Passing false removes the key event barrier as well.
                hideFlipTip(false);
            }
        }
    };
    private PluginManagerInterface pluginManager;
    /**
     * Passed to lockDisplayMode as the receiver of fold changes while the display mode is locked.
     */
    private FlipTipHelper flipTipHelper = new FlipTipHelper(this);
    /**
     * These views exist only on isTetonProduct when the stub is found; elsewhere they stay null,
     * and the show and hide paths check for that.
     */
    View flipTipView;
    RotateRelativeLayout flipTipLayout;
    ImageView flipTipImage;
    private LottieShadowView lottieView;
    String currentModeName;
    UserActionService userActionService;
    private ActivityLifeCycleService activityLifeCycleService;
    private BlackScreenService blackScreenService;
    private CameraSwitchControllerInterface cameraSwitchController;
    /**
     * One barrier instance of type ALL. It is inserted by scheduleDisplayModeSwitch,
     * onBackSelfieSwitch and showFlipTip, and removed through removeKeyEventBarrier.
     */
    private UserActionBarrier keyEventBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Read from the secure setting with a default of 0. showFlipTip uses it to choose the view
     * type and whether to arm the auto-hide timer.
     */
    int intelligentAwakenState;
    Context context;

    BackPhotoToFrontBeautyController backPhotoToFrontBeautyController = new BackPhotoToFrontBeautyController();

    /**
     * constructor
     *
     * @param pluginManager pluginManager
     * @param cameraSwitchController cameraSwitchController
     * @param activityContext 	activityContext
     * @param platformService       platformService
     * @param stickyBus stickyBus
     */
    public FlipTipViewController(PluginManagerInterface pluginManager,
                                 @NonNull CameraSwitchControllerInterface cameraSwitchController,
                                 @NonNull Context activityContext,
                                 PlatformService platformService,
                                 @NonNull Bus stickyBus) {
        this.cameraSwitchController = cameraSwitchController;
        this.context = activityContext;

        // The views are inflated before the sticky orientation is applied, so the layout exists
        // when the orientation task rotates it.
        if (ProductTypeUtil.isTetonProduct()) {
            ViewStub viewStub = ((Activity) this.context).findViewById(R.id.viewstub_teton_flip_tip_view);
            if (viewStub != null) {
                flipTipView = viewStub.inflate();
                flipTipLayout = (RotateRelativeLayout) flipTipView.findViewById(R.id.flip_tip_lyt);
                flipTipImage = flipTipView.findViewById(R.id.flip_tip_img);

                lottieView = flipTipView.findViewById(R.id.shortAnimationView);
                lottieView.setImageAssetsFolder("images/");
                lottieView.setAntiColorEnabled(false);
            }
            // Apply the current sticky orientation first.
            GlobalChangeEvent.OrientationChanged orientationEvent = RotationUtil.getStickerOrientationEvent(stickyBus);
            onOrientationChanged(orientationEvent);
            stickyBus.register(this);
        }
        final Handler backThreadHandler = new Handler(HandlerThreadUtil.getModeSwitchLooper());
        if (platformService != null) {
            this.userActionService = platformService.getService(UserActionService.class);
            this.activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            this.blackScreenService = platformService.getService(BlackScreenService.class);
        }
        // Both services stay null when platformService is null, and every later use checks for
        // that.
        if (null != activityLifeCycleService) {
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }
        if (null != blackScreenService) {
            blackScreenService.addCallback(blackScreenCallback);
        }
        if (pluginManager != null) {
            pluginManager.addCurrentModeChangedListener(new FlipTipModeListener(this));
            currentModeName = pluginManager.getCurrentModeName();
            this.pluginManager = pluginManager;
        }
        // Read once here and refreshed on each resume.
        intelligentAwakenState =
                Settings.Secure.getInt(activityContext.getContentResolver(), "intelligent_awaken_enabled", 0);
        Log.debug(TAG, "init intelligent awaken state: " + intelligentAwakenState);
        FoldScreenManager.registerFsmTipsRequestListener(fsmTipsListener, 4);
    }

    /**
     * In a special mode this toggles the FoldScreenManager tip: a second call hides it. In any
     * other mode it plays the animation and queues the display mode switch.
     */
    private void refreshFlipTip() {
        if (lottieView != null) {
            lottieView.setVisibility(View.VISIBLE);
        }
        if (currentModeName != null && FlipController.getSpecialModeNames().contains(currentModeName)) {
            if (flipTipShowing) {
                Log.debug(TAG, "showFlipAnimationForAlta");
                hideFlipTip(false);
            } else {
                showFlipTipOrAnimation(true);
            }
        } else {
            showFlipTipOrAnimation(false);
            scheduleDisplayModeSwitch();
        }
    }

    /**
     * True requests the FoldScreenManager tip and sets both flags at once. False plays the local
     * animation on the main thread, so flipTipShowing becomes true only once that runnable runs,
     * and a hide issued before then does nothing.
     */
    private void showFlipTipOrAnimation(boolean isSupportTip) {
        if (isSupportTip) {
            showFlipTip();
            forceFoldTipShowing = true;
            flipTipShowing = true;
        } else {
            if (flipTipView == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Tell the action service that the auto flip tip is shown.
                    if (userActionService != null && (userActionService instanceof UserActionService.ActionCallback)) {
                        ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_AUTO_FLIP_TIP_SHOW, Boolean.TRUE);
                    }
                    // Stops any running animation before loading a new file.
                    lottieView.cancelAnimation();
                    lottieView.setRepeatCount(5);
                    // Picks the animation from the current state. For example, display mode 2 with
                    // fold state 1 plays main_screen_flip, display mode 1 plays full_screen_flip,
                    // and display mode 2 with fold state 2 plays expand_screen.
                    if (AppUtil.getDisplayMode() == 2 && FoldScreenManager.getFoldState() == 1) {
                        lottieView.setAndPlayAnimation("main_screen_flip.json", false);
                    } else if (AppUtil.getDisplayMode() == 1) {
                        lottieView.setAndPlayAnimation("full_screen_flip.json", false);
                    } else {
                        lottieView.setAndPlayAnimation("expand_screen.json", false);
                    }
                    lottieView.playAnimation();
                    flipTipView.setVisibility(View.VISIBLE);
                    AccessibilityUtil.obtainFocusActively(flipTipLayout);
                    flipTipShowing = true;
                }
            });
        }
    }

    /**
     * Blocks user actions until the switch settles. The barrier is released by
     * onScreenDisplayModeChange, hideFlipTip or onFoldStateChange.
     */
    private void scheduleDisplayModeSwitch() {
        if (userActionService != null) {
            userActionService.insertBarrier(keyEventBarrier);
        }
        AppUtil.setInBackForFrontCaptureState(true);
        Message msgModeChange = Message.obtain();
        msgModeChange.what = 1;
        // Targets the other mode. For example, mode 1 gives 2, while mode 2 or 3 gives 1.
        msgModeChange.arg1 =
                (AppUtil.getDisplayMode() == 1) ? 2 : 1;
        // The preference defaults to "true", so the very first switch waits 3800 ms and stores
        // "false"; every later switch waits 1400 ms.
        if ("true".equals(PreferencesUtil.readString("persist_never_restore",
                "is_first_switch_camera",
                "true"))) {
            PreferencesUtil.writeString("persist_never_restore", "is_first_switch_camera", "false");
            handler.sendMessageDelayed(msgModeChange, 3800L);
        } else {
            handler.sendMessageDelayed(msgModeChange, 1400L);
        }
    }

    /**
     * Handles a fold state change reported while the display mode is locked.
     *
     * @param controller controller
     * @param extra extra carrying the fold state
     */
    public static void onLockFoldStateChanged(FlipTipViewController controller, Bundle extra) {
        // Handles fold changes reported while onBackSelfieSwitch holds the display lock. Both
        // handled states cancel the what 2 timeout, hide the tip and unlock. A missing key reads
        // as 0, and any state other than 1 or 2 changes nothing.
        if (extra == null) {
            Log.error(TAG, "Bundle extra is null, return.");
            return;
        }
        int foldState = extra.getInt("fold_state", 0);
        Log.debug(TAG, "lock listener fold state change: " + foldState);
        if (foldState == 1) {
            controller.handler.removeMessages(2);
            // Fold state 1 marks the state as 2 and switches the camera. Fold state 2 resets the
            // state to 0 without switching.
            AppUtil.setBackAsFrontCaptureState(2);
            controller.hideFlipTip(false);
            Log.debug(TAG, "unlock display mode succeed: "
                    + FoldScreenManager.unlockDisplayMode(AppUtil.getDisplayMode())
                    + ", setBackAsFrontCaptureState: 2");
            controller.cameraSwitchController.backSelfieSwitchCamera();
        } else if (foldState == 2) {
            controller.handler.removeMessages(2);
            controller.hideFlipTip(false);
            AppUtil.setBackAsFrontCaptureState(0);
            Log.debug(TAG, "unlock display mode succeed: "
                    + FoldScreenManager.unlockDisplayMode(AppUtil.getDisplayMode())
                    + ", setBackAsFrontCaptureState: 0");
        }
    }

    /**
     * Rotates the flip tip layout.
     *
     * @param controller controller
     * @param event orientation event
     */
    public static void applyOrientation(FlipTipViewController controller, GlobalChangeEvent.OrientationChanged event) {
        // Does nothing when the layout was not inflated. The second argument is true only for
        // changes that did not come from the registration call.
        RotateRelativeLayout layout = controller.flipTipLayout;
        if (layout != null) {
            layout.setOrientation(event.getOrientationChanged(), !event.isProducedByRegisterCall());
        }
    }

    /**
     * Removes the key event barrier once the tip timeout has passed.
     *
     * @param controller controller
     */
    public static void onBarrierTimeout(FlipTipViewController controller) {
        Log.debug(TAG, "remove key event barrier runnable run.");
        controller.removeKeyEventBarrier();
    }

    @Override
    public void onBackSelfieSwitch() {
        // flipTipLayout exists only on isTetonProduct with the stub present, so other devices
        // return here.
        if (flipTipLayout == null) {
            Log.error(TAG, "flipTipLyt is null.");
            return;
        }

        flipTipText = (TextView) (flipTipLayout.findViewById(R.id.flip_tip_text));
        // A first back-to-front switch outside display mode 1 locks the display mode, so fold
        // changes reach onLockFoldStateChanged instead of changing the display. Any other case
        // shows the reverse text and goes through refreshFlipTip.
        if (AppUtil.getBackAsFrontCaptureState() == 0
                && AppUtil.getDisplayMode() != 1) {
            // Lock display mode from change by fold state.
            Log.debug(TAG, "Lock display mode succeed: "
                    + FoldScreenManager.lockDisplayMode(AppUtil.getDisplayMode(), flipTipHelper));
            flipTipText.setText(R.string.fold_back_to_front_switch_mode);
            if (flipTipImage != null) {
                flipTipImage.setVisibility(View.GONE);
            }
            if (lottieView != null) {
                lottieView.setVisibility(View.VISIBLE);
            }
            if (currentModeName != null && FlipController.getSpecialModeNames().contains(currentModeName)) {
                if (flipTipShowing) {
                    hideFlipTip(false);
                } else {
                    showFlipTipOrAnimation(true);
                }
            } else {
                showFlipTipOrAnimation(false);
                if (userActionService != null) {
                    userActionService.insertBarrier(keyEventBarrier);
                }
                // The what 2 message unlocks and resets the state if no fold change arrives within
                // 5000 ms.
                AppUtil.setInBackForFrontCaptureState(true);
                Message expand = Message.obtain();
                expand.what = 2;
                handler.sendMessageDelayed(expand, 5000L);
            }
        } else {
            flipTipText.setText(R.string.fold_switch_mode_back_to_front);
            refreshFlipTip();
        }
    }

    @Override
    public void onCameraSwitch() {
        if (ProductTypeUtil.isBaliProduct()) {
            AppUtil.exitCollaborationMode(false);
            cameraSwitchController.switchCamera(0);
            return;
        } else if (ProductTypeUtil.isFoldDispProduct() && !ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            if (ProductTypeUtil.isTetonProduct()) {
                if (AppUtil.getFoldState() == 2) {
                    cameraSwitchController.switchCamera(0);
                } else {
                    if (flipTipImage != null) {
                        flipTipImage.setVisibility(View.VISIBLE);
                    }
                    if (currentModeName != null && FlipController.getSpecialModeNames().contains(currentModeName)) {
                        if (flipTipShowing) {
                            Log.debug(TAG, "showFlipAnimation");
                            hideFlipTip(false);
                        } else {
                            showFlipTip();
                            forceFoldTipShowing = true;
                            flipTipShowing = true;
                        }
                    } else {
                        // This check matters because scheduleDisplayModeSwitch below still runs
                        // without the view, so the display mode switch happens even if no
                        // animation can be shown.
                        if (flipTipView != null) {
                            showFlipTipOrAnimation(false);
                        }
                        scheduleDisplayModeSwitch();
                    }
                }
            } else {
                AppUtil.exitCollaborationMode(false);
                if (ProductTypeUtil.isOutFoldWithFrontCamera()) {
                    Log.debug(TAG, "Has notch in full state, just switch camera");
                    cameraSwitchController.switchCamera(0);
                    return;
                }

                // In display mode 4 the tip is deferred. onScreenDisplayModeChange shows it when
                // the mode changes to 2.
                if (displayMode == 4) {
                    pendingOnCollaborate = true;
                    Log.debug(TAG, "on collaborate mode, return.");
                    return;
                }
                pendingOnCollaborate = false;

                if (flipTipShowing) {
                    Log.debug(TAG, "switch click: hide tip view");
                    hideFlipTip(false);
                } else {
                    Log.debug(TAG, "switch click: show tip view");
                    showFlipTip();
                }
            }
        }
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            Log.debug(TAG, "alta product onCameraSwitch isFoldDispProduct : " + AppUtil.getFoldState());
            cameraSwitchController.switchCamera(0);
            return;
        }
    }

    @Override
    public void onFoldStateChange(int foldState) {
        // Acts only while a display-mode switch is queued. A physical fold change cancels that
        // switch and hides the tip, which also removes the barrier.
        if (handler.hasMessages(1)) {
            if (context instanceof Activity) {
                Log.debug(TAG, "onFoldStateChange backPhotoToFrontBeautyController.");
                backPhotoToFrontBeautyController.onSwitchCamera(ActivityUtil.getCameraEntryType((Activity) context),
                        (AppUtil.getDisplayMode() == 2));
            }
            handler.removeMessages(1);
            hideFlipTip(false);
        }
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // The event may arrive off the UI thread, so it is wrapped in FlipTipOrientationTask type
        // 0 and run on the UI thread.
        ActivityUtil.runOnUiThread((Activity) context, new FlipTipOrientationTask(0, this, event));
    }

    @Override
    public void onScreenDisplayModeChange(int newDisplayMode) {
        Log.debug(TAG, "on screen display mode changed: " + newDisplayMode);
        // The barrier is removed first because a display mode change ends the pending switch in
        // every branch.
        removeKeyEventBarrier();
        // This is the deferred case from onCameraSwitch. The tip is shown now and is not hidden,
        // and the mode is recorded before returning.
        if (displayMode == 4
                && newDisplayMode == 2
                && pendingOnCollaborate) {
            showFlipTip();
            pendingOnCollaborate = false;
            displayMode = newDisplayMode;
            return;
        }
        displayMode = newDisplayMode;
        // A forced tip means the user has now changed the display as asked, so the camera is
        // switched before the tip is hidden.
        if (forceFoldTipShowing) {
            cameraSwitchController.switchCamera(0);
            Log.debug(TAG, "isForceFoldTipShowing force switch camera");
        }
        hideFlipTip(false);
    }

    @Override
    public void showFlipTipOnResume() {
        Log.debug(TAG, "show flip tip on Resume");
        // Runs the switch flow again, then shows the full-screen view with a null argument.
        onCameraSwitch();
        FullScreenViewControllerInterface fullScreenView = ActivityUtil.getUiService(context);
        if (fullScreenView != null) {
            fullScreenView.showFullScreenView(null);
        }
    }

    /**
     * Hide flip tip.
     *
     * @param hideFromScreenOffCb true to keep the key event barrier
     */
    final void hideFlipTip(boolean hideFromScreenOffCb) {
        // Returns at once when no tip is showing, so repeated calls are harmless.
        if (!flipTipShowing) {
            return;
        }
        Log.debug(TAG, "hide flip tips");

        // On isTetonProduct a forced tip is withdrawn through FoldScreenManager with request 1,
        // and otherwise the local animation is hidden on the main thread. Other devices always use
        // the request, adding camera id "0" only in display mode 1.
        if (ProductTypeUtil.isTetonProduct()) {
            if (forceFoldTipShowing) {
                Bundle extra = new Bundle();
                if (AppUtil.getDisplayMode() == 1) {
                    extra.putString("KEY_TIPS_STR_CAMERA_ID", "0");
                }
                FoldScreenManager.reqShowTipsToFsm(1, extra);
            } else {
                if (flipTipView != null) {
                    // Tell the action service that the auto flip tip is gone.
                    if (userActionService != null && (userActionService instanceof UserActionService.ActionCallback)) {
                        ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_AUTO_FLIP_TIP_SHOW, Boolean.FALSE);
                    }
                    handler.post(new AutoFlipTipHideTask(this));
                }
            }
        } else {
            Bundle extra = new Bundle();
            if (AppUtil.getDisplayMode() == 1) {
                extra.putString("KEY_TIPS_STR_CAMERA_ID", "0");
            }
            FoldScreenManager.reqShowTipsToFsm(1, extra);
        }
        // Both flags are cleared even if the view was null and nothing was posted.
        flipTipShowing = false;
        forceFoldTipShowing = false;
        // Screen-off passes true, so the barrier outlives a blank screen.
        if (!hideFromScreenOffCb) {
            removeKeyEventBarrier();
        }
        FaCardUtil.setOverrideFlag(false);
    }

    private void removeKeyEventBarrier() {
        // This checks for any barrier of type ALL, then removes this controller's instance.
        if (userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.ALL)) {
            Log.debug(TAG, "remove key event barrier");
            userActionService.removeBarrier(keyEventBarrier);
        }
    }

    /**
     * Returns early when a tip is already showing. The local displayMode shadows the field and
     * reads the current mode from AppUtil.
     */
    private void showFlipTip() {
        if (flipTipShowing) {
            return;
        }
        Log.debug(TAG, "show flip tips");
        Bundle extra = new Bundle();
        int displayMode = AppUtil.getDisplayMode();

        // Display mode 1 sends view type 0 with camera id "1". Other modes map 2 to 3 and 3 to 2;
        // any other value is only logged, and the request goes out without a display mode key.
        if (displayMode == 1) {
            extra.putInt("KEY_TIPS_INT_VIEW_TYPE", 0);
            extra.putString("KEY_TIPS_STR_CAMERA_ID", "1");
            FoldScreenManager.reqShowTipsToFsm(2, extra);
        } else {
            // Set the tip display mode from the current display mode.
            if (displayMode == 2) {
                extra.putInt("KEY_TIPS_INT_DISPLAY_MODE", 3);
            } else if (displayMode == 3) {
                extra.putInt("KEY_TIPS_INT_DISPLAY_MODE", 2);
            } else {
                Log.error(TAG, "on error display mode: " + displayMode);
            }
            // Set the tip view type from the intelligent awaken setting.
            if (intelligentAwakenState == 0) {
                extra.putInt("KEY_TIPS_INT_VIEW_TYPE", 1);
                FoldScreenManager.reqShowTipsToFsm(2, extra);
                if (userActionService != null) {
                    userActionService.insertBarrier(keyEventBarrier);
                }
                handler.postDelayed(hideTipTask, 3000);
            } else {
                extra.putInt("KEY_TIPS_INT_VIEW_TYPE", 2);
                FoldScreenManager.reqShowTipsToFsm(2, extra);
            }
        }

        flipTipShowing = true;
    }

}
