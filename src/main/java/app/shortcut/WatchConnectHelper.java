/*
 * Static helpers used around the camera activity: they handle watch-started launches, the preview
 * background, animation gating and leaving collaboration. handleWatchConnect records whether the
 * launch came from the watch and when the call ran. onPauseWatchConnect uses that time to decide
 * whether to disconnect, and onSwitchModeEnd repeats the connect step once after a mode switch
 * while the watch-launch flag is still set. The other methods are separate checks and view updates
 * that read other components' state.
 */
package app.shortcut;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.camera.halffold.LogUtil;
import app.mode3.ModePluginWrap;
import app.belmetra.CameraLogHelper;
import app.ixdezo.ActionRunnable;
import boottime.HardBootTracker;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.external.controller.CollaborationServiceManager;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Objects;

public final class WatchConnectHelper {
    /**
     * Logs under CameraApi2Module's simple name, not this class's.
     */
    private static final String TAG = CameraApi2Module.class.getSimpleName();

    public static final int defaultValue = 0;
    /**
     * Set by handleWatchConnect and cleared by onSwitchModeEnd, so the repeat there runs at most
     * once per watch launch.
     */
    private static boolean startedFromWatch;
    /**
     * Wall-clock time of the last handleWatchConnect call. It is 0 before the first call, which
     * makes any pause look more than 300 ms old.
     */
    private static long lastWatchConnectTime;

    /**
     * Changes a view, so it must run on the main thread. A missing root view leaves the background
     * unchanged, though the drawable is still created.
     */
    public static void setPreviewBackground(Bitmap bitmap, Activity activity) {
        Log log = Log.begin(TAG, " setPreviewBackground " + " bitmap " + bitmap);
        View root = activity.findViewById(R.id.root);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        if (root != null) {
            root.setBackground(drawable);
        }
        log.end();
    }

    public static void postPreviewBackground(final Bitmap bitmap, final Activity activity) {
        if (activity == null) {
            Log.error(TAG, " pluginManager == null or content == null ");
            return;
        }
        // The work is posted to the main thread instead of running here. Only a null activity
        // stops it; a null bitmap is passed on.
        HandlerThreadUtil.runOnMainThread(new ActionRunnable(7, bitmap, activity));
    }

    /**
     * CollaborationServiceManager gets the UI service on every call. The watch manager is set up
     * and told to connect, with false where onSwitchModeEnd passes true, only for a watch launch.
     * The timestamp is updated in both cases.
     */
    public static void handleWatchConnect(Activity activity, PluginManagerInterface pluginManagerInterface, Bus bus, PlatformService platformService, UiServiceImpl uiService) {
        Log log = Log.begin(TAG, "dealWatchConnect");
        CollaborationServiceManager.getInstance().setParam(uiService);
        if (WatchConnectServiceManager.getInstance().isStartFromHwWatch()) {
            startedFromWatch = true;
            WatchConnectServiceManager.getInstance().setParam(platformService, uiService, bus);
            WatchConnectServiceManager.getInstance().handleWatchConnectState(false, pluginManagerInterface, activity);
        }
        lastWatchConnectTime = System.currentTimeMillis();
        log.end();
    }

    public static void onPauseWatchConnect(boolean ignoreDisconnect) {
        boolean ignoreDisconnect2;
        WatchConnectServiceManager.getInstance().setIsOnResum(false);
        // A pause more than 300 ms after the last connect call always disconnects. Within 300 ms,
        // a no-password lock launch forces the disconnect to be skipped; otherwise the caller's
        // flag decides. E.g. a connect at 10,000 and a pause at 10,200 gives 200, so the flags are
        // checked.
        long time = System.currentTimeMillis() - lastWatchConnectTime;
        if (time > 300) {
            LogUtil.appendLong(new StringBuilder("time\uff1a ").append(time).append("onResumeTime: "), lastWatchConnectTime, TAG);
            ignoreDisconnect2 = false;
        } else if (WatchConnectServiceManager.getInstance().getIsStartFromLockNoPassword()) {
            ignoreDisconnect2 = true;
            Log.debug(TAG, "ignoreDisconnect: StartFromLockNoPassword");
        } else {
            ignoreDisconnect2 = ignoreDisconnect;
            CameraLogHelper.logDebugWithFlag("ignoreDisconnect: ", ignoreDisconnect2, TAG);
        }
        if (ignoreDisconnect2) {
            Log.debug(TAG, "onPauseTasks, ignoreDisconnect");
        } else {
            WatchConnectServiceManager.getInstance().disconnectWatch();
        }
        // The lock-launch flag is cleared on every pause, so it only affects the first pause after
        // it is set.
        WatchConnectServiceManager.getInstance().setIsStartFromLockNoPassword(false);
    }

