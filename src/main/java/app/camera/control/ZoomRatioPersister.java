/*
 * Tracks camera activity events in boolean flags and combines them into decisions on whether the
 * zoom ratio should be persisted and whether the camera is in a transition. init registers
 * callbacks with the black screen, lifecycle, user action and mode switch services, the event bus
 * and, on fold products, the flip controller; release removes them and clears the saved zoom
 * parameters. The callbacks only set flags; shouldPersist reads them, and getPersistAndReset reads
 * and then clears most of them, so each cycle starts from a cleared state. The fold and bot switch
 * flags are cleared by shouldPersist itself, while the burst flag and the last display mode are
 * left alone by resetState.
 */
package app.camera.control;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.IntLog;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import org.greenrobot.eventbus.Subscribe;

public final class ZoomRatioPersister {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Package-private along with the next two fields so PauseTask can use them; set by init.
     */
    Context context;
    boolean pausedOnTwinsPipSwap;
    ModeSwitchService modeSwitchService;
    private boolean initialized = false;
    private boolean paused = false;
    private boolean homeKeyDown;
    private boolean recentKeyDown;
    private boolean enteredGallery;
    private boolean enteredSmartCamera;
    private boolean enteredVideoEditor;
    private boolean activitySentToBackground;
    private boolean enteredBlackScreen = false;
    private boolean burstMode = false;
    private boolean switchCameraZoom;
    private boolean foldSwitchCamera = false;
    private boolean norraToEntryChanged = false;
    private boolean botSwitchCamera = false;
    private boolean expandTetInTwins = false;
    /**
     * Starts at 0, so the first reported display mode is compared against 0.
     */
    private int lastDisplayMode;
    private FlipController flipController;
    private BlackScreenService blackScreenService;
    private ActivityLifeCycleService lifeCycleService;
    private UserActionService userActionService;

