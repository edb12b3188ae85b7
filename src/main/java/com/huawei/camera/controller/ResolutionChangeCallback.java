/*
 * Marks the start of a resolution change that involves preview and its end when the first preview
 * after the restart arrives, by notifying CameraApplication. onPreviewStart reads this state to
 * avoid starting during the change. Nothing is sent when the application context is not
 * CameraApplication.
 */
package com.huawei.camera.controller;

import android.content.Context;

import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.utils.AppUtil;

/**
 * Notifies the application when a resolution change with preview begins and ends.
 *
 */
final class ResolutionChangeCallback extends ResolutionService.ResolutionCallback {
    @Override
    public void onPreChangeResolution(String cameraId, boolean withPreview) {
        if (!withPreview) {
            return;
        }
        Context context = AppUtil.getApplicationContext();
        if (context instanceof CameraApplication) {
            ((CameraApplication) context).notifyResolutionChangeBegin();
        }
    }

    /**
     * Left empty: the end of the change is signalled by onRestartFirstPreviewArrived, not here.
     */
    @Override
    public void onPostChangeResolution(String cameraId, boolean withPreview) {
    }

    @Override
    public void onRestartFirstPreviewArrived(boolean isFirstPreviewArrived) {
        // Only a true first-preview signal ends the change; false is ignored.
        if (!isFirstPreviewArrived) {
            return;
        }
        Context context = AppUtil.getApplicationContext();
        if (context instanceof CameraApplication) {
            ((CameraApplication) context).notifyResolutionChangeEnd();
        }
    }
}
