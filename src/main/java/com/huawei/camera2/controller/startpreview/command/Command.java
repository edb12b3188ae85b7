/*
 * Contract for a runnable command whose IDLE, WAITING or EXECUTING state can be read and set from
 * outside.
 */
package com.huawei.camera2.controller.startpreview.command;

public interface Command {

    public enum CommandState {
        IDLE,
        WAITING,
        EXECUTING
    }

    void execute();

    Command.CommandState getCommandState();

    void setCommandState(Command.CommandState commandState);
}
