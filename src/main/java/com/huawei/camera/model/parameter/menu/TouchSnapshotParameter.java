/*
 * Menu parameter that only passes the camera context to AbstractMenuParameter and adds no
 * behavior.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class TouchSnapshotParameter extends AbstractMenuParameter {

    public TouchSnapshotParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