    private FlipController.ScreenDisplayModeChangeListener screenDisplayModeListener = new FlipController.ScreenDisplayModeChangeListener() {
        @Override
        public void onScreenDisplayModeChange(int displayMode) {
            IntLog.debugInt("on screen display mode changed: ", displayMode, "f");
            // A move into or out of display mode 3 counts as a camera switch: 1 to 3 or 3 to 1
            // sets the flag, 3 to 3 does not. The flag stays set until shouldPersist consumes it.
            if ((lastDisplayMode == 3 || displayMode == 3) && lastDisplayMode != displayMode) {
                foldSwitchCamera = true;
            }
            // 判断是否是tet
            String modeName = PreferencesUtil.readPersistMode(ActivityUtil.getCameraEntryType((Activity) context), null);
            ZoomTypeAdapter.logConcatenated("modeName ", modeName, "f");
            // Only a change into display mode 1, with the persisted mode passing
            // isIxdeZoModeWithFrontBackCameraInTetonExpand and the current camera equal to the
            // stored twins physical camera id, sets the flag.
            if (lastDisplayMode != displayMode && displayMode == 1 && ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(modeName)) {
                if (GlobalCameraManager.getInstance().getCurrentCameraId().equals(PreferencesUtil.readTwinsPhysicalCameraId())) {
                    expandTetInTwins = true;
                }
            }
            lastDisplayMode = displayMode;
        }
    };

    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            // Exit does not clear the flag; only resetState does, so any black screen since the
            // last reset counts.
            enteredBlackScreen = true;
        }

        @Override
        public void onExit() {
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            // Clears the burst and switch-camera-zoom flags and captures the background state at
            // pause time, before queuing PauseTask, which recomputes the screen off/on flag from
            // these values.
            burstMode = false;
            switchCameraZoom = false;
            paused = true;
            activitySentToBackground = ActivityUtil.isActivitySentToBackground(context);
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new PauseTask(ZoomRatioPersister.this));
        }

        @Override
        public void onResume() {
            // A resume from the bot or a card entry sets a one-shot flag that stops the next
            // shouldPersist from persisting.
            if (AppUtil.isFromBot() || AppUtil.isFromFaCard()) {
                botSwitchCamera = true;
            }
        }
    };

    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object data) {
            switch (action) {
                case ACTION_ENTER_GALLERY:
                    enteredGallery = true;
                    break;
                case ACTION_ENTER_VIDEO_EDITOR:
                    enteredVideoEditor = true;
                    break;
                case ACTION_ENTER_SMART_CAMERA:
                    enteredSmartCamera = true;
                    break;
                case ACTION_CLICK_CIRCLE_VIEW_SWITCH_CAMERA: {
                    String mode = modeSwitchService != null ? modeSwitchService.getCurrentModeName() : "";
                    // A circle-view camera switch in an IxdeZo mode clears every flag resetState
                    // covers, so earlier gallery or pause events no longer affect the decision.
                    if (ModeUtil.isIxdeZoMode(mode)) {
                        resetState();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String type, @Nullable String modeName, @NonNull String newModeName,
                                      @Nullable String data) {
            // Burst is on when either the switch type or the new mode name is the burst mode
            // class; any other switch turns it off.
            boolean isBurstMode = "com.huawei.camera2.mode.burst.BurstMode".equals(type) || "com.huawei.camera2.mode.burst.BurstMode".equals(newModeName);
            burstMode = isBurstMode;
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    /**
     * Clears the event flags but not burstMode, foldSwitchCamera, botSwitchCamera or
     * lastDisplayMode, then republishes the screen off/on flag, which comes out false because
     * paused is now false.
     */
    private void resetState() {
        this.enteredSmartCamera = false;
        this.enteredGallery = false;
        this.paused = false;
        this.activitySentToBackground = false;
        this.enteredVideoEditor = false;
        this.enteredBlackScreen = false;
        this.switchCameraZoom = false;
        this.norraToEntryChanged = false;
        this.pausedOnTwinsPipSwap = false;
        this.expandTetInTwins = false;
        this.homeKeyDown = false;
        this.recentKeyDown = false;
        updateScreenOffOn();
    }

    final void updateScreenOffOn() {
        boolean screenOffOn = true;
        boolean isHomeOrRecentKeyDown = this.homeKeyDown || this.recentKeyDown;
        boolean isGalleryInOut = this.enteredGallery || this.enteredVideoEditor;
        // True only when paused, not sent to background, with no gallery or video editor visit and
        // no home or recents key: a pause with every other flag false gives true, while the same
        // pause after a home key gives false.
        if (!(this.paused && !this.activitySentToBackground && !isGalleryInOut && !isHomeOrRecentKeyDown)) {
            screenOffOn = false;
        }
        ActivityUtil.setIsScreenOffOn(screenOffOn);
    }

    public void markNorraToEntryChanged() {
        this.norraToEntryChanged = true;
    }

    @Subscribe
    public void onSystemDialogsClosed(@NonNull GlobalChangeEvent.SystemDialogsClosed systemDialogsClosedEvent) {
        int closeReason = systemDialogsClosedEvent.getCloseReason();
        // Close reason 0 marks the home key and 1 the recents key; other reasons are ignored, and
        // both flags stay set until resetState.
        if (closeReason == 0) {
            this.homeKeyDown = true;
        }
        if (closeReason == 1) {
            this.recentKeyDown = true;
        }
    }

    public boolean shouldPersist() {
        boolean isHomeOrRecentKeyDown;
        boolean needPersist = false;
        if (this.homeKeyDown || this.recentKeyDown) {
            isHomeOrRecentKeyDown = true;
        } else {
            isHomeOrRecentKeyDown = false;
        }
        // Example: a plain pause with no other flag makes isScreenOffOn true, so the condition
        // below holds only when the keyguard-from-secure-camera flag is set; otherwise result is
        // true and the ratio is persisted.
        boolean isScreenOffOn = this.paused && !this.activitySentToBackground && !this.enteredGallery && !this.enteredVideoEditor && !isHomeOrRecentKeyDown;
        boolean isGalleryInOut = this.enteredGallery && !isHomeOrRecentKeyDown;
        // Persist when any of these holds: a black screen without a pause, a gallery visit without
        // home or recents, a screen off/on outside the keyguard-from-secure case, burst mode while
        // not paused, a camera switch zoom, an entry change or a smart camera visit; a pause on
        // the twins swap mode also forces it just below.
        boolean result = ((!this.enteredBlackScreen || this.paused) && !isGalleryInOut && (!isScreenOffOn || AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity()) && (this.paused || !this.burstMode) && !this.switchCameraZoom && !this.norraToEntryChanged && !this.enteredSmartCamera) ? false : true;
        result = result | this.pausedOnTwinsPipSwap;
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder().append("isHomeOrRecentKeyDown=").append(isHomeOrRecentKeyDown).append(", isScreenOffOn=").append(isScreenOffOn).append(",isGalleryInOut=").append(isGalleryInOut).append(",isNeedPersist=").append(result).append(",AppUtil.getIsGoToKeyGuardModesFromSecurecameraActivity()=").append(AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity()).append("hasEnterSmartCamera = "), this.enteredSmartCamera, "f");
        // The fold and bot flags veto persisting and are cleared here, so each affects one call
        // only, and a second call with no new events can return a different result.
        if (this.foldSwitchCamera) {
            this.foldSwitchCamera = false;
            Log.info("f", "Changed between front camera and rear camera for fold product, do not persist.");
            result = false;
        }
        if (this.botSwitchCamera) {
            this.botSwitchCamera = false;
            Log.info("f", "Changed between front camera and rear camera from bot, do not persist.");
            result = false;
        }
        // Even a true result is dropped when expandTetInTwins is set together with a gallery visit
        // or a screen off/on.
        if (!(isGalleryInOut || isScreenOffOn) || !this.expandTetInTwins) {
            needPersist = result;
        } else {
            Log.info("f", "Expand Tet in twins front back with wide, not persist");
        }
        return needPersist;
    }

    public boolean getPersistAndReset() {
        // Evaluated before resetState so the decision sees the flags gathered since the last
        // reset; swapping the two steps would decide on cleared flags.
        boolean isNeedPersist = shouldPersist();
        String tag = "f";
        StringBuilder append = new StringBuilder().append("isHomeKeyDown=").append(this.homeKeyDown).append(", ").append("isRecentKeyDown=").append(this.recentKeyDown).append(", ").append("hasPaused=").append(this.paused).append(System.lineSeparator()).append("hasActivitySentToBackground=").append(this.activitySentToBackground).append(", ").append("hasEnterGallery=").append(this.enteredGallery).append(", ").append("hasEnterVideoEditor=").append(this.enteredVideoEditor).append(System.lineSeparator()).append("hasEnterBlackScreen=").append(this.enteredBlackScreen).append(", ").append("isSwitchCameraZoom=").append(this.switchCameraZoom).append(", ").append("isNorraToEntryChanged=").append(this.norraToEntryChanged).append(", ").append("isPausedOnTwinsPipSwapMode=").append(this.pausedOnTwinsPipSwap).append(System.lineSeparator());
        Log.info(tag, append.toString());
        resetState();
        return isNeedPersist;
    }

    public void release() {
        Log.debug("f", "destroy");
        // init assigns these services only when initialized is false, but a service lookup may
        // return null, so release checks each service before removing its callback.
        if (this.initialized) {
            Log.debug("f", "clear cropRegion because destroy");
            if (this.context instanceof Activity) {
                // Clears the saved zoom parameters, only when the context is an Activity.
                PreferencesUtil.writeZoomParam((Activity) this.context, null, null);
            }
            if (this.blackScreenService != null) {
                this.blackScreenService.removeCallback(this.blackScreenCallback);
            }
            if (this.lifeCycleService != null) {
                this.lifeCycleService.removeCallback(this.lifeCycleCallback);
            }
            if (this.userActionService != null) {
                this.userActionService.removeActionCallback(this.userActionCallback);
            }
            if (this.modeSwitchService != null) {
                this.modeSwitchService.removeModeSwitchCallback(this.modeSwitchCallback);
            }
            if (ProductTypeUtil.isFoldDispProduct()) {
                if (this.flipController != null) {
                    this.flipController.removeDisplayModeListener(this.screenDisplayModeListener);
                }
            }
            this.initialized = false;
            ActivityUtil.unregisterBus(this.context, this);
        }
    }

    public void init(@NonNull Context context, @NonNull PlatformService platformService) {
        // The guard keeps repeated init calls from registering the callbacks twice; a service the
        // platform does not return is skipped.
        if (!this.initialized) {
            Log log = Log.begin("f", "ZoomRatioPersister.init");
            this.context = context;
            ActivityUtil.registerBus(context, this);
            this.blackScreenService = platformService.getService(BlackScreenService.class);
            if (this.blackScreenService != null) {
                this.blackScreenService.addCallback(this.blackScreenCallback);
            }
            this.lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (this.lifeCycleService != null) {
                this.lifeCycleService.addCallback(this.lifeCycleCallback);
            }
            this.userActionService = platformService.getService(UserActionService.class);
            if (this.userActionService != null) {
                this.userActionService.addActionCallback(this.userActionCallback);
            }
            this.modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (this.modeSwitchService != null) {
                this.modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
            }
            // The flip controller and its display mode listener are set up only on fold display
            // products, the same check release uses.
            if (ProductTypeUtil.isFoldDispProduct()) {
                this.flipController = platformService.getService(FlipController.class);
                this.flipController.addDisplayModeListener(this.screenDisplayModeListener);
            }
            this.initialized = true;
            log.end();
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isInTransition() {
        boolean isScreenOffOn;
        boolean inTransition = true;
        // Here screen off/on leaves out the video editor and the keys, unlike the version in
        // shouldPersist.
        if (this.paused && !this.activitySentToBackground && !this.enteredGallery) {
            isScreenOffOn = true;
        } else {
            isScreenOffOn = false;
        }
        boolean isGalleryInOut = this.enteredGallery && !this.homeKeyDown && !this.recentKeyDown;
        // In transition when any holds: a black screen without a pause, a gallery visit without
        // home or recents, a pause while still in the foreground and outside the gallery, burst
        // mode while not paused, or an entry change; for example paused false with burst true
        // gives true.
        if (!(this.enteredBlackScreen && !this.paused) && !isGalleryInOut && !isScreenOffOn && !((!this.paused && this.burstMode) || this.norraToEntryChanged)) {
            inTransition = false;
        }
        return inTransition;
    }

    /**
     * The flag lasts until the next pause or resetState and makes shouldPersist persist.
     */
    public void markSwitchCameraZoom() {
        Log.debug("f", "onSwitchCameraZoom");
        this.switchCameraZoom = true;
    }
}
