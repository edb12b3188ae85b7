package com.huawei.camera2.function.timercapture;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;

/**
 * Life cycle of the face-following countdown box: it follows the mode it is attached to and the
 * camera that is opened.
 */
public interface JiongJiongController {
    /**
     * Attaches to a mode.
     *
     * @param mode the mode
     */
    void attach(Mode mode);

    /**
     * Detaches from the current mode and stops any pending work.
     */
    void detach();

    /**
     * Called when a camera is opened.
     *
     * @param cameraCharacteristics characteristics of the opened camera
     */
    void onCameraOpened(SilentCameraCharacteristics cameraCharacteristics);
}
