/*
 * Gates capture on UI state: three flags record a page switch that disables capture, a mode switch
 * in progress, and an open more menu. canCapture is true only when all three are false. One
 * pre-capture handler is added both to the current mode's capture flow and to the flow of the mode
 * being switched to, and it cancels each capture request while any flag is set. Page events,
 * mode-switch callbacks and user actions each update their own flag. The menu flag changes only
 * after registerActionCallback has been called.
 */
package mivovia.material;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.ui.page.PageSwitchListener;
import com.huawei.camera2.utils.Log;

public final class CaptureAvailableChecker extends ModeSwitchService.ModeSwitchCallback implements PageSwitchListener, PluginManagerInterface.CurrentModeChangedListener,
        PreviewRestartHandler
{
    public static final int RANK = 0;
    private boolean pageSwitching;
    private boolean modeSwitching;
    private boolean moreMenuShown;
    private PluginManagerInterface pluginManager;
    private UserActionService.ActionCallback actionCallback;
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler;

    public CaptureAvailableChecker(PluginManagerInterface pluginManager)
    {
        super();
        pageSwitching = false;
        modeSwitching = false;
        moreMenuShown = false;
        actionCallback = new UserActionService.ActionCallback() {
            @Override
            public final void onAction(UserActionService.UserAction action, @Nullable Object object) {
                // Only a Boolean payload on the more-menu action updates the flag, and the
                // instanceof test already rejects null. Other actions or payloads leave the flag
                // as it was.
                if((action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW) && (object != null) && (object instanceof Boolean)) {
                    moreMenuShown = ((Boolean)object).booleanValue();
                }
            }
        };
        preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public final int getRank() {
                return RANK;
            }
            @Override
            public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise)
            {
                // Resolving the promise lets the capture continue, and cancelling it stops the
                // capture here. The log shows the page and mode flags but not the menu flag.
                if(canCapture()) {
                    promise.done();
                    return;
                }
                Log.debug("m", "cancelcaptureprocess,isPageSwitch=" + pageSwitching + ",isModeSwitch=" + modeSwitching);
                promise.cancel();
            }
        };
        this.pluginManager = pluginManager;
    }

    public final void registerActionCallback(UserActionService userActionService)
    {
        if(userActionService != null) {
            userActionService.addActionCallback(actionCallback);
            return;
        }
        Log.warn("m", "userActionService in CaptureAvailableChecker.init is null");
    }

    public final boolean canCapture()
    {
        return (!pageSwitching) && (!modeSwitching) && (!moreMenuShown);
    }

    /**
     * Reports only the page flag, unlike canCapture, which also checks the mode and menu flags.
     */
    public final boolean isPageSwitching2()
    {
        return pageSwitching;
    }

    @Override
    public final void onPageSwitchOn(@Nullable FullScreenView fullScreenView)
    {
        // A null view, or one that allows capture, leaves the flag unchanged, so only views that
        // disable capture block it.
        if((fullScreenView != null) && (!fullScreenView.isEnableCapture())) {
            Log.debug("m", " page switch on");
            pageSwitching = true;
        }
    }

    @Override
    public final void onPageSwitchOff()
    {
        Log.debug("m", " page switch off");
        pageSwitching = false;
    }

    @Override
    public final void onCurrentModeChanged(@NonNull ModePluginWrap cameraModePlugin)
    {
        // Entering the burst mode clears the page and mode flags so they cannot block capture
        // there. The menu flag is kept.
        if(cameraModePlugin.getModeConfiguration2().getName().equals("com.huawei.camera2.mode.burst.BurstMode")) {
            Log.debug("m", "burst mode capture ability");
            pageSwitching = false;
            modeSwitching = false;
        }
        // The handler is attached to the new mode's flow whatever the mode's name.
        CaptureFlowUtil.getCaptureFlow2(cameraModePlugin).addPreCaptureHandler(preCaptureHandler);
    }

    @Override
    public final void onSwitchModeBegin(@NonNull String str, @Nullable String str2, @NonNull String str3, @Nullable String str4) {
        // The target mode is looked up from the third argument, and the handler is attached before
        // the switch finishes. The attach is skipped if the plugin or its mode is missing, but the
        // flag is set either way and is cleared only by onSwitchModeEnd.
        ModePluginWrap modePluginWrap = pluginManager.getModePlugin(str3);
        if(modePluginWrap != null && modePluginWrap.getModePlugin().getMode() != null) {
            CaptureFlowUtil.getCaptureFlow2(modePluginWrap).addPreCaptureHandler(preCaptureHandler);
        }
        modeSwitching = true;
    }

    @Override
    public final void onSwitchModeEnd()
    {
        modeSwitching = false;
    }
}
