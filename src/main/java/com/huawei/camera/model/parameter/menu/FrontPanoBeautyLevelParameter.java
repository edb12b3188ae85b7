/*
 * Beauty level parameter that adds nothing to AbstractBeautyLevelParameter beyond passing the
 * context upward.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class FrontPanoBeautyLevelParameter extends AbstractBeautyLevelParameter {

    public FrontPanoBeautyLevelParameter(CameraContext context) {
        super(context);
    }
}
