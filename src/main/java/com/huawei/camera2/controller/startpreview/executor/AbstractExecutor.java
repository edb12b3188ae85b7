/*
 * Base for command executors. It marks a command as executing before running it and skips null.
 * Cancel, defer and release do nothing by default, and subclasses supply the start and end
 * handling.
 */
package com.huawei.camera2.controller.startpreview.executor;

import com.huawei.camera2.controller.startpreview.command.Command;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Command executor.
 *
 */
public abstract class AbstractExecutor implements ExecutorInterface {
    protected void execute(Command command) {
        if (command == null) {
            return;
        }
        // The state is set first so the handlers that test the queue head for EXECUTING treat this
        // command as running.
        command.setCommandState(Command.CommandState.EXECUTING);
        command.execute();
    }

    @Override
    public void onExecuteCancel(LinkedBlockingQueue<Command> queue, boolean continueExecute) {

    }

    @Override
    public void onExecuteLater(LinkedBlockingQueue<Command> queue) {

    }

    @Override
    public void release() {

    }
}
