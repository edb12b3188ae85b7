package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ResDef;

import java.util.List;

/**
 * This is an interface of getting the support preview sizes and support capture sizes.<br />
 *
 */
public interface IResolutionSupports {
    
    /**
     * This is to get the support preview sizes with given photo resolution parameter
     * and the given the characteristics.<br />
     * @param para photo resolution parameter
     * @param cacList characteristics
     * @return The list contains all the preview sizes.
     */
    List<Size> getPreviewSupports(PhotoResolutionParams para, SilentCameraCharacteristics cacList);
    
    /**
     * This is to get the support capture sizes with the given photo resolution parameter
     * and the given characteristics.<br />
     * @param para photo resolution parameter
     * @param cacList characteristics
     * @return The list contains all the capture sizes.
     */
    List<ResDef> getCaptureSupports(PhotoResolutionParams para, SilentCameraCharacteristics cacList);

}
