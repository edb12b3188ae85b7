/*
 * Collects flags from platform callbacks (activity lifecycle, black screen, user actions, mode
 * switches and, on fold products, screen display mode changes) and from a home/recent-key
 * broadcast receiver, then turns them into a yes/no on keeping the zoom ratio and crop region.
 * init registers every listener once, and destroy removes them and clears the stored crop region,
 * so the two calls pair up. Between decisions the flags only accumulate;
 * acquireIsNeedPersistAndReset reads the verdict, logs the flags and clears most of them, while a
 * few one-shot vetoes are cleared when read. Each pause also publishes a screen off/on verdict to
 * ActivityUtil.
 */
package com.huawei.camera2.function.zoom;

import common.outline.text.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FlipController;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HomeKeyBroadcastReceiver;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * Tracks activity, key, gallery and mode events to decide whether the zoom ratio and crop region
 * should be persisted.
 *
 */
public class ZoomRatioPersister {
    private static final String TAG = LogHelper.appendClassName(ZoomRatioPersister.class,
            LogHelper.newBuilder("OSGI_NCAM_"));
    private Context context;
    /**
     * Guards init and destroy so listeners and the receiver are registered at most once per
     * init/destroy pair.
     */
    private boolean hasInitialized = false;
    /**
     * Set by the broadcast receiver on a key press; cleared only by resetZoomPersistStatus.
     */
    private boolean isHomeKeyDown;
    private boolean isRecentKeyDown;
    /**
     * Set on every pause; the black-screen and burst-switch reasons count only while it is false.
     */
    private boolean hasPaused = false;
    /**
     * Sampled at pause from ActivityUtil; when true the pause is not treated as a screen off/on.
     */
    private boolean hasActivitySentToBackground;
    private boolean hasEnterGallery;
    private boolean hasEnterVideoEditor;
    private boolean hasEnterBlackScreen = false;
    /**
     * Recomputed at each mode switch begin and cleared on pause, but not by
     * resetZoomPersistStatus.
     */
    private boolean isSwitchWithBurstMode = false;
    /**
     * One-shot veto cleared when acquireIsNeedPersist reads it; like isCameraStartedFromBot it
     * survives resetZoomPersistStatus.
     */
    private boolean isChangedWithSecondDisplay = false;
    private boolean isNorraToEntryChanged = false;
    private boolean isCameraStartedFromBot =false;
    private boolean isChangedDisplayInTwinsModeWithWideAngle = false;
    private boolean isPausedOnTwinsPipSwapMode;
    private boolean isSwitchCameraZoom;
    /**
     * Last display mode seen by the flip listener; holds 0 until the first change event.
     */
    private int currentDisplayMode;
    private BlackScreenService blackScreenService;
    private ActivityLifeCycleService activityLifeCycleService;
    private UserActionService userActionService;
    private ModeSwitchService modeSwitchService;
    private FlipController flipController;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private FlipController.ScreenDisplayModeChangeListener screenDisplayModeChangeListener =
            new FlipController.ScreenDisplayModeChangeListener() {
        @Override
        public void onScreenDisplayModeChange(int screenDisplayMode) {
            LogHelper.logIntMessage("on screen display mode changed: ", screenDisplayMode, TAG);
            // Example: a change from 0 to 3 or from 3 to 1 sets the flag, while 3 to 3 does not,
            // because the two modes must differ.
            if ((currentDisplayMode == 3
                    || screenDisplayMode == 3)
                    && currentDisplayMode != screenDisplayMode) {
                isChangedWithSecondDisplay = true;
            }
            // Casts context to Activity, so on fold products, where this listener is registered,
            // init must receive an Activity.
            String modeName = PreferencesUtil.readPersistMode(ActivityUtil.getCameraEntryType((Activity) context), null);
            LogHelper.logWithValue("modeName ", modeName, TAG);
            // Any display mode change counts here; the flag below needs the new mode to be 1, the
            // persisted mode to pass the twins front/back check and the stored twins physical
            // camera id to equal the wide-angle id.
            boolean isRecoveringCamera = currentDisplayMode != screenDisplayMode;
            if (isRecoveringCamera
                    && screenDisplayMode == 1
                    && ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(modeName)
                    && GlobalCameraManager.get().getWideAngelId().equals(PreferencesUtil.readTwinsPhysicalCameraId())) {
                isChangedDisplayInTwinsModeWithWideAngle = true;
            }
            // Stored last so the comparisons above see the previous mode.
            currentDisplayMode = screenDisplayMode;
        }
    };

