/*
 * Keeps start-stream commands in the queue passed to each callback, and the head of that queue is
 * the command that runs. onExecuteStart adds a command and then does one of three things: it runs
 * the command, it queues it behind a running head, or, while a quick start or a mode switch runs,
 * it runs it beside the head without queueing it. onExecuteEnd and onExecuteCancel set the running
 * head to IDLE, drop it and may run the next command. As this class fills the queue, it holds at
 * most the running head and the newest command.
 */
package executor;

import androidx.annotation.NonNull;

import app.stream.SwitchModeCommand;
import app.stream.SwitchStreamCommand;

import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.command.Command;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Executor of the stream commands: runs at most one stream command at a time, lets a new one run at
 * once during a quick start or a mode switch, and keeps only the newest waiting command.
 */
public class StartStreamingExecutor extends BaseExecutor {
    private static final String TAG = "SwitchStreamManager_StartStreamingExecutor";

    /**
     * False for null and for any command that is not a SwitchStreamCommand, because the instanceof
     * test guards the cast.
     */
    private static boolean isQuickStart(Command command) {
        return command instanceof SwitchStreamCommand
            && ((SwitchStreamCommand) command).getPreviewType() == StartPreviewInterface.StartPreviewType.QUICK_START;
    }

    /**
     * Cancels the stream commands that are not running and empties the queue.
     */
    private void cancelTaskNotExecute(LinkedBlockingQueue<Command> queue) {
        // Only SwitchStreamCommand entries carry a session callback to notify; the clear below
        // drops other command types without notice.
        for (Command command : queue) {
            if (!(command instanceof SwitchStreamCommand)) {
                continue;
            }
            HwCallback.HwCaptureSessionStateCallback stateCallback =
                ((SwitchStreamCommand) command).getHwCaptureSessionCallback();
            // The running command is not told it was canceled, although the clear removes it too;
            // callers that keep it add it back.
            if (stateCallback != null && command.getCommandState() != Command.CommandState.EXECUTING) {
                stateCallback.onCanceled();
            }
        }
        queue.clear();
    }

    /**
     * A quick start or a mode switch at the head finishes on the mode switch end, not on the first frame.
     */
    private boolean needFinishTaskLater(LinkedBlockingQueue<Command> queue) {
        Command executingCommand = queue.peek();
        // Only a running head can defer its end; an IDLE or WAITING head lets onExecuteEnd finish
        // as usual.
        if (executingCommand != null && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            boolean isQuickStartWaitMode = isQuickStart(executingCommand);
            boolean isSetCurrentMode = executingCommand instanceof SwitchModeCommand;
            if (isQuickStartWaitMode || isSetCurrentMode) {
                Log.debug(TAG, "not response onFirstValidFrameAvailable, just wait onSwitchModeEnd, isQuickStart: "
                    + isQuickStartWaitMode + " isSetCurrentMode: " + isSetCurrentMode);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the running head and, if asked, runs the next command.
     */
    private void onStartStreamingFinished(LinkedBlockingQueue<Command> queue, boolean executeNextLater) {
        Log.debug(TAG, "onStartStreamingFinished");
        if (queue.isEmpty()) {
            return;
        }
        Command executingCommand = queue.peek();
        // A head that is not running is not removed, so it becomes the command that runs next.
        if (executingCommand != null && executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            executingCommand.setCommandState(Command.CommandState.IDLE);
            queue.poll();
        }
        // Example: from [A EXECUTING, B IDLE], executeNextLater true leaves [B] with B running;
        // false leaves B queued and idle.
        if (!executeNextLater || queue.isEmpty()) {
            return;
        }
        Log.debug(TAG, "the first command has been finished, execute next command");
        execute(queue.peek());
    }

    /**
     * The new command runs beside a running quick start or mode switch and is not queued, so the
     * end and cancel callbacks still see the old head.
     */
    private boolean executeAtOnce(Command executingCommand, Command command) {
        if (isQuickStart(executingCommand)) {
            Log.debug(TAG, "applySurfacesChange during quick start, execute right now");
            execute(command);
            return true;
        }
        if (executingCommand instanceof SwitchModeCommand) {
            Log.debug(TAG, "applySurfacesChange during set current mode, execute right now");
            execute(command);
            return true;
        }
        return false;
    }

    private void resolveMoreTask(LinkedBlockingQueue<Command> queue, Command command) {
        Command executingCommand = queue.peek();
        // An empty peek, or a command that was run at once, leaves the queue as it was.
        if (executingCommand == null || executeAtOnce(executingCommand, command)) {
            return;
        }
        // Clears the whole queue, head included, and cancels each waiting stream command; the
        // steps below rebuild it.
        cancelTaskNotExecute(queue);
        if (executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            Log.debug(TAG, "more than one command, the first executing, just add command");
            // The running head goes back first so that it stays the head the end and cancel
            // callbacks peek at, with only the newest command behind it.
            queue.add(executingCommand);
            queue.add(command);
        } else {
            Log.debug(TAG, "more than one command, the first not executing, add command and execute");
            queue.add(command);
            execute(command);
        }
    }

    private void resolveOneTask(LinkedBlockingQueue<Command> queue, Command command) {
        Command executingCommand = queue.peek();
        if (executingCommand == null) {
            return;
        }
        // With one running command, the new one waits behind it unless executeAtOnce runs it now.
        if (executingCommand.getCommandState() == Command.CommandState.EXECUTING) {
            if (executeAtOnce(executingCommand, command)) {
                return;
            }
            Log.debug(TAG, "some command is executing, just wait");
            queue.add(command);
        } else {
            Log.debug(TAG, "no command, just execute");
            // A single idle or waiting command is replaced: its callback gets onCanceled before
            // the new command is queued and run.
            cancelTaskNotExecute(queue);
            queue.add(command);
            execute(command);
        }
    }

    @Override
    public void onExecuteCancel(LinkedBlockingQueue<Command> cmdQueue, boolean isCloseCameraForSwitch) {
        // The next command runs only when the cancel came with the camera closed for a switch;
        // otherwise it stays queued.
        onStartStreamingFinished(cmdQueue, isCloseCameraForSwitch);
    }

    @Override
    public void onExecuteEnd(LinkedBlockingQueue<Command> cmdQueue) {
        if (needFinishTaskLater(cmdQueue)) {
            return;
        }
        // A normal end finishes the head and runs whatever is queued next.
        onStartStreamingFinished(cmdQueue, true);
    }

    @Override
    public void onExecuteStart(@NonNull LinkedBlockingQueue<Command> cmdQueue, Command cmd) {
        if (cmd == null) {
            Log.debug(TAG, "command is null");
            return;
        }
        // An empty queue needs no checks: the command becomes the running head at once.
        if (cmdQueue.isEmpty()) {
            Log.debug(TAG, "no command, just execute");
            cmdQueue.add(cmd);
            execute(cmd);
        } else if (cmdQueue.size() == 1) {
            resolveOneTask(cmdQueue, cmd);
        } else {
            resolveMoreTask(cmdQueue, cmd);
        }
    }
}