    public static void onSwitchModeEnd(Activity activity, PluginManagerInterface pluginManagerInterface, Bus bus, PlatformService platformService, UiServiceImpl uiService) {
        // Both the local flag and the manager's launch check must hold. Pending messages are
        // cleared, and the connect step is repeated only when the manager is not already in
        // watch-connect status.
        if (startedFromWatch && WatchConnectServiceManager.getInstance().isStartFromHwWatch()) {
            WatchConnectServiceManager.getInstance().removeAllMessage();
            if (!WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
                WatchConnectServiceManager.getInstance().setParam(platformService, uiService, bus);
                WatchConnectServiceManager.getInstance().handleWatchConnectState(true, pluginManagerInterface, activity);
            }
            startedFromWatch = false;
            Log.debug(TAG, "onSwitchModeEnd: needShowOnSwitchEnd");
        }
    }

    /**
     * Returns false during the gallery-enter animation or when the current mode wrap, plugin or
     * mode is missing. Otherwise it returns true only once the preview flow's first valid frame
     * has arrived.
     */
    public static boolean isPreviewFlowReady(PluginManagerInterface pluginManagerInterface) {
        if (GalleryInteractUtil.isDoEnterGalleryAnimator()) {
            return false;
        }
        ModePluginWrap modePluginWrap = pluginManagerInterface.getCurrentMode();
        if (modePluginWrap == null) {
            Log.error(TAG, "modePluginWrap is null");
            return false;
        }
        ModePlugin modePlugin = modePluginWrap.getModePlugin();
        if (modePlugin == null) {
            Log.error(TAG, "modePlugin is null");
            return false;
        }
        Mode currentMode = modePlugin.getMode();
        if (currentMode != null) {
            return currentMode.getPreviewFlow().isFirstValidFrameArrived();
        }
        Log.error(TAG, "mode is null");
        return false;
    }

    public static boolean shouldShowAnimation(boolean isFromLock) {
        // Hidden on the product type checked here while HardBootTracker reports ready or a hard
        // start. Also hidden when AppUtil.isFromFaCard is true, or while LaunchState is active
        // unless the launch came from the lock screen.
        if (ProductTypeUtil.isBaliProduct() && (HardBootTracker.isReady() || HardBootTracker.isHardStart())) {
            Log.warn(TAG, "BaliProduct: not show anim when cold boot!");
            return false;
        }
        if (AppUtil.isFromFaCard() || (LaunchState.isActive() && !isFromLock)) {
            return false;
        }
        return true;
    }

    public static void exitCollaborateIfNeeded(String currentModeName, CameraApi2Module camera) {
        // The two checks are independent and can both fire, each calling exitCollaborate on a
        // non-null camera. With a null camera only AppUtil.exitCollaborationMode runs. Nothing
        // happens while the current mode is itself a collaborate mode.
        if (!ModeUtil.isCollaborateMode(currentModeName) && WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
            Log.debug(TAG, "judgeShouldExitCollaborateStatus: ");
            if (Objects.nonNull(camera)) {
                camera.exitCollaborate();
            }
        }
        if (!ModeUtil.isCollaborateMode(currentModeName) && AppUtil.isInCollaborationMode()) {
            Log.debug(TAG, "judgeShouldExitCollaborateStatus: bali or out fold product");
            AppUtil.exitCollaborationMode(true);
            if (Objects.nonNull(camera)) {
                camera.exitCollaborate();
            }
        }
    }
}
