package com.huawei.camera2.controller.startstream.executor;

import com.huawei.camera2.controller.startstream.command.Command;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hooks around a command queue. Every callback except closeCameraForSwitch and release receives
 * the queue it acts on.
 */
public interface ExecutorInterface {
    /**
     * on cancel execute command
     * @param cmdQueue command queue
     * @param isCloseCameraForSwitch is close camera for switch ?
     */
    void onExecuteCancel(LinkedBlockingQueue<Command> cmdQueue, boolean isCloseCameraForSwitch);

    /**
     * on execute add queue
     * @param cmdQueue command queue
     */
    void onExecuteLater(LinkedBlockingQueue<Command> cmdQueue);

    /**
     * on start execute command
     * @param cmdQueue command queue
     * @param cmd command
     */
    void onExecuteStart(LinkedBlockingQueue<Command> cmdQueue, Command cmd);

    /**
     * on end execute command
     * @param cmdQueue command queue
     */
    void onExecuteEnd(LinkedBlockingQueue<Command> cmdQueue);

    void closeCameraForSwitch();

    void release();
}
