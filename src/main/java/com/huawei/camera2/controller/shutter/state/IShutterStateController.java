package com.huawei.camera2.controller.shutter.state;

import android.content.Context;

/**
 * This interface is implements by ShutterController to let shutterState interact with the controller.<br>
 * The ShutterController will pass itself to the ShutterState when create the State,<br>
 * so that the ShutterState can use its function directly.
 */
public interface IShutterStateController {
    /**
     * To change state between ShutterState.
     *
     * @param state The target ShutterState.
     */
    void switchState(ShutterState state);

    /**
     * To check if the mode is focused or not.
     *
     * @return <b>true</b> Is focused, <b>false</b> Is not focused
     */
    boolean isFocused();

    /**
     * Whether the current ShutterState regard the capture as an Burst or Repeating capture.
     *
     * @param context The context.
     * @return <b>true</b>, Current ShutterState regards the capture as an Burst or repeating capture;
     *         <b>false</b>, Current ShutterState does not regard the capture as a repeating capture.
     */
    public boolean isBurstDisabled(Context context);

}