    private BlackScreenService.BlackScreenStateCallback blackScreenListener =
            new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            // Counts toward persistence only if no pause followed, since acquireIsNeedPersist
            // pairs it with !hasPaused.
            hasEnterBlackScreen = true;
        }

        @Override
        public void onExit() {
            // nothing need to do.
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener =
            new ActivityLifeCycleService.LifeCycleCallback() {

        @Override
        public void onResume() {
            // Cleared by the next acquireIsNeedPersist call, which then vetoes persistence once.
            if (AppUtil.isFromBot()||AppUtil.isFromFaCard()) {
                isCameraStartedFromBot = true;
            }
        }

        @Override
        public void onPause() {
            // A pause drops any pending burst-switch or camera-switch reason, so neither carries
            // over a pause.
            isSwitchWithBurstMode = false;
            isSwitchCameraZoom = false;
            hasPaused = true;
            // Sampled at pause time; later decisions use this stored value.
            hasActivitySentToBackground = ActivityUtil.isActivitySentToBackground(context);
            // Pausing in the swap PiP mode later forces persistence on its own, subject only to
            // the vetoes in acquireIsNeedPersist.
            isPausedOnTwinsPipSwapMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode"
                    .equals(modeSwitchService.getCurrentModeName());
            // Publishes the screen off/on verdict to ActivityUtil using the flags just set.
            refreshScreenOffOnState();
            Log.debug(TAG, LogHelper.newBuilder("onPause isActivitySentToBackground ")
                    .append(ActivityUtil.isActivitySentToBackground(context)).toString());
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // nothing need to do.
        }

        @Override
        public void onDestroy() {
            // nothing need to do.
        }
    };

    private UserActionService.ActionCallback enterGalleryListener = new UserActionService.ActionCallback() {

        @Override
        public void onAction(UserActionService.UserAction action, Object extra) {
            // dispatched by the position of the action in UserAction
            switch (action.ordinal()) {
                case 0:
                    // Read later as a gallery round trip, which persists unless a home or recent
                    // key was pressed.
                    hasEnterGallery = true;
                    break;
                case 1:
                    // Blocks the screen off/on reason but, unlike the gallery flag, is no reason
                    // to persist by itself.
                    hasEnterVideoEditor = true;
                    break;
                case 6:
                    // When ModeUtil.isIxdeZoMode accepts the current mode, this action discards
                    // every pending reason, including a pause already recorded.
                    if (ModeUtil.isIxdeZoMode(modeSwitchService.getCurrentModeName())) {
                        resetZoomPersistStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeEnd() {
            return;
        }
        @Override
        public void onSwitchModeBegin(@NonNull String oldModeName, @Nullable String oldExtra,
                @NonNull String newModeName, @Nullable String newExtra) {
            // True when BurstMode is on either side of the switch; each switch overwrites the
            // value.
            isSwitchWithBurstMode = "com.huawei.camera2.mode.burst.BurstMode".equals(oldModeName)
                    || "com.huawei.camera2.mode.burst.BurstMode".equals(newModeName);
        }
    };

    private void initReceiver() {
        Log.debug(TAG, "initReceiver");
        // The null check prevents registering a second receiver while one is held.
        if (mHomeKeyBroadcastReceiver == null) {
            // key 0: home key, key 1: recent apps key
            mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver(key -> {
                LogHelper.logIntMessage("key ", key, TAG);
                if (key == 0) {
                    isHomeKeyDown = true;
                }
                if (key == 1) {
                    isRecentKeyDown = true;
                }
            });
            // Subscribes to the system close-system-dialogs broadcast, from which
            // HomeKeyBroadcastReceiver reports the key codes.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            ActivityUtil.registerReceiver(context, mHomeKeyBroadcastReceiver, filter);
        }
    }

    /**
     * Logs the flags before they are reset; the burst-switch, second-display and bot flags are not
     * included.
     */
    private void printZoomPersistStatus() {
        String info = LogHelper.newBuilder("isHomeKeyDown=")
                .append(isHomeKeyDown).toString() + ", "
                + "isRecentKeyDown=" + isRecentKeyDown + ", "
                + "hasPaused=" + hasPaused + System.lineSeparator()
                + "hasActivitySentToBackground=" + hasActivitySentToBackground + ", "
                + "hasEnterGallery=" + hasEnterGallery + ", "
                + "hasEnterVideoEditor=" + hasEnterVideoEditor + System.lineSeparator()
                + "hasEnterBlackScreen=" + hasEnterBlackScreen + ", "
                + "isSwitchCameraZoom=" + isSwitchCameraZoom + ", "
                + "isNorraToEntryChanged=" + isNorraToEntryChanged + ", "
                + "isPausedOnTwinsPipSwapMode=" + isPausedOnTwinsPipSwapMode + System.lineSeparator();
        Log.info(TAG, info);
    }

    private void refreshScreenOffOnState() {
        // Same screen off/on rule as acquireIsNeedPersist. Example: screen turned off and on gives
        // hasPaused true with every other flag false, so the verdict is true; a home key press
        // before the pause makes it false.
        final boolean isHomeOrRecentKeyDown = isHomeKeyDown || isRecentKeyDown;
        final boolean isGalleryInOut = hasEnterGallery || hasEnterVideoEditor;
        boolean isScreenOffOn = hasPaused && !hasActivitySentToBackground && !isGalleryInOut && !isHomeOrRecentKeyDown;
        ActivityUtil.setIsScreenOffOn(isScreenOffOn);
    }

    /**
     * Clears the per-session reasons and republishes the screen off/on state, which becomes false
     * since hasPaused is now false; the burst-switch, second-display and bot flags are left to
     * their own handlers.
     */
    private void resetZoomPersistStatus() {
        isHomeKeyDown = false;
        isRecentKeyDown = false;
        hasPaused = false;
        hasActivitySentToBackground = false;
        hasEnterGallery = false;
        hasEnterVideoEditor = false;
        hasEnterBlackScreen = false;
        isSwitchCameraZoom = false;
        isNorraToEntryChanged = false;
        isPausedOnTwinsPipSwapMode = false;
        isChangedDisplayInTwinsModeWithWideAngle = false;
        refreshScreenOffOnState();
    }

    private void unRegisterReceiver() {
        // Nulling the field lets a later init register a fresh receiver.
        if (mHomeKeyBroadcastReceiver != null) {
            ActivityUtil.unregisterReceiver(context, mHomeKeyBroadcastReceiver);
            mHomeKeyBroadcastReceiver = null;
        }
    }

    /**
     * acquire is Need PersistAnd Reset
     *
     * @return isNeedPersist
     */
    public boolean acquireIsNeedPersistAndReset() {
        // The verdict is computed and the flags logged before the reset, because the reset clears
        // the flags they read.
        boolean isNeedPersist = acquireIsNeedPersist();
        printZoomPersistStatus();
        resetZoomPersistStatus();
        return isNeedPersist;
    }

    /**
     * acquire Is Need Persist
     *
     * @return isNeedPersist
     */
    public boolean acquireIsNeedPersist() {
        final boolean isHomeOrRecentKeyDown = isHomeKeyDown || isRecentKeyDown;
        final boolean isScreenOffOn = hasPaused && !hasActivitySentToBackground
                && !hasEnterGallery && !hasEnterVideoEditor
                && !isHomeOrRecentKeyDown;
        // A gallery round trip counts only without a home or recent key press; the video editor
        // flag plays no part here.
        final boolean isGalleryInOut = hasEnterGallery && !isHomeOrRecentKeyDown;
        // Worked cases: gallery opened and left with no key press persists through isGalleryInOut;
        // a black-screen entry without a pause persists; a switch into or out of BurstMode without
        // a pause persists; a screen off/on persists unless AppUtil reports the keyguard path from
        // the secure camera activity.
        boolean isNeedPersist = (hasEnterBlackScreen && !hasPaused)
                || isGalleryInOut
                || (isScreenOffOn && !AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity())
                || (!hasPaused && isSwitchWithBurstMode)
                || isSwitchCameraZoom
                || isNorraToEntryChanged;
        // Swap PiP pause persists on its own, still subject to the vetoes below.
        isNeedPersist |= isPausedOnTwinsPipSwapMode;
        Log.info(TAG, "isHomeOrRecentKeyDown=" + isHomeOrRecentKeyDown + ", " + "isScreenOffOn=" + isScreenOffOn + ","
                + "isGalleryInOut=" + isGalleryInOut + "," + "isNeedPersist=" + isNeedPersist + "," +
                "AppUtil.getIsGoToKeyGuardModesFromSecurecameraActivity()="
                + AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity());

        // The vetoes below run after every reason and override them; this one and the bot veto
        // clear their own flag, so each blocks one decision only.
        if (isChangedWithSecondDisplay) {
            isChangedWithSecondDisplay = false;
            Log.info(TAG, "Changed between front camera and rear camera for fold product, do not persist.");
            isNeedPersist = false;
        }
        if (isCameraStartedFromBot) {
            isCameraStartedFromBot = false;
            Log.info(TAG, "Changed between front camera and rear camera from bot, do not persist.");
            isNeedPersist = false;
        }
        // This veto leaves its flag set; resetZoomPersistStatus clears it.
        if ((isGalleryInOut || isScreenOffOn) && isChangedDisplayInTwinsModeWithWideAngle) {
            Log.info(TAG, "Expand Tet in twins front back with wide, not persist");
            isNeedPersist = false;
        }

        return isNeedPersist;
    }

    /**
     * destroy
     */
    public void destroy() {
        Log.debug(TAG, "destroy");
        // Acts only after init, so a second destroy call does nothing.
        if (hasInitialized) {
            Log.debug(TAG, "clear cropRegion because destroy");
            if (context instanceof Activity) {
                // Writing null clears the stored crop region for this activity.
                PreferencesUtil.writeCropRegion((Activity) context, null);
            }
            // Each service is checked, as init() tolerates missing services.
            if (blackScreenService != null) {
                blackScreenService.removeCallback(blackScreenListener);
            }
            if (activityLifeCycleService != null) {
                activityLifeCycleService.removeCallback(lifeCycleListener);
            }
            if (userActionService != null) {
                userActionService.removeActionCallback(enterGalleryListener);
            }
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
            }
            if (ProductTypeUtil.isFoldDispProduct() && flipController != null) {
                flipController.removeScreenDisplayModeChangeListener(screenDisplayModeChangeListener);
            }
            // Lets a later init register everything again.
            hasInitialized = false;
            unRegisterReceiver();
        }
    }

    /**
     * set parameter
     *
     * @param activity context of the camera activity
     * @param platformService platformService
     */
    public void init(@NonNull Context activity, @NonNull PlatformService platformService) {
        Log.debug(TAG, "init");
        // Repeated init calls without destroy are ignored, so the first context and services stay
        // in use.
        if (!hasInitialized) {
            context = activity;
            initReceiver();
            // Each service may be absent; only present ones get a callback, and destroy
            // null-checks the same fields.
            blackScreenService = platformService.getService(BlackScreenService.class);
            if (blackScreenService != null) {
                blackScreenService.addCallback(blackScreenListener);
            }
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(lifeCycleListener);
            }
            userActionService = platformService.getService(UserActionService.class);
            if (userActionService != null) {
                userActionService.addActionCallback(enterGalleryListener);
            }
            modeSwitchService = platformService.getService(ModeSwitchService.class);
            if(modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            }
            // The display mode listener is registered only on fold products, matching the check in
            // destroy.
            if (ProductTypeUtil.isFoldDispProduct()) {
                flipController = platformService.getService(FlipController.class);
                flipController.addScreenDisplayModeChangeListener(screenDisplayModeChangeListener);
            }
            hasInitialized = true;
        }
    }

    /**
     * <br>
     * get if camera or capture had paused.
     *
     * @return if camera had paused
     */
    public boolean isCameraHadPaused() {
        // True after any pause since the last reset; onPause sets it and resetZoomPersistStatus
        // clears it.
        return hasPaused;
    }

    /**
     * is CropRegion Need Persist
     * @return whether persist cropRegion
     */
    public boolean isCropRegionNeedPersist() {
        // Looser than acquireIsNeedPersist: screen off/on here ignores the video editor and key
        // flags, the camera-switch and swap-PiP reasons are not considered, no veto applies and no
        // flag is cleared.
        boolean isScreenOffOn = hasPaused && !hasActivitySentToBackground && !hasEnterGallery;
        boolean isGalleryInOut = hasEnterGallery && !isHomeKeyDown && !isRecentKeyDown;
        return (hasEnterBlackScreen && !hasPaused) || isGalleryInOut || isScreenOffOn || (!hasPaused
                && isSwitchWithBurstMode) || isNorraToEntryChanged;
    }

    /**
     * <br>
     * record switch camera action.
     */
    public void onSwitchCameraZoom() {
        Log.debug(TAG, "onSwitchCameraZoom");
        // Counts as a persistence reason until the next pause or reset.
        isSwitchCameraZoom = true;
    }

    /**
     * smart capture Entry and mode changed
     */
    public void setNorraToEntryChanged() {
        // Persistence reason held until resetZoomPersistStatus clears it.
        isNorraToEntryChanged = true ;
    }

}
