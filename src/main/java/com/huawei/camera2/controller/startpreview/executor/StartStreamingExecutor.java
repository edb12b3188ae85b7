/*
 * Serialises start-streaming requests through a shared command queue whose head is the command
 * being run or the next to run. onExecuteStart runs a new command at once on an empty queue, or
 * runs it unqueued while the head is a quick-start stream or a mode switch. Otherwise it either
 * appends the command behind an executing head or replaces stale entries, first telling their
 * callbacks they were canceled. onExecuteEnd and onExecuteCancel mark an executing head idle,
 * remove it and run the next head, which stays queued until its own end arrives. The executor
 * keeps no state of its own, so all of it lives in the queue the caller passes in.
 */
package com.huawei.camera2.controller.startpreview.executor;

import app.support.text.util.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import com.huawei.camera2.controller.startpreview.command.Command;
import com.huawei.camera2.controller.startpreview.command.StartStreamingCommand;
import com.huawei.camera2.controller.startpreview.command.SwitchModeCommand;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Start streaming command executor.
 *
 */
public class StartStreamingExecutor extends AbstractExecutor {
    private static final String TAG = LogHelper.getTag(StartStreamingExecutor.class,
            LogHelper.newBuilder("SwitchStreamManager_"));

    /**
     * Cancel task when some task not execute(Only cancel StartStreamingCommand)
     *
     * @param queue queue
     */
    private void cancelTaskNotExecute(LinkedBlockingQueue<Command> queue) {
        // Only StartStreamingCommand entries carry a callback to notify, and the one already
        // executing is not told it was canceled.
        for (Command command : queue) {
            if (!(command instanceof StartStreamingCommand)) {
                continue;
            }
            HwCallback.HwCaptureSessionStateCallback stateCallback =
                    ((StartStreamingCommand) command).getCallback();
            if (stateCallback != null && command.getCommandState() != Command.CommandState.EXECUTING) {
                stateCallback.onCanceled();
            }
        }

        // Every entry is cleared, including the executing head and commands of other types, so a
        // caller that wants to keep the head must add it back, as resolveMoreTask does.
        queue.clear();
    }

    /**
     * Checking whether need finish this task or not.
     *
     * @param queue queue
     */
    private boolean needFinishTaskLater(LinkedBlockingQueue<Command> queue) {
        Command executingCommand = queue.peek();
        // The head counts as running only when its state is EXECUTING.
        if (executingCommand != null && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            boolean isQuickStartWaitMode = (executingCommand instanceof StartStreamingCommand)
                    && ((StartStreamingCommand) executingCommand).getType()
                    == StartPreviewInterface.StartPreviewType.QUICK_START;
            boolean isSetCurrentMode = executingCommand instanceof SwitchModeCommand;
            // For a running quick-start stream or mode switch, onExecuteEnd returns without
            // removing the head, and per the log completion waits for the mode-switch end instead.
            if (isQuickStartWaitMode || isSetCurrentMode) {
                Log.debug(TAG, "not response onFirstValidFrameAvailable, just wait onSwitchModeEnd"
                        + ", isQuickStart: " + isQuickStartWaitMode + " isSetCurrentMode: " + isSetCurrentMode);
                return true;
            }
        }
        return false;
    }

    /**
     * When first frame available, do start streaming finish.
     *
     * @param queue            command queue
     * @param executeNextLater execute the next command or not
     */
    private void onStartStreamingFinished(LinkedBlockingQueue<Command> queue, boolean executeNextLater) {
        Log.debug(TAG, "onStartStreamingFinished");
        if (queue.size() == 0) {
            return;
        }

        Command executingCommand = queue.peek();
        // Only an executing head is removed; a head that was queued but never started is kept and
        // becomes the command executed below.
        if (executingCommand != null && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            executingCommand.setCommandState(Command.CommandState.IDLE);
            queue.poll();
        }

        // A cancel with continueExecute false leaves the next command queued but not started.
        if (!executeNextLater || queue.size() == 0) {
            return;
        }

        Log.debug(TAG, "the first command has been finished, execute next command");
        // The next command is run but not removed, and its own end or cancel removes it; for
        // example [A executing, B] becomes [B] with B executing.
        execute(queue.peek());
    }

