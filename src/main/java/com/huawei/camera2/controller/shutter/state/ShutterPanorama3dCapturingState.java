/*
 * Holds the shutter during a Panorama 3D long-click capture. When interrupted, it issues a capture
 * with the saved trigger and then returns to idle with focus unlock on entry.
 */
package com.huawei.camera2.controller.shutter.state;

public class ShutterPanorama3dCapturingState extends ShutterState
{
    private final String trigger;

    public ShutterPanorama3dCapturingState(ShutterStateParameter parameter, ShutterStateControllerInterface stateController, String trigger)
    {
        super(parameter, stateController);
        this.trigger = trigger;
    }

    @Override
    public void onInterrupted()
    {
        // Uses the single-argument generator, so this capture carries no shutter event type,
        // unlike the "longclick" capture that started it.
        parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger));
        stateController.switchState(new ShutterIdleState(parameter, stateController, true));
    }
}
