/*
 * Mirrors the photo and video volume-key parameters. When either changes to a value unlike its
 * own, it copies that value and republishes itself to the camera context with the same notify
 * flag.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;

public class VolumeKeyParameter extends AbstractVolumeKeyParameter implements
        ParameterChangedListener {

    public VolumeKeyParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean notify) {
        if (parameter instanceof PhotoVolumeKeyParameter
                || parameter instanceof VideoVolumeKeyParameter) {
            // The equality test prevents a repeat publish when the values already match; a null
            // source value is always copied.
            if (parameter.get() == null || !parameter.get().equals(this.get())) {
                this.set((String) parameter.get());
                mCameraContext.setParameter(VolumeKeyParameter.this, notify);
            }
        }
    }
}