    /**
     * Dealing with more than one task.
     *
     * @param queue   command queue
     * @param command command need to be execute
     */
    private void resolveMoreTask(LinkedBlockingQueue<Command> queue, Command command) {
        Command executingCommand = queue.peek();
        if (executingCommand == null) {
            return;
        }
        // When the head is a quick-start stream or a mode switch, whatever its state, the new
        // command runs alongside it and the queue is left as it is.
        if (executingCommand instanceof StartStreamingCommand
                && ((StartStreamingCommand) executingCommand).getType()
                == StartPreviewInterface.StartPreviewType.QUICK_START) {
            Log.debug(TAG, "applySurfacesChange during quick start, execute right now");
            execute(command);
            return;
        }

        if (executingCommand instanceof SwitchModeCommand) {
            Log.debug(TAG, "applySurfacesChange during set current mode, execute right now");
            execute(command);
            return;
        }
        Log.pass();
        // Example: with [A executing, B waiting], a new C makes B's callback get onCanceled, then
        // the queue is cleared and rebuilt as [A, C] with C waiting.
        cancelTaskNotExecute(queue);
        if (executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            Log.debug(TAG, "more than one command, the first executing, just add command");
            queue.add(executingCommand);
            queue.add(command);
        } else {
            // A head that was not running was also notified and dropped above, so C becomes the
            // new head and runs at once.
            Log.debug(TAG, "more than one command, the first not executing, add command and execute");
            queue.add(command);
            execute(command);
        }
    }

    /**
     * Dealing with one task.
     *
     * @param queue   command queue
     * @param command command need to be execute
     */
    private void resolveOneTask(LinkedBlockingQueue<Command> queue, Command command) {
        Command executingCommand = queue.peek();
        if (executingCommand == null) {
            return;
        }
        if (executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            if (executingCommand instanceof StartStreamingCommand
                    && ((StartStreamingCommand) executingCommand).getType()
                    == StartPreviewInterface.StartPreviewType.QUICK_START) {
                Log.debug(TAG, "applySurfacesChange during quick start, execute right now");
                execute(command);
                return;
            }

            if (executingCommand instanceof SwitchModeCommand) {
                Log.debug(TAG, "applySurfacesChange during set current mode, execute right now");
                execute(command);
                return;
            }
            Log.pass();
            Log.debug(TAG, "some command is executing, just wait");
            // Behind a normal executing command the new one waits and is started later by
            // onStartStreamingFinished.
            queue.add(command);
        } else {
            Log.debug(TAG, "no command, just execute");
            // The idle head is told it was canceled if it is a StartStreamingCommand with a
            // callback, then replaced by the new command.
            cancelTaskNotExecute(queue);
            queue.add(command);
            execute(command);
        }
    }

    @Override
    public void onExecuteCancel(LinkedBlockingQueue<Command> queue, boolean continueExecute) {
        // A cancel finishes the head like an end but starts the next command only when
        // continueExecute is true.
        onStartStreamingFinished(queue, continueExecute);
    }

    @Override
    public void onExecuteEnd(LinkedBlockingQueue<Command> queue) {
        if (needFinishTaskLater(queue)) {
            return;
        }
        onStartStreamingFinished(queue, true);
    }

    @Override
    public void onExecuteStart(@NonNull LinkedBlockingQueue<Command> queue, @NonNull Command command) {
        // The annotation is not enforced at run time, so null is still checked.
        if (command == null) {
            Log.debug(TAG, "command is null");
            return;
        }

        // The queue size picks the path: empty runs at once, one entry goes to resolveOneTask, and
        // two or more go to resolveMoreTask.
        if (queue.size() == 0) {
            Log.debug(TAG, "no command, just execute");
            queue.add(command);
            execute(command);
        } else if (queue.size() == 1) {
            resolveOneTask(queue, command);
        } else {
            resolveMoreTask(queue, command);
        }
    }
}
