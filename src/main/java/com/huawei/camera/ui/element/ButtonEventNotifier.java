/*
 * Accepts the ButtonEventListener that receives fold and unfold callbacks.
 */
package com.huawei.camera.ui.element;

public interface ButtonEventNotifier {

    void setButtonEventListener(ButtonEventListener evtLnr);
}
