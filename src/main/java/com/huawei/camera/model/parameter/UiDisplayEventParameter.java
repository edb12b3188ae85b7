/*
 * Integer parameter holding the latest UI display event, one of the five codes 0 to 4. update
 * copies the value from another instance and always notifies with this object. onPause resets it
 * to UN_INITIALIZED.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class UiDisplayEventParameter extends AbstractParameter<Integer> {

    public static final int UN_INITIALIZED = 0;

    public static final int MENU_OPEN = 1;

    public static final int MENU_CLOSED = 2;

    public static final int WINDOW_FOCUS_GAINED = 3;

    public static final int WINDOW_FOCUS_LOST = 4;

    public UiDisplayEventParameter(CameraContext cameraContext) {
        super(cameraContext);
        set(UN_INITIALIZED);
    }

    @Override
    public void update(Parameter parameter, boolean execute) {
        // Any other parameter passed here must be a UiDisplayEventParameter, or the cast throws;
        // notify runs even when the parameter is this object.
        if (parameter != this) {
            set(((UiDisplayEventParameter) parameter).get());
        }
        notify(this, execute);
    }

    @Override
    public void onPause() {
        // when pause, clear uiDisplayEvent.
        set(UN_INITIALIZED);
    }
}
