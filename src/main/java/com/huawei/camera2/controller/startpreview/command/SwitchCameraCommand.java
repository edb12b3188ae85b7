/*
 * Running this command only marks its state EXECUTING through the base class.
 */
package com.huawei.camera2.controller.startpreview.command;

public class SwitchCameraCommand extends AbstractCommand {
    @Override // com.huawei.camera2.controller.startpreview.command.AbstractCommand
    public void execute() {
        super.execute();
    }
}
