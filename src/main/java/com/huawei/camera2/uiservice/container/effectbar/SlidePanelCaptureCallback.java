/*
 * Drives the effect bar's slide panel from capture progress: prepare reports a capture starting,
 * and completion, cancellation or failure report its end. Each report runs on the main thread,
 * where the mode recorded at prepare chooses between folding and reshowing the panel or hiding,
 * locking and later unlocking it.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ModeUtil;

final class SlidePanelCaptureCallback extends CameraCaptureProcessCallback {
    /**
     * Copied from the layout at prepare, so the end of a capture is judged by the mode it started
     * in.
     */
    private String mode;
    final EffectBarLayout effectBarLayout;

    SlidePanelCaptureCallback(EffectBarLayout effectBarLayout) {
        this.effectBarLayout = effectBarLayout;
    }

    private void runSlidePanelAction(final boolean isCapturing) {
        // Before onFinishInflate binds the holder, nothing is scheduled.
        if (this.effectBarLayout.slidePanelHolder == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> {
            boolean supportChange = ModeUtil.isModeSupportRecordChangeMode(this.mode);
            EffectBarSlidePanelHolder panelHolder = this.effectBarLayout.slidePanelHolder;
            // A mode that can change while recording only folds the panel and keeps its entrance;
            // any other capture hides and locks the entrance until the capture ends.
            if (supportChange) {
                if (isCapturing) {
                    panelHolder.hide(true);
                } else {
                    panelHolder.showPanelIfReady();
                }
            } else if (isCapturing) {
                panelHolder.hideAndLock();
            } else {
                panelHolder.clearHideFlagAndShow();
            }
        });
    }

    @Override
    public final void onCaptureProcessPrepare() {
        this.mode = this.effectBarLayout.currentModeName;
        runSlidePanelAction(true);
    }

    @Override
    public final void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
        runSlidePanelAction(false);
    }

    @Override
    public final void onCaptureProcessCanceled() {
        runSlidePanelAction(false);
    }

    @Override
    public final void onCaptureProcessFailed(CaptureFailure failure) {
        runSlidePanelAction(false);
    }
}
