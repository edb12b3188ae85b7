/*
 * Runs one of three container tasks, chosen by an integer action code and applied to an untyped
 * target whose class must match that code: 0 shows the tip manager's external hint, 1 restores
 * views after recording stops, and any other value refreshes a camera container.
 */
package app.ui.container;

import android.view.View;

import com.huawei.camera2.utils.AppUtil;

public final class ActionRunnable implements Runnable {
    /**
     * Cast in run() to TipHintManager, TipScreenArea.ControllerTaskHolder or CameraContainer
     * depending on action, so a mismatched pair fails with ClassCastException.
     */
    public final Object target;
    public final int action;

    public ActionRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                TipHintManager.showExternalHint((TipHintManager) target);
                return;
            case 1:
                // Recording has stopped: restore the views hidden while recording.
                TipScreenArea outer = ((TipScreenArea.ControllerTaskHolder) target).owner;
                // The recording flag is cleared both on the area and globally before visibility is
                // decided.
                outer.recording = false;
                AppUtil.setIsRecording(false);
                // The collaborate button returns only on the main display, in video mode, with the
                // back camera, and only when the button exists.
                if (AppUtil.isDisplayMain()
                        && "com.huawei.camera2.mode.video.VideoMode".equals(outer.currentModeName)
                        && TipScreenArea.isBackCamera(outer)
                        && outer.collaborateButton != null) {
                    outer.collaborateButton.setVisible(true, 13);
                }
                if (AppUtil.isDisplayMain() && outer.modesIconView != null) {
                    // In story mode the modes icon stays hidden, but the exposure tip layout is
                    // still refreshed for the current UI type.
                    if (!"com.huawei.camera2.mode.story.StoryMode".equals(outer.currentModeName)) {
                        outer.modesIconView.setVisibility(View.VISIBLE);
                    }
                    outer.updateExposureTipLayout(outer.exposureTipView, outer.uiType);
                }
                return;
            default:
                CameraContainer.refreshCameraContainer((CameraContainer) target);
        }
    }
}
