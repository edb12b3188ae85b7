/*
 * Stores a command's state, starting at IDLE; the accessors are final, so subclasses cannot
 * override them but may assign the protected field.
 */
package com.huawei.camera2.controller.startstream.command;

public abstract class BaseCommand implements Command {
    protected CommandState commandState = CommandState.IDLE;

    @Override
    public final CommandState getCommandState() {
        return this.commandState;
    }

    @Override
    public final void setCommandState(CommandState commandState) {
        this.commandState = commandState;
    }
}
