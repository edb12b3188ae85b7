package com.huawei.camera.model.capture.watermark.parameter;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;

/**
 * Whether the GPS dialog is up: the dialog sets "Show" when it appears and "Hide" when it goes,
 * and the watermark mode listens to it. A new instance starts at "Hide".
 */
public class GPSDialogShowHideStatusParameter extends AbstractParameter<String> {

    /**
     * Creates the parameter of this camera context.
     *
     * @param context the camera context
     */
    public GPSDialogShowHideStatusParameter(CameraContext context) {
        // A new instance reads "Hide", so the dialog counts as not shown until it sets "Show"
        // itself.
        super(context);
        set("Hide");
    }
}
