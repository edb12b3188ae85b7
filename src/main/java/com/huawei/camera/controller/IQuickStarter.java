package com.huawei.camera.controller;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;

/**
 * Main interface of camera QuickStart function.<br>
 *<br>
 *It provides an interface for camera QuickStart, that means
 * camera QuickStart is achieved by plugging in different implementations (work mode )
 * of this interface.
 */
public interface IQuickStarter {

    /**
     * initialize quick starter.
     *
     * @param bus The event bus instance.
     */
    void init(Bus bus);

    /**
     * release quick starter.
     */
    void release();

    /**
     * calculate parameters for creating the capture session for camera quick start .
     * @param previewSize for camera quick start .
     * @param silentCharacteristics silentCharacteristics for camera quick start .
     * @param context the context.
     */
    void calculateParameterForCreateSession(Size previewSize, SilentCameraCharacteristics silentCharacteristics, Context context);

     /**
      * get preview size for camera quick start .
      * @return preview size for camera quick start .
      */
     Size getPreviewSize();
}
