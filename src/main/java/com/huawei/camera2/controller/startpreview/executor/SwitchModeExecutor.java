/*
 * Orders mode-switch commands through a shared queue whose head is the running or next command,
 * with one flag carried between calls. onExecuteLater drops the executing switch and sets the
 * flag. While it is set, a non-refresh switch reaching an empty queue is only queued, and the next
 * refresh-mode switch is placed ahead of the waiting one and run first. onExecuteEnd and
 * onExecuteCancel remove an executing switch head and start the next head. A switch arriving
 * during an executing quick-start stream runs at once, unqueued, with notification turned off.
 */
package com.huawei.camera2.controller.startpreview.executor;

import app.support.text.util.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import com.huawei.camera2.controller.startpreview.command.Command;
import com.huawei.camera2.controller.startpreview.command.StartStreamingCommand;
import com.huawei.camera2.controller.startpreview.command.SwitchModeCommand;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Switch mode executor.
 *
 */
public class SwitchModeExecutor extends AbstractExecutor {
    private static final String TAG = LogHelper.getTag(SwitchModeExecutor.class,
            LogHelper.newBuilder("SwitchStreamManager_"));

    /**
     * Set by onExecuteLater; cleared by onExecuteEnd and release, and whenever a switch is started
     * from an empty queue or a refresh switch is moved to the front.
     */
    private boolean isSwitchingCameraMode = false;

    private void resolveMoreTask(LinkedBlockingQueue<Command> queue, Command command,
                                 Command executingCommand, boolean isRefreshMode) {
        // Keeps only the running head and the newest command, discarding the waiting ones between
        // them without notice; [A executing, B, C] plus D gives [A, D].
        if (executingCommand != null && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            Log.debug(TAG, "more than one task, the first executing, just add task");
            queue.clear();
            queue.add(executingCommand);
            queue.add(command);
        } else if (isRefreshMode && isSwitchingCameraMode) {
            Log.debug(TAG, "more than one task, remain the last and insert refresh mode");
            queue.poll();
            Command nextCommand = queue.poll();
            queue.add(command);
            queue.add(nextCommand);
            execute(command);
            isSwitchingCameraMode = false;
        } else {
            Log.debug(TAG, "more than one task, the first not executing, add task and execute");
            // The latest switch wins: every queued entry is dropped and only the new command is
            // kept and run.
            queue.clear();
            queue.add(command);
            execute(command);
        }
    }

    private void resolveOneTask(LinkedBlockingQueue<Command> queue, Command command,
                                Command executingCommand, boolean isRefreshMode) {
        if (executingCommand != null && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            // The new switch waits; onExecuteEnd or a continuing cancel starts it.
            Log.debug(TAG, "one task executing, just add task");
            queue.add(command);
        } else if (isRefreshMode && isSwitchingCameraMode) {
            // The waiting switch is kept but moved behind the refresh: [N] plus R becomes [R, N],
            // and N starts when R ends.
            Log.debug(TAG, "refresh mode should be add to the first");
            queue.clear();
            queue.add(command);
            queue.add(executingCommand);
            isSwitchingCameraMode = false;
            execute(command);
        } else {
            // An idle head is replaced rather than run, so only the newest switch executes.
            Log.debug(TAG, "one task not executing, add task and execute");
            queue.clear();
            queue.add(command);
            execute(command);
        }
    }

    @Override
    public void onExecuteCancel(@NonNull LinkedBlockingQueue<Command> queue, boolean continueExecute) {
        Command executingCommand = queue.peek();
        // Only an executing SwitchModeCommand head is removed; a head of any other type stays.
        if (executingCommand != null && executingCommand instanceof SwitchModeCommand
                && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            executingCommand.setCommandState(Command.CommandState.IDLE);
            Log.debug(TAG, "onExecuteCancel, remove the first command");
            queue.poll();
        }
        // With continueExecute false, the remaining commands stay queued and unstarted.
        if (!continueExecute || queue.size() == 0) {
            return;
        }
        Log.debug(TAG, "the first switch mode command has been finished, execute next command");
        // The next head is run but kept in the queue until its own end removes it.
        execute(queue.peek());
    }

    @Override
    public void onExecuteEnd(LinkedBlockingQueue<Command> queue) {
        Command executingCommand = queue.peek();
        if (executingCommand == null) {
            return;
        }
        // A head that never started is not removed but is executed next.
        if (executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            executingCommand.setCommandState(Command.CommandState.IDLE);
            queue.poll();
        }
        if (!queue.isEmpty()) {
            Log.debug(TAG, "onSwitchModeEnd, execute next command");
            execute(queue.peek());
        }
        // Clearing here ends any wait for a refresh switch, even if none arrived.
        isSwitchingCameraMode = false;
    }

    @Override
    public void onExecuteLater(@NonNull LinkedBlockingQueue<Command> queue) {
        // Set before the head is removed, so the next non-refresh switch on the emptied queue is
        // held instead of run.
        isSwitchingCameraMode = true;

        Command executingCommand = queue.peek();
        if (executingCommand != null && executingCommand instanceof SwitchModeCommand
                && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            executingCommand.setCommandState(Command.CommandState.IDLE);
            Log.debug(TAG, "onExecuteLater, remove the first command");
            // Unlike onExecuteEnd, nothing is started here; any remaining commands wait for a
            // later onExecuteStart.
            queue.poll();
        }
    }

    @Override
    public void onExecuteStart(@NonNull LinkedBlockingQueue<Command> queue, @NonNull Command command) {
        // Commands of other types are ignored.
        if (!(command instanceof SwitchModeCommand)) {
            return;
        }

        Command executingCommand = queue.peek();
        SwitchModeCommand currentCommand = (SwitchModeCommand) command;
        boolean isRefreshMode = currentCommand.isRefreshMode();

        if (executingCommand != null && executingCommand.getCommandState() == Command.CommandState.EXECUTING
                && executingCommand instanceof StartStreamingCommand
                && ((StartStreamingCommand) executingCommand).getType()
                == StartPreviewInterface.StartPreviewType.QUICK_START) {

            Log.debug(TAG, "for quick start, execute setCurrentMode right now");
            // Notification is turned off before execute so it applies to this run, and the command
            // never enters the queue.
            currentCommand.setNotify(false);
            execute(command);
            return;
        }

        if (queue.size() == 0) {
            queue.add(command);
            Log.debug(TAG, LogHelper.newBuilder("isSwitchingCameraMode: ")
                    .append(isSwitchingCameraMode).append(", isRefreshMode: ").append(isRefreshMode).toString());
            // Example: after onExecuteLater, a non-refresh switch N waits unstarted as [N]; since
            // N was never run here, a later refresh switch R takes the resolveOneTask refresh path
            // and runs first as [R, N].
            if (isSwitchingCameraMode && !isRefreshMode) {
                Log.debug(TAG, "no task, just add task not execute because need wait refresh mode to do first");
            } else {
                Log.debug(TAG, "no task, add task and execute");
                isSwitchingCameraMode = false;
                execute(command);
            }
        } else if (queue.size() == 1) {
            resolveOneTask(queue, command, executingCommand, isRefreshMode);
        } else {
            resolveMoreTask(queue, command, executingCommand, isRefreshMode);
        }
    }

    @Override
    public void release() {
        super.release();
        // Resetting the flag drops any pending wait for a refresh switch; the queue itself is not
        // touched.
        isSwitchingCameraMode = false;
    }
}
