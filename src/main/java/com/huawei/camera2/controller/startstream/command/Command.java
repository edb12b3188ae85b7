/*
 * Defines a runnable command that reports and accepts one of three lifecycle states.
 */
package com.huawei.camera2.controller.startstream.command;

public interface Command {
    void execute();

    /**
     * all states of command
     */
    enum CommandState {
        IDLE, WAITING, EXECUTING
    }

    CommandState getCommandState();

    void setCommandState(CommandState commandState);
}
