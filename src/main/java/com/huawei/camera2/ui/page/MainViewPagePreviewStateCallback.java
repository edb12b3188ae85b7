/*
 * Lifts the main page's blur when the first preview frame arrives after a restart, keeping the
 * blur up for at least 650 ms from when it started.
 */
package com.huawei.camera2.ui.page;

import com.huawei.camera2.api.plugin.core.Mode;

class MainViewPagePreviewStateCallback extends Mode.CaptureFlow.PreviewStateCallback {
    final MainViewPage mainViewPage;

    MainViewPagePreviewStateCallback(MainViewPage mainViewPage) {
        this.mainViewPage = mainViewPage;
    }

    /**
     * Removes the blur of the callback's page; the entry of PageSwitchRunnable.
     *
     * @param callback the callback whose page is unblurred
     */
    static void unBlurAfterFirstPreview(MainViewPagePreviewStateCallback callback) {
        callback.unBlurAfterFirstPreview();
    }

    private void unBlurAfterFirstPreview() {
        this.mainViewPage.unBlur(400L);
    }

    @Override
    public void onRestartFirstPreviewArrived() {
        if (this.mainViewPage.isBlurHideAfterFirstFrame) {
            this.mainViewPage.isBlurHideAfterFirstFrame = false;
            // The delay tops up the time already shown to 650 ms: 200 ms elapsed gives a 450 ms
            // delay, and 800 ms elapsed gives none. The flag is cleared first, so only the first
            // such frame unblurs.
            long timeUsed = System.currentTimeMillis() - this.mainViewPage.startBlurTime;
            long delayTime = 0;
            if (timeUsed < 650) {
                delayTime = 650 - timeUsed;
            }
            this.mainViewPage.postDelayed(() -> unBlurAfterFirstPreview(), delayTime);
        }
    }
}
