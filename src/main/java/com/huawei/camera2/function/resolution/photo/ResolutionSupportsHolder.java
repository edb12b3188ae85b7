package com.huawei.camera2.function.resolution.photo;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ResDef;

import java.util.List;

/**
 * The Class ResolutionSupportsHolder.
 */
public final class ResolutionSupportsHolder {
    /**
     * Holds a shared singleton, so every holder built for the same function class delegates to the
     * same object.
     */
    private ResolutionSupports supports;

    /**
     * ResolutionSupportsHolder
     * @param function the class of function to tell the holder
     *                 which version of ResolutionSupports should be created
     */
    public ResolutionSupportsHolder(Class<?> function) {
        // Zoom and video function classes get their own supports. Any other class, including null,
        // falls back to the photo supports.
        this.supports = function == ZoomResolutionSupports.class
            ? ZoomResolutionSupports.getInstance()
            : function == VideoResolutionSupports.class
                ? VideoResolutionSupports.getInstance() : PhotoResolutionSupports.getInstance();
    }

    /**
     * get values of capture quality list
     *
     * @param characteristics the sharedDataCharacteristics
     * @param params the params holds changable variable
     * @return the supported capture resolutions
     */
    public final List getCaptureSupports(SilentCameraCharacteristics characteristics, PhotoResolutionParams params) {
        // The argument order is swapped when forwarding: the delegate takes params first.
        return this.supports.getCaptureSupports(params, characteristics);
    }

    /**
     * get physicalId supports
     *
     * @param params the params holds changable variable
     * @param characteristics the sharedDataCharacteristics
     * @param cameraId camera id
     * @return the supported physical id resolutions
     */
    public final List<ResDef> getPhysicalIdSupports(PhotoResolutionParams params
            , SilentCameraCharacteristics characteristics, int cameraId) {
        return this.supports.getPhysicalIdSupports(params, characteristics, cameraId);
    }
}
