/*
 * Forwards extend commands to PostCamera2.sendCommand; the single-argument form passes a null
 * argument array.
 */
package com.huawei.camera2.ability;

public class HwExtendCommandImpl implements HwExtendCommandInterface {
    @Override
    public void sendCommand(int cmd) {
        sendCommandWithArgs(cmd, (Object[])null);
    }

    @Override
    public void sendCommandWithArgs(int cmd, Object[] args) {
        PostCamera2.sendCommand(cmd, args);
    }
}
