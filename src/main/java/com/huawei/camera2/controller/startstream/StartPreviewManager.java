/*
 * Serializes preview-stream and mode-switch requests through one shared command queue. Each public
 * request builds a command (a stream command for surface changes, a mode command for mode
 * changes), fills it from its arguments and the shared services, and hands it with the queue to
 * one of two executors kept in a map keyed by ExecutorType. The manager is also the session and
 * mode-switch callback given to those commands, so outcomes such as configured, failed, canceled,
 * later and end come back here and are routed to the matching executor. initServices supplies the
 * services that later requests use and registers the callback whose end event completes a mode
 * switch.
 */
package com.huawei.camera2.controller.startstream;

import app.camera.halffold.CommandPredicate;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.controller.startstream.command.Command;
import com.huawei.camera2.controller.startstream.executor.ExecutorInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import surfaceinfo.FeatureSupport;

import app.stream.SwitchModeCommand;
import app.stream.SwitchStreamCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import executor.BaseExecutor;
import executor.StartStreamingExecutor;
import executor.SwitchModeExecutor;

import app.mode3.ModePluginWrap;

import app.preview.PreviewSurfaceState;

/**
 * manage the execution of StartPreview task.
 */
public final class StartPreviewManager
        implements StartPreviewInterface, StartPreviewInterface.SessionStateCallback,
        StartPreviewInterface.SwitchModeCallback {
    /**
     * Compared with the queue size, so 0 here means the queue is empty.
     */
    public static final int DEFAULT_FLAG = 0;

    private static final String TAG = "SwitchStreamManager_" + StartPreviewManager.class.getSimpleName();

    /**
     * Keys of the executor map; both keys are filled in the constructor and nothing removes them,
     * so the casts on executors.get(...) always find an executor.
     */
    enum ExecutorType {
        START_STREAMING,
        SWITCH_MODE
    }

    /**
     * Passed to every executor call, so both executors see one ordering of pending commands; the
     * manager only reads it, filters it in clearNotExecutingTask and empties it in release.
     */
    private LinkedBlockingQueue<Command> commandQueue = new LinkedBlockingQueue<>();
    private CameraService cameraService;
    private SessionStateCallback sessionStateCallback;
    /**
     * Raw map holding the two executors; callers cast each value to ExecutorInterface or
     * BaseExecutor.
     */
    private HashMap executors = new HashMap(16);
    /**
     * Runs on the mode-switch looper; only commands from the mode switcher or more-menu path
     * receive it.
     */
    private Handler modeSwitchHandler = new Handler(HandlerThreadUtil.getModeSwitchLooper());
    private PluginManagerInterface pluginManager;
    private ModeSwitchService modeSwitchService;
    private UserActionService userActionService;
    private ActivityLifeCycleService activityLifeCycleService;

    /**
     * One barrier instance shared by every mode-switcher command.
     */
    private final UserActionBarrier userActionBarrier = new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA);

    /**
     * Registered in initServices; until then no begin or end events reach this manager.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String tobeModeId, @Nullable String tobeModeName,
                                      @NonNull String fromModeId, @Nullable String fromModeName) {
            // Reports the mode being left, not the target mode, to a connected watch.
            notifyWatchConnectMode(StartPreviewManager.this, fromModeId);
            ValueUtil.debugLog("notifyModeWhenConnectWatch: ", fromModeId, TAG);
        }

        @Override
        public void onSwitchModeEnd() {
            // Mode switches complete here rather than through SwitchModeCallback: the switch
            // executor finishes its current command from the shared queue.
            Log.debug(TAG, "onSwitchModeEnd");
            ((ExecutorInterface) executors.get(ExecutorType.SWITCH_MODE)).onExecuteEnd(commandQueue);
        }
    };

    /**
     * Only builds the executors; the plugin manager and platform services stay null until
     * initServices runs.
     */
    public StartPreviewManager(@NonNull CameraService cameraService) {
        this.cameraService = cameraService;

        // Create all executors and add to into HashMap.
        executors.put(ExecutorType.START_STREAMING, new StartStreamingExecutor());
        executors.put(ExecutorType.SWITCH_MODE, new SwitchModeExecutor());
    }

    /**
     * Stores the plugin manager and looks up the mode-switch, user-action and lifecycle services
     * from the platform service.
     */
    public void initServices(@NonNull PluginManagerInterface pluginManager, @NonNull PlatformService platformService,
                             @NonNull CameraService cameraService) {
        this.pluginManager = pluginManager;
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        userActionService = platformService.getService(UserActionService.class);

        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        cameraService.getCameraCharacteristics();

    }


    /**
     * Static, taking the manager explicitly, so the anonymous callback can pass the outer
     * instance. Builds "<camera>_<sceneMode>", where camera is "1" for a front camera and "0"
     * otherwise or when no plugin manager is set; front camera with scene mode 5 gives "1_5".
     */
    static void notifyWatchConnectMode(StartPreviewManager startPreviewManager, String mode) {
        if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
            // The mode id must be a key of the scene-mode map, since the Integer lookup is unboxed
            // to int.
            int sceneMode = CameraSceneModeUtil.getSceneModeMap().get(mode);
            StringBuilder notifyString = new StringBuilder();
            PluginManagerInterface pluginManager = startPreviewManager.pluginManager;
            notifyString
                    .append(pluginManager != null && pluginManager.isFrontCamera() ? "1" : "0")
                    .append("_")
                    .append(sceneMode);
            WatchConnectServiceManager.getInstance().onHwCameraNotify(3,
                    notifyString.toString());
        }
    }

    @Override
    public void setSessionStateCallback(SessionStateCallback sessionStateCallback) {
        this.sessionStateCallback = sessionStateCallback;
    }

    /**
     * When the activity is paused on a non-car product, the request is canceled through the
     * surface state's own session callback and nothing is queued. Otherwise a stream command maps
     * pending to skip-repeating, an aborted session to force-reconfigure and a restart request to
     * keeping the session.
     */
    @Override
    public void applySurfacesChange(@NonNull PreviewSurfaceState previewSurfaceState) {
        Log.debug(TAG, "applySurfacesChange");
        // Refreshed on every request, before the paused check, so the flag follows the current
        // save-and-restore support.
        FeatureSupport.setFlag(CameraUtil.isSupportSaveAndRestore());
        if (activityLifeCycleService != null && activityLifeCycleService.isActivityPaused()
                && !ProductTypeUtil.isCarProduct()) {
            Log.warn(TAG, "applySurfacesChange activity paused");
            previewSurfaceState.getCaptureSessionCallback().onCanceled();
            return;
        }
        Command command = new SwitchStreamCommand();
        applySharedMembersToCommand(command, previewSurfaceState);
        ((SwitchStreamCommand) command).setSkipRepeating(previewSurfaceState.isPending());
        ((SwitchStreamCommand) command).setForceReconfigure(previewSurfaceState.isSessionAborted());
        ((SwitchStreamCommand) command).setKeepingSession(previewSurfaceState.isRestartRequested());
        ((ExecutorInterface) executors.get(ExecutorType.START_STREAMING)).onExecuteStart(commandQueue, command);
    }

    /**
     * Drops every queued command that CommandPredicate built with 1 accepts and keeps the rest in
     * their order.
     */
    @Override
    public void clearNotExecutingTask() {
        if (commandQueue == null) {
            return;
        }
        commandQueue.removeIf(new CommandPredicate(1));
    }

    /**
     * Passes false to the cancel, whereas the session failure, session cancel and
     * unfinished-preview paths pass true.
     */
    @Override
    public void cancelExecutingTask() {
        Log.debug(TAG, "cancelExecutingTask");
        ((ExecutorInterface) executors.get(ExecutorType.START_STREAMING)).onExecuteCancel(commandQueue,
                    false);
    }

    @Override
    public void switchCamera(SwitchCameraIdCallback callback) {
    }

    /**
     * Delegated to the switch-mode executor, not the stream executor.
     */
    @Override
    public void closeCameraForSwitch() {
        Log.debug(TAG, "closeCameraForSwitch");
        ((ExecutorInterface) executors.get(ExecutorType.SWITCH_MODE)).closeCameraForSwitch();
    }

    /**
     * The callback argument is not stored; the command gets this manager instead, so later and
     * cancel outcomes come back through onSwitchModeLater and onSwitchModeCancel. Only this
     * overload sets the switch-pending flag.
     */
    @Override
    public void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modeInfo, boolean isInitMode,
                               boolean withAnimation, boolean isSwitchPending) {
        SwitchModeCommand command = new SwitchModeCommand(pluginManager, this);
        command.setSwitchModeType(SwitchModeType.PLUGIN_MANAGER);
        command.setModeInfo(modeInfo);
        command.setPluginMode(isInitMode);
        command.setWithAnimation(withAnimation);
        command.setSwitchPending(isSwitchPending);
        applyModeChange(command);
    }

    /**
     * Same as the overload above, but the command keeps its default switch-pending value.
     */
    @Override
    public void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modeInfo, boolean isInitMode,
                               boolean withAnimation) {
        SwitchModeCommand command = new SwitchModeCommand(pluginManager, this);
        command.setSwitchModeType(SwitchModeType.PLUGIN_MANAGER);
        command.setModeInfo(modeInfo);
        command.setPluginMode(isInitMode);
        command.setWithAnimation(withAnimation);
        applyModeChange(command);
    }

    /**
     * Tagged NORMAL and leaves the plugin-mode flag at the command's default.
     */
    @Override
    public void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modeInfo, boolean withAnimation) {
        SwitchModeCommand command = new SwitchModeCommand(pluginManager, this);
        command.setSwitchModeType(SwitchModeType.NORMAL);
        command.setModeInfo(modeInfo);
        command.setWithAnimation(withAnimation);
        applyModeChange(command);
    }

    /**
     * Targets a mode group by name rather than by mode info.
     */
    @Override
    public void setCurrentModeGroup(SwitchModeCallback callback, String modeName, boolean withAnimation) {
        SwitchModeCommand command = new SwitchModeCommand(pluginManager, this);
        command.setSwitchModeType(SwitchModeType.SWITCH_MODE_GROUP);
        command.setModeName(modeName);
        command.setWithAnimation(withAnimation);
        applyModeChange(command);
    }

    /**
     * The last flag picks MORE_MENU over MODE_SWITCHER. This is the only path that gives the
     * command the handler, presenter, context, listener, user-action service and barrier.
     */
    @Override
    public void setCurrentModeGroup(String modeName, ModeSwitchPresenterInterface modeSwitchPresenter, Context context,
                                    SwitchModeExecuteListener listener, boolean isMoreMenu) {
        SwitchModeCommand command = new SwitchModeCommand(pluginManager, this);
        command.setSwitchModeType(isMoreMenu ? SwitchModeType.MORE_MENU : SwitchModeType.MODE_SWITCHER);
        command.setModeName(modeName);
        command.setModeSwitcherHandler(modeSwitchHandler);
        command.setModeSwitchPresenter(modeSwitchPresenter);
        command.initWithContext(context);
        command.setSwitchModeListener(listener);
        command.setUserActionService(userActionService);
        command.setBarrier(userActionBarrier);
        applyModeChange(command);
    }

    /**
     * Restarts the preview by constructing the current mode again, so a changed mode setting (such
     * as the story template) takes effect. Nothing happens before a mode is current.
     */
    public void restartPreview() {
        ModePluginWrap currentMode = pluginManager == null ? null : pluginManager.getCurrentMode();
        if (currentMode == null) {
            Log.warn(TAG, "restartPreview, no current mode");
            return;
        }
        // Uses the four-argument overload with isInitMode and withAnimation both true, so the
        // restart is queued as a PLUGIN_MANAGER command.
        setCurrentMode(null, currentMode, true, true);
    }

    /**
     * Every mode command, whatever its type, goes to the switch-mode executor with the shared
     * queue.
     */
    private void applyModeChange(SwitchModeCommand command) {
        Log.debug(TAG, "applyModeChange: " + command.getModeName());
        ((ExecutorInterface) executors.get(ExecutorType.SWITCH_MODE)).onExecuteStart(commandQueue, command);
    }

    /**
     * The command must be a SwitchStreamCommand, because every setter casts to it. Setting this
     * manager as the session callback routes configure, failure and cancel outcomes back here.
     */
    private void applySharedMembersToCommand(Command command, PreviewSurfaceState state) {
        ((SwitchStreamCommand) command).setPreviewType(state.getStartPreviewType());
        ((SwitchStreamCommand) command).setCameraService(cameraService);
        ((SwitchStreamCommand) command).setSurfaceChanged(state.isPreviewStarted());
        ((SwitchStreamCommand) command).setHwCaptureSessionCallback(state.getCaptureSessionCallback());
        ((SwitchStreamCommand) command).setSessionStateCallback(this);
    }

    /**
     * Only forwards the result; no executor is notified, and the call is dropped when no listener
     * is set.
     */
    @Override
    public void onConfigure(boolean isStartStreamingFinished) {
        Log.debug(TAG, "onConfigured, startStreamingFinished: " + isStartStreamingFinished);
        if (sessionStateCallback != null) {
            sessionStateCallback.onConfigure(isStartStreamingFinished);
        }
    }

    /**
     * Empties the queue first, then releases every executor in the map.
     */
    @Override
    public void release() {
        Log.debug(TAG, "release: " + commandQueue.size());
        commandQueue.clear();
        for (Object object : executors.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            ((BaseExecutor) entry.getValue()).release();
        }
    }

    /**
     * A configure failure is handled exactly like a cancellation: the stream executor cancels with
     * true.
     */
    @Override
    public void onConfigureFailed() {
        Log.debug(TAG, "onConfigureFailed");
        ((ExecutorInterface) executors.get(ExecutorType.START_STREAMING)).onExecuteCancel(commandQueue, true);
    }

    @Override
    public void onCanceled() {
        Log.debug(TAG, "onCanceled");
        ((ExecutorInterface) executors.get(ExecutorType.START_STREAMING)).onExecuteCancel(commandQueue, true);
    }

    /**
     * Asks the switch-mode executor to defer its current command using the shared queue.
     */
    @Override
    public void onSwitchModeLater() {
        Log.debug(TAG, "onSwitchModeLater");
        ((ExecutorInterface) executors.get(ExecutorType.SWITCH_MODE)).onExecuteLater(commandQueue);
    }

    /**
     * Cancels through the switch-mode executor, unlike the stream cancels above.
     */
    @Override
    public void onSwitchModeCancel() {
        Log.debug(TAG, "onSwitchModeCancel");
        ((ExecutorInterface) executors.get(ExecutorType.SWITCH_MODE)).onExecuteCancel(commandQueue, true);
    }

    /**
     * True ends the stream executor's command normally; false takes the same cancel path as a
     * failed session.
     */
    @Override
    public void onStartPreviewFinish(boolean finish) {
        Log.debug(TAG, "onStartPreviewFinish: " + finish);
        ExecutorInterface startStreamingExecutor =
                (ExecutorInterface) executors.get(ExecutorType.START_STREAMING);
        LinkedBlockingQueue<Command> commandList = commandQueue;
        if (finish) {
            startStreamingExecutor.onExecuteEnd(commandList);
        } else {
            startStreamingExecutor.onExecuteCancel(commandList, true);
        }
    }

    /**
     * Iterates a copy taken at call time and counts any SwitchModeCommand, executing or not.
     */
    @Override
    public boolean hasModeSwitcherCommand() {
        LinkedBlockingQueue<Command> copiedList = new LinkedBlockingQueue<>();
        copiedList.addAll(commandQueue);
        if (copiedList.size() == DEFAULT_FLAG) {
            return false;
        }
        for (Command command : copiedList) {
            if (command instanceof SwitchModeCommand) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only unstarted MODE_SWITCHER commands count; a queue holding an executing MODE_SWITCHER
     * command and a pending PLUGIN_MANAGER command returns false.
     */
    @Override
    public boolean hasModeSwitcherCommandWaiting() {
        LinkedBlockingQueue<Command> copiedList = new LinkedBlockingQueue<>();
        copiedList.addAll(commandQueue);
        if (copiedList.size() == DEFAULT_FLAG) {
            return false;
        }
        for (Command command : copiedList) {
            if ((command instanceof SwitchModeCommand) &&
                    ((SwitchModeCommand) command).getSwitchModeType() == StartPreviewInterface.SwitchModeType.MODE_SWITCHER
                    && command.getCommandState() != Command.CommandState.EXECUTING) {
                return true;
            }
        }
        return false;
    }
}
