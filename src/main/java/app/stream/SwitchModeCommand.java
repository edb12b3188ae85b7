/*
 * Command that switches the camera mode, configured through setters before execute runs. execute
 * picks a path by switch type. The mode-group, normal and plugin-manager paths call the plugin
 * manager synchronously. The more-menu and mode-switcher paths block user actions with a barrier
 * and go through the mode switch presenter, the mode-switcher one on its own handler. Result codes
 * 2 and 3 are reported to the callback as cancel and later unless callbacks were disabled.
 */
package app.stream;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.command.BaseCommand;
import com.huawei.camera2.controller.startstream.command.Command;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import mivovia.material.RunnableDispatcher;

import app.camera.plugins.ModePluginManager;

import app.mode3.ModePluginWrap;

public final class SwitchModeCommand extends BaseCommand {
    private static final String TAG = "SwitchStreamManager_" + SwitchModeCommand.class.getSimpleName();
    private Context context;
    private String modeName;
    private ModePluginWrap modeInfo;
    private ModeSwitchPresenterInterface modeSwitchPresenter;
    /**
     * Cleared by disableCallback, and when false neither execute nor applyModeChange report
     * results to switchModeCallback.
     */
    private boolean needsCallback = true;
    private Handler modeSwitcherHandler;
    private Handler mainHandler;
    private boolean pluginMode;
    private PluginManagerInterface pluginManager;
    private UserActionService userActionService;
    private UserActionBarrier barrier;
    private StartPreviewInterface.SwitchModeCallback switchModeCallback;
    private boolean switchPending = false;
    private StartPreviewInterface.SwitchModeType switchModeType;
    private boolean withAnimation;
    private StartPreviewInterface.SwitchModeExecuteListener switchModeListener;

    public StartPreviewInterface.SwitchModeType getSwitchModeType() {
        return this.switchModeType;
    }

    public void setSwitchModeType(StartPreviewInterface.SwitchModeType type) {
        this.switchModeType = type;
    }

    public SwitchModeCommand(PluginManagerInterface pluginManager, StartPreviewInterface.SwitchModeCallback switchModeCallback) {
        this.pluginManager = pluginManager;
        this.switchModeCallback = switchModeCallback;
    }

    public void setWithAnimation(boolean withAnimation) {
        this.withAnimation = withAnimation;
    }

