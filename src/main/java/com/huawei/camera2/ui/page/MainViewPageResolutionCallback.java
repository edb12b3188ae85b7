/*
 * Tracks resolution changes for the main page. Before a change it parses the new size, tells a
 * connected watch that its surface expired, and starts a temporary blur in video mode when the
 * aspect ratio changes outside a mode switch. After a change it stores the resolution, passes it
 * to the collaborate and wide full-size helpers, and updates the preview-size animation. That
 * update goes through blurHandler and then onto the main thread, so it runs after work already
 * queued on the blur handler.
 */
package com.huawei.camera2.ui.page;

import android.util.Size;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.ui.page.blur.BlurViewAnimUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.SizeUtil;

class MainViewPageResolutionCallback extends ResolutionService.ResolutionCallback {
    final MainViewPage mainViewPage;

    MainViewPageResolutionCallback(MainViewPage mainViewPage) {
        this.mainViewPage = mainViewPage;
    }

    /**
     * Updates the preview size of the callback's page after a resolution change; the entry of
     * PageAltDispatchRunnable.
     *
     * @param callback the callback whose page is updated
     */
    static void updatePreviewSizeAfterResolution(MainViewPageResolutionCallback callback) {
        callback.updatePreviewSize();
    }

    private void updatePreviewSize() {
        // Passes width over height as a float, e.g. 4000x3000 gives about 1.333, along with the
        // wide full-size state and a resolution-update action.
        this.mainViewPage.sizeChangeAnimManager.onPreviewSizeChanged((float) this.mainViewPage.mCurrentResolution.getWidth()
                / this.mainViewPage.mCurrentResolution.getHeight(), this.mainViewPage.wideFullSizeLayoutUpdater.isWideFullSize(),
                BlurViewAnimUtil.PreviewChangeAction.RESOLUTION_UPDATE);
    }

    void postResolutionChangeOnMainThread() {
        HandlerThreadUtil.runOnMainThread(() -> updatePreviewSize());
    }

    @Override
    public void onPostChangeResolution(String resolution, boolean switchResolution) {
        ValueUtil.debugLog("onPostChangeResolution ", resolution, MainViewPage.TAG);
        this.mainViewPage.currentResolution = resolution;
        this.mainViewPage.mCurrentResolution = SizeUtil.convertSizeStringToSize(resolution);
        this.mainViewPage.writeResolutionForCollaborate(this.mainViewPage.mCurrentResolution);
        this.mainViewPage.wideFullSizeLayoutUpdater.setCurrentCaptureSize(this.mainViewPage.mCurrentResolution, this.mainViewPage.previewArea, this.mainViewPage.mCurrentModeName);
        // When the parsed size is null or there is no animation manager, no preview-size update is
        // posted.
        if (this.mainViewPage.mCurrentResolution != null && this.mainViewPage.sizeChangeAnimManager != null) {
            Log.debug(MainViewPage.TAG, "onPostChangeResolution call onPreviewSizeChanged");
            this.mainViewPage.blurHandler.post(() -> postResolutionChangeOnMainThread());
        }
    }

    @Override
    public void onPreChangeResolution(String resolution, boolean switchResolution) {
        Size size = SizeUtil.convertSizeStringToSize(resolution);
        if (size != null) {
            // The ratio is compared with the last one using a float tolerance: e.g. 1920x1080
            // gives about 1.778, which differs from a previous 4:3 ratio of about 1.333.
            float ratio = (((float) size.getWidth()) * 1.0f) / ((float) size.getHeight());
            boolean isSameRatio = MathUtil.floatEqual(ratio, this.mainViewPage.lastPreviewRatio);
            if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
                WatchConnectServiceManager.getInstance().onSurfaceExpired(size.getWidth(), size.getHeight(), 30);
            }
            // Blurs only in the video mode, only on a real ratio change and not during a mode
            // switch. lastPreviewRatio is updated for any parsed size, whether or not a blur
            // starts.
            if ("com.huawei.camera2.mode.video.VideoMode".equals(this.mainViewPage.mCurrentModeName) && !isSameRatio && !this.mainViewPage.isModeSwitching) {
                this.mainViewPage.startBlurTemporary("previewRatioChanged");
            }
            this.mainViewPage.lastPreviewRatio = ratio;
        }
    }

    @Override
    public void onRestartFirstPreviewArrived(boolean isNeedLockUI) {
    }
}
