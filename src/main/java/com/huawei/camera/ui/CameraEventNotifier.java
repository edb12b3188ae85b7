package com.huawei.camera.ui;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

/**
 * Notifies UI that camera state has changed.
 */
public interface CameraEventNotifier {
    /**
     * A change in capture State is notified.
     *
     * @param captureState New capture State.
     */
    public void onCaptureStateChanged(CaptureState captureState);

    /**
     * A change in Parameter is notified.
     *
     * @param parameter Parameter that has changed.
     * @param restarting true if preview is restarting.
     */
    public void onParameterChanged(Parameter parameter, boolean restarting);
}