    /**
     * Supplies the context used for the preferences reset and the tip, plus a main-looper handler
     * used to delay the tip; without it applyModeChange shows the tip at once.
     */
    public void initWithContext(@NonNull Context context) {
        this.context = context;
        this.mainHandler = new Handler(this.context.getMainLooper());
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public void setModeInfo(ModePluginWrap modeInfo) {
        this.modeInfo = modeInfo;
    }

    public void setModeSwitchPresenter(ModeSwitchPresenterInterface presenter) {
        this.modeSwitchPresenter = presenter;
    }

    public void setModeSwitcherHandler(Handler modeSwitcherHandler) {
        this.modeSwitcherHandler = modeSwitcherHandler;
    }

    public void setPluginMode(boolean pluginMode) {
        this.pluginMode = pluginMode;
    }

    public void disableCallback() {
        this.needsCallback = false;
    }

    public boolean isSwitchPending() {
        return this.switchPending;
    }

    public void setSwitchPending(boolean switchPending) {
        this.switchPending = switchPending;
    }

    public void setBarrier(UserActionBarrier barrier) {
        this.barrier = barrier;
    }

    public void setUserActionService(UserActionService userActionService) {
        this.userActionService = userActionService;
    }

    public void setSwitchModeListener(StartPreviewInterface.SwitchModeExecuteListener listener) {
        this.switchModeListener = listener;
    }

    @Override
    public void execute() {
        this.commandState = Command.CommandState.EXECUTING;
        Log.debug(TAG, "execute");
        // Clears the keyguard-modes flag when running in the secure camera, whatever switch type
        // follows.
        if (AppUtil.isInSecurityCamera() && AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity()) {
            AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(false);
        }
        // Starts at 1, which is neither 2 nor 3, so paths that never assign it (more menu, mode
        // switcher, other types) report nothing from execute itself.
        int resultSwitch = 1;
        // Group switching needs a ModePluginManager; with another manager type this chain ends in
        // the logging branch and no switch is made.
        if (this.switchModeType == StartPreviewInterface.SwitchModeType.SWITCH_MODE_GROUP && (this.pluginManager instanceof ModePluginManager)) {
            resultSwitch = ((ModePluginManager) this.pluginManager).setCurrentModeGroup(this.modeName, this.withAnimation);
        } else if (this.switchModeType == StartPreviewInterface.SwitchModeType.NORMAL) {
            resultSwitch = this.pluginManager.setCurrentMode(this.modeInfo, this.withAnimation);
        } else if (this.switchModeType == StartPreviewInterface.SwitchModeType.PLUGIN_MANAGER) {
            resultSwitch = this.pluginManager.setCurrentMode(this.modeInfo, this.pluginMode, this.withAnimation);
        } else if (this.switchModeType == StartPreviewInterface.SwitchModeType.MORE_MENU) {
            // The barrier is inserted here and removed in applyModeChange after the presenter
            // call, and on this path that runs synchronously with a 200 ms tip delay.
            this.userActionService.insertBarrier(this.barrier);
            applyModeChange(200);
        } else if (this.switchModeType != StartPreviewInterface.SwitchModeType.MODE_SWITCHER) {
            Log.pass();
        } else if (this.modeSwitcherHandler != null) {
            this.userActionService.insertBarrier(this.barrier);
            // Drops any switch still queued on this handler so only this latest one runs, with no
            // tip delay.
            this.modeSwitcherHandler.removeCallbacksAndMessages(null);
            this.modeSwitcherHandler.post(new Runnable() {
                @Override
                public void run() {
                    SwitchModeCommand.this.applyModeChange(0);
                }
            });
        }
        if (!this.needsCallback) {
            return;
        }
        // Code 2 reports cancel, code 3 reports later, and any other value is only logged.
        if (resultSwitch == 2) {
            this.switchModeCallback.onSwitchModeCancel();
        } else if (resultSwitch == 3) {
            this.switchModeCallback.onSwitchModeLater();
        } else {
            Log.pass();
        }
    }

    /**
     * Prefers the explicit name, then the mode info's configured name, and returns null if neither
     * was set.
     */
    public String getModeName() {
        if (this.modeName != null) {
            return this.modeName;
        }
        if (this.modeInfo == null) {
            return null;
        }
        return this.modeInfo.getModeConfiguration2().getName();
    }

    /**
     * Runs the presenter switch and resets the mode group preferences. A result of 2 means the
     * mode did not change, so the listener is told and no tip is shown. Otherwise the tip is
     * posted after delay milliseconds on the main looper, or shown at once if initWithContext was
     * never called.
     */
    private void applyModeChange(long delay) {
        int resultSwitch = this.modeSwitchPresenter.setCurrentMode(this.modeName);
        PreferencesUtil.resetModeGroupState(this.context);
        if (resultSwitch == 2) {
            Log.debug(TAG, "need not change mode for mode switcher, call onSwitchModeEnd, mode: " + this.modeName);
            if (this.switchModeListener != null) {
                this.switchModeListener.onExecutedWithoutChangingMode();
            }
        } else if (this.mainHandler != null) {
            this.mainHandler.postDelayed(new RunnableDispatcher(this, 2), delay);
        } else {
            showModeGroupTip(this);
        }
        // Removed after every outcome, so user actions stay blocked for the whole presenter
        // switch.
        this.userActionService.removeBarrier(this.barrier);
        if (!this.needsCallback) {
            return;
        }
        if (resultSwitch == 2) {
            this.switchModeCallback.onSwitchModeCancel();
        } else if (resultSwitch == 3) {
            this.switchModeCallback.onSwitchModeLater();
        } else {
            Log.pass();
        }
    }

    /**
     * Static so it can be passed just the command. Without a presenter it does nothing; otherwise
     * it looks up the group title for the mode name and asks the UI service to show it as a center
     * tip.
     */
    public static void showModeGroupTip(SwitchModeCommand command) {
        String modeName = command.modeName;
        if (command.modeSwitchPresenter != null) {
            String modeGroupTitle = command.modeSwitchPresenter.getTitleByModeGroupName(modeName);
            ActivityUtil.getCameraEnvironment(command.context).get(UiServiceInterface.class).showSwitchModeCenterTip(modeGroupTitle, modeName);
        }
    }
}
