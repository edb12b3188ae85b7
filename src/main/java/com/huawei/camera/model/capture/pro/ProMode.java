/*
 * Capture mode that adds nothing to CaptureMode; the constructor only passes the context up.
 */
package com.huawei.camera.model.capture.pro;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureMode;

public class ProMode extends CaptureMode {

    /**
     * Constructor
     *
     * @param context CameraContext
     */
    public ProMode(CameraContext context) {
        super(context);
    }
}
