/*
 * Gives the default pseudo-wide zoom for the front camera. The result is nonzero only when the
 * characteristics enable that default, the mode is VideoMode and the camera is a front camera. It
 * is then the minimum of the zoom bean for that mode's scene. 0.0 means no default, including when
 * no bean exists.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;

/**
 * common class for zoom default.
 *
 */
public class ZoomDefaultUtils {
    private static final String TAG = BaseZoomExtension.class.getSimpleName();

    private ZoomDefaultUtils() {
    }

    public static float getDefaultPseudoWideZoomValueInFrontCamera(String modeName, SilentCameraCharacteristics characteristics) {
        if (!CameraMtkUtil.isFrontDefaultPseudoWideZoom(characteristics)) {
            return 0.0f;
        }
        boolean isFront = CameraUtil.isFrontCamera(characteristics);
        if ("com.huawei.camera2.mode.video.VideoMode".equals(modeName) && isFront) {
            // The scene enum derived from the mode name is the key into the zoom capability map.
            ZoomBean zoomBean = ZoomCapabilityUtil.getZoomMap().get
                    (CameraSceneModeUtil.getSceneModeEnum(modeName));
            if (zoomBean != null) {
                return zoomBean.getMin();
            }
        }
        return 0.0f;
    }
}
