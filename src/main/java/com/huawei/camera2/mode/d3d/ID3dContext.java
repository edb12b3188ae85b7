package com.huawei.camera2.mode.d3d;

import android.location.Location;
import android.util.Size;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ThumbnailService;

/**
 * This is the state and services the D3d mode exposes to its capture flow and UI helpers. Every
 * getter may return null until the matching event or service has arrived.
 */
public interface ID3dContext {

    /**
     * get StorageService.
     *
     * @return StorageService
     */
    StorageService getStorageService();

    /**
     * get gps location.
     *
     * @return location
     */
    Location getGpsLocation();

    /**
     * set file path.
     *
     * @param filePath filepath
     */
    void setFilePath(String filePath);

    /**
     * get file path.
     *
     * @return String filepath path
     */
    String getFilePath();

    /**
     * get ThumbnailService.
     *
     * @return ThumbnailService
     */
    ThumbnailService getThumbnailService();

    /**
     * get PreviewSize.
     *
     * @return PreviewSize
     */
    Size getPreviewSize();

    /**
     * get CamreaOrientation.
     *
     * @return int: Camera orientation
     */
    int getOrientation();

    /**
     * get current is secure camera.
     *
     * @return isSecureCamera
     */
    boolean isSecureCamera();

    /**
     * change mode.
     *
     * @param modeName modeName
     */
    void changeMode(String modeName);
}
