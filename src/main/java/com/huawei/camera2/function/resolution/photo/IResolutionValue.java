package com.huawei.camera2.function.resolution.photo;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ResDef;

import java.util.List;

/**
 * It includes interfaces of resolution value implements.<br />
 *
 */
public interface IResolutionValue extends IResolutionSupports{
    
    /**
     * It gets the current value which will be displayed in Resolution panel.
     * 
     * @param para
     *            resolution core parameter
     * @param captureSupports
     *            support capture size
     * @param cacList
     *            Camera2 API characteristics list
     * @return current value of the photo resolution
     */
    String getCurrentValue(PhotoResolutionParams para, List<ResDef> captureSupports, SilentCameraCharacteristics cacList);
    
    /**
     * This is to persist relative capture and preview size value.<br />
     * @param para resolution core parameter
     * @param captureSizeValue current capture size value
     * @param previewSizeValue current preview size value
     */
    void persist(PhotoResolutionParams para, String captureSizeValue, String previewSizeValue);

}
