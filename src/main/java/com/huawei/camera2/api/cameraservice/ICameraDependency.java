/*
 * Services a camera component needs from its host: a Context, handlers for capture and image
 * callbacks, current and persisted camera ids, entry checks, mode lookups and preview surface
 * sizing.
 */
package com.huawei.camera2.api.cameraservice;

import android.content.Context;
import android.os.Handler;

public interface ICameraDependency {
    int convertModeNameToIndex(String modeName);

    Handler getCaptureCallbackHandler();

    Context getContext();

    String getCurrentCameraId();

    int getEntryType();

    Handler getImageCallbackHandler();

    String getPersistCameraId();

    boolean isAISwitchOn(SilentCameraCharacteristics silentCameraCharacteristics);

    boolean isDualDeviceMode(String modeName, boolean isFrontCamera);

    boolean isMainEntry();

    boolean isPreviewOverlay();

    void persistCameraId(String cameraId);

    void resetPersistModeAndId();

    void setSurfaceViewFixedSize(int width, int height);
}
