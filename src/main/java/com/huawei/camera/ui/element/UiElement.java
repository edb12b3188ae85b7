package com.huawei.camera.ui.element;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

/**
 * Interface for all ui elements on Android screen. Description for each method can be found, but isn't limited to
 * information described. <br>
 */
public interface UiElement {

    /**
     * Prepare ui elements for show. There could be lazy initialization to save memory.
     */
    public void onShow();

    /**
     * Called when input data isn't needed any longer. Each ui element should release allocated resource.
     */
    public void onHide();

    /**
     * Called if watched parameter changed. After user interface manager ended data for this ui, it broadcasts this
     * notification. Every {@code UiElement} registered will be informed. If ui element want to update its state, it
     * should check if it's interested in the parameter, via check whether parameter key matched.
     * 
     * @param parameter Parameter whose data has been changed.
     * @param setToDeviceImmediately whether to set the parameter to device immediately.
     */
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately);

    /**
     * Called when camera capture state machine is in pre capture state.
     * 
     * @param captureState {@code CaptureState}.
     */
    public void onCaptureStateChanged(final CaptureState captureState);
}
