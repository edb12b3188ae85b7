/*
 * Decides whether capture may proceed, and cancels it while a capture-disabling full-screen page,
 * a mode switch or the more menu is showing. Each condition is a boolean flag updated by its own
 * listener: page switch callbacks, mode switch begin and end, and a user action callback that init
 * must register. A pre-capture handler is attached to the target mode when a switch begins and to
 * each newly current mode. It completes the capture promise only when none of the flags is set.
 */
package com.huawei.camera2.controller;

import app.common.util.helper.LogHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.page.PageSwitchListener;
import com.huawei.camera2.utils.Log;

public class CaptureAvailableChecker extends ModeSwitchService.ModeSwitchCallback implements PageSwitchListener, PluginManagerInterface.CurrentModeChangedListener {
    private static final String TAG = CaptureAvailableChecker.class.getSimpleName();
    private UserActionService.ActionCallback disableWhenMoreMenuShow = new UserActionService.ActionCallback() {
        public void onAction(UserActionService.UserAction action, Object value) {
            // Only ACTION_MORE_MENU_SHOW with a Boolean value updates the flag; other actions and
            // values are ignored.
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && value != null && (value instanceof Boolean)) {
                CaptureAvailableChecker.this.isMoreMenuShowing = ((Boolean) value).booleanValue();
            }
        }
    };
    private Mode.CaptureFlow.PreCaptureHandler cancelHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        public int getRank() {
            return 0;
        }

        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise p) {
            // Exactly one of done or cancel is called for each capture request, so the capture
            // flow either continues or stops here.
            if (CaptureAvailableChecker.this.isCaptureAvailable()) {
                p.done();
                return;
            }
            Log.debug(CaptureAvailableChecker.TAG, LogHelper.startBuilder("cancelcaptureprocess,isPageSwitch=").append(CaptureAvailableChecker.this.isPageSwitching).append(",isModeSwitch=").append(CaptureAvailableChecker.this.isModeSwitching).toString());
            p.cancel();
        }
    };
    private boolean isModeSwitching = false;
    private boolean isMoreMenuShowing = false;
    private boolean isPageSwitching = false;
    private PluginManagerInterface pluginManager;

    public CaptureAvailableChecker(PluginManagerInterface pluginManager) {
        this.pluginManager = pluginManager;
    }

    public void init(UserActionService actionService) {
        // Without this registration the more-menu flag stays false.
        if (actionService != null) {
            actionService.addActionCallback(this.disableWhenMoreMenuShow);
        } else {
            Log.warn(TAG, "userActionService in CaptureAvailableChecker.init is null");
        }
    }

    public boolean isCaptureAvailable() {
        return (this.isPageSwitching || this.isModeSwitching || this.isMoreMenuShowing) ? false : true;
    }

    /**
     * Whether a full screen page is switching on.
     *
     * @return true while a page switch is on
     */
    public boolean isPageSwitching() {
        return this.isPageSwitching;
    }

    public void onCurrentModeChanged(@NonNull ModePluginWrap newModePlugin) {
        // Entering burst mode clears both switching flags, so capture becomes available there
        // unless the more menu is showing.
        if (newModePlugin.getModeConfiguration().getName().equals("com.huawei.camera2.mode.burst.BurstMode")) {
            Log.debug(TAG, "burst mode capture ability");
            this.isPageSwitching = false;
            this.isModeSwitching = false;
        }
        // The handler is added to the mode that LogHelper.modeOf returns for the new plugin.
        LogHelper.modeOf(newModePlugin).addPreCaptureHandler(this.cancelHandler);
    }

    public void onPageSwitchOff() {
        Log.debug(TAG, " page switch off");
        this.isPageSwitching = false;
    }

    public void onPageSwitchOn(FullScreenView view) {
        // A null view, or one that allows capture, leaves the flag as it was.
        if (view != null && !view.isEnableCapture()) {
            Log.debug(TAG, " page switch on");
            this.isPageSwitching = true;
        }
    }

    public void onSwitchModeBegin(@NonNull String beginModeName, @Nullable String fromFeatureId, @NonNull String endModeName, @Nullable String endFeatureId) {
        ModePluginWrap modePlugin = this.pluginManager.getModePlugin(endModeName);
        // The switching flag is set even when the target plugin or its mode is missing and no
        // handler is attached.
        if (!(modePlugin == null || modePlugin.getModePlugin().getMode() == null)) {
            LogHelper.modeOf(modePlugin).addPreCaptureHandler(this.cancelHandler);
        }
        this.isModeSwitching = true;
    }

    public void onSwitchModeEnd() {
        this.isModeSwitching = false;
    }
}
