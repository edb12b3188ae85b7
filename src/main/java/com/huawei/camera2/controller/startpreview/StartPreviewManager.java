/*
 * Serialises preview and mode-switch requests. Each public request becomes a command object, which
 * is handed together with one shared queue to the executor registered for its kind, either
 * start-streaming or switch-mode. Completion signals come back through this class, which
 * implements the session-state and switch-mode callbacks and also listens to the mode switch
 * service. Each signal is routed to the matching executor's end, cancel or later method with the
 * same queue. init must run after construction, because it supplies the plugin manager, user
 * action service and activity lifecycle service that the commands and the paused check rely on;
 * release empties the queue and releases both executors.
 */
package com.huawei.camera2.controller.startpreview;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.controller.startpreview.command.Command;
import com.huawei.camera2.controller.startpreview.command.StartStreamingCommand;
import com.huawei.camera2.controller.startpreview.command.SwitchModeCommand;
import com.huawei.camera2.controller.startpreview.executor.AbstractExecutor;
import com.huawei.camera2.controller.startpreview.executor.ExecutorInterface;
import com.huawei.camera2.controller.startpreview.executor.StartStreamingExecutor;
import com.huawei.camera2.controller.startpreview.executor.SwitchModeExecutor;
import com.huawei.camera2.controller.startpreview.model.ApplySurfacesChangeParam;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class StartPreviewManager implements StartPreviewInterface, StartPreviewInterface.SessionStateCallback, StartPreviewInterface.SwitchModeCallback
{
    private static final String TAG = "SwitchStreamManager_" + StartPreviewManager.class.getSimpleName();

    enum ExecutorType
    {
        START_STREAMING,
        SWITCH_MODE,
    }

    // 执行器
    private Map<ExecutorType, AbstractExecutor> executorMap = new HashMap<>(16);

    /**
     * Shared by both executors, which receive it on every start, end, cancel and later call; the
     * query methods below only read snapshots of it.
     */
    private LinkedBlockingQueue<Command> queue = new LinkedBlockingQueue<>();

    private PluginManagerInterface pluginManagerInterface;

    private ModeSwitchService modeSwitchService;

    private CameraService cameraService;

    private UserActionService userActionService;

    private ActivityLifeCycleService activityLifeCycleService;

    private SessionStateCallback sessionStateCallback;

    /**
     * Bound to the mode switch looper and passed only to commands built for mode-switcher or
     * more-menu group switches.
     */
    private Handler handler = new Handler(HandlerThreadUtil.getModeSwitchLooper());

    /**
     * One barrier instance is reused by every group-switch command built with a presenter.
     */
    private final UserActionBarrier switchCameraBarrier = new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA);

    /**
     * Registered with the mode switch service in init, so before init runs no end-of-switch
     * notification reaches the switch-mode executor.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback()
    {
        @Override
        public void onSwitchModeBegin(@NonNull String lastMode, @Nullable String lastGroup, @NonNull String currentMode, @Nullable String currentGroup)
        {

        }

        @Override
        public void onSwitchModeEnd()
        {
            Log.debug(TAG, "onSwitchModeEnd");
            // A finished mode switch is reported to the switch-mode executor as the end of its
            // execution, together with the shared queue.
            ExecutorInterface switchModeExecutor = executorMap.get(ExecutorType.SWITCH_MODE);
            switchModeExecutor.onExecuteEnd(queue);
        }
    };

    /**
     * Only stores the camera service and registers the two executors; the other services stay null
     * until init is called.
     */
    public StartPreviewManager(@NonNull CameraService cameraService)
    {
        this.cameraService = cameraService;

        // 初始化相关的执行器
        executorMap.put(ExecutorType.START_STREAMING, new StartStreamingExecutor());
        executorMap.put(ExecutorType.SWITCH_MODE, new SwitchModeExecutor());
    }

    /**
     * 执行模式切换
     */
    private void applyModeChange(SwitchModeCommand command)
    {
        Log.debug(TAG, new StringBuilder("applyModeChange: ").append(command.getModeName()).toString());

        // 获取切换模式的执行器，并进行相关操作
        AbstractExecutor switchModeExecutor = executorMap.get(ExecutorType.SWITCH_MODE);
        // Every mode-switch entry point funnels through here, so all SwitchModeCommands are
        // started by the same executor on the shared queue.
        switchModeExecutor.onExecuteStart(queue, command);
    }

    @Override
    public void applySurfacesChange(@NonNull ApplySurfacesChangeParam param)
    {
        Log.debug(TAG, "applySurfacesChange");

        // 假如activity为paused状态，则忽略预览指令
        if (this.activityLifeCycleService != null && this.activityLifeCycleService.isActivityPaused())
        {
            // The paused check applies only once init has supplied the lifecycle service; before
            // that the command is always built and started. When the activity is paused, the
            // caller's own callback receives onCanceled and nothing is queued.
            Log.warn(TAG, "applySurfacesChange activity paused");
            // 直接调用取消回调接口
            param.getCallback().onCanceled();
            return;
        }

        // 构造预览指令
        StartStreamingCommand startStreamingCommand = StartStreamingCommand.build()
                .setType(param.getStartPreviewType())
                .setCameraService(cameraService)
                .createSession(param.isNeedCreateSession())
                .setCallback(param.getCallback())
                .setSessionStateCallback(this)
                .setHighSpeed(param.isHighSpeed())
                .removeSharingSurface(param.isNeedRemoveSharingSurface())
                .restartSingleSessionInTwins(param.isRestartSingleSessionInTwins());

        // 获取预览的执行器，并进行相关操作
        AbstractExecutor startStreamingExecutor = executorMap.get(ExecutorType.START_STREAMING);
        // Because the command was given this manager as its session state callback, its configure
        // results come back to onConfigure, onConfigureFailed and onCanceled here.
        startStreamingExecutor.onExecuteStart(queue, startStreamingCommand);
    }

    @Override
    public void cancelExecutingTask()
    {
        Log.debug(TAG, "cancelExecutingTask");

        AbstractExecutor executor = executorMap.get(ExecutorType.START_STREAMING);
        // Cancels through the start-streaming executor with false, whereas the callback-driven
        // cancels in onCanceled, onConfigureFailed and a failed onStartPreviewFinish pass true.
        executor.onExecuteCancel(queue, false);
    }

    @Override
    public void clearNotExecutingTask()
    {
        // Keeps only commands whose state is EXECUTING; for example, a queue holding one executing
        // stream command and two pending switch commands is left with just the stream command.
        if (queue == null)
        {
            return;
        }
        /*
         * 保留正在执行中的指令，其他指令全部移除
         */
        queue.removeIf(command -> command.getCommandState() != Command.CommandState.EXECUTING);
    }

    @Override
    public boolean hasModeSwitcherCommand()
    {
        // Works on a copy so the scan sees a fixed snapshot even if executors change the queue
        // meanwhile; any SwitchModeCommand counts, whatever its type or state.
        LinkedBlockingQueue<Command> copy = new LinkedBlockingQueue<>();
        copy.addAll(queue);

        if (copy.size() == 0)
        {
            return false;
        }

        // 遍历指令队列
        for (Command command : copy)
        {
            if (command instanceof SwitchModeCommand)
            {
                return true;
            }

        }

        return false;
    }

    @Override
    public boolean hasModeSwitcherCommandWaiting()
    {
        LinkedBlockingQueue<Command> copy = new LinkedBlockingQueue<>();
        copy.addAll(queue);

        if (copy.size() == 0)
        {
            return false;
        }

        // 遍历指令队列
        for (Command command : copy)
        {
            if (command instanceof SwitchModeCommand)
            {
                SwitchModeCommand switchModeCommand = (SwitchModeCommand) command;
                // Only pending commands from the mode switcher count. A MODE_SWITCHER command
                // still waiting gives true, but the same command once EXECUTING gives false, as
                // does any MORE_MENU, NORMAL or group command.
                if (switchModeCommand.getModeSwitchType() == SwitchModeType.MODE_SWITCHER && command.getCommandState() != Command.CommandState.EXECUTING)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Must be called before any mode switch is requested, since every SwitchModeCommand is built
     * with the plugin manager stored here, and group switches with a presenter also take the user
     * action service.
     */
    public void init(@NonNull PluginManagerInterface pluginManagerInterface, @NonNull PlatformService platformService)
    {
        // 配置
        this.pluginManagerInterface = pluginManagerInterface;

        this.modeSwitchService = platformService.getService(ModeSwitchService.class);
        this.modeSwitchService.addModeSwitchCallback(modeSwitchCallback);

        this.userActionService = platformService.getService(UserActionService.class);

        this.activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
    }

    @Override
    public void onCanceled()
    {
        Log.debug(TAG, "onCanceled");
        AbstractExecutor executor = executorMap.get(ExecutorType.START_STREAMING);
        executor.onExecuteCancel(queue, true);
    }

    @Override
    public void onConfigure(boolean isSuccess)
    {
        Log.debug(TAG, "onConfigured, startStreamingFinished: " + isSuccess);
        // A configure result, whether success or failure, is only forwarded to the external
        // callback set through setSessionStateCallback. The executor is not told here; completion
        // reaches it through onStartPreviewFinish.
        if (sessionStateCallback != null)
        {
            sessionStateCallback.onConfigure(isSuccess);
        }
    }

    @Override
    public void onConfigureFailed()
    {
        Log.debug(TAG, "onConfigureFailed");
        // A configure failure is handled like a cancel of the streaming command and is not
        // forwarded to the external session callback.
        AbstractExecutor executor = executorMap.get(ExecutorType.START_STREAMING);
        executor.onExecuteCancel(queue, true);
    }

    @Override
    public void onStartPreviewFinish(boolean isSuccess)
    {
        Log.debug(TAG, "onStartPreviewFinish: " + isSuccess);

        AbstractExecutor executor = executorMap.get(ExecutorType.START_STREAMING);

        // Success ends the streaming command; failure cancels it with true, the same path as
        // onConfigureFailed.
        if (isSuccess)
        {
            executor.onExecuteEnd(queue);
        }
        else
        {
            executor.onExecuteCancel(queue, true);
        }
    }

    @Override
    public void onSwitchModeCancel()
    {
        Log.debug(TAG, "onSwitchModeCancel");
        AbstractExecutor executor = executorMap.get(ExecutorType.SWITCH_MODE);
        executor.onExecuteCancel(queue, true);
    }

    @Override
    public void onSwitchModeLater()
    {
        Log.debug(TAG, "onSwitchModeLater");
        AbstractExecutor executor = executorMap.get(ExecutorType.SWITCH_MODE);
        // A deferred switch goes to the executor's later handler rather than being ended or
        // cancelled.
        executor.onExecuteLater(queue);
    }

    @Override
    public void release()
    {
        Log.debug(TAG, new StringBuilder("release: ").append(queue.size()).toString());

        // 清空队列
        queue.clear();

        // 释放资源
        for (Map.Entry<ExecutorType, AbstractExecutor> entry : executorMap.entrySet())
        {
            // The queue is emptied first, then each executor registered in the constructor is
            // released.
            entry.getValue().release();
        }
    }

    @Override
    public void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modePluginWrap, boolean forceConstruct)
    {
        SwitchModeCommand command = new SwitchModeCommand(pluginManagerInterface, this);
        // A plain mode switch tagged NORMAL, with no need-construct or refresh flag set here.
        command.setType(SwitchModeType.NORMAL)
                .setModePluginWrap(modePluginWrap)
                .setForceConstruct(forceConstruct);
        applyModeChange(command);
    }

    @Override
    public void setCurrentModeGroup(SwitchModeCallback callback, String modeGroupName, boolean forceConstruct)
    {
        SwitchModeCommand command = new SwitchModeCommand(pluginManagerInterface, this);
        // A group switch by name alone, with no presenter, handler or context, tagged
        // SWITCH_MODE_GROUP.
        command.setType(SwitchModeType.SWITCH_MODE_GROUP)
                .setModeGroupName(modeGroupName)
                .setForceConstruct(forceConstruct);
        applyModeChange(command);
    }

    @Override
    public void setSessionStateCallback(SessionStateCallback sessionStateCallback)
    {
        this.sessionStateCallback = sessionStateCallback;
    }

    @Override
    public void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modePluginWrap, boolean needConstruct, boolean forceConstruct)
    {
        SwitchModeCommand command = new SwitchModeCommand(pluginManagerInterface, this);
        // Tagged PLUGIN_MANAGER; unlike the three-argument variant, it also carries needConstruct.
        command.setType(SwitchModeType.PLUGIN_MANAGER)
                .setModePluginWrap(modePluginWrap)
                .setNeedConstruct(needConstruct)
                .setForceConstruct(forceConstruct);
        applyModeChange(command);
    }

    @Override
    public void setCurrentModeGroup(String modeGroupName, ModeSwitchPresenterInterface presenter, Context context, SwitchModeExecuteListener listener, boolean isTriggerFromMoreMenu)
    {
        SwitchModeCommand command = new SwitchModeCommand(pluginManagerInterface, this);
        // Only this entry point attaches the handler, presenter, context, listener, user action
        // service and shared switch-camera barrier. The more-menu flag chooses between MORE_MENU
        // and MODE_SWITCHER, which decides whether hasModeSwitcherCommandWaiting can see the
        // command.
        command.setType(isTriggerFromMoreMenu ? SwitchModeType.MORE_MENU : SwitchModeType.MODE_SWITCHER)
                .setModeGroupName(modeGroupName)
                .setModeSwitcherHandler(handler)
                .setModeSwitchPresenter(presenter)
                .setContext(context)
                .setSwitchModeExecuteListener(listener)
                .setUserActionService(userActionService)
                .setSwitchCameraBarrier(switchCameraBarrier);
        applyModeChange(command);
    }

    @Override
    public void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modePluginWrap, boolean needConstruct, boolean forceConstruct, boolean refreshMode)
    {
        SwitchModeCommand command = new SwitchModeCommand(pluginManagerInterface, this);
        // Same as the four-argument PLUGIN_MANAGER variant, plus the refreshMode flag.
        command.setType(SwitchModeType.PLUGIN_MANAGER)
                .setModePluginWrap(modePluginWrap)
                .setNeedConstruct(needConstruct)
                .setForceConstruct(forceConstruct)
                .setRefreshMode(refreshMode);
        applyModeChange(command);
    }

    @Override
    public void switchCamera(SwitchCameraIdCallback callback)
    {

    }
}
