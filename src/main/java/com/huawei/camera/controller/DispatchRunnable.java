/*
 * Packs a target object and a boolean into a Runnable whose kind selects the call made when it
 * runs. Kind 0 passes the flag to PreviewController.applyPreviewEnabled, and every other kind
 * passes it to VideoFpsResShowTextView.updateSizeTextClickable. The target is cast only at run
 * time, so it must match the kind.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.ui.element.VideoFpsResShowTextView;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DispatchRunnable(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        boolean z = this.flag;
        Object obj = this.target;
        switch (i) {
            case 0:
                PreviewController.applyPreviewEnabled((PreviewController) obj, z);
                return;
            default:
                VideoFpsResShowTextView.updateSizeTextClickable((VideoFpsResShowTextView) obj, z);
                return;
        }
    }
}
