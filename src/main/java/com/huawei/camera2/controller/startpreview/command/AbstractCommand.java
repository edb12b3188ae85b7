/*
 * Base command that keeps a lifecycle state, starting at IDLE. execute() only moves the state to
 * EXECUTING, so subclasses call super.execute() first. Any caller may overwrite the state through
 * setCommandState.
 */
package com.huawei.camera2.controller.startpreview.command;

public class AbstractCommand implements Command {
    protected Command.CommandState commandState = Command.CommandState.IDLE;

    @Override // com.huawei.camera2.controller.startpreview.command.Command
    public void execute() {
        this.commandState = Command.CommandState.EXECUTING;
    }

    @Override // com.huawei.camera2.controller.startpreview.command.Command
    public Command.CommandState getCommandState() {
        return this.commandState;
    }

    @Override // com.huawei.camera2.controller.startpreview.command.Command
    public void setCommandState(Command.CommandState commandState) {
        this.commandState = commandState;
    }
}
