/*
 * Contract for long-press handlers: receives the shutter button, press phase and release position.
 */
package com.huawei.camera.controller.longpress;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

interface ILongPressActionInterface {

    void onLongPress(ShutterButton shutterButton, boolean isLongPress, boolean isInside);
}
