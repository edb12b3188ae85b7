/*
 * Declares a parameter holding a Uri, adding nothing beyond the AbstractParameter constructor.
 */
package com.huawei.camera.model.parameter;

import android.net.Uri;

import com.huawei.camera.model.CameraContext;

public class CapturedPictureUriParameter extends AbstractParameter<Uri> {

    public CapturedPictureUriParameter(CameraContext context) {
        super(context);
    }
}
