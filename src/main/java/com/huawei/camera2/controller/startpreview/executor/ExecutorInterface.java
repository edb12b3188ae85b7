package com.huawei.camera2.controller.startpreview.executor;

import com.huawei.camera2.controller.startpreview.command.Command;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Command executor.
 *
 */
public interface ExecutorInterface {
    /**
     * Dealing when some command start.
     *
     * @param queue   queue cache
     * @param command command need to be execute
     */
    void onExecuteStart(LinkedBlockingQueue<Command> queue, Command command);

    /**
     * Dealing when some command end.
     *
     * @param  queue queue cache
     */
    void onExecuteEnd(LinkedBlockingQueue<Command> queue);

    /**
     * Dealing when some command cancel.
     *
     * @param queue   queue cache
     * @param continueExecute   need to continue executing the next command
     */
    void onExecuteCancel(LinkedBlockingQueue<Command> queue, boolean continueExecute);

    /**
     *  Some command need execute later.
     *
     *   @param queue queue cache
     */
    void onExecuteLater(LinkedBlockingQueue<Command> queue);

    /**
     * release resource.
     */
    void release();

}
