/*
 * Switches the camera to another mode or mode group, taking one of five paths chosen by the switch
 * type. The group, normal and plugin-manager paths call the plugin manager synchronously and
 * report its result code. The more-menu and mode-switcher paths insert a user-action barrier, ask
 * the mode-switch presenter to change mode, show a centred tip naming the mode, remove the barrier
 * and report the presenter's code. Code 2 leads to onSwitchModeCancel and code 3 to
 * onSwitchModeLater, but only while notification is enabled. Configure the command with the
 * chained setters, then call execute().
 */
package com.huawei.camera2.controller.startpreview.command;

import outline.support.string.util.LogHelper;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import app.camera.plugins.ModePluginManager;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public class SwitchModeCommand extends AbstractCommand {
    private static final long DELAY_TIME = 200;
    private static final String TAG = LogHelper.appendSimpleName(SwitchModeCommand.class, LogHelper.newBuilder("SwitchStreamManager_"));
    private Context context;
    private Handler handler;
    private boolean isForceConstruct;
    private boolean isNeedConstruct;
    /**
     * Only stored for callers to read through isRefreshMode(); execute() does not consult it.
     */
    private boolean isRefreshMode = false;
    /**
     * setContext creates this handler from the context's main looper. When it is null, the tip is
     * shown at once on the calling thread instead of being posted.
     */
    private Handler mainHandler;
    private String modeGroupName;
    private ModePluginWrap modePluginWrap;
    private ModeSwitchPresenterInterface modeSwitchPresenterInterface;
    /**
     * Defaults to true. When false, neither execute() nor the presenter path reports cancel or
     * later to the callback.
     */
    private boolean needNotify = true;
    private PluginManagerInterface pluginManagerInterface;
    private StartPreviewInterface.SwitchModeExecuteListener switchModeExecuteListener;
    private StartPreviewInterface.SwitchModeType switchModeType;
    private StartPreviewInterface.SwitchModeCallback switchModeCallback;
    /**
     * Inserted before the more-menu and mode-switcher paths run, and removed once the presenter
     * has been asked to change mode.
     */
    private UserActionBarrier userActionBarrier;
    private UserActionService userActionService;

    public SwitchModeCommand(PluginManagerInterface pluginManagerInterface, StartPreviewInterface.SwitchModeCallback switchModeCallback) {
        this.pluginManagerInterface = pluginManagerInterface;
        this.switchModeCallback = switchModeCallback;
    }

    public SwitchModeCommand setType(StartPreviewInterface.SwitchModeType switchModeType) {
        this.switchModeType = switchModeType;
        return this;
    }

    public SwitchModeCommand setForceConstruct(boolean isForceConstruct) {
        this.isForceConstruct = isForceConstruct;
        return this;
    }

    public SwitchModeCommand setNeedConstruct(boolean isNeedConstruct) {
        this.isNeedConstruct = isNeedConstruct;
        return this;
    }

    public SwitchModeCommand setModePluginWrap(ModePluginWrap modePluginWrap) {
        this.modePluginWrap = modePluginWrap;
        return this;
    }

    public SwitchModeCommand setModeGroupName(String modeGroupName) {
        this.modeGroupName = modeGroupName;
        return this;
    }

    public SwitchModeCommand setRefreshMode(boolean isRefreshMode) {
        this.isRefreshMode = isRefreshMode;
        return this;
    }

    public SwitchModeCommand setSwitchCameraBarrier(UserActionBarrier userActionBarrier) {
        this.userActionBarrier = userActionBarrier;
        return this;
    }

    public SwitchModeCommand setUserActionService(UserActionService userActionService) {
        this.userActionService = userActionService;
        return this;
    }

    public SwitchModeCommand setModeSwitcherHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Also builds the main-thread handler, so calling this again replaces that handler with one on
     * the new context's looper.
     */
    public SwitchModeCommand setContext(@NonNull Context context) {
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
        return this;
    }

    public SwitchModeCommand setModeSwitchPresenter(ModeSwitchPresenterInterface modeSwitchPresenter) {
        this.modeSwitchPresenterInterface = modeSwitchPresenter;
        return this;
    }

    public SwitchModeCommand setSwitchModeExecuteListener(StartPreviewInterface.SwitchModeExecuteListener switchModeExecuteListener) {
        this.switchModeExecuteListener = switchModeExecuteListener;
        return this;
    }

    public SwitchModeCommand setNotify(boolean needNotify) {
        this.needNotify = needNotify;
        return this;
    }

    /**
     * Asks the presenter to select modeGroupName and resets the saved mode-group state whatever
     * the result. Code 2 means no change is needed: the execute listener is told and no tip
     * appears. Any other code shows the tip, posted after delayMillis when a main handler exists.
     * The barrier is removed in both cases, and then code 2 or 3 is reported if notification is
     * on. For example, code 3 with delay 200 posts the tip 200 ms later and calls
     * onSwitchModeLater.
     */
    private void setCurrentModeInModeSwitcher(long delayMillis) {
        int code = this.modeSwitchPresenterInterface.setCurrentMode(this.modeGroupName);
        PreferencesUtil.resetModeGroupState(this.context);
        if (code == 2) {
            LogHelper.appendAndDebug(LogHelper.newBuilder("need not change mode for mode switcher, call onSwitchModeEnd, mode: "), this.modeGroupName, TAG);
            StartPreviewInterface.SwitchModeExecuteListener listener = this.switchModeExecuteListener;
            if (listener != null) {
                listener.onExecutedWithoutChangingMode();
            }
        } else {
            Handler handler = this.mainHandler;
            if (handler != null) {
                handler.postDelayed(() -> showSwitchModeCenterTip(this.modeGroupName), delayMillis);
            } else {
                showSwitchModeCenterTip(this.modeGroupName);
            }
        }
        this.userActionService.removeBarrier(this.userActionBarrier);
        if (this.needNotify) {
            if (code == 2) {
                this.switchModeCallback.onSwitchModeCancel();
            } else if (code == 3) {
                this.switchModeCallback.onSwitchModeLater();
            } else {
                Log.pass();
            }
        }
    }

    /**
     * Looks up the display title for the mode group and passes the title and the group name to the
     * UI service. Does nothing without a presenter.
     */
    private void showSwitchModeCenterTip(String modeName) {
        ModeSwitchPresenterInterface presenter = this.modeSwitchPresenterInterface;
        if (presenter != null) {
            String title = presenter.getTitleByModeGroupName(modeName);
            ActivityUtil.getCameraEnvironment(this.context).get(UiServiceInterface.class).showSwitchModeCenterTip(title, modeName);
        }
    }

    @Override // com.huawei.camera2.controller.startpreview.command.AbstractCommand
    public void execute() {
        // Stays 1 unless a plugin-manager path replaces it. The more-menu and mode-switcher paths
        // report from setCurrentModeInModeSwitcher, so they trigger no second notification below.
        int code = 1;
        super.execute();
        Log.debug(TAG, "execute");
        // Clears the secure camera activity's keyguard-modes flag, but only while running in the
        // security camera with the flag set.
        if (AppUtil.isInSecurityCamera() && AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity()) {
            AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(false);
        }
        // A group switch needs the ModePluginManager API. With any other plugin manager, the chain
        // falls through to the final else: code stays 1 and nothing is switched or reported.
        if (this.switchModeType == StartPreviewInterface.SwitchModeType.SWITCH_MODE_GROUP && (this.pluginManagerInterface instanceof ModePluginManager)) {
            code = ((ModePluginManager) this.pluginManagerInterface).setCurrentModeGroup(this.modeGroupName, this.isForceConstruct);
        } else if (this.switchModeType == StartPreviewInterface.SwitchModeType.NORMAL) {
            // NORMAL and PLUGIN_MANAGER differ only in whether isNeedConstruct is passed along
            // with isForceConstruct.
            code = this.pluginManagerInterface.setCurrentMode(this.modePluginWrap, this.isForceConstruct);
        } else if (this.switchModeType == StartPreviewInterface.SwitchModeType.PLUGIN_MANAGER) {
            code = this.pluginManagerInterface.setCurrentMode(this.modePluginWrap, this.isNeedConstruct, this.isForceConstruct);
        } else if (this.switchModeType == StartPreviewInterface.SwitchModeType.MORE_MENU) {
            // The barrier is inserted before the synchronous presenter switch, which removes it.
            // The tip follows 200 ms later on the main thread.
            this.userActionService.insertBarrier(this.userActionBarrier);
            setCurrentModeInModeSwitcher(200);
        } else if (this.switchModeType == StartPreviewInterface.SwitchModeType.MODE_SWITCHER) {
            // Without a handler, this path inserts no barrier, switches nothing and reports
            // nothing.
            if (this.handler != null) {
                this.userActionService.insertBarrier(this.userActionBarrier);
                // Drops any switch still queued on this handler, so only the latest request runs.
                this.handler.removeCallbacksAndMessages(null);
                this.handler.post(new Runnable() {

                    @Override // java.lang.Runnable
                    public void run() {
                        // Runs on the mode-switcher handler's thread, and the tip is posted with
                        // no extra delay.
                        SwitchModeCommand.this.setCurrentModeInModeSwitcher(0);
                    }
                });
            }
        } else {
            Log.pass();
        }
        // Reports the plugin manager's result. For example, a setCurrentMode result of 2 calls
        // onSwitchModeCancel, 3 calls onSwitchModeLater, and 1 or any other value reports nothing.
        if (this.needNotify) {
            if (code == 2) {
                this.switchModeCallback.onSwitchModeCancel();
            } else if (code == 3) {
                this.switchModeCallback.onSwitchModeLater();
            } else {
                Log.pass();
            }
        }
    }

    public boolean isRefreshMode() {
        return this.isRefreshMode;
    }

    public StartPreviewInterface.SwitchModeType getModeSwitchType() {
        return this.switchModeType;
    }

    /**
     * Prefers the group name, then the wrapped plugin's configured name, and returns null when
     * neither is set. A group name wins even when a wrapper was also given.
     */
    public String getModeName() {
        String groupName = this.modeGroupName;
        if (groupName != null) {
            return groupName;
        }
        ModePluginWrap wrap = this.modePluginWrap;
        if (wrap == null) {
            return null;
        }
        return wrap.getModeConfiguration().getName();
    }
}
