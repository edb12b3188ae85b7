package executor;

import androidx.annotation.NonNull;

import app.stream.SwitchModeCommand;
import app.stream.SwitchStreamCommand;

import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.command.Command;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Executor of the mode switch commands: one switch runs at a time and only the newest waiting switch
 * is kept. A switch that reports "later" stays at the head, WAITING, until it is run again.
 */
public class SwitchModeExecutor extends BaseExecutor {
    private static final String TAG = "SwitchStreamManager_SwitchModeExecutor";

    /**
     * The queue whose head was told to wait by onExecuteLater, until that command runs again.
     */
    private LinkedBlockingQueue<Command> waitingQueue;

    private static boolean isExecuting(Command command) {
        // Null counts as not running, so callers may pass the peek of an empty queue.
        return command != null && command.getCommandState() == Command.CommandState.EXECUTING;
    }

    @Override
    public void onExecuteStart(@NonNull LinkedBlockingQueue<Command> cmdQueue, Command cmd) {
        // Commands of other types are ignored and never queued here.
        if (!(cmd instanceof SwitchModeCommand)) {
            return;
        }
        Command executingCommand = cmdQueue.peek();
        // During a quick start the switch runs at once, without its own callback, and is not queued.
        if (isExecuting(executingCommand) && executingCommand instanceof SwitchStreamCommand
            && ((SwitchStreamCommand) executingCommand).getPreviewType()
            == StartPreviewInterface.StartPreviewType.QUICK_START) {
            Log.debug(TAG, "for quick start, execute setCurrentMode right now");
            ((SwitchModeCommand) cmd).disableCallback();
            // Not added to the queue, so the quick start stays the head.
            execute(cmd);
            return;
        }
        if (cmdQueue.isEmpty()) {
            Log.debug(TAG, "no task, add task and execute");
            cmdQueue.add(cmd);
            execute(cmd);
        } else if (isExecuting(executingCommand)) {
            Log.debug(TAG, "one task executing, just add task");
            // keep the running head and the newest command only
            cmdQueue.clear();
            cmdQueue.add(executingCommand);
            cmdQueue.add(cmd);
        } else {
            Log.debug(TAG, "task not executing, add task and execute");
            // The head never ran, so it and any waiting commands are dropped without a cancel
            // callback.
            cmdQueue.clear();
            cmdQueue.add(cmd);
            execute(cmd);
        }
    }

    @Override
    public void onExecuteEnd(LinkedBlockingQueue<Command> cmdQueue) {
        Command executingCommand = cmdQueue.peek();
        // With an empty queue there is nothing to finish.
        if (executingCommand == null) {
            return;
        }
        // A WAITING or IDLE head stays; only a running head is removed.
        if (isExecuting(executingCommand)) {
            executingCommand.setCommandState(Command.CommandState.IDLE);
            cmdQueue.poll();
        }
        if (!cmdQueue.isEmpty()) {
            Log.debug(TAG, "onSwitchModeEnd, execute next command");
            // Runs the next command, or runs again a WAITING head that was not removed.
            execute(cmdQueue.peek());
        }
    }

    @Override
    public void onExecuteCancel(@NonNull LinkedBlockingQueue<Command> cmdQueue, boolean isCloseCameraForSwitch) {
        Command executingCommand = cmdQueue.peek();
        // Only a running switch is removed; a WAITING head stays for closeCameraForSwitch to
        // resume.
        if (executingCommand instanceof SwitchModeCommand && isExecuting(executingCommand)) {
            executingCommand.setCommandState(Command.CommandState.IDLE);
            Log.debug(TAG, "onExecuteCancel, remove the first command");
            cmdQueue.poll();
        }
        // Without isCloseCameraForSwitch the next command is not started here.
        if (!isCloseCameraForSwitch || cmdQueue.isEmpty()) {
            return;
        }
        Log.debug(TAG, "the first switch mode command has been finished, execute next command");
        execute(cmdQueue.peek());
    }

    @Override
    public void onExecuteLater(@NonNull LinkedBlockingQueue<Command> cmdQueue) {
        Command executingCommand = cmdQueue.peek();
        // Only a running switch can be told to wait; otherwise nothing is recorded.
        if (executingCommand instanceof SwitchModeCommand && isExecuting(executingCommand)) {
            Log.debug(TAG, "onExecuteLater, the first command waits");
            executingCommand.setCommandState(Command.CommandState.WAITING);
            // Kept so closeCameraForSwitch can find and resume this head; a later wait replaces
            // it.
            waitingQueue = cmdQueue;
        }
    }

    @Override
    public void closeCameraForSwitch() {
        // Read into a local, so the null check and the peek use the same queue.
        LinkedBlockingQueue<Command> queue = waitingQueue;
        Command waitingCommand = queue == null ? null : queue.peek();
        Log.debug(TAG, "closeCameraForSwitch, waiting command: " + (waitingCommand != null));
        // With the camera closed for the switch, a switch that was told to wait can go on.
        if (waitingCommand instanceof SwitchModeCommand
            && waitingCommand.getCommandState() == Command.CommandState.WAITING) {
            // Cleared before running, so a later close finds nothing left to resume.
            waitingQueue = null;
            execute(waitingCommand);
        }
    }

    @Override
    public void release() {
        super.release();
        // After a release, a later close finds no waiting command to resume.
        waitingQueue = null;
    }
}
