package com.huawei.camera2.utils;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;

/**
 * Util for image postprocess.
 */
public class PostProcessUtil {
    private static final String TAG = PostProcessUtil.class.getSimpleName();

    // post process mode
    private static final int PROCESS_MODE_OPEN = 1;
    /**
     * Written as a byte to the preview and capture flows.
     */
    private static final int PROCESS_MODE_CLOSE = 0;

    // post process capability
    private static final int POST_PROCESS_SUPPORTED = 1;

    private PostProcessUtil() {
    }

    /**
     * Determine whether post-processing mode is supported
     *
     * @param cameraCharacteristics Camera characteristics
     * @return true Supported, false Not supported
     */
    public static boolean isPostProcessSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte postProcessSupported = cameraCharacteristics.get(CameraCapabilityKeys.postProcessSupported);
        // Supported only when the key exists and equals 1.
        return postProcessSupported != null && postProcessSupported == POST_PROCESS_SUPPORTED;
    }

    /**
     * open image postprocess
     *
     * @param mode posted mode
     */
    public static void openImagePostProcess(@NonNull Mode mode) {
        Log.debug(TAG,"openImagePostProcess");
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.imagePostProcessMode, (byte) PROCESS_MODE_OPEN);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.imagePostProcessMode, (byte) PROCESS_MODE_OPEN);
        // Preview and capture both get the mode; the preview capture call applies it.
        mode.getPreviewFlow().capture(null);
    }

    /**
     * close image postprocess
     *
     * @param mode posted mode
     */
    public static void closeImagePostProcess(@NonNull Mode mode) {
        Log.debug(TAG,"closeImagePostProcess");
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.imagePostProcessMode, (byte) PROCESS_MODE_CLOSE);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.imagePostProcessMode, (byte) PROCESS_MODE_CLOSE);
        // Mirrors openImagePostProcess with the close value.
        mode.getPreviewFlow().capture(null);
    }

}
