/*
 * Switches the panorama state machine to the given state class.
 */
package com.huawei.camera2.mode.panorama.state;

public interface IPanoramaStateChanger {
    void changeState(Class stateClass);
}
