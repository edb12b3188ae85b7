/*
 * Holds a string status for watermark page inflation, and every new instance starts at
 * VALUE_DOING.
 */
package com.huawei.camera.model.capture.watermark.parameter;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;

public class WaterMarkPageInflateStatusParameter extends AbstractParameter<String> {

    public static final String VALUE_DOING = "Doing";

    public WaterMarkPageInflateStatusParameter(CameraContext context) {
        super(context);
        set(VALUE_DOING);
    }

}
