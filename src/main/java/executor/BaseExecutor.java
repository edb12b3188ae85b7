package executor;

import com.huawei.camera2.controller.startstream.command.Command;
import com.huawei.camera2.controller.startstream.executor.ExecutorInterface;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the start-stream command executors: runs a command after marking it EXECUTING, and
 * gives the hooks that an executor keeps no state for a default.
 */
public abstract class BaseExecutor implements ExecutorInterface {
    private static final String TAG = "SwitchStreamManager_BaseExecutor";

    /**
     * Marks the command EXECUTING and runs it. A null command is ignored.
     *
     * @param command the command to run
     */
    protected void execute(Command command) {
        if (command == null) {
            return;
        }
        // Marked before it runs, so an end or cancel callback raised while it runs already finds
        // the head EXECUTING and removes it.
        command.setCommandState(Command.CommandState.EXECUTING);
        command.execute();
    }

    @Override
    public void onExecuteCancel(LinkedBlockingQueue<Command> cmdQueue, boolean isCloseCameraForSwitch) {
        // The hooks here only log; an executor that keeps queue state overrides the ones it needs.
        Log.debug(TAG, "onExecuteCancel");
    }

    @Override
    public void onExecuteLater(LinkedBlockingQueue<Command> cmdQueue) {
        Log.debug(TAG, "onExecuteLater");
    }

    @Override
    public void closeCameraForSwitch() {
        Log.debug(TAG, "closeCameraForSwitch");
    }

    @Override
    public void release() {
        Log.debug(TAG, "release");
    }
}
