package com.huawei.camera.device.callback;

import android.os.Bundle;

/**
 * if some parameters is changed when preview will call
 * this function to update it
 */
public interface PreviewParametersCallback {
    /**
     * Called with a Bundle of the preview parameters that changed.
     */
    public void onParameterChanged(Bundle params);
}
